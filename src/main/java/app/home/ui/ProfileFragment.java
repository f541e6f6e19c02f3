/*
 * Shows the signed-in user's profile and lets the user edit it, change the picture, open the terms
 * or privacy pages, change password and log out. LoadProfileTask fetches the profile in the
 * background and fills the fields each time the view is created and whenever connectivity returns.
 * The edit icon unlocks the fields and the done icon reads and checks them, then sends them
 * through UpdateProfileTask, which reloads the profile on success. A picture picked through the
 * cropper comes back in onActivityResult and is sent by UploadImageTask. The birthYear, birthMonth
 * and birthDay fields are shared by the date picker, onDateSet and the profile load, and always
 * hold a 1-based month.
 */
package app.home.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.widget.dialog.ChoiceDialog;
import app.ui.account.ChangePasswordFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.HtmlActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.BaserResponse;
import com.brimeria.model.ProfileModel;
import com.brimeria.model.UploadImageModel;
import com.brimeria.net.NetworkChangeReceiver;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.FragmentUtils;
import com.brimeria.util.LoadingDialogHelper;
import com.brimeria.util.MessageUtils;
import com.brimeria.util.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Calendar;

/**
 * Gets connectivity callbacks while registered, from onCreateView until onDestroyView, and is
 * itself the date-set listener passed to the birthday picker.
 */
public class ProfileFragment extends Fragment implements NetworkChangeReceiver.NetworkStateListener, DatePickerDialog.OnDateSetListener {

    /**
     * Kept across view recreation: onCreateView inflates and wires the views only while this is
     * null, so the listeners set up in initViews are attached once.
     */
    View rootView;
    LoadingDialogHelper loadingHelper;

    TextInputEditText emailInput;
    TextInputEditText nameInput;
    TextInputEditText genderInput;
    TextInputEditText birthdayInput;
    TextInputEditText phoneInput;
    TextInputLayout emailLayout;
    TextInputLayout nameLayout;
    TextInputLayout genderLayout;
    TextInputLayout birthdayLayout;
    TextInputLayout mobileLayout;
    ImageView changePictureIcon;
    ImageView editIcon;
    ImageView doneIcon;
    Button logoutButton;
    Button changePasswordButton;
    Button termsButton;
    Button privacyButton;
    /**
     * Built once in initViews and shown both by a click on the gender field and by Enter in the
     * name field; activeDialog keeps the last dialog shown so dismissDialog can close it.
     */
    ChoiceDialog.ChoiceDialogBuilder genderPicker;
    ChoiceDialog activeDialog;
    ImageView profileImage;
    /**
     * Written by the UploadImageTask constructor and read by that task's doInBackground.
     */
    Uri imageUri;

