/*
 * Runs the app's start through SplashActivity against the test server: settings copied into the
 * session, the offline path, the update dialog and the launch extras that switch the server.
 * startAndWaitForNext builds a splash, waits until it finishes and returns the intent it started,
 * which most tests expect to open HomeActivity. The update tests edit the server's catalog before
 * the splash starts so it offers a newer version instead of going home.
 */
package com.brimeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brimeria.AppTestSupport;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServerConfig;
import com.brimeria.core.ServiceLocator;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the start, from SarangApplication through SplashActivity to HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    /**
     * Returns the first activity intent the splash started once it finishes.
     */
    private static Intent startAndWaitForNext(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startStoresTheSettingsAndOpensHome() {
        // The settings checked below come from the server's catalog and are stored in the session
        // during the start.
        Intent home = startAndWaitForNext(new Intent());

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        PlayerSession session = ServiceLocator.getInstance().getPlayerSession();
        assertEquals("Terms of use", session.getTermsName());
        assertEquals("Privacy policy", session.getPrivacyName());
        assertEquals("Password reset", session.getResetPass());
        assertEquals("Your account is ready. Enjoy the music.", session.getWelcomeDetails());
        assertFalse(session.isShowAds());
        assertTrue(session.isShowLyric());
        assertEquals(5, session.getAdsInterval());
        // Home built from the splash's intent shows its bottom navigation.
        assertTrue(Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(
                com.brimeria.R.id.navigation).isShown());
    }

    @Test
    public void offlineStartGoesStraightHome() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        Intent home = startAndWaitForNext(new Intent());

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Offline, the settings are not loaded, so the terms name stays empty.
        assertEquals("", ServiceLocator.getInstance().getPlayerSession().getTermsName());
    }

    /**
     * Raises the catalog's update version to 7 and sets the force flag, so the splash shows an
     * update dialog before going on.
     */
    private AlertDialog offerUpdate(String forceUpdate) {
        JsonObject update = server.getStore().getCatalog().getAsJsonObject("settings").getAsJsonObject("appUpdate");
        update.addProperty("version", "7");
        update.addProperty("forceUpdate", forceUpdate);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the dialog is up, the splash has started nothing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        return dialog;
    }

    @Test
    public void updateDialogLetsTheUserGoOnOrUpdate() {
        AlertDialog dialog = offerUpdate("0");
        // The negative button skips the update and goes on to home, which is read from the
        // application's list of started activities.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOnlyOffersTheUpdate() {
        AlertDialog dialog = offerUpdate("1");
        // A forced update hides the button that would skip it.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The update button opens a view intent on an address under the server's url.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(next.getDataString().startsWith(server.getUrl()));
    }

    @Test
    public void launchExtrasSwitchTheServer() {
        // Same host and port with another path: the launch extras switch both the config and the
        // session to it.
        String other = "http://127.0.0.1:" + server.getPort() + "/other/";
        Intent home = startAndWaitForNext(new Intent().putExtra("action", "server").putExtra("action_value", other));

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(other, ServerConfig.getServerUrl());
        assertEquals(other, ServiceLocator.getInstance().getPlayerSession().getServer());
    }

    @Test
    public void launchExtrasNamingAnotherHostLeaveTheServer() {
        String other = "http://localhost:" + server.getPort() + "/";
        startAndWaitForNext(new Intent().putExtra("action", "server").putExtra("action_value", other));

        assertEquals(server.getUrl(), ServerConfig.getServerUrl());
        assertEquals(server.getUrl(), ServiceLocator.getInstance().getPlayerSession().getServer());
    }
}
