/*
 * Landing screen that offers sign-up, email login and a Google button. Each time its view is
 * created it switches the host RegisterActivity to the landing toolbar and layout. The sign-up and
 * login buttons replace it in R.id.container with SignUpFragment or LoginEmailFragment, passing
 * each target's TAG.
 */
package app.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brimeria.R;
import com.brimeria.activity.RegisterActivity;
import com.brimeria.util.FragmentUtils;

public class LoginSignUpFragment extends Fragment {

    public static String TAG = "LoginSingUpFragment";
    View rootView;

    public LoginSignUpFragment() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((RegisterActivity)getActivity()).configureLandingToolbar();
        ((RegisterActivity)getActivity()).configureLandingLayout();
        // The view is inflated and wired once and kept in a field, so a return to this fragment
        // reuses it. The configure calls above still run every time because LoginEmailFragment and
        // SignUpFragment switch the activity to the form layout.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.login_signup_fragment, container, false);
            rootView.findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentUtils.changeFragment(new SignUpFragment(), getFragmentManager(), true,SignUpFragment.TAG,R.id.container);
                }
            });
            rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentUtils.changeFragment(new LoginEmailFragment(), getFragmentManager(), true,LoginEmailFragment.TAG, R.id.container);
                }
            });

            // Google sign-in is not enabled; the button does nothing.
            rootView.findViewById(R.id.btn_login_google).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }
}
