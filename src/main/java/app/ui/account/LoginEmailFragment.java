/*
 * Collects an email and password, checks them on the device, and signs the user in through a
 * background task. The login button's listener runs a network check, then validateFields and then
 * validateEmail, copies the inputs into the email and password fields and starts LoginTask.
 * LoginTask shows a loading dialog, calls the music API's login on a worker thread, and back on
 * the main thread reads the HTTP status and error code. On success it stores the user id in the
 * player session and opens HomeActivity; otherwise it shows a toast. The forgot-password button
 * swaps in ForgotPasswordFragment in the same container.
 */
package app.ui.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.RegisterActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.BaserResponse;
import com.brimeria.util.FragmentUtils;
import com.brimeria.util.LoadingDialogHelper;
import com.brimeria.util.MessageUtils;
import com.brimeria.util.TextUtils;
import com.brimeria.util.Utils;

public class LoginEmailFragment extends Fragment {

    /**
     * Tag passed along with this fragment to FragmentUtils.changeFragment, as LoginSignUpFragment
     * does when it opens this screen.
     */
    public static String TAG = "LoginEmailFragment";

    Button forgotPasswordButton ;

    EditText emailInput;

    EditText passwordInput;

    /**
     * Copy of the email input, taken only after both validations pass; LoginTask reads this field
     * and the password field on its worker thread instead of reading the EditTexts.
     */
    String email;

    String password;

    LoadingDialogHelper loadingHelper;

    public LoginEmailFragment() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((RegisterActivity)getActivity()).configureFormToolbar();
        ((RegisterActivity)getActivity()).configureFormLayout();
        View rootView = inflater.inflate(R.layout.login_via_email_fragment, container, false);

        forgotPasswordButton = rootView.findViewById(R.id.btn_forgot_password);
        emailInput = rootView.findViewById(R.id.edt_email);
        passwordInput = rootView.findViewById(R.id.edt_password);

        // Created with each new view so that it is bound to the current context; LoginTask shows
        // it in onPreExecute and dismisses it in onPostExecute.
        loadingHelper = new LoadingDialogHelper(requireContext());

        rootView.findViewById(R.id.btn_login).setOnClickListener( v -> {
            // Check network connection
            if (!Utils.isNetworkAvailable(requireActivity())) {
                MessageUtils.showToast(requireContext(), requireContext().getString(R.string.netWorkError));
                return;
            }
            // Validate form fields. Call api.
            if (validateFields()) {
                // Runs only after validateFields succeeds, so a blank field shows only the
                // fill-all-fields toast and not the email format toast as well.
                if (validateEmail()) {
                    email = emailInput.getText().toString();
                    password  = passwordInput.getText().toString();
                    new LoginTask().execute();
                }
            }
        });

        forgotPasswordButton.setOnClickListener(v -> {
            FragmentUtils.changeFragment(new ForgotPasswordFragment(), getFragmentManager(),true, ForgotPasswordFragment.TAG,R.id.container);
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Validate email(Check maybe format is Email!)
     * @return true if validate else false
     */
    private boolean validateEmail() {
        // Reads the input directly because the email field is filled only after this check returns
        // true.
        String email = emailInput.getText().toString();

        if (TextUtils.isEmailValid(email)) {
            return true;
        } else {
            MessageUtils.showToast(requireContext(), requireContext().getString(R.string.wrong_email));
            return false;
        }
    }

    /**
     * Validate form fields
     * @return True if all fields are validate else failed
     */
    private boolean validateFields() {
        Editable email = emailInput.getText();
        Editable password = passwordInput.getText();
        // Emptiness is checked first, so an empty password reports fill-all-fields and not the
        // length message; after that the password needs at least 4 characters, e.g. "abc" (3)
        // fails and "abcd" passes.
        if (email == null || email.toString().isEmpty()||password==null ||password.toString().isEmpty() ) {
            MessageUtils.showToast(requireContext(), requireContext().getString(R.string.fill_all_fields));
            return false;
        } else if (password.toString().length() < 4) {
            MessageUtils.showToast(requireContext(), requireContext().getString(R.string.password_must_be_more_than_4));
            return false;
        }

        return true;
    }

    /**
     * Handle api call in background.
     */
    @SuppressLint("StaticFieldLeak")
    class LoginTask extends AsyncTask<Void, Void, Void> {

        private Pair<BaserResponse<String>,Integer> loginResult;

        @Override
        protected Void doInBackground(Void... voids) {
            //execute service
            Log.d("LOG",email);
            // The pair holds the parsed response body in first and the HTTP status code in second,
            // and onPostExecute checks both.
            loginResult = ServiceLocator.getInstance().getMusicApi().loginWithResponse(email,password);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog covers the whole
            // request.
            loadingHelper.showLoading();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            loadingHelper.dismisLoading();

            Log.d("LOG",email);
            // A status other than 200 ends here with no message; with 200, error "0" means success
            // and result carries the user id.
            if (loginResult.second == 200) {
                if (loginResult.first.error != null) {
                    if (loginResult.first.error.equals("0")) {
                        ServiceLocator.getInstance().getPlayerSession().setUserId(loginResult.first.result);
                        ServiceLocator.getInstance().getPlayerSession().setGoogleLogin(false);
                        // The task can finish after the fragment has been detached, so the
                        // activity is checked before navigating.
                        if(getActivity()!= null){
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // finishAffinity closes this activity and the ones below it that
                                // share its affinity, so Back from HomeActivity does not return to
                                // the login forms.
                                getActivity().finishAffinity();

                        }
                    } else if (loginResult.first.error.equals("error_fill_complete")) {
                        if(getContext() != null )
                            MessageUtils.showToast(getContext(), requireContext().getString(R.string.fill_all_fields));
                    } else if (loginResult.first.error.equals("error_username_password_incorrect")) {
                        if(getContext() != null ) {
                            MessageUtils.showToast(getContext(), requireContext().getString(R.string.wrong_email_or_password));
                        }
                    }
                } else {
                    // With no error code the server text in result is shown as is; error codes
                    // other than the three handled above show nothing.
                    if(getContext() != null )
                        MessageUtils.showToast(getContext(), loginResult.first.result);
                }
            }
        }
    }
}
