/*
 * Shows Evrato items as image rows and routes a tapped item, or any caller's action string, to a
 * screen, a web page or the music player. Every public opening method funnels into dispatchAction,
 * which stores the playlist id in the shared PlayerSession, handles the item action, and then also
 * tries navigateToPage with the same action. Music goes through playWithAds, which shows a loaded
 * rewarded or interstitial ad once the session's interval has passed and starts the player at once
 * or from the ad's close callback. Both ad objects are static and shared, and null means a new one
 * must be built and loaded.
 */
package app.evrato;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.ui.MusicFragment;
import app.playlist.ui.PlaylistDetailFragment;
import app.playlist.ui.PlaylistFragment;
import app.playlist.ui.MusicSearchFragment;
import app.home.ui.SearchFragment;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.activity.SingerActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumModel;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.FromModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.EvratoModel;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.FragmentUtils;
import com.brimeria.util.Utils;

import java.util.List;

/**
 * RecyclerView adapter whose bind step needs items, activity and fragmentManager already set,
 * since inflation, Glide loading and clicks read them; the static routing methods below need no
 * instance.
 */
public class EvratoAdapter extends RecyclerView.Adapter<EvratoAdapter.EvratoViewHolder> {


    /**
     * Fetches an album off the main thread and plays its first track with the album as the source;
     * activity is held to show the dialog and start the player in onPostExecute.
     */
    static class AlbumLoadTask extends AsyncTask<Void, Void, Void> {

        String albumId;
        Activity activity;

        /**
         * Holds the parsed album and the HTTP status code; written in doInBackground and read in
         * onPostExecute after it returns.
         */
        Pair<AlbumModel, Integer> result;

        public AlbumLoadTask(String albumId, Activity activity) {
            this.albumId = albumId;
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = ServiceLocator.getInstance().getMusicApi().getAlbum(albumId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null result, a status other than 200 or a nonzero error field from the album API
            // are all treated as a network failure, so the dialog shows instead of playback.
            if (result == null || result.second != 200 || result.first.getError() != 0) {
                ErrorDialogHelper.showNetworkDialog(activity, true);
                return;
            }
            // An album without tracks has nothing to play.
            if (result.first.getResult().getMusic().isEmpty())
                return;
            // Only the first track is started. It is also passed as the item, so, being non-null,
            // it adds USER_PLAY_LIST_KEY to the player intent, and the index -1 marks playback as
            // outside My Music.
            AlbumMusicModel firstTrack = result.first.getResult().getMusic().get(0);
            String musicId = firstTrack.getMusicID();

            PlayerSession session = ServiceLocator.getInstance().getPlayerSession();
            session.setContext(activity);


            // Unlike the plain music action, album playback needs both ad flags, so turning off
            // full-page ads alone lets albums play without ads.
            if (session.isShowAds() && session.isShowFullpageAds()) {
                if (shouldShowAd(session))
                    playWithAds(activity, musicId, FromModel.ALBUM, albumId, -1, firstTrack);
                else {
                    startMusicPlayer(activity, musicId, FromModel.ALBUM, albumId, -1, firstTrack);
                }
            } else {
                startMusicPlayer(activity, musicId, FromModel.ALBUM, albumId, -1, firstTrack);
            }
            // The source is recorded after the player or ad is launched, in every branch.
            recordPlayback(session, FromModel.ALBUM, albumId);
        }
    }

    /**
     * Decides whether enough time has passed since the last opened ad. Example: an interval of 5
     * gives 300000 ms, so an ad opened 240000 ms ago returns false and one opened 360000 ms ago
     * returns true; exactly 300000 ms still returns false, as the comparison is strict.
     */
    static boolean shouldShowAd(PlayerSession session) {
        long lastAdShowTime = session.getLastShowAdsTime();
        // the ad interval is kept in minutes
        long waitingTime = session.getAdsInterval() * 60 * 1000;
        return ((System.currentTimeMillis() - lastAdShowTime) > waitingTime);
    }

