/*
 * Robolectric tests for the change-password form opened from the profile page. The setup registers
 * and logs in a user and keeps the server's stored user object so the tests can read its password
 * later. It then opens the profile tab, presses the change-password button and types the
 * registered password as the old one. change() fills the two new-password fields, submits and
 * returns the toast text, so a test can run several attempts in a row on the same form.
 */
package app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.core.ServiceLocator;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Job 15: ChangePasswordFragment, opened from the profile page. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest extends AppTestSupport {

    private HomeActivity home;
    private View form;
    private Store.User user;

    @Before
    public void openFromProfile() {
        // The password registered here, abcd, is the one typed as the old password at the end of
        // the setup.
        login(ServiceLocator.getInstance().getMusicApi().register("ann@example.org", "abcd", "", null).first.result);
        // Holding the store's user object lets the tests read the password the server ends up
        // storing.
        user = server.getStore().findUser("ann@example.org");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter()).getItem(3)
                .getView().findViewById(R.id.btn_change_password).performClick();
        idleFor(100);
        form = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) form.findViewById(R.id.edt_old_password)).setText("abcd");
    }

    private String change(String password, String confirm) {
        // The toast record is cleared first so that the wait below ends on this attempt's toast
        // and not one left by an earlier call.
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.edt_new_password)).setText(password);
        ((EditText) form.findViewById(R.id.edt_confirm_password)).setText(confirm);
        form.findViewById(R.id.btn_change_password).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aNewPasswordIsSentAndThePageCloses() {
        // A successful change shows password_changed, stores the new password on the server and
        // removes the form from the container.
        assertEquals(home.getString(R.string.password_changed), change("wxyz", "wxyz"));
        assertEquals("wxyz", user.password);
        idleFor(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) == null);
    }

    @Test
    public void leavingBeforeTheReplyKeepsTheAppRunning() {
        ((EditText) form.findViewById(R.id.edt_new_password)).setText("wxyz");
        ((EditText) form.findViewById(R.id.edt_confirm_password)).setText("wxyz");
        form.findViewById(R.id.btn_change_password).performClick();
        // Back is pressed right after submitting, before the reply comes; the test then waits for
        // the latest dialog to close and checks that the change still reached the server.
        form.findViewById(R.id.img_back).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("wxyz", user.password);
    }

    @Test
    public void entriesAreCheckedAndTheServerRefusalShown() {
        // An empty confirmation, a three-letter password and a mismatch each give their own
        // message. Submitting the current password abcd as the new one gives wrong_password.
        assertEquals(home.getString(R.string.fill_all_fields), change("wxyz", ""));
        assertEquals(home.getString(R.string.password_must_be_more_than_4), change("wxy", "wxy"));
        assertEquals(home.getString(R.string.password_not_same), change("wxyz", "wxyu"));
        assertEquals(home.getString(R.string.wrong_password), change("abcd", "abcd"));
        ((EditText) form.findViewById(R.id.edt_old_password)).setText("abce");
        assertEquals(home.getString(R.string.wrong_password), change("wxyz", "wxyz"));
        assertEquals("abcd", user.password);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChangePasswordFragment);
    }
}