    /**
     * Month is kept 1-based (1 to 12) and is turned into DatePicker's 0-based month only when the
     * picker opens. All three start as today's date and are replaced by onDateSet or by a loaded
     * birth date.
     */
    int birthYear, birthMonth, birthDay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            loadingHelper = new LoadingDialogHelper(requireContext());
            rootView.requestFocus();
            initViews();
        }

        // Runs on every view creation, including when rootView is reused, so the shown values are
        // fetched again each time.
        new LoadProfileTask().execute();

        // Paired with removeObserver in onDestroyView, so reconnect reloads only reach a live
        // view.
        NetworkChangeReceiver.addObserver(getContext(), this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        NetworkChangeReceiver.removeObserver(getContext(), this);
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Only a reconnect triggers a reload; losing the connection is ignored.
        if (isConnected)
            Utils.runOnExecutor(new LoadProfileTask());
    }

    void initViews() {
        emailInput = rootView.findViewById(R.id.edt_email);
        nameInput = rootView.findViewById(R.id.edt_name);
        genderInput = rootView.findViewById(R.id.edt_gender);
        birthdayInput = rootView.findViewById(R.id.edt_birthday);
        phoneInput = rootView.findViewById(R.id.edt_phone_number);
        emailLayout = rootView.findViewById(R.id.input_email);
        nameLayout = rootView.findViewById(R.id.input_name);
        genderLayout = rootView.findViewById(R.id.input_gender);
        birthdayLayout = rootView.findViewById(R.id.input_birthday);
        mobileLayout = rootView.findViewById(R.id.input_mobile);
        changePictureIcon = rootView.findViewById(R.id.img_change_picture);
        editIcon = rootView.findViewById(R.id.img_edit);
        doneIcon = rootView.findViewById(R.id.img_done);
        logoutButton = rootView.findViewById(R.id.btn_logout);
        changePasswordButton = rootView.findViewById(R.id.btn_change_password);
        termsButton = rootView.findViewById(R.id.btn_terms);
        privacyButton = rootView.findViewById(R.id.btn_privacy);

        // The done icon stays hidden until the edit icon switches on edit mode.
        doneIcon.setVisibility(View.INVISIBLE);

        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        nameInput.clearFocus();
        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down Enter is consumed, returning true, and it moves on to the
                // gender picker; every other key event returns false and is handled as usual.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    nameInput.clearFocus();
                    genderInput.requestFocus();
                    activeDialog = genderPicker.show();
                    return true;
                }
                return false;
            }
        });

        // Logout asks first; only the yes button calls logout(), and the no button does nothing.
        logoutButton.setOnClickListener(v ->
                Utils.showYessNoDialog(requireContext(), "",
                        getString(R.string.logout_dialog_message), true, true, yesView -> logout(),

                        noView -> {
                        }).show());

        changePasswordButton.setOnClickListener(v ->
                FragmentUtils.changeFragment(new ChangePasswordFragment(), getFragmentManager(), true, ChangePasswordFragment.TAG, R.id.container));

        privacyButton.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), HtmlActivity.class);
            Bundle extras = new Bundle();

            // The session's context is set to the host activity before the privacy text and title
            // are read.
            PlayerSession playerSession = ServiceLocator.getInstance().getPlayerSession();

            playerSession.setContext(getActivity());

            String html = playerSession.getPrivacy();
            String title = playerSession.getPrivacyName();

            extras.putString("EXTRA_HTML", html);
            extras.putString("EXTRA_TITLE", title);

            intent.putExtras(extras);
            startActivity(intent);
        });

        termsButton.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), HtmlActivity.class);
            Bundle extras = new Bundle();

            PlayerSession playerSession = ServiceLocator.getInstance().getPlayerSession();

            playerSession.setContext(getActivity());

            String html = playerSession.getTerms();
            String title = playerSession.getTermsName();

            // Same two extra keys as the privacy button; only the text and title differ.
            extras.putString("EXTRA_TITLE", title);
            extras.putString("EXTRA_HTML", html);

            intent.putExtras(extras);
            startActivity(intent);
        });

        ChoiceDialog.ChoiceDialogBuilder builder = ChoiceDialog.newBuilder(requireContext(), getFragmentManager());
        builder.setButtonText("Done");
        // Item order sets the index: 0 is male and 1 is female, and onItemSelected maps 0 to male
        // and any other index to female.
        builder.setItems(getString(R.string.male), getString(R.string.female));
        builder.setCancelable(true);
        builder.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onItemSelected(ChoiceDialog dialog, int pos) {
                genderInput.setText(pos == 0 ? getString(R.string.male) : getString(R.string.female));
            }

            @Override
            public void onClosed(ChoiceDialog dialog, boolean isMultiple) {
            }
        });

        genderPicker = builder;

        genderInput.setOnClickListener(v -> activeDialog = genderPicker.show());

        editIcon.setOnClickListener(v -> {
            doneIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.INVISIBLE);
            setFieldsEnabled(true);
        });

        // Focus moves to the root so no field keeps it. Blank fields go out as empty strings; a
        // phone that is present but fails isPhoneValid stops the save before any request.
        doneIcon.setOnClickListener(v -> {
            rootView.requestFocus();
            String gender = "";

            String firstName = "";
            String lastName = "";
            // Gender code sent to the server: "1" for male, "2" otherwise
            if (genderInput.getText() != null && !TextUtils.isEmpty(genderInput.getText())) {
                gender = genderInput.getText().toString().equals(getString(R.string.male)) ? "1" : "2";
            }

            if (nameInput.getText() != null && !TextUtils.isEmpty(nameInput.getText())) {
                // Splits on single spaces and keeps only the first two parts: "Ana Maria Lopez"
                // gives firstName "Ana" and lastName "Maria", and "Lopez" is dropped. The text "
                // Lopez" gives firstName "" and lastName "Lopez".
                String name[] = nameInput.getText().toString().split(" ");

                firstName = name[0];

                if (name.length > 1)
                    lastName = name[1];
            }

            String mobile = "";

            // An empty phone is allowed and goes out as ""; isPhoneValid has already shown a toast
            // when it returns false.
            if (phoneInput.getText() != null && !TextUtils.isEmpty(phoneInput.getText())) {
                if (this.isPhoneValid()) {
                    mobile = phoneInput.getText().toString();
                } else {
                    return;
                }
            }

            // The birthday goes out as the field's text, as written by onDateSet or by the last
            // profile load, for example "1990-03-07".
            new UpdateProfileTask(firstName, lastName, gender, birthdayInput.getText().toString(), mobile).execute();
        });

        profileImage = rootView.findViewById(R.id.img_profile);

        // Opens the cropper with a square aspect ratio, an oval crop and a 400 by 400 request.
        // Starting it with this fragment sends the result to onActivityResult here.
        profileImage.setOnClickListener(v -> {
            CropImage.ActivityBuilder cropper = CropImage.activity();
            cropper.setGuidelines(CropImageView.Guidelines.ON);
            cropper.setAspectRatio(100, 100);
            cropper.setCropShape(CropImageView.CropShape.OVAL);
            cropper.setRequestedSize(400, 400);
            cropper.start(requireContext(), this);
        });

        Calendar calendar = Calendar.getInstance();
        birthYear = calendar.get(Calendar.YEAR);
        // Calendar months run from 0, so 1 is added to keep birthMonth 1-based.
        birthMonth = calendar.get(Calendar.MONTH) + 1;
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);

        birthdayInput.setOnClickListener(v -> {
            DatePickerDialog picker = new DatePickerDialog(requireContext(),
                    R.style.date_picker_theme, this, birthYear, birthMonth - 1, birthDay);

            picker.show();
        });

        // Fields start read-only until the edit icon is pressed.
        setFieldsEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, and any OK result is read as a crop result; a cancelled
        // crop does nothing.
        if (resultCode == Activity.RESULT_OK) {
            CropImage.ActivityResult activityResult = CropImage.getActivityResult(data);
            // This local shadows the imageUri field, which the UploadImageTask constructor then
            // sets.
            Uri imageUri = activityResult.getUri();

            uploadImage(imageUri);
        }
    }

    /**
     * Returns true only when a gender dialog was shown and is still added, after dismissing it;
     * otherwise it returns false.
     */
    public boolean dismissDialog() {
        if (activeDialog != null && activeDialog.isAdded()) {
            activeDialog.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Clears the session, blanks the stored user id and profile image, deletes the local database
     * named "data_base", then asks the host HomeActivity to refresh its profile tab. The host must
     * be a HomeActivity for the cast to work.
     */
    public void logout() {
        ServiceLocator.getInstance().getPlayerSession().clearSession();
        ServiceLocator.getInstance().getPlayerSession().setUserId("");
        ServiceLocator.getInstance().getPlayerSession().setProfileImage("");

        getContext().deleteDatabase("data_base");

        ((HomeActivity) getActivity()).refreshProfileTab();
    }

    /**
     * monthOfYear arrives 0-based. For example year 1990, monthOfYear 2 and day 7 give birthMonth
     * 3 and the text "1990-03-07"; months and days below 10 get a leading zero.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        birthYear = year;
        birthMonth = monthOfYear + 1;
        birthDay = dayOfMonth;

        String birthDate = year + "-"
                + (birthMonth < 10 ? "0" + birthMonth : ("" + birthMonth))
                + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : ("" + dayOfMonth));
        birthdayInput.setText(birthDate);
    }

    /**
     * The email field is never enabled, so it stays read-only in edit mode; the change-picture
     * icon is removed from the layout while editing is off.
     */
    private void setFieldsEnabled(boolean enabled) {
        nameInput.setEnabled(enabled);
        genderInput.setEnabled(enabled);
        birthdayInput.setEnabled(enabled);
        phoneInput.setEnabled(enabled);
        profileImage.setEnabled(enabled);
        changePictureIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The length is counted on the text as it is shown, including any characters added by
     * PhoneNumberFormattingTextWatcher. Only 11 or 13 characters go on to the Patterns.PHONE
     * check, so 12 characters fail at once. Both failures show the same toast and return false.
     */
    private boolean isPhoneValid() {
        if (phoneInput.getText() != null
                && (phoneInput.getText().length() == 11 || phoneInput.getText().length() == 13)) {
            if (!Patterns.PHONE.matcher(phoneInput.getText().toString()).matches()) {
                MessageUtils.showToast(requireContext(), getString(R.string.phone_number_count_invalid));
                return false;
            }
        } else {
            MessageUtils.showToast(requireContext(), getString(R.string.phone_number_count_invalid));
            return false;
        }

        return true;
    }

    private void uploadImage(Uri imageUri) {
        new UploadImageTask(imageUri).execute();
    }

    /**
     * Shows the loading dialog, sends the cropped file, then on the main thread shows the new
     * picture or a retry toast.
     */
    class UploadImageTask extends AsyncTask<Void, Void, Void> {

        private Pair<UploadImageModel, Integer> resultImage;

        public UploadImageTask(Uri imageUri) {
            ProfileFragment.this.imageUri = imageUri;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The file is built from the path part of the cropper's URI.
            resultImage = ServiceLocator.getInstance().getMusicApi().uploadProfileImage(new File(ProfileFragment.this.imageUri.getPath()));
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.showLoading();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Success needs both HTTP 200 and an error code of "0"; a page no longer attached shows
            // no toast. The loading dialog is dismissed on either outcome.
            if (resultImage.second == 200 && resultImage.first.getError().equals("0") && getContext() != null) {
                // The returned result is loaded circle-cropped into the profile image, with the
                // default icon as placeholder. The session's stored image is not changed here; the
                // next profile load sets it.
                Glide.with(requireContext()).load(resultImage.first.getResult())
                        .placeholder(R.drawable.ic_profile)
                        .apply(RequestOptions.circleCropTransform())
                        .dontAnimate()
                        .into(profileImage);

                Toast.makeText(getContext(), getString(R.string.pic_updated), Toast.LENGTH_SHORT).show();
            } else if (getContext() != null) {
                Toast.makeText(getContext(), getString(R.string.retry), Toast.LENGTH_SHORT).show();
            }

            // Dismissed after either toast, and also when the page is detached and no toast was
            // shown.
            loadingHelper.dismisLoading();
        }
    }

    /**
     * Holds the values read when done was pressed, so later edits do not change this request.
     */
    class UpdateProfileTask extends AsyncTask<Void, Void, Void> {
        String firstName;
        String lastName;
        String gender;
        String birthDate;
        String mobile;
        private Pair<BaserResponse<Integer>, Integer> pairResult;

        public UpdateProfileTask(String firstName, String lastName, String gender, String birthDate, String mobile) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.gender = gender;
            this.birthDate = birthDate;
            this.mobile = mobile;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            pairResult = ServiceLocator.getInstance().getMusicApi().updateProfileDetails(firstName, lastName, gender, birthDate, mobile);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.showLoading();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (getContext() != null) {
                // Success needs HTTP 200 and a result of 1. On success the page leaves edit mode
                // and reloads the profile; any other reply shows the network error dialog and
                // keeps the fields editable.
                if (pairResult.second == 200 && pairResult.first.result == 1) {
                    Toast.makeText(getContext(), getString(R.string.submitted), Toast.LENGTH_SHORT).show();
                    setFieldsEnabled(false);
                    doneIcon.setVisibility(View.INVISIBLE);
                    editIcon.setVisibility(View.VISIBLE);
                    new LoadProfileTask().execute();
                } else {
                    ErrorDialogHelper.showNetworkDialog(getContext());
                }
            }

            // Dismissed whether or not the page is still attached.
            loadingHelper.dismisLoading();
        }
    }

    /**
     * Fetches the profile with no loading dialog and fills the fields only on success; any failure
     * leaves the fields as they are, with no message.
     */
    class LoadProfileTask extends AsyncTask<Void, Void, Void> {

        private Pair<ProfileModel, Integer> pairProfile;

        @Override
        protected Void doInBackground(Void... voids) {
            pairProfile = ServiceLocator.getInstance().getMusicApi().getProfile();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // isAdded is checked first, so a reply that arrives after the page is detached touches
            // no views.
            if (isAdded() && pairProfile.second == 200 && pairProfile.first.getError().equals("0")) {
                ProfileModel.ProfileDetailModel profileDetail = pairProfile.first.getResult();

                emailInput.setText(profileDetail.getEmail());

                String name = "";

                // Joins first and last name with a space. A last name alone gives " Lopez", which
                // the done handler splits back into an empty first name and "Lopez".
                if (profileDetail.getfName() != null && !profileDetail.getfName().isEmpty())
                    name += profileDetail.getfName();

                if (profileDetail.getlName() != null && !profileDetail.getlName().isEmpty())
                    name += " " + profileDetail.getlName();

                nameInput.setText(name);

                // Uses the same codes the done handler sends, 1 for male and 2 for female; any
                // other value leaves the gender field unchanged.
                if (profileDetail.getGender() == 1) {
                    genderInput.setText(getString(R.string.male));
                } else if (profileDetail.getGender() == 2) {
                    genderInput.setText(getString(R.string.female));
                }

                if (profileDetail.getBirthDate() != null && !profileDetail.getBirthDate().isEmpty()) {
                    // Reads the date as year-month-day: "1990-03-07" gives 1990, 3 and 7, with the
                    // 1-based month that onDateSet also uses, so the picker then opens on that
                    // date.
                    String[] birthDate = profileDetail.getBirthDate().split("-");

                    if (birthDate[0] != null) {
                        birthYear = Integer.parseInt(birthDate[0]);
                    }

                    if (birthDate[1] != null) {
                        birthMonth = Integer.parseInt(birthDate[1]);
                    }

                    if (birthDate[2] != null) {
                        birthDay = Integer.parseInt(birthDate[2]);
                    }

                    birthdayInput.setText(profileDetail.getBirthDate());
                }

                phoneInput.setText(profileDetail.getMobile());

                // The session image is replaced only when the server sends one. Glide then loads
                // from the session, so a null keeps the image stored before.
                if (pairProfile.first.getResult().getUserImage() != null) {
                    ServiceLocator.getInstance().getPlayerSession().setProfileImage(pairProfile.first.getResult().getUserImage());
                }

                Glide.with(requireContext()).load(ServiceLocator.getInstance().getPlayerSession().getProfileImage())
                        .placeholder(R.drawable.ic_profile)
                        .apply(RequestOptions.circleCropTransform())
                        .dontAnimate()
                        .into(profileImage);
            }
        }
    }
}
