/*
 * Login screen: it reads a user name and a password, runs a login request and then a profile fetch
 * on background tasks, and stores the results in the player session. Enter in the name field moves
 * focus to the password field, and Enter there submits. The intro extra decides whether a home
 * button is shown and whether a successful login starts HomeActivity before finishing; register
 * passes the same flag on. During a login the submit button is swapped for a progress view, which
 * is swapped back on failure.
 */
package com.brimeria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.textfield.TextInputEditText;
import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.LoginModel;
import com.brimeria.model.ProfileModel;

public class LoginActivity extends AppCompatActivity {

    TextInputEditText usernameField;
    TextInputEditText passwordField;
    RelativeLayout submitButton;
    RelativeLayout submitProgress;
    TextView registerButton;
    TextView forgotPasswordView;
    String username;
    String password;
    AppCompatImageButton homeButton;
    boolean introMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            // getExtras returns null when the intent carries no extras; the exception is then
            // caught, and introMode stays false.
            introMode = getIntent().getExtras().getBoolean("intro");
        } catch (Exception e) {
            e.printStackTrace();
        }
        forgotPasswordView = findViewById(R.id.activity_register_login_forgotPassword);
        usernameField = findViewById(R.id.activity_register_login_userName);
        passwordField = findViewById(R.id.activity_register_login_passWord);
        usernameField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is acted on, so a single press does not move focus
                // twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    usernameField.clearFocus();
                    passwordField.requestFocus();
                    return true;
                }
                return false;
            }
        });
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // While a login runs its button is hidden, and Enter starts no second one.
                    if (submitButton.getVisibility() == View.VISIBLE)
                        submitLogin();
                    // Enter is consumed even when no login starts, so it never reaches the field.
                    return true;
                }
                return false;
            }
        });
        registerButton = findViewById(R.id.activity_register_loginButton);
        submitButton = findViewById(R.id.activity_register_login_submitButton);
        submitProgress = findViewById(R.id.activity_register_login_submitButtonProgress);
        homeButton = findViewById(R.id.home);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password page in whichever app handles the URL.
                Intent forgotPasswordIntent = new Intent(Intent.ACTION_VIEW);
                forgotPasswordIntent.setData(Uri.parse("http://www.musicapp.example/index.php?action=forgotPassword"));
                startActivity(forgotPasswordIntent);
            }
        });
        if (introMode)
            homeButton.setVisibility(View.VISIBLE);
        else
            homeButton.setVisibility(View.GONE);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this screen and passes on the intro flag, so registration can decide
                // where to go next.
                Intent intent = new Intent(LoginActivity.this, RegisterActivityOld.class);
                intent.putExtra("intro", introMode);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Empty name or password only shows a toast. Otherwise the submit button is hidden until
     * LoginTask finishes, and a hidden button cannot be tapped again.
     */
    private void submitLogin() {
        username = usernameField.getText().toString();
        password = passwordField.getText().toString();
        if (username.length() == 0 || password.length() == 0) {
            Toast.makeText(getBaseContext(), R.string.incomplete_field, Toast.LENGTH_SHORT).show();
        } else {
            submitButton.setVisibility(View.GONE);
            submitProgress.setVisibility(View.VISIBLE);
            new LoginTask().execute();
        }
    }

    /**
     * Runs login and getProfile off the main thread; onPostExecute then reads the results on the
     * main thread.
     */
    class LoginTask extends AsyncTask<Void, Void, Void> {
        Pair<LoginModel, Integer> loginResult;
        private Pair<ProfileModel, Integer> pairProfile;

        @Override
        protected Void doInBackground(Void... voids) {
            loginResult = ServiceLocator.getInstance().getMusicApi().login(username, password);

            pairProfile = ServiceLocator.getInstance().getMusicApi().getProfile();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success needs status 200 and an error other than the incorrect-credentials code. The
            // result field is then stored as the user id, and LoginProfileTask fetches the
            // profile.
            if (loginResult.second == 200 && !loginResult.first.getError().equals("error_username_password_incorrect")) {
                ServiceLocator.getInstance().getPlayerSession().setUserId(loginResult.first.getResult());
                new LoginProfileTask().execute();
            } else {
                // On failure the submit button comes back so the user can retry.
                submitButton.setVisibility(View.VISIBLE);
                submitProgress.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.incorrect_pass_username), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the profile after the user id is set and saves the image and the profile on status
     * 200. It finishes the screen whatever the status, first starting HomeActivity in intro mode.
     */
    class LoginProfileTask extends AsyncTask<Void, Void, Void> {
        private Pair<ProfileModel, Integer> pairProfile;

        @Override
        protected Void doInBackground(Void... voids) {
            pairProfile = ServiceLocator.getInstance().getMusicApi().getProfile();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pairProfile.second == 200) {//success
                ServiceLocator.getInstance().getPlayerSession().setProfileImage(pairProfile.first.getResult().getUserImage());
                // A failure in setProfile is only printed, so the login still completes.
                try {
                    ServiceLocator.getInstance().getPlayerSession().setProfile(pairProfile.first);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
            if (introMode)
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
        }
    }
}
