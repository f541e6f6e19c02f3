/*
 * Drives RegisterActivity through its start, sign-up, email-login and forgot-password screens
 * against the test server, typing into the shared email and password fields and reading back
 * toasts, view visibility and the stored users. The open and submit helpers keep one activity in
 * the activity field, so each test builds it first and then submits. A success is judged by
 * assertOpensHomeAs, which checks the finishing activity, the session's user id and the
 * HomeActivity intent it started.
 */
package com.brimeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.core.SarangApplication;
import com.brimeria.core.ServiceLocator;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.account.LoginEmailFragment;
import app.ui.account.LoginSignUpFragment;
import stubserver.Store;

/** Jobs 10 and 11: sign up and email login in RegisterActivity, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTestSupport {

    /**
     * Set by open() or directly by a test; every helper below reads it, so one of them must run
     * first.
     */
    private RegisterActivity activity;

    /**
     * Builds a fresh RegisterActivity and taps a button on its start screen to switch to the
     * sign-up or login form; the short idle lets that fragment change finish before fields are
     * looked up.
     */
    private void open(int button) {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(button).performClick();
        idleFor(100);
    }

    /** Types the email and password, taps the button and returns the toast shown. */
    private String submit(String email, String password, int button) {
        // Clears earlier toasts so the wait below sees only this submit's result; otherwise a
        // toast from an earlier submit would end the wait at once.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(button).performClick();
        // A refusal shows a toast and a success finishes the activity, so either ends the wait;
        // the returned text can be null when the activity finishes without a toast.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A successful login finishes this screen, stores the user's id in the session and opens home
     * with CLEAR_TASK set, so back cannot return to the login screens.
     */
    private void assertOpensHomeAs(Store.User user) {
        assertTrue(activity.isFinishing());
        assertEquals(user.id, ServiceLocator.getInstance().getPlayerSession().getUserId());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void signUpFromTheLoginPlaceholderStoresTheUserAndOpensHome() {
        // Reaches the register screen as a user does: splash to home, then the profile tab's login
        // button, and builds RegisterActivity from the intent home started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter()).getItem(3)
                .getView().findViewById(R.id.btn_login).performClick();
        activity = Robolectric.buildActivity(RegisterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The start screen hides the toolbar and shows the footer with the login choices.
        assertEquals(View.GONE, visibility(R.id.toolbar));
        assertEquals(View.VISIBLE, visibility(R.id.layout_footer));
        activity.findViewById(R.id.btn_login_google).performClick();
        // The Google button starts no activity here.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_sign_up).performClick();
        idleFor(100);
        // The sign-up form swaps these: toolbar shown, footer hidden.
        assertEquals(View.VISIBLE, visibility(R.id.toolbar));
        assertEquals(View.GONE, visibility(R.id.layout_footer));
        activity.findViewById(R.id.edt_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the stored birth date becomes
        // 1990-03-07.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // Set before submitting so the sign-up sends it and the server keeps it as the user's
        // token.
        SarangApplication.pushToken = "push-token";
        String toast = submit("ann@example.org", "abcd", R.id.btn_sign_up);

        Store.User user = server.getStore().findUser("ann@example.org");
        assertEquals("1990-03-07", user.birthDate);
        assertEquals("push-token", user.token);
        // The toast joins the welcome title and the session's welcome details with a newline.
        assertEquals("Welcome\nYour account is ready. Enjoy the music.", toast);
        assertOpensHomeAs(user);
    }

    @Test
    public void signUpShowsAMessageForEachRefusal() {
        // Registered straight through the API so the duplicate-email case below has an existing
        // user.
        ServiceLocator.getInstance().getMusicApi().register("ann@example.org", "abcd", "", null);
        open(R.id.btn_sign_up);
        // Each submit trips one check: empty email, a three-letter password, an email with no dot
        // in its domain, then an email already taken.
        assertEquals(activity.getString(R.string.fill_all_fields), submit("", "abcd", R.id.btn_sign_up));
        assertEquals(activity.getString(R.string.password_must_be_more_than_4), submit("bob@example.org", "abc", R.id.btn_sign_up));
        assertEquals(activity.getString(R.string.wrong_email), submit("bob@example", "abcd", R.id.btn_sign_up));
        assertEquals(activity.getString(R.string.email_exist), submit("ann@example.org", "wxyz", R.id.btn_sign_up));
        // None of the refused attempts added a user; only the one registered above remains.
        assertEquals(1, server.getStore().getUsers().size());
    }

    @Test
    public void emailLoginStoresTheUserAndOpensHomeAndAWrongPasswordShowsItsMessage() {
        ServiceLocator.getInstance().getMusicApi().register("ann@example.org", "abcd", "", null);
        open(R.id.btn_login);
        assertEquals(View.VISIBLE, visibility(R.id.toolbar));
        // A wrong password only shows a toast and leaves the activity open for the next try.
        assertEquals(activity.getString(R.string.wrong_email_or_password), submit("ann@example.org", "abce", R.id.btn_login));

        submit("ann@example.org", "abcd", R.id.btn_login);
        assertOpensHomeAs(server.getStore().findUser("ann@example.org"));
    }

    @Test
    public void forgotPasswordShowsTheResetTextsAndReturns() {
        ServiceLocator.getInstance().getMusicApi().register("ann@example.org", "abcd", "", null);
        // The reset texts are read from the session, so they are set before the screen opens.
        ServiceLocator.getInstance().getPlayerSession().setResetPass("Password reset");
        ServiceLocator.getInstance().getPlayerSession().setResetPassDetails("Check your email.");
        open(R.id.btn_login);
        activity.findViewById(R.id.btn_forgot_password).performClick();
        idleFor(100);
        // The forgot-password screen hides both header and footer.
        assertEquals(View.GONE, visibility(R.id.layout_header));
        assertEquals(View.GONE, visibility(R.id.layout_footer));

        // Cleared so the wait below ends on this send's toast only.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.edt_email)).setText("bob@example.org");
        activity.findViewById(R.id.btn_send_email).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // An email with no account is refused with the wrong-email message.
        assertEquals(activity.getString(R.string.wrong_email), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edt_email)).setText("ann@example.org");
        activity.findViewById(R.id.btn_send_email).performClick();
        // A sent reset returns the container to the email-login form.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginEmailFragment);
        assertEquals("Password reset\nCheck your email.", ShadowToast.getTextOfLatestToast());
        // Exactly one reset request was recorded, for the registered email.
        assertEquals("[ann@example.org]", server.getStore().getResetRequests().toString());
        assertEquals(View.VISIBLE, visibility(R.id.layout_header));

        // Back from email login returns to the start screen, which again hides the toolbar and
        // shows the footer.
        activity.onBackPressed();
        idleFor(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginSignUpFragment);
        assertEquals(View.GONE, visibility(R.id.toolbar));
        assertEquals(View.VISIBLE, visibility(R.id.layout_footer));
    }
}
