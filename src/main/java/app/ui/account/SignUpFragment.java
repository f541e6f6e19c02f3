/*
 * Registers a new account from an email, a password and an optional birthday. The sign-up button
 * runs a network check, then validateFields and then validateEmail, copies the inputs and starts
 * SignUpTask. The birthday is picked in a DatePickerDialog that reports to this fragment, and
 * onDateSet stores the date and writes it into the field. SignUpTask shows a loading dialog and
 * sends the registration together with the push token. On success it stores the new user id in the
 * player session, shows a welcome toast and opens HomeActivity.
 */
package app.ui.account;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.RegisterActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.SarangApplication;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.BaserResponse;
import com.brimeria.util.LoadingDialogHelper;
import com.brimeria.util.MessageUtils;
import com.brimeria.util.TextUtils;
import com.brimeria.util.Utils;

import java.util.Calendar;

public class SignUpFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Tag passed with this fragment to FragmentUtils.changeFragment by LoginSignUpFragment.
     */
    public static String TAG = "SignUpEmailFragment";

    EditText emailInput;
    EditText passwordInput;
    EditText birthdayInput;

    /**
     * Email entered by the user
     */
    String email;

    /**
     * Password for set user password
     */
    String password;

    /**
     * User birthday
     */
    String birthday;

    /**
     * Selected year, month and day
     */
    int year,month,day;

    /**
     * For showing loading while the request runs
     */
    LoadingDialogHelper loadingHelper;

    public SignUpFragment() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((RegisterActivity)getActivity()).configureFormToolbar();
        ((RegisterActivity)getActivity()).configureFormLayout();
        View rootView = inflater.inflate(R.layout.sign_up_fragment, container, false);

        emailInput = rootView.findViewById(R.id.edt_email);
        passwordInput = rootView.findViewById(R.id.edt_password);
        birthdayInput = rootView.findViewById(R.id.edt_birthday);

        // Created with each new view so it uses the current context; SignUpTask shows it before
        // the request and dismisses it afterwards.
        loadingHelper = new LoadingDialogHelper(requireContext());

        rootView.findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check network connection
                if (!Utils.isNetworkAvailable(requireActivity())) {
                    MessageUtils.showToast(requireContext(), requireContext().getString(R.string.netWorkError));
                    return;
                }
                // Validate form fields. Call api.
                if (validateFields()) {
                    // Runs only after validateFields succeeds, so blank fields produce a single
                    // toast.
                    if (validateEmail()) {
                        email = emailInput.getText().toString();
                        password = passwordInput.getText().toString();
                        new SignUpTask().execute();
                    }
                }
            }
        });


        // These defaults make the first picker open on today's date; birthday itself stays null
        // until the user sets a date.
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH)+1;
        day = cal.get(Calendar.DAY_OF_MONTH);

        // Set onClick listener for birthdate selection
        birthdayInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // month-1 turns the stored 1-based month back into the picker's 0-based month; the
                // picker reports back to onDateSet on this fragment.
                new DatePickerDialog(requireContext(), R.style.date_picker_theme, SignUpFragment.this,
                        year, month-1, day).show();
            }
        });

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int setYear, int setMonth, int setDay) {
        year = setYear;
        month = setMonth + 1;
        day = setDay;

        // Month and day are padded to two digits: picking 5 March 1990 gives setMonth 2, month 3
        // and the text "1990-03-05".
        birthday = year + "-" + (month<10?"0":"") + month + "-" + (day<10?"0":"") + day;
        birthdayInput.setText(birthday);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Validate form fields
     * @return True if all fields are validate else failed
     */
    private boolean validateFields() {
        Editable email = emailInput.getText();
        Editable password = passwordInput.getText();

        // Same rules as the login form: emptiness is checked first, then a minimum of 4 password
        // characters; the birthday is not checked.
        if (email == null || email.toString().isEmpty() ||password == null
                ||password.toString().isEmpty()) {
            MessageUtils.showToast(requireContext(), requireContext().getString(R.string.fill_all_fields));
            return false;
        } else if (password.toString().length() < 4) {

            MessageUtils.showToast(requireContext(), requireContext().getString(R.string.password_must_be_more_than_4));
            return false;
        }
        return true;
    }

    /**
     * Validate email(Check maybe format is Email!)
     * @return true if validate else false
     */
    private boolean validateEmail() {
        String email = emailInput.getText().toString();

        if (TextUtils.isEmailValid(email)) {
            return true;
        } else {
            MessageUtils.showToast(requireContext(), requireContext().getString(R.string.wrong_email));
            return false;
        }
    }

    /**
     * Handle api call in background.
     */
    @SuppressLint("StaticFieldLeak")
    class SignUpTask extends AsyncTask<Void, Void, Void> {

        private Pair<BaserResponse<String>,Integer> pairSignUp;

        @Override
        protected Void doInBackground(Void... voids) {
            // An unset birthday is sent as an empty string instead of null.
            if(birthday== null){
                birthday ="";// no birthday chosen
            }
            // The push token is read from the application's static field when the request runs.
            pairSignUp = ServiceLocator.getInstance().getMusicApi().register(email, password,birthday, SarangApplication.pushToken);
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

            loadingHelper.dismisLoading();

            // A status other than 200 shows nothing; error "0" means the account was created and
            // result holds the new user id.
            if (pairSignUp.second == 200) {
                if (pairSignUp.first.error.equals("0")) {
                    PlayerSession playerSession = ServiceLocator.getInstance().getPlayerSession();
                    playerSession.setUserId(pairSignUp.first.result);
                    playerSession.setGoogleLogin(false);

                    // The session's welcome title and details are joined with a newline and shown
                    // just before leaving.
                    String message = playerSession.getWelcome() + "\n"+playerSession.getWelcomeDetails();
                    // The task can finish after the fragment has been detached, so the activity is
                    // checked before navigating.
                    if(getActivity()!= null){
                        MessageUtils.showToast(getActivity(), message);
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // finishAffinity closes the registration screens, so Back from
                        // HomeActivity does not return to them.
                        getActivity().finishAffinity();
                    }
                } else if (pairSignUp.first.error.equals("error_fill_complete")) {
                    if(getContext() != null )
                        MessageUtils.showToast(getContext(), requireContext().getString(R.string.fill_all_fields));
                } else if (pairSignUp.first.error.equals("error_duplicate_email")) {
                    if(getContext() != null )
                        MessageUtils.showToast(getContext(), requireContext().getString(R.string.email_exist));
                }
            }
        }
    }
}
