/*
 * Handles the forgot-password request inside a RegisterActivity host, hiding that activity's
 * header and footer. Tapping send checks network availability, then that the email is non-empty,
 * then its format. Only then does ResetPasswordTask send the email through forgotPassword off the
 * main thread. On success it shows the reset message and details kept in the player session and
 * pops back. For "error_invalid_email" it shows the wrong-email toast, and any other status or
 * error only closes the loading dialog.
 */
package app.ui.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brimeria.R;
import com.brimeria.activity.RegisterActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.BaserResponse;
import com.brimeria.util.FragmentUtils;
import com.brimeria.util.LoadingDialogHelper;
import com.brimeria.util.MessageUtils;
import com.brimeria.util.Utils;

public class ForgotPasswordFragment extends Fragment {
    public static String TAG = "ForgotPasswordFragment";
    LoadingDialogHelper loadingHelper;

    EditText emailEdit;
    String email = "";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((RegisterActivity) getActivity()).hideHeader();
        ((RegisterActivity) getActivity()).hideFooter();

        View rootView = inflater.inflate(R.layout.forgot_password_fragment, container, false);

        // find views
        emailEdit = rootView.findViewById(R.id.edt_email);
        loadingHelper = new LoadingDialogHelper(requireContext());

        rootView.findViewById(R.id.btn_send_email).setOnClickListener(v -> {
            // Network is checked before the field is read, so an offline tap shows only the
            // network toast and skips validation.
            if (Utils.isNetworkAvailable(requireActivity()))
                sendPassword();
            else
                MessageUtils.showToast(requireContext(), requireContext().getString(R.string.netWorkError));
        });
        return rootView;
    }

    /**
     * Reads the entered email, validates it and starts the reset request.
     */
    private void sendPassword() {
        // The field is copied on each send, and the task's background thread reads this copy.
        email = emailEdit.getText().toString();

        // check empty and valid email
        if (checkEmailNotEmpty() && validateEmail())
            new ResetPasswordTask().execute();
    }

    /**
     * checks email Empty
     *
     * @return email NotEmpty
     */
    private boolean checkEmailNotEmpty() {
        // Only null and "" count as empty here. A whitespace-only entry such as " " passes on to
        // the format check.
        if ((email != null && !email.isEmpty())) {
            return true;
        } else {
            MessageUtils.showToast(requireContext(), requireContext().getString(R.string.fill_email));
            return false;
        }
    }

    private boolean validateEmail() {
        if (com.brimeria.util.TextUtils.isEmailValid(email)) {
            return true;
        } else {
            MessageUtils.showToast(requireContext(), requireContext().getString(R.string.wrong_email));
            return false;
        }
    }

    class ResetPasswordTask extends AsyncTask<Void, Void, Void> {
        private Pair<BaserResponse<String>, Integer> forgotPassword;

        @Override
        protected Void doInBackground(Void... voids) {
            forgotPassword = ServiceLocator.getInstance().getMusicApi().forgotPassword(email);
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
            // The dialog is dismissed before any check, so it closes whatever status came back.
            loadingHelper.dismisLoading();
            if (forgotPassword.second == 200) {
                if ((forgotPassword.first.error == null || forgotPassword.first.error.equals("0"))) {
                    // Both texts come from the player session rather than the response, and they
                    // are joined with a newline into one toast.
                    String resetMessage = ServiceLocator.getInstance().getPlayerSession().getResetPass();
                    String resetDetails = ServiceLocator.getInstance().getPlayerSession().getResetPassDetails();
                    // When the fragment has no activity, nothing is shown and the page is not
                    // popped.
                    if (getActivity() != null) {
                        MessageUtils.showToast(getActivity(), resetMessage + "\n" + resetDetails);
                        FragmentUtils.popUpFromStack(getActivity());
                    }
                } else if (forgotPassword.first.error.equals("error_invalid_email")) {
                    if (getActivity() != null) {
                        MessageUtils.showToast(getActivity(), requireContext().getString(R.string.wrong_email));
                    }
                }
            }
        }
    }
}
