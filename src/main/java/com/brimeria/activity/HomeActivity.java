/*
 * Main screen: a ViewPager of five pages driven by a bottom navigation bar, plus deep links from
 * notification extras, a press-back-twice exit and a dialog on network loss. setupViewPager adds
 * pages in a fixed order (home, my music, browse, profile, search), with NoLoginFragment
 * placeholders for my music and profile when the session has no user id. The navigation listener
 * and the page listener both map menu items and page indexes onto that order. The bar and the
 * pager sit in static fields so that static helpers can switch pages from elsewhere, and onDestroy
 * clears them. The player bar is created in onStart and released in onDestroy.
 */
package com.brimeria.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.home.ui.BrowseFragment;
import app.home.ui.HomeFragment;
import app.home.ui.MyMusicFragment;
import app.home.ui.NoLoginFragment;
import app.home.ui.ProfileFragment;
import app.home.ui.SearchFragment;
import app.playlist.ui.PlaylistFragment;
import app.evrato.EvratoAdapter;
import app.main.vitrin.VitrinPagerAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.FromModel;
import com.brimeria.net.NetworkChangeReceiver;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.FragmentUtils;
import com.brimeria.util.PlayerNotification.PlayerStatusBarNotification;
import com.brimeria.util.Utils;

import java.lang.reflect.Field;

public class HomeActivity extends CoreActivity implements NetworkChangeReceiver.NetworkStateListener {

    /**
     * Static so the static helpers can reach it; it is null before setupBottomNavigation runs and
     * again after onDestroy.
     */
    private static BottomNavigationView bottomNavigationView;
    /**
     * Static for the same reason as the bar, and nulled in onDestroy; page indexes follow the
     * addFragment order in setupViewPager.
     */
    private static ViewPager viewPager;
    VitrinPagerAdapter pagerAdapter;
    /**
     * Menu item that the page listener checked last, unchecked when the next page is selected; it
     * is null until the first page change.
     */
    MenuItem selectedMenuItem;
    PlayerStatusBarNotification playerBar;
    private ViewPager mViewPager;
    /**
     * True for two seconds after a back press on the home page with nothing left to pop; a second
     * press inside that window leaves the activity.
     */
    boolean backPressedOnce = false;
    Handler backPressHandler = new Handler();

    /**
     * Page 1 holds my music, or its no-login placeholder.
     */
    public static void showMyMusicPage() {
        if (viewPager != null)
            viewPager.setCurrentItem(1);
    }

