/*
 * Runs a two-step phone registration screen: the user enters an 11-character mobile number, the
 * server is asked to send an activation code, and that code, typed or taken from an incoming SMS,
 * is sent back to confirm. Both steps share one layout, and stepOneView and stepTwoView are
 * swapped by visibility once the server accepts the number. RegistrationTask does the network
 * work: its requestType picks the API call in the background and the UI reaction on the main
 * thread. A confirmed code chains into ProfileFetchTask before the screen closes. The phoneNumber
 * and activationCode fields are written by the submit methods and read by the background work, so
 * they must be set before a task is executed.
 */
package com.brimeria.activity;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.ProfileModel;
import com.brimeria.model.RegistrationStepOneModel;
import com.brimeria.model.RegistrationStepTwoModel;
import com.brimeria.util.PermisionUtils;
import com.brimeria.util.SmsReceiver;
import com.brimeria.util.Utils;

public class RegisterActivityOld extends AppCompatActivity {

    /**
     * Filled by submitActivationCode and read only by request type 2.
     */
    String activationCode;
    String phoneNumber;

    View stepOneView;
    View stepTwoView;

    TextInputEditText mobileInput;
    TextInputEditText codeInput;

    View stepOneSubmitButton;
    View stepTwoSubmitButton;
    View backButton;
    TextView resendCodeView;

    /**
     * Comes from the "intro" extra; it decides whether HomeActivity is opened after the profile
     * fetch, and the back button carries it into the restarted screen.
     */
    boolean fromIntro = false;
    private SmsReceiver.SmsListener smsListener;
    private PermisionUtils permisionUtils;
    /**
     * A new timer is created on each accepted step-one or resend reply; onDestroy cancels the
     * current one.
     */
    private CountDownTimer resendTimer;

