/*
 * Runs once per process at startup. It forces the en-US locale, gives the shared session the
 * application context, copies the stored server address into ServerConfig, prepares the
 * ActiveAndroid database and starts tracking activities. Finally it initializes Firebase and
 * fetches a push token. setContext must come before getServer, because getServer builds
 * AppPreferences from that context.
 */
package com.brimeria.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.SearchHistoryModel;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class SarangApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any other class is loaded.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first, so failures in the rest of onCreate are reported.
        Fabric.with(this, new Crashlytics());

        // Sets en-US as the process default and on the resources, whatever the device language is.
        Locale locale = new Locale("en", "US");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);
        // Has to run before the next line, which builds AppPreferences lazily from this context.
        ServiceLocator.getInstance().getPlayerSession().setContext(this);
        // ServerConfig keeps its own copy of the address; a later setServer call does not change
        // it.
        ServerConfig.setServerUrl(ServiceLocator.getInstance().getPlayerSession().getServer());

        initDatabase();
        initExtras();
        initOptional();

        registerActivityCallbacks();
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            // A failed task leaves pushToken null; the topic subscription runs either way.
            if (task.isSuccessful() && task.getResult() != null)
                pushToken = task.getResult().getToken();

            FirebaseMessaging.getInstance().subscribeToTopic("android");
        });
    }

    private void initDatabase() {
        AppPreferences appPreferences = new AppPreferences(getBaseContext());
        // With no stored user id, which includes the first run, the database file is deleted
        // before ActiveAndroid opens it, so it starts empty.
        if (appPreferences.getUserId().equals("")) {
            deleteDatabase("data_base");
        }

        com.activeandroid.Configuration.Builder databaseBuilder = new com.activeandroid.Configuration.Builder(this);
        databaseBuilder.setDatabaseName("data_base");
        // Only these three model classes are registered as tables.
        databaseBuilder.addModelClasses(AlbumMusicModel.class, SearchHistoryModel.class, ItemResultModel.class);
        ActiveAndroid.initialize(databaseBuilder.create());
    }

    private void initExtras() {

    }

    private void initOptional() {

    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each newly created activity becomes the session context.
                ServiceLocator.getInstance().getPlayerSession().setContext(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroyed activity is not kept as the session context.
                if (ServiceLocator.getInstance().getPlayerSession().context == activity)
                    ServiceLocator.getInstance().getPlayerSession().setContext(SarangApplication.this);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        });
    }

    /**
     * Stays null until the Firebase listener receives a token.
     */
    public static String pushToken;

}