    public static void hideBottomNavigation() {
        if (bottomNavigationView != null) {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }


    public static void showBottomNavigation() {

        if (bottomNavigationView != null)
            bottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through CoreActivity.setContentView, so the layout is wrapped in the shared frame
        // that holds the progress bar.
        setContentView(R.layout.fragment_main);

        // ADJUST_NOTHING stops the window from resizing or panning when the keyboard opens, so the
        // bottom bar stays in place.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The bar is set up before the pager because the page listener added in setupViewPager
        // reads bottomNavigationView.
        setupBottomNavigation();
        setupViewPager();
        Utils.closeSoftKey(this);

        // Notification extras act as a deep link, followed only on the first create, not when the
        // activity is recreated. Any action other than the four listed cases is ignored.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && savedInstanceState == null) {

            String notificationAction = bundle.getString("extra_notification_action");

            if (notificationAction != null) {

                String notificationValue = bundle.getString("extra_notification_action_value");

                switch (notificationAction) {
                    // Opens the player for notificationValue, passing empty strings where the
                    // playlist case passes FromModel.PLAYLIST and a title.
                    case "music":
                        EvratoAdapter.startMusicPlayer(
                                HomeActivity.this,
                                notificationValue,
                                "",
                                "",
                                -1,
                                null);
                        break;
                    // Same as the music case, but the player is told it comes from a playlist
                    // titled by the additional value.
                    case "playList":
                        String playListTitle = bundle.getString("extra_notification_additional_value");
                        EvratoAdapter.startMusicPlayer(
                                HomeActivity.this,
                                notificationValue,
                                FromModel.PLAYLIST,
                                playListTitle,
                                -1,
                                null);
                        break;
                    // Pushes a PlaylistFragment for the id in notificationValue into
                    // R.id.container, adds it to the back stack, and uses the additional value as
                    // its title.
                    case "playListCategory":
                        String title = bundle.getString("extra_notification_additional_value");

                        Bundle bundlePlayList = new Bundle();

                        PlaylistFragment fragmentPlayList = new PlaylistFragment();
                        bundlePlayList.putString("title", title);
                        bundlePlayList.putString("id", notificationValue);
                        fragmentPlayList.setArguments(bundlePlayList);

                        FragmentUtils
                                .changeFragment(fragmentPlayList,
                                        getSupportFragmentManager(),
                                        true,
                                        "search",
                                        R.id.container
                                );


                        break;
                    // Hands notificationValue as a URI to whichever app handles ACTION_VIEW for
                    // it.
                    case "url":
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(notificationValue));
                        startActivity(intent);
                        break;
                }
            }
        }


    }

    /**
     * Page index recorded after each navigation selection, read back by restorePosition.
     */
    int lastPosition = 0;

    /**
     * Page 4 is search, which has no menu item of its own; this helper does not check viewPager
     * for null.
     */
    public static void showSearchPage() {
        viewPager.setCurrentItem(4, false);
    }

    /**
     * Pops the top back-stack fragment first so it does not cover the search page.
     */
    public void popAndShowSearchPage() {
        FragmentUtils.popUpFromStack(this);
        showSearchPage();
    }

    /**
     * Puts no-login placeholders at profile (3) and my music (1), sets the adapter on the pager
     * again, and shows the profile page without animation.
     */
    public void refreshProfileTab() {
        pagerAdapter.setFragment(3, NoLoginFragment.newInstance(getString(R.string.profile)));
        pagerAdapter.setFragment(1, NoLoginFragment.newInstance(getString(R.string.my_music)));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(3, false);
    }

    /**
     * After popping, reloads data only when page 1 holds a MyMusicFragment and not the
     * placeholder.
     */
    public void popAndRefreshMusicTab() {
        FragmentUtils.popUpFromStack(this);
        Fragment fragment = pagerAdapter.getItem(1);
        if (fragment instanceof MyMusicFragment) {
            ((MyMusicFragment) fragment).loadMyMusicData();
        }
    }

    @Override
    protected void onStart() {

        // onStart runs again after every onStop, so the null check keeps one player bar per
        // activity instance.
        if (playerBar == null) {
            playerBar = new PlayerStatusBarNotification(this, getWindow().getDecorView(), R.id.player_bar_container);
        }
        // Added in onStart and removed in onStop, so network changes reach this activity only
        // while it is started.
        NetworkChangeReceiver.addObserver(this, this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetworkChangeReceiver.removeObserver(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkChangeReceiver.removeObserver(this, this);
        // After this the static fields are null, and the static helpers that check for null do
        // nothing until a new HomeActivity sets them up.
        playerBar.unregisterListener();
        playerBar = null;
        bottomNavigationView = null;
        viewPager = null;
        ErrorDialogHelper.clearListeners(this);
    }

    public void restorePosition() {
        viewPager.setCurrentItem(lastPosition, false);
    }

    /**
     * Back presses are handled in priority order: an open profile dialog, then the fragment back
     * stack, then the navigator, then a return to the home page, and last the two-press exit.
     */
    @Override
    public void onBackPressed() {
        if (HomeActivity.viewPager != null && HomeActivity.viewPager.getCurrentItem() == 3) {
            Fragment fragment = pagerAdapter.getItem(3);
            if (fragment instanceof ProfileFragment) {
                // True means the press was used to close a dialog on the profile page, so nothing
                // else happens.
                if (((ProfileFragment) fragment).dismissDialog()) {
                    return;
                }

            }
        }
        if (FragmentUtils.hasStackFragment(getSupportFragmentManager())) {
            // With fragments on the back stack, the default handling pops the top one.
            super.onBackPressed();
            return;
        }

        // A back press handled by the navigator ends there
        if (!ServiceLocator.getInstance().getNavigator().popFragment(getSupportFragmentManager())) {
            // From any other page, the first press goes back to home and syncs the bar selection
            // instead of starting the exit window.
            if (viewPager != null && viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0, false);
                bottomNavigationView.setSelectedItemId(R.id.home);
                return;
            }
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
        } else
            return;
        // Reached only on the home page with nothing to pop and no recent press. For example,
        // presses at 0 s and 1.5 s leave the activity, while presses at 0 s and 2.5 s only show
        // the toast twice.
        backPressedOnce = true;
        Toast.makeText(this, getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
        backPressHandler.postDelayed(() -> backPressedOnce = false, 2000);
    }

    /**
     * Menu id chosen last; it starts as home and is compared with each new choice to pick the
     * scroll style.
     */
    int selectedItemId = 0;

    private void setupBottomNavigation() {
        bottomNavigationView = findViewById(R.id.navigation);
        // Icon sizing uses the same menu view, the bar's first child, that disableShiftMode
        // reaches into.
        disableShiftMode(bottomNavigationView);
        setIconSize(bottomNavigationView);
        if (selectedItemId == 0)
            selectedItemId = R.id.home;
        bottomNavigationView.setOnNavigationItemSelectedListener(
                item -> {
                    // Any fragment that the navigator placed over R.id.container is removed first
                    // so that the chosen page is visible.
                    ServiceLocator.getInstance().getNavigator().removeFragment(getSupportFragmentManager(), R.id.container);
                    boolean smoothScroll;
                    // Scrolls smoothly only when switching to a different item; selecting the same
                    // item again jumps without animation.
                    if (selectedItemId != item.getItemId())
                        smoothScroll = true;
                    else {
                        smoothScroll = false;
                    }

                    // img_search and play_list both lead to page 1, browse to 2, profile to 3 and
                    // home to 0; play_list ignores the scroll flag.
                    switch (item.getItemId()) {
                        case R.id.img_search:
                            viewPager.setCurrentItem(1, smoothScroll);
                            break;

                        case R.id.browse:
                            viewPager.setCurrentItem(2, smoothScroll);
                            break;

                        case R.id.profile:
                            viewPager.setCurrentItem(3, smoothScroll);
                            break;

                        case R.id.play_list:
                            HomeActivity.showMyMusicPage();
                            break;
                        case R.id.home:
                            viewPager.setCurrentItem(0, smoothScroll);
                            break;

                    }

                    // Read back from the pager after the switch, so restorePosition returns to the
                    // page this selection produced.
                    lastPosition = viewPager.getCurrentItem();
                    selectedItemId = item.getItemId();
                    return true;
                }
        );
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        // A limit of 5 covers the other four pages, so all five fragments stay alive while
        // switching.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new VitrinPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new HomeFragment());
        // An empty user id means no one is logged in, so my music and profile get placeholders;
        // the order of addFragment calls fixes the page indexes used across this class.
        if (ServiceLocator.getInstance().getPlayerSession().getUserId().equals(""))
            pagerAdapter.addFragment(
                    NoLoginFragment.newInstance(
                            getString(R.string.my_music)
                    ));
        else
            pagerAdapter.addFragment(new MyMusicFragment());
        pagerAdapter.addFragment(new BrowseFragment());
        if (ServiceLocator.getInstance().getPlayerSession().getUserId().equals(""))
            pagerAdapter.addFragment(NoLoginFragment.newInstance(getString(R.string.profile)));
        else
            pagerAdapter.addFragment(new ProfileFragment());
        pagerAdapter.addFragment(SearchFragment.newSearchInstance());
        viewPager.setAdapter(pagerAdapter);
        setupPageListener(viewPager);
        viewPager.setCurrentItem(0);
    }

    private void setupPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Search has no menu item, so selecting page 4 leaves the bar's checked state as
                // it is.
                if (position == 4) return;
                // Unchecks the previous item; before any page change that is item 0, the home
                // item.
                if (selectedMenuItem != null)
                    selectedMenuItem.setChecked(false);
                else
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                if (bottomNavigationView == null)
                    return;
                // Assumes the menu item at a position corresponds to the page at that position.
                bottomNavigationView.getMenu().getItem(position).setChecked(true);

                selectedMenuItem = bottomNavigationView.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Turns off the bar's shifting mode by setting the menu view's private mShiftingMode field
     * through reflection. If the field is missing or cannot be written, it only logs, and the bar
     * keeps its default mode.
     */
    static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            }
        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }

    /**
     * Sets each item's icon view to 18 dp square, converted to pixels with the display density; at
     * density 2.0, applyDimension gives 36.0, which becomes 36 px.
     */
    static  void setIconSize(BottomNavigationView bottomNavigationView) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final View iconView = menuView.getChildAt(i).findViewById(R.id.icon);
            final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            final DisplayMetrics displayMetrics = bottomNavigationView.getContext().getResources().getDisplayMetrics();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics);
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics);
            iconView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only a lost connection is acted on; reconnecting shows nothing.
     */
    @Override
    public void onNetworkStateChange(boolean isConnected) {
        if (!isConnected)
            ErrorDialogHelper.showNetworkDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("HomeActivity", "onResume()");
    }
}