    /**
     * The SMS listener is set up before validation, so the permission request runs even for
     * rejected input. Validation only checks length: an empty field shows incomplete_field, and
     * any other length than 11 shows incomplete_mobile (for example "0912" is rejected). Digits
     * are not checked.
     */
    private void submitMobile() {
        setupSmsListener();
        phoneNumber = mobileInput.getText().toString();
        if (phoneNumber.length() == 0) {
            Toast.makeText(getBaseContext(), R.string.incomplete_field, Toast.LENGTH_SHORT).show();
            return;
        } else if (phoneNumber.length() != 11) {
            Toast.makeText(getBaseContext(), R.string.incomplete_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        // Hiding the button stops a second tap from starting a parallel request; onPostExecute
        // shows it again for types 1 and 4.
        stepOneSubmitButton.setVisibility(View.INVISIBLE);
        new RegistrationTask(1).execute();
    }

    private void submitActivationCode() {
        Utils.closeSoftKey(this);
        activationCode = codeInput.getText().toString();
        // There is no length or empty check on the code; the server reply decides, and only a
        // failure reply shows the button again.
        stepTwoSubmitButton.setVisibility(View.INVISIBLE);
        new RegistrationTask(2).execute();
    }

    /**
     * The listener is created once and reused on later calls, but a new PermisionUtils is built
     * each time. The listener is bound to SmsReceiver only in the grant callback, so after a
     * denial manual entry is the only path.
     */
    private void setupSmsListener() {
        if (smsListener == null) {
            // fills in and submits the activation code when the SMS arrives
            smsListener = new SmsReceiver.SmsListener() {
                @Override
                public void messageReceived(String sender, String message) {
                    if (message.contains(getString(R.string.password_code_message))) {
                        String stripped = message.replaceFirst(getString(R.string.password_code_message), "");
                        try {
                            // Keeps only the digits of what follows the marker text, e.g. "code:
                            // 12-34" becomes "1234".
                            String newVCode = stripped.replaceAll("[^0-9]", "");
                            // Used only as a check: parseLong throws NumberFormatException when no
                            // digits are left or when there are too many digits for a long, and
                            // the catch then skips the autofill.
                            long digitOnly = Long.parseLong(newVCode);
                            codeInput.setText(newVCode);
                            // The code is sent at once, without a tap from the user.
                            submitActivationCode();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        // request permission
        permisionUtils = new PermisionUtils(this);
        permisionUtils.requestPermisions(new String[]{Manifest.permission.RECEIVE_SMS}, new PermisionUtils.PermisionGrantListener() {
            @Override
            public void onPermisionGranted() {
                SmsReceiver.bindListener(smsListener);
            }

            @Override
            public void onPermisionDenied() {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_number);
        // getExtras() returns null when the screen is started without extras; the catch then
        // leaves fromIntro false and phoneNumber null.
        try {
            fromIntro = getIntent().getExtras().getBoolean("intro");
            phoneNumber = getIntent().getExtras().getString("mobile");
        } catch (Exception e) {
            e.printStackTrace();
        }

        stepOneView = findViewById(R.id.activity_register_stepOne);
        stepTwoView = findViewById(R.id.activity_register_stepTwo);
        resendCodeView = findViewById(R.id.activity_register_stepTwo_reSendActivationCode);

        mobileInput = findViewById(R.id.activity_register_stepOne_mobile);
        // Prefills the number handed over by the back button when it restarts this screen.
        if (phoneNumber != null) {
            mobileInput.setText(phoneNumber);
        }
        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        mobileInput.requestFocus();

        mobileInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN makes one Enter press submit once rather than on
                // both key down and key up.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    submitMobile();
                    return true;
                }
                return false;
            }
        });

        codeInput = findViewById(R.id.activity_register_stepTwo_activationCode);
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    submitActivationCode();
                    return true;
                }
                return false;
            }
        });
        // setShowSoftInputOnFocus exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            codeInput.setShowSoftInputOnFocus(true);

        stepOneSubmitButton = findViewById(R.id.activity_register_stepOne_submitButton);
        stepTwoSubmitButton = findViewById(R.id.activity_register_stepTwo_submitButton);
        backButton = findViewById(R.id.activity_register_back_button);
        // Resend stays disabled until the 60-second timer in RegistrationTask finishes or a resend
        // fails.
        resendCodeView.setEnabled(false);

        stepOneView.setVisibility(View.VISIBLE);
        stepTwoView.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back restarts this same screen at step one with the current number and intro
                // flag. The listener is unbound first so the finished instance stops getting SMS
                // callbacks.
                Intent back = new Intent(RegisterActivityOld.this, RegisterActivityOld.class);
                back.putExtra("intro", fromIntro);
                back.putExtra("mobile", mobileInput.getText().toString());
                SmsReceiver.unBindListener(smsListener);
                finish();
                startActivity(back);
            }
        });
        stepOneSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMobile();
            }
        });
        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCodeView.setEnabled(false);
                // Type 4 re-sends the code and is handled like type 1 in onPostExecute.
                new RegistrationTask(4).execute();
            }
        });
        stepTwoSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitActivationCode();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding and cancelling stop SMS callbacks and timer ticks from reaching this destroyed
        // screen's views.
        SmsReceiver.unBindListener(smsListener);
        if (resendTimer != null)
            resendTimer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermisionUtils can call its grant or deny listener. The field
        // stays null until the first permission request.
        if (permisionUtils != null) {
            permisionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * requestType 1 sends the number, 4 re-sends the code and 2 confirms the code. Other values do
     * nothing in either phase.
     */
    class RegistrationTask extends AsyncTask<Void, Void, Void> {

        Pair<RegistrationStepOneModel, Integer> stepOneResult;
        Pair<RegistrationStepTwoModel, Integer> stepTwoResult;
        int requestType;

        public RegistrationTask(int requestType) {
            this.requestType = requestType;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and reads phoneNumber and activationCode as they are when
            // the task runs.
            switch (requestType) {
                case 1:
                    stepOneResult = ServiceLocator.getInstance().getMusicApi().registerStepOne(phoneNumber);
                    break;
                case 4:
                    stepOneResult = ServiceLocator.getInstance().getMusicApi().registerStepFour(phoneNumber);
                    break;
                case 2:
                    stepTwoResult = ServiceLocator.getInstance().getMusicApi().registerStepTwo(phoneNumber, activationCode);
                    break;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            switch (requestType) {
                case 1:
                case 4:
                    stepOneSubmitButton.setVisibility(View.VISIBLE);
                    // Acceptance needs HTTP 200 and a result of "1". A failed first send only
                    // brings the button back, with no message. Only a failed resend (type 4) shows
                    // a toast and re-enables the resend link.
                    if (stepOneResult.second == 200 && stepOneResult.first.getResult().equals("1")) {
                        stepOneView.setVisibility(View.GONE);
                        stepTwoView.setVisibility(View.VISIBLE);
                        mobileInput.clearFocus();
                        codeInput.requestFocus();
                        resendCodeView.setTextColor(ContextCompat.getColor(RegisterActivityOld.this, R.color.textPrimary));
                        // 60000 ms with 1000 ms ticks: the label shows the whole seconds left,
                        // e.g. 42500 ms left shows 42 by integer division.
                        resendTimer = new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                resendCodeView.setText(getString(R.string.resend_confirm_code) + millisUntilFinished / 1000);
                            }

                            // Only at the end of the countdown does resend become clickable, with
                            // its color switched to colorPrimary.
                            public void onFinish() {
                                resendCodeView.setEnabled(true);
                                resendCodeView.setText(getString(R.string.resend_confirm_code));
                                resendCodeView.setTextColor(ContextCompat.getColor(RegisterActivityOld.this, R.color.colorPrimary));
                            }

                        }.start();
                    } else if (requestType == 4) {
                        Toast.makeText(getApplicationContext(), R.string.send_code_failed, Toast.LENGTH_LONG).show();
                        resendCodeView.setEnabled(true);
                    }
                    break;
                case 2:
                    // Success needs HTTP 200 and an error value of "0". The result is stored as
                    // the user id in the player session before the profile is requested.
                    if (stepTwoResult.second == 200 && stepTwoResult.first.getError().equals("0")) {
                        ServiceLocator.getInstance().getPlayerSession().setUserId(stepTwoResult.first.getResult());
                        new ProfileFetchTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.send_code_failed, Toast.LENGTH_LONG).show();
                        stepTwoSubmitButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Loads the profile after a confirmed registration, saves it to the player session and closes
     * the screen.
     */
    class ProfileFetchTask extends AsyncTask<Void, Void, Void> {

        private Pair<ProfileModel, Integer> pairProfile;

        @Override
        protected Void doInBackground(Void... voids) {
            pairProfile = ServiceLocator.getInstance().getMusicApi().getProfile();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The profile is stored only on HTTP 200, but the screen finishes either way.
            if (pairProfile.second == 200) {
                ServiceLocator.getInstance().getPlayerSession().setProfileImage(pairProfile.first.getResult().getUserImage());
                try {
                    ServiceLocator.getInstance().getPlayerSession().setProfile(pairProfile.first);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Home is opened only for the intro flow. Otherwise finishing returns to whatever
            // started this screen.
            if (fromIntro) {
                startActivity(new Intent(RegisterActivityOld.this, HomeActivity.class));
            }
            finish();
        }
    }
}
