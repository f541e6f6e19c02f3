/*
 * Exercises LoginActivity, opened with the intro extra, against the API server. A user is first
 * registered through the app's own API, then the form fields are filled and the submit button
 * clicked. The tests check three things: a correct login stores the user id and profile image and
 * opens HomeActivity; missing or wrong input is refused with a toast and nothing stored; the
 * register button hands over to RegisterActivityOld with the intro flag.
 */
package com.brimeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.core.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 12: LoginActivity logs in, loads the profile and opens home in intro mode. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    private LoginActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("intro", true)).setup().get();
    }

    /**
     * Clearing the recorded toasts first means the wait at 426 can be met only by a toast from
     * this submit.
     */
    private void submit(String username, String password) {
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.activity_register_login_userName)).setText(username);
        ((EditText) activity.findViewById(R.id.activity_register_login_passWord)).setText(password);
        activity.findViewById(R.id.activity_register_login_submitButton).performClick();
    }

    @Test
    public void loginStoresTheUserLoadsTheProfileAndOpensHome() {
        // Registering through the API puts the user on the server; first.result carries the new
        // user's id, which the login must later store.
        String userId = ServiceLocator.getInstance().getMusicApi().register("ann@example.org", "abcd", "", null).first.result;
        // The image is set on the server's stored user after registration, so the profile the app
        // loads after login returns this URL, which 413 checks.
        server.getStore().findUser("ann@example.org").image = server.getUrl() + "image/ann.png";
        open();
        submit("ann@example.org", "abcd");
        // The login and profile requests run in the background, so the test waits for the activity
        // to finish rather than asserting right after the click.
        waitUntil(activity::isFinishing);

        assertEquals(userId, ServiceLocator.getInstance().getPlayerSession().getUserId());
        assertEquals(server.getUrl() + "image/ann.png", ServiceLocator.getInstance().getPlayerSession().getProfileImage());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongCredentialsAreRefused() {
        ServiceLocator.getInstance().getMusicApi().register("ann@example.org", "abcd", "", null);
        open();
        // An empty password is refused on the spot, so the toast can be read without waiting.
        submit("ann@example.org", "");
        assertEquals(activity.getString(R.string.incomplete_field), ShadowToast.getTextOfLatestToast());

        // A password one letter off reaches the server, so the refusal toast arrives only after
        // the request returns.
        submit("ann@example.org", "abce");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.incorrect_pass_username), ShadowToast.getTextOfLatestToast());
        // After a failed attempt the submit button is visible again and the stored user id stays
        // the empty string.
        assertTrue(activity.findViewById(R.id.activity_register_login_submitButton).isShown());
        assertFalse(activity.isFinishing());
        assertEquals("", ServiceLocator.getInstance().getPlayerSession().getUserId());
    }

    @Test
    public void registerOpensTheSmsRegistration() {
        open();
        // The register button starts RegisterActivityOld and passes the intro flag on.
        activity.findViewById(R.id.activity_register_loginButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivityOld.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("intro", false));
    }
}
