/*
 * Shows a Lottie splash animation, then loads remote settings into the shared PlayerSession and
 * moves on to HomeActivity. When the animation ends, a SettingsLoadTask runs if the network is up;
 * otherwise home opens at once. The settings reply fills the session's ad, lyric, download and
 * text fields, and may show an update dialog before moving on. The navigated flag makes
 * navigateToHome open home at most once across all paths that call it. navigateToHome also
 * forwards notification or action extras from the launch intent.
 */
package com.brimeria.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import app.evrato.EvratoAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.MobileAds;
import com.brimeria.R;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServerConfig;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AppText;
import com.brimeria.model.AppUpdate;
import com.brimeria.model.BaserResponse;
import com.brimeria.model.SettingsModel;
import com.brimeria.net.NetworkChangeReceiver;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.Utils;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkStateListener {

    private LottieAnimationView animationView;
    private Handler handler = new Handler();
    /**
     * Set on the first navigateToHome call so that later calls, for example from a network change,
     * do nothing.
     */
    boolean navigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvratoAdapter.playWithAds(SplashActivity.this, "", "", "", -1, false);

        MobileAds.initialize(this, initializationStatus -> {
        });
        // The session gets a context before the layout loads and before any settings are written
        // to it.
        ServiceLocator.getInstance().getPlayerSession().setContext(this);
        setContentView(R.layout.activity_splash_dialog);
        animationView = findViewById(R.id.animation_view);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The network is checked only when the animation ends, so the splash always plays
                // in full.
                if (Utils.isNetworkAvailable(SplashActivity.this)) {
                    new SettingsLoadTask("6").execute();
                } else {
                    navigateToHome();
                }
            }
        });
        animationView.playAnimation();
    }

    @Override
    public void onNetworkStateChange(boolean networkIsOn) {
        // When the network comes back, settings are requested again; navigated still limits home
        // to one launch.
        if (networkIsOn) {
            new SettingsLoadTask("6").execute();
        } else {
            ErrorDialogHelper.showNetworkDialog(this, false);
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

    class SettingsLoadTask extends AsyncTask<Void, Void, Void> {

        private Pair<BaserResponse<SettingsModel>, Integer> pairResult;
        String appVersion;

        public SettingsLoadTask(String version) {
            appVersion = version;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            pairResult = ServiceLocator.getInstance().getMusicApi().getSettings(appVersion);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getBaseContext() != null) {
                // Needs HTTP 200 and a non-null result; otherwise home opens with whatever the
                // session already held.
                if (pairResult.second == 200 && pairResult.first.result != null) {
                    SettingsModel settingsModel = pairResult.first.result;
                    // Texts are read by fixed position: 0 terms, 1 privacy, 2 reset password, 3
                    // welcome. A list with fewer than four entries makes get throw
                    // IndexOutOfBoundsException.
                    ArrayList<AppText> appText = settingsModel.getApptxt();
                    PlayerSession appData = ServiceLocator.getInstance().getPlayerSession();
                    appData.setContext(SplashActivity.this);
                    appData.setTermsName(appText.get(0).getTitle());
                    appData.setShowAds(settingsModel.isShowAds());
                    appData.setShowFullpageAds(settingsModel.isShowFullpageAds());
                    appData.setShowEvratoAds(settingsModel.isShowEvratoAds());
                    appData.setShowLyric(settingsModel.isShowLyric());
                    appData.setAdsInterval(settingsModel.getAdsInterval());
                    appData.setTerms(appText.get(0).getDetail());
                    appData.setPrivacy(appText.get(1).getDetail());
                    appData.setPrivacyName(appText.get(1).getTitle());
                    appData.setResetPass(appText.get(2).getTitle());
                    appData.setResetPassDetails(appText.get(2).getDetail());
                    appData.setWelcome(appText.get(3).getTitle());
                    appData.setWelcomeDetails(appText.get(3).getDetail());
                    appData.setDownloadStatus(settingsModel.isDownloadMusic());
                    AppUpdate appUpdate = settingsModel.getAppUpdate();
                    if (appUpdate != null) {
                        // The fourth argument is true only when forceUpdate equals "0". The first
                        // button opens fileURL in a browser without moving on, and the second goes
                        // home.
                        Utils.showYessNoDialog(SplashActivity.this,
                                appUpdate.getTitle(),
                                appUpdate.getDetail(),
                                appUpdate.getForceUpdate().equals("0"),
                                false,
                                view -> {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUpdate.getFileURL()));
                                    startActivity(browserIntent);
                                },
                                view -> navigateToHome()).show();
                    } else {
                        navigateToHome();
                    }
                } else {
                    navigateToHome();
                }
            }
        }
    }

    public enum HomeSection {
        evrato,
        genre,
        artists,
        news,
        profile,
        intro
    }

    private void navigateToHome() {
        if (!navigated) {
            navigated = true;
            Intent homeIntent = new Intent(SplashActivity.this, HomeActivity.class);

            Bundle bundle = getIntent().getExtras();
            // When the screen is reopened from recents, the old launch extras are replayed, so
            // they are ignored in that case.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && bundle != null) {
                //push notification action
                String action = bundle.getString("extra_notification_action");
                // Two key formats are accepted. The notification keys are copied as they are.
                // Plain "action", "action_value" and "additional_value" are renamed, e.g. action=x
                // with action_value=7 becomes extra_notification_action=x and
                // extra_notification_action_value=7.
                if (action != null) {
                    String actionValue = bundle.getString("extra_notification_action_value");
                    String additionalValue = bundle.getString("extra_notification_additional_value");
                    homeIntent.putExtra("extra_notification_action", action);
                    homeIntent.putExtra("extra_notification_action_value", actionValue);
                    homeIntent.putExtra("extra_notification_additional_value", additionalValue);
                } else {
                    // server change, or an action passed with plain keys
                    String type = bundle.getString("action");
                    if (type != null) {
                        String server = bundle.getString("action_value");
                        // An empty or missing action_value drops the action entirely.
                        if (server != null && !server.equals("")) {
                            if (type.equals("server")) {
                                ServiceLocator.getInstance().getPlayerSession().setContext(this);
                                // any app can launch this screen: only an address on the current server's host is taken
                                String host = Uri.parse(ServiceLocator.getInstance().getPlayerSession().getServer()).getHost();
                                if (host != null && host.equals(Uri.parse(server).getHost())) {
                                    ServiceLocator.getInstance().getPlayerSession().setServer(server);
                                    // ServerConfig takes the value read back from the session
                                    // after setServer, so both hold the session's stored form.
                                    ServerConfig.setServerUrl(ServiceLocator.getInstance().getPlayerSession().getServer());
                                }
                            } else {
                                String additionalValue = bundle.getString("additional_value");
                                homeIntent.putExtra("extra_notification_action", type);
                                homeIntent.putExtra("extra_notification_action_value", server);
                                homeIntent.putExtra("extra_notification_additional_value", additionalValue);
                            }
                        }
                    }
                }
            }

            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            // Finishing the splash keeps back navigation from returning to it.
            finish();
        }
    }

}
