/*
 * Changes the account password from three fields: old, new and confirmation. The button copies the
 * fields, checks that the new and confirmation entries are filled and then that they match. Only
 * when both checks pass does it start ChangePasswordTask, which sends the old and new passwords
 * through updateProfile off the main thread. A loading dialog covers the request. On success the
 * page shows a toast and pops itself, and the back image pops it without sending anything. The
 * task reads the copied fields and the loading helper from the enclosing fragment.
 */
package app.ui.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.BaserResponse;
import com.brimeria.util.FragmentUtils;
import com.brimeria.util.LoadingDialogHelper;
import com.brimeria.util.MessageUtils;

public class ChangePasswordFragment extends Fragment {
    public static String TAG = "ChangePasswordFragment";
    EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    LoadingDialogHelper loadingHelper;
    String oldPassword, newPassword, confirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.change_password_fragment, container, false);
        loadingHelper = new LoadingDialogHelper(requireContext());

        // find views
        oldPasswordEdit = rootView.findViewById(R.id.edt_old_password);
        newPasswordEdit = rootView.findViewById(R.id.edt_new_password);
        confirmPasswordEdit = rootView.findViewById(R.id.edt_confirm_password);

        rootView.findViewById(R.id.btn_change_password).setOnClickListener(v -> {
            // Copies made at click time, so the background task sends the entries that were checked.
            oldPassword = oldPasswordEdit.getText().toString();
            newPassword = newPasswordEdit.getText().toString();
            confirmPassword = confirmPasswordEdit.getText().toString();

            // validateInputs runs first, so empty fields report "fill all fields" rather than a
            // mismatch. The && operator stops at the first failing check, so at most one toast
            // appears.
            if (validateInputs() && passwordsMatch()) {
                new ChangePasswordTask().execute();
            }
        });
        rootView.findViewById(R.id.img_back).setOnClickListener(v -> {
            FragmentUtils.popUpFromStack(requireActivity());
        });
        return rootView;
    }

    /**
     * The comparison is exact and case-sensitive. For example, "abcd" against "abcD" shows the
     * password_not_same toast and returns false.
     */
    private boolean passwordsMatch() {
        boolean flag = false;

        if (newPassword.equals(confirmPassword)) {
            flag = true;
        } else {
            MessageUtils.showToast(requireContext(), getString(R.string.password_not_same));
            flag = false;
        }
        return flag;
    }

    private boolean validateInputs() {
        boolean flag = false;

        // An empty new or confirmation entry stops the request with the fill_all_fields toast.
        if (newPassword == null || TextUtils.isEmpty(newPassword)
                || confirmPassword == null || TextUtils.isEmpty(confirmPassword)) {
            MessageUtils.showToast(requireContext(), getString(R.string.fill_all_fields));
            flag = false;
        } else if (newPassword.length() < 4 && confirmPassword.length() < 4) {
            MessageUtils.showToast(requireContext(), getString(R.string.password_must_be_more_than_4));
            flag = false;
        } else {
            flag = true;
        }

        return flag;
    }

    class ChangePasswordTask extends AsyncTask<Void, Void, Void> {
        private Pair<BaserResponse<String>, Integer> changePassword;

        @Override
        protected Void doInBackground(Void... voids) {
            // The current password goes with the new one, for the server to check it.
            changePassword = ServiceLocator
                    .getInstance().getMusicApi()
                    .updateProfile(oldPassword, newPassword);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before the request starts. The dialog is closed at the
            // end of onPostExecute.
            loadingHelper.showLoading();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Only status 200 on a page still attached is handled. Error null or "0" means success;
            // both listed error codes show wrong_password; any other code or status just closes the
            // loading dialog.
            if (changePassword.second == 200 && isAdded()) {
                if (changePassword.first.error == null || changePassword.first.error.equals("0")) {
                    MessageUtils.showToast(requireContext(), getString(R.string.password_changed));
                    // The page is popped only while an activity is still attached.
                    if (getActivity() != null)
                        FragmentUtils.popUpFromStack(getActivity());
                } else if (changePassword.first.error.equals("error_fill_complete")) {
                    MessageUtils.showToast(requireContext(), getString(R.string.wrong_password));
                } else if (changePassword.first.error.equals("error_email_duplicate")) {
                    MessageUtils.showToast(requireContext(), getString(R.string.wrong_password));
                }
            }
            // This runs after the status checks, whatever they found, and closes the dialog opened
            // in onPreExecute.
            loadingHelper.dismisLoading();
        }
    }
}