    /**
     * Stores where playback came from in the shared session; used by both the album and the music
     * paths.
     */
    static void recordPlayback(PlayerSession session, String from, String fromId) {
        session.setFromMusic(from);
        session.setFromMusicId(fromId);
    }


    /**
     * Holds the three views of one row, looked up once per inflated row so binding does not search
     * the layout again.
     */
    class EvratoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        TextView singer;

        public EvratoViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.evrato_image);
            title = view.findViewById(R.id.evrato_competition_row_text);
            singer = view.findViewById(R.id.txt_singer_name);
        }
    }


    /**
     * Backing list; its size is the row count and each adapter position indexes it directly.
     */
    List<EvratoModel.EvratoResultItem> items;

    /**
     * Context for inflation and image loading, and the activity that opened screens start from.
     */
    CoreActivity activity;
    FragmentManager fragmentManager;
    /**
     * Shared by all callers; set to null after the ad closes or fails to load, so the next
     * playWithAds builds and loads a fresh one.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * Shared rewarded ad, created in playWithAds and dropped after it closes, fails to load or
     * fails to show.
     */
    private static RewardedAd rewardedAd;


    @Override
    public EvratoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches rows itself.
        View layoutView = LayoutInflater.from(activity).inflate(R.layout.evrato_competition_row, viewGroup, false);

        return new EvratoViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final EvratoViewHolder holder, final int position) {
        // Any exception while binding is printed and the row is left as far as it got, so one bad
        // item does not stop the list.
        try {
            holder.title.setText(items.get(position).getTitle());
            holder.singer.setText(items.get(position).getSinger());
            // Crops the image to fill the view, then rounds its corners by 5 dp converted to
            // pixels for the current screen.
            Glide.with(activity).load(items.get(position).getImage()).apply(new RequestOptions().
                    transform(new Transformation[]{new CenterCrop(), new RoundedCorners((int) Utils.convertDpToPixel(5f, activity))})).into(holder.image);
            // The listener captures the bind-time position and reads the item only when tapped.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row opens with an empty from and fromId.
                    EvratoModel.EvratoResultItem model = items.get(position);
                    openEvratoItem(model, activity, fragmentManager, "", "");
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Calls size on items, so the list has to be set before the adapter is attached.
        return items.size();
    }

    /**
     * The model itself is passed as the item, so "playlist" can read getImage2 and the player gets
     * USER_PLAY_LIST_KEY. The url passed is empty.
     */
    public static void openResultItem(ItemResultModel model, Activity context, FragmentManager fragmentManager, String from, String fromId) {
        dispatchAction(model.getAction(),
                model.getItemId(),
                model.getTitle(),
                model.getPlayListID(),
                model.getFromMyMusicIndex(),
                model,
                context,
                fragmentManager, "", from, fromId);
    }

    /**
     * No model is passed, so page_image and USER_PLAY_LIST_KEY are never set from here. The playlist
     * id is empty.
     */
    public static void openEvratoItem(EvratoModel.EvratoResultItem item, Activity context, FragmentManager fragmentManager, String from, String fromId) {
        dispatchActionWithoutModel(item.getAction(),
                item.getId(),
                item.getTitle(),
                "",
                item.getFromMyMusicIndex(),
                context,
                fragmentManager,
                item.getUrl(), from, fromId);
    }

    /**
     * Shortcut for openActionWithExtra with an empty playlist id.
     */
    public static void openAction(String action, String itemId, String title,
                                  Activity activity, FragmentManager fragmentManager, String url, String from, String fromId) {
        openActionWithExtra(action, itemId, title, "", activity, fragmentManager, url, from, fromId);
    }

    /**
     * Passes -1 as the My Music index, so music opened this way never marks the session as My
     * Music.
     */
    public static void openActionWithExtra(String action, String itemId, String title, String playListId,
                                           Activity activity, FragmentManager fragmentManager, String url, String from, String fromId) {
        dispatchActionWithoutModel(action, itemId, title, playListId, -1, activity, fragmentManager, url, from, fromId);
    }

    /**
     * Routes one action. item is used only by the music and playlist cases: any non-null item adds
     * USER_PLAY_LIST_KEY to the player intent, and an ItemResultModel supplies page_image. url is
     * read only when showWebUrl ends up true.
     */
    private static void dispatchAction(String action, String itemId, String title, String playListId, long myMusicIndex, Object item, Activity activity, FragmentManager fragmentManager, String url, String from, String fromId) {
        // The playlist id is set before any check, even when no action matches.
        setCurrentPlayListId(playListId);

        boolean showWebUrl = false;

        // without an item id only url actions can be opened
        if (itemId == null || itemId.equals("-1")) {
            // A url action with a real item id goes to the switch below, which has no url case, so
            // the page opens only when the id is null or "-1".
            if (action.equals("url")) {
                showWebUrl = true;
            }
        } else {


            // Actions not listed here do nothing in this switch but may still match a page in
            // navigateToPage.
            switch (action) {

                case "music":
                    PlayerSession ps = ServiceLocator.getInstance().getPlayerSession();
                    ps.setContext(activity);
                    // Only isShowAds is checked here, not the full-page flag used for albums.
                    // Example: with ads on and the interval passed, playWithAds shows a ready ad
                    // and the player starts when it closes, or starts at once when none is loaded.
                    if (ps.isShowAds()) {
                        if (shouldShowAd(ps))
                            playWithAds(activity, itemId, from, fromId, myMusicIndex, item);
                        else
                            startMusicPlayer(activity, itemId, from, fromId, myMusicIndex, item);
                    } else
                        startMusicPlayer(activity, itemId, from, fromId, myMusicIndex, item);
                    // Recorded right after the player or ad is launched, whichever branch ran.
                    recordPlayback(ps, from, fromId);
                    break;
                case "singer":
                    Intent intent = new Intent(activity, SingerActivity.class);
                    intent.putExtra("id", itemId);
                    intent.putExtra("title", title);
                    activity.startActivity(intent);
                    break;
                case "album":
                    // Checked before the task starts so an offline tap shows the dialog without a
                    // request; the return also skips navigateToPage.
                    if (!Utils.isNetworkAvailable(activity)) {
                        ErrorDialogHelper.showNetworkDialog(activity, true);
                        return;
                    }

                    // Playback continues in AlbumLoadTask.onPostExecute once the album arrives.
                    new AlbumLoadTask(itemId, activity).execute();


                    break;
                case "user_play_list_item":
                    // Opens the playlist detail screen with the title and id; add_to_play_list
                    // below opens the same screen.
                    FragmentUtils.changeFragment(PlaylistDetailFragment.newInstance(title, itemId), fragmentManager, true, "search", R.id.container);
                    break;

                case "genre":
                    // The genre screen is a SearchFragment whose type argument selects which list
                    // it shows.
                    Fragment fragment = new SearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "genre");
                    bundle.putString("title", title);
                    fragment.setArguments(bundle);
                    bundle.putString("id", itemId);
                    FragmentUtils.changeFragment(fragment, fragmentManager, true, "search", R.id.container);
                    break;

                case "admin_play_list_item":
                case "playlist":
                    Fragment playlistFragment = new MusicFragment();
                    Bundle playlistBundle = new Bundle();
                    // Only an ItemResultModel carries page_image. Items opened through
                    // openEvratoItem or openAction pass null, so the key is left out.
                    if (item instanceof ItemResultModel)
                        playlistBundle.putString("page_image", ((ItemResultModel) item).getImage2());
                    playlistBundle.putString("id", itemId);
                    playlistFragment.setArguments(playlistBundle);
                    FragmentUtils.changeFragment(playlistFragment, fragmentManager, true, "search", R.id.container);
                    break;

                case "add_to_play_list":
                    FragmentUtils.changeFragment(PlaylistDetailFragment.newInstance(title, itemId), fragmentManager, true, "search", R.id.container);
                    break;

                case "admin_category_item":
                case "playlistFolder":
                    // Both folder actions open a PlaylistFragment listing the folder with this id
                    // under the given title.
                    Fragment playlistFragmentFolder = new PlaylistFragment();
                    Bundle playlistBundleFolder = new Bundle();
                    playlistBundleFolder.putString("title", title);
                    playlistBundleFolder.putString("id", itemId);
                    playlistFragmentFolder.setArguments(playlistBundleFolder);
                    FragmentUtils.changeFragment(playlistFragmentFolder, fragmentManager, true, "search", R.id.container);
                    break;
            }

        }
        // The page opens in a Custom Tab with both toolbars in the app's background colour.
        if (showWebUrl) {
            Uri uri = Uri.parse(url);

            CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
            customTabsBuilder.setToolbarColor(ContextCompat.getColor(activity, R.color.background_color));
            customTabsBuilder.setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.background_color));

            CustomTabsIntent customTabsIntent = customTabsBuilder.build();

            customTabsIntent.launchUrl(activity, uri);

        }


        // Runs after any of the above, including when the item id is missing, so page actions such
        // as music_page work with an id of "-1".
        navigateToPage(action, itemId, title, fragmentManager);
    }

    /**
     * Prepares the shared interstitial: creates it on first use, replaces its listener with one
     * bound to this call's arguments, and starts a load unless one is running. It never shows the
     * ad itself; playWithAds or the rewarded fallback does that.
     */
    private static void showInterstitialAd(Activity activity, String itemId, String from, String fromId, long myMusicIndex, Object item) {
        MobileAds.initialize(activity, initializationStatus -> {
        });


        // Created only when absent, so a loaded ad is kept between calls until it closes or fails.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(activity.getString(R.string.ad_unit_id_interstitial));
        }


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the ad starts the requested track, then the ad is dropped and
                // playWithAds runs with false only to create and load the next ads.
                startMusicPlayer(activity, itemId, from, fromId, myMusicIndex, item);
                mInterstitialAd = null;
                playWithAds(activity, itemId, from, fromId, myMusicIndex, false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mInterstitialAd = null;
            }

            @Override
            public void onAdOpened() {
                PlayerSession ps = ServiceLocator.getInstance().getPlayerSession();
                ps.setContext(activity);
                // This open time is what shouldShowAd measures the next interval from.
                ps.setLastShowAdsTime(System.currentTimeMillis());
            }
        });
        // A new request is sent only when isLoading() returns false, so repeated taps do not stack
        // requests.
        if (!mInterstitialAd.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the rewarded ad that playWithAds has already checked is non-null and loaded; show is
     * called on it directly.
     */
    private static void showRewardedAd(Activity activity, String itemId, String from, String fromId, long myMusicIndex, Object item) {


        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdClosed() {

                rewardedAd = null;

                // The next ads are requested before the player starts, the reverse of the
                // interstitial close order.
                playWithAds(activity, itemId, from, fromId, myMusicIndex, false);
                startMusicPlayer(activity, itemId, from, fromId, myMusicIndex, item);
            }

            @Override
            public void onRewardedAdOpened() {

                PlayerSession ps = ServiceLocator.getInstance().getPlayerSession();
                ps.setContext(activity);
                ps.setLastShowAdsTime(System.currentTimeMillis());
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                // Dropping the ad lets the next playWithAds create and load a new one.
                rewardedAd = null;

                // If the rewarded ad fails, the other ad is shown instead when isLoaded() reports it
                // ready.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {

            }

        };
        rewardedAd.show(activity, adCallback);
    }

    // a Boolean item only preloads the ads without showing one or starting the player
    public static void playWithAds(Activity activity, String itemId, String from, String fromId, long myMusicIndex, Object item) {
        // Called first on every path, so the interstitial is created, given fresh callbacks and
        // loading even when a rewarded ad is shown.
        showInterstitialAd(activity, itemId, from, fromId, myMusicIndex, item);

        // Rewarded ads take priority. Example: rewarded loaded and item a model, the rewarded ad
        // is shown; rewarded missing but interstitial loaded, the interstitial is shown; neither
        // ready, the player starts straight away. A Boolean item skips all three.
        if (rewardedAd != null && rewardedAd.isLoaded() && !(item instanceof Boolean))
            showRewardedAd(activity, itemId, from, fromId, myMusicIndex, item);
        else {
            if (mInterstitialAd != null
                    && (mInterstitialAd.isLoaded())
                    && !(item instanceof Boolean)) {
                mInterstitialAd.show();
            } else {
                if (!(item instanceof Boolean))
                    startMusicPlayer(activity, itemId, from, fromId, myMusicIndex, item);
            }

            boolean needNewAd = false;
            // A new rewarded ad is created and loaded only when none exists, so a loading or
            // loaded one is reused. This whole block is skipped when a rewarded ad was shown, and
            // its close callback does the preload instead.
            if (rewardedAd == null) {
                rewardedAd = new RewardedAd(activity, activity.getString(R.string.ad_unit_id_rewarded));
                needNewAd = true;
            }


            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    // A failed load clears the field so a later call retries with a new object.
                    rewardedAd = null;
                }

                @Override
                public void onRewardedAdLoaded() {

                }
            };
            if (needNewAd) {
                rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

            }
        }
    }

    /**
     * from is sent as the "FROM" extra and fromId as "FROM_ID".
     */
    public static void startMusicPlayer(Activity context, String itemId, String from, String fromId, long myMusicIndex, Object item) {
        // The player gets the track id and the source pair as extras.
        Intent intent = new Intent(context, MusicPlayerActivity.class);
        intent.putExtra("id", itemId);
        intent.putExtra("FROM", from);
        intent.putExtra("FROM_ID", fromId);

        // Any non-null item sets the flag; the model-less routes pass null and leave it unset.
        if (item != null)
            intent.putExtra(MusicPlayerActivity.USER_PLAY_LIST_KEY, true);

        // Set before the activity starts; an index of 0 or more marks My Music, -1 does not.
        setInPlaylist(myMusicIndex);
        context.startActivity(intent);
    }

    private static void dispatchActionWithoutModel(String action, String itemId, String title, String playListId, long myMusicIndex, Activity activity, FragmentManager fragmentManager, String url, String from, String fromId) {
        dispatchAction(action, itemId, title, playListId, myMusicIndex, null, activity, fragmentManager, url, from, fromId);
    }

    private static void setCurrentPlayListId(String playListId) {
        ServiceLocator.getInstance().getPlayerSession().setCurrentPlayListId(playListId);
    }

    /**
     * Example: an index of 0 or 3 sets the My Music flag true; -1, passed by openActionWithExtra
     * and AlbumLoadTask, sets it false.
     */
    public static void setInPlaylist(long myMusicIndex) {
        ServiceLocator.getInstance().getPlayerSession().setInMyMusicSession(myMusicIndex >= 0);
    }

    /**
     * Maps a page action to an index first and then acts on the index, so an unmatched action
     * leaves -1 and nothing happens.
     */
    private static void navigateToPage(String action, String itemId, String title, FragmentManager fragmentManager) {
        Fragment fragment;
        int page = -1;
        switch (action) {

            case "music_page":
                page = 0;

                break;
            case "albums_page":
                page = 1;

                break;
            case "podcast_page":
                page = 2;
                break;
            case "genre_page":
                page = 3;
                break;
            case "recently_page":
                page = 4;
                break;
            case "myMusic":
                page = 5;
                break;
        }
        switch (page) {
            case 0:
                SearchFragment.showSearch(fragmentManager);

                break;
            case 1:
                fragment = new SearchFragment();
                Bundle arg = new Bundle();
                arg.putString("type", "album");
                fragment.setArguments(arg);
                ServiceLocator.getInstance().getNavigator().showFragment(fragment, "search", fragmentManager);
                break;
            case 2:
                SearchFragment.showPodcast(fragmentManager);
                break;
            case 3:
                fragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "genreList");
                fragment.setArguments(bundle);
                ServiceLocator.getInstance().getNavigator().showFragment(fragment, "search", fragmentManager);
                break;
            case 4:
                MusicSearchFragment.show(fragmentManager);
                break;

            case 5:
                // Unlike the other pages, this one ignores fragmentManager and goes through a
                // static call on HomeActivity.
                HomeActivity.showMyMusicPage();
                break;

        }


    }


}
