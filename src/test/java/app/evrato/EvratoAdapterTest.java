/*
 * Checks when an ad shows before a track opens. The first test turns on all three ad flags in the
 * served settings, goes from splash to home, expects one native ad row, then checks that tapping
 * an item starts the player only after an ad and that the player shows a native ad too. The second
 * calls EvratoAdapter.openAction directly and watches PlayerSession's last ad time to tell whether
 * an ad showed, across the interval and the showAds and showFullpageAds flags.
 */
package app.evrato;

import static app.home.ui.HomeFragmentTest.item;
import static app.home.ui.HomeFragmentTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.activity.SplashActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 29: the ads around the home list and the player (stand-in ad service). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class EvratoAdapterTest extends AppTestSupport {

    /**
     * Takes the intent off the application's queue, so each call consumes one started activity.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withTheAdFlagsOnAnAdShowsBeforeThePlayerAndNativeAdsFillTheirRows() {
        JsonObject settings = server.getStore().getCatalog().getAsJsonObject("settings");
        // Flags are set in the served catalog before the splash reads the settings.
        for (String flag : new String[]{"showAds", "showFullpageAds", "showEvratoAds"}) settings.addProperty(flag, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        // Home is built from the intent the splash started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
                .findViewById(R.id.fragment_home_main_RecyclerView);
        // The tall screen set on the class lets the whole list lay out, so every ad row is bound
        // and counted.
        waitUntil(() -> views(list, R.id.ad_view).size() == 1);
        assertEquals("Sponsored", ((TextView) views(list, R.id.ad_body).get(0)).getText().toString());
        assertEquals("Ad", ((TextView) views(list, R.id.ad_headline).get(0)).getText().toString());

        // Taken before the tap, so the check on the last ad time below proves an ad showed after
        // it.
        long tapped = System.currentTimeMillis();
        item(list, "Last Light").performClick();
        // Nothing has started yet; the player intent appears only once the clock moves on.
        assertNull(nextStarted());
        idleFor(100);
        Intent player = nextStarted();
        assertEquals("108", player.getStringExtra("id"));
        assertTrue(ServiceLocator.getInstance().getPlayerSession().getLastShowAdsTime() >= tapped);

        MusicPlayerActivity playerActivity = Robolectric.buildActivity(MusicPlayerActivity.class, player).setup().get();
        waitUntil(() -> playerActivity.findViewById(R.id.ad_body) != null);
        assertEquals("Sponsored", ((TextView) playerActivity.findViewById(R.id.ad_body)).getText().toString());
    }

    /** Opens the item as a tap does; tells which track the player got and whether an ad showed first. */
    private static String open(Activity activity, String action, String id) {
        // The value before the call, to compare with afterwards.
        long shownAt = ServiceLocator.getInstance().getPlayerSession().getLastShowAdsTime();
        EvratoAdapter.openAction(action, id, "", activity, null, "", "evrato", "0");
        // peek leaves the intent queued, so nextStarted below still gets it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The last ad time moves only when an ad shows, so any change means one did.
        boolean ad = ServiceLocator.getInstance().getPlayerSession().getLastShowAdsTime() != shownAt;
        return (ad ? "ad " : "no ad ") + nextStarted().getStringExtra("id");
    }

    @Test
    public void theAdGateFollowsTheFlagsAndTheInterval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerSession session = ServiceLocator.getInstance().getPlayerSession();
        // With an interval of 5, four minutes ago is too soon and five minutes plus 1 ms is past
        // it, so the interval counts in minutes.
        session.setAdsInterval(5);
        // Full-page ads are off here; a single track does not need them.
        session.setShowFullpageAds(false);
        // the interval has passed, but no ad has loaded yet: it plays at once and both ads are requested
        assertEquals("no ad 104", open(activity, "music", "104"));
        // the ad service starts and the interstitial loads; the rewarded ad is still loading
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Runs the second queued task, after the one for the service start.
        shadowOf(Looper.getMainLooper()).runOneTask();
        session.setLastShowAdsTime(System.currentTimeMillis() - 4 * 60 * 1000);
        assertEquals("no ad 104", open(activity, "music", "104"));
        session.setLastShowAdsTime(System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        assertEquals("ad 104", open(activity, "music", "104"));

        // Time 0 is long past, so only the showAds flag can block the ad here.
        session.setLastShowAdsTime(0);
        session.setShowAds(false);
        assertEquals("no ad 104", open(activity, "music", "104"));
        // an album needs the full-page flag as well
        session.setShowAds(true);
        // The album opens its first track, 101; with only showAds on, no ad shows.
        assertEquals("no ad 101", open(activity, "album", "21"));
        session.setShowFullpageAds(true);
        // Once showFullpageAds is also on, the same album shows an ad first.
        assertEquals("ad 101", open(activity, "album", "21"));
    }
}
