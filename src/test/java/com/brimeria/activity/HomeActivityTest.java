/*
 * Drives HomeActivity under Robolectric against the API server the base class starts. The tests
 * cover how the bottom navigation and the in-page search button move the ViewPager, and how pages
 * 1 and 3 change with a stored user. They also cover the back-press exit rule, the dialog shown
 * when connectivity drops, and how notification extras open a track, a playlist category or a URL
 * only once. Each activity is built through home(), so work it posts while starting has already
 * run when the assertions read the views.
 */
package com.brimeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.home.ui.MyMusicFragment;
import app.home.ui.NoLoginFragment;
import app.home.ui.ProfileFragment;
import app.playlist.ui.PlaylistFragment;

/** Job 2: the home shell. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestSupport {

    /**
     * Runs the full create-start-resume lifecycle, then advances the main looper by 100 ms so
     * anything the activity posted while starting has run before the caller looks at it.
     */
    private static HomeActivity home(Intent intent) {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idleFor(100);
        return activity;
    }

    /**
     * The cast assumes the pager's adapter is a FragmentPagerAdapter. The test at 286 reads a view
     * from the fragment returned for page 0, so getItem must hand back the fragment the pager
     * shows, not an unattached one.
     */
    private static Fragment page(HomeActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    public void bottomNavigationDrivesThePages() {
        HomeActivity activity = home(new Intent());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        // With no user stored, both the second and the fourth page hold the login prompt.
        assertTrue(page(activity, 1) instanceof NoLoginFragment);
        assertTrue(page(activity, 3) instanceof NoLoginFragment);
        // The menu ids map to pages: browse to 2, profile to 3, img_search to 1 and home to 0;
        // page 4 has no menu item and is reached only from the search view on page 0.
        navigation.setSelectedItemId(R.id.browse);
        assertEquals(2, pager.getCurrentItem());
        navigation.setSelectedItemId(R.id.profile);
        assertEquals(3, pager.getCurrentItem());
        navigation.setSelectedItemId(R.id.img_search);
        assertEquals(1, pager.getCurrentItem());
        // Page 0 has its own view with the id img_search, which is a different view from the
        // navigation item of the same id. Clicking it moves the pager to page 4.
        page(activity, 0).getView().findViewById(R.id.img_search).performClick();
        assertEquals(4, pager.getCurrentItem());
        navigation.setSelectedItemId(R.id.home);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aStoredUserGetsMyMusicAndProfile() {
        // The user is stored before the activity is built, so the pages are chosen with a
        // logged-in session from the start.
        login("1");
        HomeActivity activity = home(new Intent());
        assertTrue(page(activity, 1) instanceof MyMusicFragment);
        assertTrue(page(activity, 3) instanceof ProfileFragment);
    }

    @Test
    public void backReturnsHomeThenAsksToPressAgainWithinTwoSeconds() {
        HomeActivity activity = home(new Intent());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.browse);

        // Back from any page other than 0 first returns to page 0 without showing the toast or
        // finishing.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        // On page 0 the first back press only shows the press-again toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2100 ms is just past the two-second window, so the earlier press no longer counts. The
        // next press at 312 starts a new window instead of finishing, and only the immediate
        // second press at 314 closes the activity.
        idleFor(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void losingTheNetworkShowsTheNetworkDialog() {
        HomeActivity activity = home(new Intent());
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and sending the legacy connectivity broadcast with
        // noConnectivity true mimits what the system sends on disconnect. The 100 ms idle lets the
        // receiver run and show its dialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
        idleFor(100);

        // The cast assumes the latest dialog is an androidx AlertDialog, which is what the network
        // receiver shows.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.netWorkError),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Builds the three extras a notification launch carries: the action name, its value, and an
     * additional value used by some actions.
     */
    private static Intent deepLink(String action, String value, String additional) {
        return new Intent().putExtra("extra_notification_action", action)
                .putExtra("extra_notification_action_value", value)
                .putExtra("extra_notification_additional_value", additional);
    }

    @Test
    public void notificationExtrasOpenATrackACategoryOrAPage() {
        home(deepLink("music", "101", ""));
        // getNextStartedActivity removes the intent from the application's queue, so later checks
        // in this test see only starts made after this one.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("101", player.getStringExtra("id"));

        // For the playlist category action the value is the category id, and the additional value
        // becomes the fragment's title argument.
        HomeActivity activity = home(deepLink("playListCategory", "1", "Moods"));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof PlaylistFragment);
        assertEquals("Moods", shown.getArguments().getString("title"));

        // For the url action the value itself becomes the data of an ACTION_VIEW intent.
        home(deepLink("url", server.getUrl() + "page/about", ""));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getUrl() + "page/about", browser.getDataString());
    }

    @Test
    public void aRecreatedHomeDoesNotFollowItsNotificationAgain() {
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, deepLink("url", server.getUrl() + "page/about", "")).setup();
        // Consumes the browser start made by the first creation.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // recreate destroys and rebuilds the activity with the same launch intent. The null at 363
        // shows that the rebuilt activity did not start the view intent a second time.
        controller.recreate();
        idleFor(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
