/*
 * Drives the full-screen music player: it reads the requested track and its source from the
 * launching intent, and loads that track through MusicLoadTask when it differs from the session's
 * current album. It then binds the shared ExoPlayer from PlayerSession to the seek bar, labels,
 * artwork and buttons. bindPlayer is the central step; it runs from onCreate, after each
 * successful load and on every playback-start callback, and skips rebinding while the current
 * album is unchanged. Track end, next, previous and shuffle all go through MusicLoadTask, guarded
 * by the static loadingInProgress flag. Repeat and shuffle settings are static and shared by every
 * instance, and a new instance finishes the one recorded in the static instance field.
 */
package com.brimeria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.account.MusicFragment;
import app.playlist.ui.AddToPlaylistDialog;
import app.evrato.AlbumSongsAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.davidmiguel.dragtoclose.DragListener;
import com.davidmiguel.dragtoclose.DragToClose;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.brimeria.R;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.MusicModel;
import com.brimeria.model.StringResultModel;
import com.brimeria.net.NetworkChangeReceiver;
import com.brimeria.util.CustomGestureDetector;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.LoadingDialogHelper;
import com.brimeria.util.PlayerNotification.PlaybackManager;
import com.brimeria.util.Utils;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicPlayerActivity extends CoreActivity implements PlaybackManager.PlaybackObserver, NetworkChangeReceiver.NetworkStateListener {

    /**
     * The most recently created player; closePreviousInstance replaces it and finishes the old
     * one, and onDestroy clears it only when it still points at the instance being destroyed.
     */
    public static MusicPlayerActivity instance;
    public static String USER_PLAY_LIST_KEY = "IS_USER_PLAY_LIST";
    TextView singerText;
    TextView songText;
    TextView positionText;
    TextView durationText;
    private FrameLayout playerLayout;
    ImageView backgroundImage;
    ImageView playPauseButton;
    ProgressBar downloadProgressBar;
    Handler tickerHandler;
    private Runnable ticker;
    private Player.EventListener playerListener;
    LoadingDialogHelper loadingDialog;
    SeekBar seekBar;
    /**
     * Track id from the launching intent; loadPlayerFragment falls back to it when no model is
     * bound yet, turning null into an empty id.
     */
    String startId = null;
    DragToClose dragToClose;
    View controlLayout;
    ImageView albumArt;
    /**
     * Passed to MusicLoadTask only for loads started from the intent id; next and previous loads
     * do not use it.
     */
    boolean autoPlayFromList = false;
    private TextView playCounter;
    private TextView likeCounter;
    /**
     * Source name and id sent with every music API call; taken from the intent extras FROM and
     * FROM_ID, or else from PlayerSession.
     */
    String fromSource = "";
    String fromSourceId = "";
    View.OnClickListener loginClickListener;
    private View repeatButton;
    private ImageView repeatImage;
    private View playListButton;
    private NestedScrollView scrollView;
    private View likeButton;
    private View shuffle;
    private ImageView likeImage;
    private ImageView imgShuffle;
    private View shareButton;
    private View layout_main;
    /**
     * Set by the first ShareTask that runs, so overlapping taps send only one share request; reset
     * 1500 ms after that task finishes.
     */
    private AtomicBoolean shareClicked = new AtomicBoolean(false);
    private View lyric;
    private NestedScrollView layoutLyric;
    private LottieAnimationView downloadButton;
    private LottieAnimationView downloadCompleteButton;
    private View downloadLayout;
    private ImageView downloadWhiteButton;
    private ImageView backward;
    private ImageView forward;
    /**
     * Updated by onNetworkStateChange; while false, a buffering or idle player only dismisses the
     * loading dialog instead of showing it.
     */
    private boolean isNetworkConnected = true;
    private UnifiedNativeAd nativeAd;
    /**
     * True while the drag-to-close view is moving; the one-second ticker leaves the seek bar and
     * position text alone during that time.
     */
    private boolean isDragging = false;
    private View closeButton;
    private View listButton;

    /**
     * Static, so the setting survives the activity being finished and recreated within the same
     * process; read by playNext and playPrevious when they build a MusicLoadTask.
     */
    public static boolean shuffleEnabled;

    /**
     * Static and shared like shuffleEnabled; the repeat button cycles it and updateRepeatMode maps
     * it onto the player.
     */
    public static RepeatMode repeatMode = RepeatMode.REPEAT_ALL;

    public enum RepeatMode {
        REPEAT_ALL,
        REPEAT_ONE,
    }


    /**
     * The album model currently bound to the views; bindPlayer compares it by reference with
     * PlayerSession.getCurrentAlbum() to decide whether to rebind.
     */
    private AlbumMusicModel musicModel;
    /**
     * Static so it is visible to the nested MusicLoadTask, which sets it in onPreExecute and
     * clears it when a load fails.
     */
    public static boolean loadingInProgress = false;

    public MusicPlayerActivity() {
        new Handler();
    }

    /**
     * REPEAT_ALL turns looping off in the player so that STATE_ENDED reaches onTrackEnded, which
     * then loads the next track; REPEAT_ONE lets the player loop the current track itself and also
     * sets the icon.
     */
    private void updateRepeatMode(){
        switch (repeatMode) {


            case REPEAT_ALL:
                repeatImage.setImageResource(R.drawable.repeat_all);
                PlayerSession.getExoPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
                break;
            case REPEAT_ONE:
                PlayerSession.getExoPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
                repeatImage.setImageResource(R.drawable.repeat_one);
                break;
        }
    }

    /**
     * Hides the idle and running download animations and holds the completed animation at 90
     * percent of its length without playing it.
     */
    private void showDownloadCompleted(){
        downloadButton.setVisibility(View.GONE);
        downloadWhiteButton.setVisibility(View.GONE);

        downloadCompleteButton.setVisibility(View.VISIBLE);
        downloadCompleteButton.setProgress(0.9F);
        downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * Resets the download area to its idle look and installs the click handler; it reads views
     * that setupControls looks up, so it must run after them.
     */
    private void showDownloadButton() {
        downloadProgressBar.setVisibility(View.GONE);
        downloadCompleteButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        downloadWhiteButton.setVisibility(View.VISIBLE);
        downloadButton.setProgress(0.0F);

        downloadLayout.setEnabled(true);
        // A tap needs a logged-in user; setDownloading(true) disables the layout until one of the
        // callbacks below resets it.
        View.OnClickListener downloadListener = v -> {


            if (!checkLoggedIn())
                return;

            setDownloading(true);
            // The first callback switches to the completed look, the second restores this idle
            // button, and the third copies the reported progress into the bar as an int.
            AlbumSongsAdapter.checkPermissionAndDownload(this, musicModel, () -> setDownloading(false),
                    () -> showDownloadButton(), progress -> {
                        downloadProgressBar.setProgress((int) progress);
                    });
        };
        downloadLayout.setOnClickListener(downloadListener);
    }

    /**
     * An empty user id from the player session counts as logged out, and the login dialog opens
     * the register screen through loginClickListener.
     */
    private boolean checkLoggedIn() {
        if(!ServiceLocator.getInstance().getPlayerSession().getUserId().equals(""))
            return true;
        Utils.showNoLoginDialog(this, loginClickListener);
        return false;
    }

    /**
     * Binds the views to PlayerSession's current album and player. Listeners for close and login
     * are set on every call; everything after the identity check runs only when the current album
     * has changed since the last bind.
     */
    private void bindPlayer() {

        if(isFinishing())
            return;
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loginClickListener = view -> {
            Intent registerActivity = new Intent(MusicPlayerActivity.this,RegisterActivity.class);
            startActivity(registerActivity);
        };


        // A reference comparison, so a new model object for the same track still rebinds; when
        // both are null, as before any track is loaded, the method also returns here.
        if (musicModel == PlayerSession.getCurrentAlbum())
            return;
        musicModel = PlayerSession.getCurrentAlbum();

        // Swaps in a new MusicFragment for the newly bound track before the controls are
        // refreshed.
        loadPlayerFragment();

        // Title, artist, play button and seek listener are set only when a player exists; shuffle,
        // ticker and controls below are set up either way.
        if (PlayerSession.getExoPlayer() != null) {
            songText.setText(musicModel.getTitle());
            singerText.setText(PlayerSession.getCurrentArtist());

            if (ServiceLocator.getInstance().getPlayerSession().isPlaying())
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
            else
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_white));

            // The icon is not changed here; pausePlayback and resumePlayback switch it, and the
            // playback observer callbacks switch it again.
            playPauseButton.setOnClickListener(v -> {
                try {
                    if (!ServiceLocator.getInstance().getPlayerSession().isPlaying()) {
                        resumePlayback();
                    } else {
                        pausePlayback();
                    }
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            });
            try {
                // Blur radius 25 followed by the blackFilter color tint, used for the darkened
                // full-screen backdrop behind the controls.
                @SuppressWarnings("unchecked") MultiTransformation<Bitmap> multi =
                        new MultiTransformation<>(
                                new BlurTransformation(25),
                                new ColorFilterTransformation(ContextCompat.getColor(getApplicationContext(), R.color.blackFilter)));

                // The album art gets corners rounded by 10 dp converted to pixels, with the music
                // icon shown while loading and on error.
                RequestBuilder<Drawable> albumRequest = Glide.with(this)
                        .load(PlayerSession.getCurrentImage())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation((int) Utils.convertDpToPixel(10, this), 0)))
                        .placeholder(R.drawable.ic_music);

                albumRequest.error(R.drawable.ic_music).into(albumArt);

                Glide.with(this)
                        .load(PlayerSession.getCurrentImage())
                        .apply(RequestOptions.bitmapTransform(multi))
                        .into(backgroundImage);

            } catch (Exception e) {
                e.printStackTrace();
            }


            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. The one-second ticker below also sets progress, and
                    // those calls arrive with fromUser false. The bar works in whole seconds, so progress
                    // 95 seeks to 95000.
                    if (fromUser)
                        try {
                            // seek position in milliseconds
                            PlayerSession.getExoPlayer().seekTo(progress * 1000);
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }


        // The icon reflects the static flag on every bind; the click handler only toggles the
        // flag, which takes effect on the next MusicLoadTask.
        if (shuffleEnabled) {
            imgShuffle.setImageResource(R.drawable.ic_shuffle_selected);
        } else {
            imgShuffle.setImageResource(R.drawable.ic_shuffle);
        }
        imgShuffle.setOnClickListener(v -> {
            shuffleEnabled = !shuffleEnabled;

            if (shuffleEnabled) {
                imgShuffle.setImageResource(R.drawable.ic_shuffle_selected);
            } else {
                imgShuffle.setImageResource(R.drawable.ic_shuffle);

            }
        });


        // Removing the old runnable first keeps a single ticker chain running, because the old one
        // would otherwise keep reposting itself.
        if (tickerHandler != null)
            tickerHandler.removeCallbacks(ticker);
        tickerHandler = new Handler();

        // Until the player reports STATE_READY the duration is not shown; the STATE_READY branch
        // of the listener below fills it in later.
        if (PlayerSession.getExoPlayer() == null || PlayerSession.getExoPlayer().getPlaybackState() != Player.STATE_READY)
            durationText.setText("--:--");

        if (PlayerSession.getExoPlayer() != null && PlayerSession.getExoPlayer().getPlaybackState() == Player.STATE_READY) {
            // The bar counts whole seconds: a 215,400 ms track gives a maximum of 215.
            seekBar.setMax((int) (PlayerSession.getExoPlayer().getDuration() / 1000));
            durationText.setText(Utils.getTimeString(PlayerSession.getExoPlayer().getDuration()));
        }

        // The runnable reposts itself on tickerHandler every 1000 ms. Each bindPlayer call that gets
        // past the early return starts a new chain in place of the last one, removed above.
        runOnUiThread(ticker = new Runnable() {
            @Override
            public void run() {
                if (PlayerSession.getExoPlayer() != null) {
                    int positionMs = 0;
                    try {
                        positionMs = (int) PlayerSession.getExoPlayer().getCurrentPosition();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                    if (!isDragging) {
                        // Integer division truncates, so 95,999 ms shows as second 95.
                        seekBar.setProgress(positionMs / 1000);

                        // The text is updated while the position is within the duration, and
                        // always at zero; otherwise the last shown time stays.
                        if ((PlayerSession.getExoPlayer().getCurrentPosition() <= PlayerSession.getExoPlayer().getDuration()
                        || PlayerSession.getExoPlayer().getCurrentPosition() == 0)) {
                            positionText.setText(Utils.getTimeString(PlayerSession.getExoPlayer().getCurrentPosition()));
                        }
                    }
                }

                tickerHandler.postDelayed(this, 1000);
            }
        });

        if (PlayerSession.getExoPlayer() != null) {
            // The previous listener from this activity is removed before the new one is added, so
            // repeated binds do not stack listeners on the shared player.
            PlayerSession.getExoPlayer().removeListener(playerListener);
            PlayerSession.getExoPlayer().addListener(playerListener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int state) {
                    switch (state) {
                        case Player.STATE_IDLE:
                        case Player.STATE_BUFFERING:
                            // The dialog is dismissed before being shown again so that repeated
                            // buffering events do not stack dialogs.
                            if(loadingDialog != null)
                                loadingDialog.dismisLoading();
                            if (isNetworkConnected) {
                                loadingDialog.showLoading();
                            }
                            break;
                        case Player.STATE_READY:
                            // Clears the playback manager's static initialized flag once the
                            // player is ready, then sizes the seek bar to the now-known duration.
                            PlaybackManager.isInitialized = false;
                            if(loadingDialog != null)
                                loadingDialog.dismisLoading();
                            seekBar.setMax((int) (PlayerSession.getExoPlayer().getDuration() / 1000));
                            durationText.setText(Utils.getTimeString(PlayerSession.getExoPlayer().getDuration()));
                            break;
                        case Player.STATE_ENDED:
                            if(loadingDialog != null)
                                loadingDialog.dismisLoading();
                            // Hands control to playByRepeatMode, which loads the next track for
                            // REPEAT_ALL or restarts playback for REPEAT_ONE.
                            onTrackEnded();
                            break;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    // Only an error while the device is offline and the activity is alive shows
                    // the network dialog; any other error leaves the screen as it is.
                    if (!Utils.isNetworkAvailable(MusicPlayerActivity.this) && !MusicPlayerActivity.this.isDestroyed()) {
                        if (loadingDialog != null) {
                            loadingDialog.dismisLoading();
                        }
                        ErrorDialogHelper.showNetworkDialog(MusicPlayerActivity.this);
                    }
                }

            });
        }
        // Runs on every rebind, so lyric, repeat, playlist, share, download and like controls all
        // reflect the newly bound track.
        setupControls();


        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the page so that the content below the player layout, where the fragment
                // container sits, comes into view.
                scrollView.scrollTo(0,playerLayout.getBottom());
            }
        });
        CustomGestureDetector gestureDetector = new CustomGestureDetector() {
          @Override
          public boolean onDown(MotionEvent e) {
            finish();
            return super.onDown(e);
          }
        };
        GestureDetector detector = new GestureDetector(this, gestureDetector);
        detector.setOnDoubleTapListener(gestureDetector);

    }

    /**
     * Looks up and wires the secondary controls for the current musicModel; it needs musicModel to
     * be non-null, which bindPlayer guarantees by calling it after assigning the model.
     */
    private void setupControls() {
        // Each rebind starts with the lyric panel closed and the album art showing.
        layoutLyric.setVisibility(View.GONE);
        albumArt.setVisibility(View.VISIBLE);
        lyric = findViewById(R.id.activity_music_player_lyric_layout);

        // The session decides whether the lyric button is offered at all; the panel content is
        // still prepared below.
        if (!ServiceLocator.getInstance().getPlayerSession().isShowLyric())
            lyric.setVisibility(View.GONE);

        showLyric(musicModel.getTitle(), musicModel.getLyric() + "");
        lyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty lyric shows a toast instead of the panel; otherwise the tap
                // toggles between panel and album art and refills the panel when opening it.
                if (musicModel.getLyric() != null && !musicModel.getLyric().equals("")) {
                    if (layoutLyric.getVisibility() == View.VISIBLE){
                        layoutLyric.setVisibility(View.GONE);
                        albumArt.setVisibility(View.VISIBLE);
                    }
                    else {
                        layoutLyric.setVisibility(View.VISIBLE);
                        albumArt.setVisibility(View.INVISIBLE);
                        showLyric(musicModel.getTitle(), musicModel.getLyric() + "");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_lyric), Toast.LENGTH_SHORT).show();
                }

            }
        });


        setupNavigationButtons();

        repeatButton = findViewById(R.id.activity_music_player_repeat_layout);
        repeatImage = findViewById(R.id.activity_music_player_repeat);
        repeatButton.setOnClickListener(view -> {
            // Steps to the next enum value and wraps around: REPEAT_ALL (0) becomes REPEAT_ONE
            // (1), and (1 + 1) % 2 brings it back to REPEAT_ALL.
            repeatMode = RepeatMode.values()[(repeatMode.ordinal() + 1) % RepeatMode.values().length];
            updateRepeatMode();
        });
        updateRepeatMode();
        playListButton = findViewById(R.id.music_player_Play_list_layout);
        // Adding to a playlist also needs a logged-in user, then opens the playlist dialog for the
        // bound track.
        playListButton.setOnClickListener(v -> {
            if (!checkLoggedIn())
                return;

            AddToPlaylistDialog playlistDialog = AddToPlaylistDialog.newInstance(musicModel);
            playlistDialog.show(getSupportFragmentManager(), "tag");
        });

        shareButton = findViewById(R.id.activity_music_player_share_layout);
        // Each tap starts a ShareTask; its own flag and button state keep overlapping taps from
        // sending more than one request.
        shareButton.setOnClickListener(view -> {

            new ShareTask(musicModel).execute();
        });

        // These views are looked up before showDownloadButton or showDownloadCompleted touch them
        // below.
        downloadProgressBar = findViewById(R.id.progrssBar);
        downloadButton = findViewById(R.id.music_player_download);
        downloadWhiteButton = findViewById(R.id.music_player_download_white);
        downloadCompleteButton = findViewById(R.id.music_player_download_completed);
        downloadLayout = findViewById(R.id.music_player_shu_layout);

        // The download area is hidden when the session's download status is off, but its state
        // below is still set.
        if(!ServiceLocator.getInstance().getPlayerSession().isDownloadStatus())
            downloadLayout.setVisibility(View.GONE);

        // A track already stored in the local database shows as downloaded; otherwise the download
        // button is offered.
        if (AlbumMusicModel.getAlbumMusicModelFromDB(musicModel.getMusicID()) == null) {
            showDownloadButton();
        } else showDownloadCompleted();

        updateLikeState();
    }

    /**
     * Replaces the fragment in music_container with a fresh MusicFragment carrying the track id
     * and the FROM and FROM_ID source values.
     */
    private void loadPlayerFragment() {

        if(isFinishing())
            return;

        Fragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        if (musicModel != null) {
            bundle.putString("id", musicModel.getMusicID());
        } else {
            // With no bound model the intent id is used, and a missing one becomes an empty id so
            // the bundle never carries null.
            if (startId == null) startId = "";
            bundle.putString("id", startId);
        }
        bundle.putString("FROM_ID", fromSourceId);
        bundle.putString("FROM", fromSource);
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved, for example when a load finishes while the activity is in the background.
        fm.beginTransaction().replace(R.id.music_container, fragment).commitAllowingStateLoss();

        scrollView.scrollTo(0, 0);

    }

    /**
     * Refreshes the like icon, the play and like counters and the like click handler from
     * musicModel; nothing happens while no model is bound.
     */
    private void updateLikeState() {
        if(musicModel == null)
            return;

        if (musicModel.getUserlikestatus()) {
            likeImage.setImageResource(R.drawable.like_enabled);
        } else {
            likeImage.setImageResource(R.drawable.like);
        }

        // A missing play count is shown from "0", while a missing like count gives an empty label
        // through formatCountText.
        String play = musicModel.getPlay() != null ? musicModel.getPlay() : "0";
        String like = musicModel.getLike();

        playCounter.setText(formatCountText(play));
        likeCounter.setText(formatCountText(like));

        // The request runs only for logged-in users, and LikeTask disables the button until its
        // response arrives.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkLoggedIn())
                    return;

                boolean isLike = !musicModel.getUserlikestatus();
                new LikeTask(musicModel, isLike).execute();
            }
        });
    }

    private void onTrackEnded() {
        playByRepeatMode();
    }

    /**
     * Pausing goes through the playback manager, and the button switches to the play icon right
     * away instead of waiting for the observer callback.
     */
    private void pausePlayback() {
        ServiceLocator.getInstance().getPlaybackManager().pausePlayback();
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_white));
    }

    /**
     * Resuming restarts the playback service with this activity as context; it also serves
     * REPEAT_ONE when a track ends.
     */
    private void resumePlayback() {
        ServiceLocator.getInstance().getPlaybackManager().startPlaybackService(this);
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
    }

    /**
     * Requests one unified native ad for the configured ad unit and shows it in the
     * fl_adplaceholder frame once it loads.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_unit_id_native));
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            // The ad already shown is destroyed before the new one replaces it, and the frame is
            // emptied before the new view is added.
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = unifiedNativeAd;
            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_banner, null);
            bindNativeAd(unifiedNativeAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        };
        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * REPEAT_ALL loads the following track through playNext with the bound model; REPEAT_ONE
     * resumes playback of the same track.
     */
    private void playByRepeatMode() {
        switch (repeatMode) {

            case REPEAT_ALL:
                playNext(musicModel);
                return;
            case REPEAT_ONE:
                resumePlayback();
                break;
        }


    }

    /**
     * The album is read once here and captured by both listeners, so next and previous step from
     * the track that was current when the controls were last set up.
     */
    private void setupNavigationButtons() {
        AlbumMusicModel musicModel = PlayerSession.getCurrentAlbum();
        forward = findViewById(R.id.activity_music_player_forward);
        backward = findViewById(R.id.activity_music_player_backward);
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPrevious(musicModel);
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext(musicModel);
            }
        });
    }

    /**
     * Any newly attached MusicFragment resets the page scroll to the top, matching the scroll in
     * loadPlayerFragment.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof MusicFragment) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.activity_stay, R.anim.slide_down);
        // When the navigator has no fragment to pop, the player gives way to HomeActivity and
        // finishes; otherwise the fragment container is hidden again.
        if (!ServiceLocator.getInstance().getNavigator().popFragment(getSupportFragmentManager())) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            overridePendingTransition(R.anim.activity_stay, R.anim.slide_down);
            startActivity(intent);
            finish();
        } else {
            getFragmentContainer().setVisibility(View.GONE);
        }
    }

    /**
     * The view the navigator shows fragments in (R.id.container) over the player.
     */
    private View getFragmentContainer() {
        return findViewById(R.id.container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Runs before the layout is set so an older player finishes as soon as this one starts and
        // the static instance points here.
        closePreviousInstance();



        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_music_player);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Missing FROM or FROM_ID extras fall back to the session's current source, as does a
        // launch without extras.
        if (bundle != null) {
            startId = bundle.getString("id");
            if (bundle.containsKey(USER_PLAY_LIST_KEY)) {
                autoPlayFromList = bundle.getBoolean(USER_PLAY_LIST_KEY, false);
            }
            if (bundle.containsKey("FROM")) {
                fromSource = bundle.getString("FROM", "");
            } else {
                fromSource = PlayerSession.getCurrentFromMusic();
            }
            if (bundle.containsKey("FROM_ID")) {
                fromSourceId = bundle.getString("FROM_ID", "");
            } else {
                fromSourceId = PlayerSession.getCurrentFromMusicId();
            }
        } else {
            fromSource = PlayerSession.getCurrentFromMusic();
            fromSourceId = PlayerSession.getCurrentFromMusicId();
        }

        NetworkChangeReceiver.addObserver(this ,this);
        scrollView = findViewById(R.id.scrol_view);
        // A load is started only when the intent asks for a track other than the one currently in
        // the session; otherwise the session's track is bound as is.
        if (startId != null) {
            // if musicID has changed to the currently playing we ignore it
            AlbumMusicModel musicModel = PlayerSession.getCurrentAlbum();
            if (musicModel == null || !musicModel.getMusicID().equals(startId)) {
                loadMusicById(startId);
            }
        }

        // Created after loadMusicById is called; the load's finish callback runs later on the main
        // thread and checks for null anyway.
        loadingDialog = new LoadingDialogHelper(this);

        playerLayout = findViewById(R.id.player_layout);

        adjustPlayerLayout(playerLayout);

        seekBar = findViewById(R.id.activity_music_player_seekbar);
        singerText = findViewById(R.id.activity_music_player_singer);
        songText = findViewById(R.id.activity_music_player_song);
        positionText = findViewById(R.id.activity_music_player_position);
        durationText = findViewById(R.id.activity_music_player_duration);
        albumArt = findViewById(R.id.activity_music_player_albumArt);
        layoutLyric = findViewById(R.id.layout_lyric);
        imgShuffle = findViewById(R.id.activity_music_player_shuffle);
        controlLayout = findViewById(R.id.layout_control);
        backgroundImage = findViewById(R.id.activity_music_background);
        dragToClose = findViewById(R.id.drag_to_close);
        // onViewCosed handles a finished drag like a back press, and a drag offset of zero ends
        // the dragging state.
        dragToClose.setDragListener(new DragListener() {
            @Override
            public void onStartDraggingView() {
                isDragging = true;
            }

            @Override
            public void onViewCosed() {
                onBackPressed();
            }

            @Override
            public void onDragging(float v) {
                isDragging = v != 0;
            }
        });

        // Any scroll inside the lyric panel clears isDragging so that the ticker resumes updating
        // the seek bar.
        layoutLyric.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                isDragging = false;
            }
        });

        playPauseButton = findViewById(R.id.activity_music_player_playPause);
        playCounter = findViewById(R.id.activity_music_player_play_couner);
        likeButton = findViewById(R.id.activity_music_player_like_layout);
        likeImage = findViewById(R.id.activity_music_player_like);
        likeCounter = findViewById(R.id.activity_music_player_like_couner);
        closeButton = findViewById(R.id.close_button);
        listButton = findViewById(R.id.list_button);

        PlayerSession playerSession = ServiceLocator.getInstance().getPlayerSession();

        // The player session keeps this activity as its context from here on.
        playerSession.setContext(this);

        if (playerSession.isShowAds()) {
            loadNativeAd();
        }

        // The first bind runs after every view is looked up; registering as playback observer
        // afterwards lets later start and pause events rebind and update the button.
        bindPlayer();
        ServiceLocator.getInstance().getPlaybackManager().addObserver(this);

        layout_main = findViewById(R.id.layout_main);

        scrollView.scrollTo(0,0);
    }

    /**
     * Destroys the native ad, clears the static instance if it is this one, and detaches the
     * observer, ticker and player listener so the shared player and manager no longer call into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        overridePendingTransition(R.anim.activity_stay, R.anim.slide_down);
        if (nativeAd != null)
            nativeAd.destroy();
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }

        ServiceLocator.getInstance().getPlaybackManager().removeObserver(this);
        if (tickerHandler != null)
            tickerHandler.removeCallbacks(ticker);
        if (PlayerSession.getExoPlayer() != null)
            PlayerSession.getExoPlayer().removeListener(playerListener);
    }

    /**
     * Records connectivity for the buffering branch, and on reconnect asks the player to retry
     * after an error.
     */
    @Override
    public void onNetworkStateChange(boolean isConnected) {
        isNetworkConnected = isConnected;
        if(isConnected && PlayerSession.getExoPlayer() != null)
            PlayerSession.getExoPlayer().retry();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        overridePendingTransition(R.anim.activity_stay, R.anim.slide_down);
        super.onStop();
    }

    /**
     * Loads the intent's track by id without checking tryStartLoading; the task's onPreExecute
     * still marks a load as running.
     */
    private void loadMusicById(String musicID) {
        MusicLoadTask musicLoadTask = new MusicLoadTask(this, musicID, autoPlayFromList, fromSource, fromSourceId);
        musicLoadTask.setOnFinished(() -> {
            if(loadingDialog != null)
                loadingDialog.dismisLoading();
            bindPlayer();
            loadingInProgress = false;
        });
        musicLoadTask.setShowLoading(true);
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        musicLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An earlier player that is not yet destroyed is finished with the slide-down transition
     * before this instance takes its place.
     */
    private void closePreviousInstance() {
        if (instance != null) {
            if(!instance.isDestroyed()) {
                overridePendingTransition(R.anim.activity_stay, R.anim.slide_down);
                instance.finish();
            }
        }
        instance = this;
    }

    /**
     * Guards next/previous against overlapping loads. The flag is static, so it is shared by every
     * instance and task. It is cleared by the finish callbacks passed to MusicLoadTask or by a
     * failed load, and MusicLoadTask.onPreExecute sets it again.
     */
    private synchronized boolean tryStartLoading() {
        if (loadingInProgress) {
            return false;
        } else {
            loadingInProgress = true;
            return true;
        }
    }

    private void adjustPlayerLayout(FrameLayout playerLayout) {
        Utils.getAppUsableScreenSize(this);
    }


    /**
     * true shows the progress bar and a looping download animation and disables the layout; false
     * switches to the completed animation and re-enables the layout.
     */
    private void setDownloading(boolean isLoading) {
        downloadWhiteButton.setVisibility(View.GONE);

        if (isLoading) {
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadCompleteButton.setVisibility(View.GONE);

            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setEnabled(false);

            downloadLayout.setEnabled(false);
            downloadButton.setProgress(0);
            downloadButton.playAnimation();
            downloadButton.setRepeatCount(1000);
        } else {
            downloadProgressBar.setVisibility(View.GONE);

            downloadCompleteButton.setVisibility(View.VISIBLE);

            downloadButton.setVisibility(View.GONE);

            downloadCompleteButton.playAnimation();
            downloadCompleteButton.setProgress(0f);
            downloadCompleteButton.playAnimation();
            downloadCompleteButton.setRepeatCount(0);
            downloadCompleteButton.playAnimation();
            downloadCompleteButton.setOnClickListener(null);
            downloadLayout.setEnabled(true);
        }
    }

    /**
     * Loads the track before the given one, or a random one when shuffle is on, unless another
     * load is already running.
     */
    public void playPrevious(AlbumMusicModel musicModel) {
        if (!tryStartLoading()) {
            return;
        }

        MusicLoadTask musicLoadTask = new MusicLoadTask(this, musicModel, fromSource, fromSourceId);
        // Direction only matters when the task has no music id of its own, which is the case for
        // this constructor.
        musicLoadTask.setNext(false);
        musicLoadTask.setShuffle(shuffleEnabled);
        musicLoadTask.setOnFinished(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog != null)
                    loadingDialog.dismisLoading();
                bindPlayer();
                loadingInProgress = false;
            }
        });
        musicLoadTask.setShowLoading(true);
        musicLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A playback start from the manager sets the pause icon and rebinds, which only does work if
     * the current album has changed.
     */
    @Override
    public void onPlaybackStarted(SimpleExoPlayer exoPlayer) {
        playerPausedOrStarted();
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
        bindPlayer();
    }

    /**
     * Uses grouping and at most two decimals: 1234567.891 becomes 1,234,567.89 with the default
     * locale's separators.
     */
    private static String formatCount(double count) {
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        return formatter.format(count);
    }

    private String formatCountText(String count) {
        if(count == null)
            return "";
        // The parsed count is shown one higher: "41" shows as 42, and "1234.5" becomes 1235.5 and
        // shows as 1,235.5.
        return formatCount(Double.parseDouble(count) + 1);
    }

    /**
     * Loads the track after the given one, or a random one when shuffle is on; the static flag
     * makes a second request return at once while one is running.
     */
    public void playNext(AlbumMusicModel musicModel) {
        if (!tryStartLoading()) {
            return;
        }

        MusicLoadTask musicLoadTask = new MusicLoadTask(this, musicModel, fromSource, fromSourceId);
        musicLoadTask.setShuffle(shuffleEnabled);
        musicLoadTask.setOnFinished(() -> {
            if(loadingDialog != null)
                loadingDialog.dismisLoading();
            bindPlayer();
            loadingInProgress = false;
        });
        musicLoadTask.setShowLoading(true);
        musicLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Fills the lyric panel with a blurred backdrop, the rounded album art and the lyric text, and
     * wires its close button to restore the main album art.
     */
    private void showLyric(String title, String lyric) {
        ImageView backgroundImage = findViewById(R.id.lyric_background);
        ImageView albumArt = findViewById(R.id.album_pic);
        ImageView close = findViewById(R.id.close_btn);

        @SuppressWarnings("unchecked") MultiTransformation<Bitmap> multi =
                new MultiTransformation<>(
                        new BlurTransformation(25),
                        new ColorFilterTransformation(ContextCompat.getColor(getApplicationContext(), R.color.blackFilter)));

        Glide.with(this)
                .load(PlayerSession.getCurrentImage())
                .apply(RequestOptions.bitmapTransform(multi))
                .into(backgroundImage);
        Glide.with(this)
                .load(PlayerSession.getCurrentImage())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation((int) Utils.convertDpToPixel(10, this), 0)))
                .placeholder(R.drawable.ic_music)
                .error(R.drawable.ic_music)
                .into(albumArt);
        close.setOnClickListener(view -> {
            layoutLyric.setVisibility(View.GONE);
            this.albumArt.setVisibility(View.VISIBLE);
        });

        TextView lyricContent = findViewById(R.id.text_content);
        // The lyric text is read as HTML, so markup in it is rendered rather than shown literally.
        lyricContent.setText(Html.fromHtml(lyric));


        lyricContent.setMovementMethod(new ScrollingMovementMethod());

    }

    /**
     * Only the button icon changes on pause; no rebind is needed because the track stays the same.
     */
    @Override
    public void onPlaybackPaused(SimpleExoPlayer exoPlayer) {
        playerPausedOrStarted();
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_white));
    }

    /**
     * Registers each asset view with the ad container, fills the ones the ad provides and hides
     * the others, then attaches the ad itself.
     */
    private void bindNativeAd(UnifiedNativeAd ad, UnifiedNativeAdView adContainer) {
        adContainer.setHeadlineView(adContainer.findViewById(R.id.ad_headline));
        adContainer.setBodyView(adContainer.findViewById(R.id.ad_body));
        adContainer.setCallToActionView(adContainer.findViewById(R.id.ad_call_to_action));
        adContainer.setIconView(adContainer.findViewById(R.id.ad_app_icon));
        adContainer.setStarRatingView(adContainer.findViewById(R.id.ad_stars));
        adContainer.setAdvertiserView(adContainer.findViewById(R.id.ad_advertiser));


        ((TextView) adContainer.getHeadlineView()).setText(ad.getHeadline());

        // Missing body, call to action, rating and advertiser become INVISIBLE and keep their
        // space; a missing icon becomes GONE and frees it.
        if (ad.getBody() == null) {
            adContainer.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adContainer.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adContainer.getBodyView()).setText(ad.getBody());
        }

        if (ad.getCallToAction() == null) {
            adContainer.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adContainer.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adContainer.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            adContainer.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adContainer.getIconView()).setImageDrawable(
                    ad.getIcon().getDrawable());
            adContainer.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getStarRating() == null) {
            adContainer.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adContainer.getStarRatingView())
                    .setRating(ad.getStarRating().floatValue());
            adContainer.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (ad.getAdvertiser() == null) {
            adContainer.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adContainer.getAdvertiserView()).setText(ad.getAdvertiser());
            adContainer.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adContainer.setNativeAd(ad);

        ad.getVideoController();
    }

    private void playerPausedOrStarted() {
    }



    /**
     * Resolves which track to play, fetches its details, merges them with any local copy, and
     * starts playback on the main thread, then runs the finish callback on success.
     */
    public static class MusicLoadTask extends AsyncTask {
        Pair<MusicModel, Integer> response;
        AlbumMusicModel model;
        Runnable onSuccess, onFailure;
        LoadingDialogHelper loader;
        private CoreActivity activity;
        private String musicID;
        private Pair<StringResultModel, Integer> result;
        /**
         * Direction used when the next track id must be looked up; true means next, false
         * previous, and shuffle takes priority over both.
         */
        private boolean next = true;

        boolean showLoading = false;
        boolean fromUserList = false;
        String fromSource;
        String fromSourceId;

        public MusicLoadTask setNext(boolean next) {
            this.next = next;
            return this;
        }

        public MusicLoadTask setShuffle(boolean shuffle) {
            this.shuffle = shuffle;
            return this;
        }

        private boolean shuffle = false;
        private Context context;

        /**
         * Model-based loads without an activity; the activity field stays null and is passed on as
         * such to playMusic.
         */
        public MusicLoadTask(Context context, AlbumMusicModel model, String fromSource, String fromSourceId) {
            this.model = model;
            this.context = context;
            loader = new LoadingDialogHelper(context);
            this.fromSource = fromSource;
            this.fromSourceId = fromSourceId;
        }

        public MusicLoadTask(CoreActivity activity, AlbumMusicModel model, String fromSource, String fromSourceId) {
            this.model = model;
            this.activity = activity;
            this.context = activity;

            loader = new LoadingDialogHelper(activity);
            this.fromSource = fromSource;
            this.fromSourceId = fromSourceId;
        }

        public MusicLoadTask(CoreActivity activity, String musicID, boolean fromUserList, String fromSource, String fromSourceId) {
            // The id constructor requires a non-null id, since that id is the whole reason for
            // this kind of load.
            if (musicID == null) throw new IllegalArgumentException("musicID is null!");
            this.musicID = musicID;
            this.fromUserList = fromUserList;
            this.activity = activity;
            this.context = activity;
            loader = new LoadingDialogHelper(activity);
            this.fromSource = fromSource;
            this.fromSourceId = fromSourceId;
        }

        public MusicLoadTask setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The session's current album is read on the worker thread and serves as the starting
            // point for next, previous and shuffle lookups.
            AlbumMusicModel currentModel = PlayerSession.getCurrentAlbum();
            String playListId = ServiceLocator.getInstance().getPlayerSession().getCurrentPlayListId();
            boolean isMyMusic = ServiceLocator.getInstance().getPlayerSession().isInMyMusicSession();

            Log.d("GetNextMusic", "playListId : " + playListId);

            // Only loads without a given id look up a neighbor: in a My Music session the local
            // list is tried first by the current track's stored index.
            if (musicID == null && currentModel != null) {
                if (isMyMusic) {
                    long index = currentModel.getFromMyMusicIndex();
                    musicID = findMusicIdFromDb(index);
                }

                // The API is asked when no local neighbor was found or the session is not My
                // Music.
                if (musicID == null) {
                    musicID = findMusicIdFromApi(currentModel);
                }
            }

            if (currentModel != null) {
                String albumID = currentModel.getAlbumID();
            }

            boolean isUserPlayList = fromUserList;

            if (musicID != null) {
                response = ServiceLocator.getInstance().getMusicApi().getMusicDetail(musicID, fromSource, fromSourceId);
            }

            // Only an HTTP 200 response is used; the result is stored as an item record and
            // converted into the album model tagged with the source values.
            if (response != null && response.second == 200) {
                MusicModel.MusicResult musicModel = response.first.getResult();

                if (musicModel != null) {
                    ItemResultModel model = new ItemResultModel();
                    model.setItemId(musicModel.getItemId());
                    model.setTitle(musicModel.getTitle());
                    model.setSinger(musicModel.getSinger_title());
                    model.setImage(musicModel.getImage());
                    model.save();
                }
                model = AlbumMusicModel.getAlbumMusicModel(response.first.getResult(), fromSource, fromSourceId);
            }
            // Runs even when the network step failed, so a track stored locally can still be
            // played from the database.
            model = resolveModel(musicID, model);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // startPlayback does nothing for a null model, so a failed lookup reaches the failure
            // branch without touching the player.
            startPlayback(model);

            // Playback reporting needs both a player and a resolved model. If either is missing,
            // the user sees the failure toast, the loading flag is cleared and onFailure runs.
            if (PlayerSession.getExoPlayer() != null && model != null) {

                // Hands the resolved track and its source to the playback manager after playMusic
                // has set it up.
                ServiceLocator.getInstance().getPlaybackManager().playTrack(context, model, fromSource, fromSourceId);

                if (onSuccess != null)
                    onSuccess.run();
            } else {
                Toast.makeText(context, context.getString(R.string.loading_music_Failed), Toast.LENGTH_LONG).show();
                MusicPlayerActivity.loadingInProgress = false;
                if (onFailure != null)
                    onFailure.run();
            }
            if (loader != null)
                loader.dismisLoading();
        }

        /**
         * The flag is set on the main thread before the background work starts, so every load,
         * including loadMusicById, marks itself as running.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoading)
                loader.showLoading();

            MusicPlayerActivity.loadingInProgress = true;
        }

        private void startPlayback(AlbumMusicModel model) {
            if (model == null) {
                return;
            }
            try {
                PlaybackManager.playMusic(model, activity, context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the success callback is set here; onFailure stays null unless assigned directly.
         */
        public MusicLoadTask setOnFinished(Runnable runnable) {
            onSuccess = runnable;
            return this;
        }


        /**
         * Shuffle takes a random stored track, otherwise the stored track after or before the
         * given index; null when there is none.
         */
        private String findMusicIdFromDb(long index) {
            AlbumMusicModel model = null;
            if (shuffle) {
                model = AlbumMusicModel.getShuffleAlbumMusicModelFromDB();
            } else if (next) {
                model = AlbumMusicModel.getNextAlbumMusicModelFromDB(index);
            } else {
                model = AlbumMusicModel.getPreviousAlbumMusicModelFromDB(index);
            }

            if (model != null) {
                return model.getMusicID();
            }

            return null;
        }

        /**
         * Asks the API for a random, next or previous track id relative to the given track, in the
         * same priority as the database lookup.
         */
        private String findMusicIdFromApi(AlbumMusicModel model) {
            if (shuffle) {
                result = ServiceLocator.getInstance().getMusicApi().playRandom(model.getMusicID(), fromSource, fromSourceId);
            } else if (next) {
                result = ServiceLocator.getInstance().getMusicApi().playNext(model.getMusicID(), fromSource, fromSourceId);
            } else {
                result = ServiceLocator.getInstance().getMusicApi().playBack(model.getMusicID(), fromSource, fromSourceId);
            }
            if (result.second == 200) {
                // A result of "0" means there is no such track and becomes null; a non-200 status
                // leaves musicID as it was, which is null on this path.
                musicID = result.first.getResult().equals("0") ? null : result.first.getResult();
            }
            return musicID;
        }

        /**
         * Without a network model the local copy is used; with both, the local record is updated
         * from the network model and its My Music index is carried over so later next and previous
         * lookups keep their place.
         */
        private AlbumMusicModel resolveModel(String musicID, AlbumMusicModel resultModel) {
            AlbumMusicModel localModel = null;
            try {
                // local
                localModel = AlbumMusicModel.getAlbumMusicModelFromDB(musicID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (resultModel == null) {
                resultModel = localModel;
            } else if (localModel != null) {
                localModel.updateInDB(resultModel);
                resultModel.setFromMyMusicIndex(localModel.getFromMyMusicIndex());
            }

            return resultModel;
        }
    }

    /**
     * Reports one play of the given track to the API in the background, then sends a music-played
     * event from the main thread.
     */
    public static class PlayReportTask extends AsyncTask {
        Pair<StringResultModel, Integer> response;
        AlbumMusicModel model;

        public PlayReportTask(AlbumMusicModel model) {
            this.model = model;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            response = ServiceLocator.getInstance().getMusicApi().playMusic(model.getMusicID());
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (response.second == 200) {
                String result = response.first.getResult();
            }
            Utils.sendMusicPlayedEvent(model.getMusicID());
            super.onPostExecute(o);
        }
    }

    /**
     * Sends a like request for the model's track and, on success, copies the returned counts and
     * statuses into the model and refreshes the like views.
     */
    private class LikeTask extends AsyncTask {

        Pair<MusicModel, Integer> response;
        AlbumMusicModel model;

        public LikeTask(AlbumMusicModel musicModel, boolean isLike) {
            this.model = musicModel;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            response = ServiceLocator.getInstance().getMusicApi().likeMusic(model.getMusicID());
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only a 200 response with a result changes the model; the button is re-enabled in
            // every case.
            if (response.second == 200 && response.first != null && response.first.getResult() != null) {
                model.setLike(response.first.getResult().getLike());
                model.setDlike(response.first.getResult().getDlike());
                model.setUserlikestatus(response.first.getResult().getUserlikestatus());
                model.setUserdlikestatus(response.first.getResult().getUserdlikestatus());
                updateLikeState();
            }
            likeButton.setEnabled(true);

            super.onPostExecute(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            likeButton.setEnabled(false);
        }
    }

    /**
     * Requests a share link for the track and offers it through the system chooser as plain text.
     */
    private class ShareTask extends AsyncTask {

        Pair<StringResultModel, Integer> response;
        AlbumMusicModel model;

        public ShareTask(AlbumMusicModel musicModel) {
            this.model = musicModel;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // getAndSet makes the check and the claim one step, so only the first task to get here
            // sends the request and the rest leave response null.
            if (!shareClicked.getAndSet(true))
                response = ServiceLocator.getInstance().getMusicApi().shareMusic(model.getMusicID());
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // An empty link or any failed response skips the chooser but still dismisses the
            // dialog and schedules the reset below.
            if (response != null && response.second == 200 && !response.first.getResult().equals("")) {
                Utils.sendMusicSharedEvent(model.getMusicID());
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String shareUrl = response.first.getResult();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    MusicPlayerActivity.this.startActivity(Intent.createChooser(shareIntent, ""));
                } catch (Exception ignored) {
                }
            }

            if (loadingDialog != null)
                loadingDialog.dismisLoading();

            // Runs on tickerHandler, which bindPlayer creates, and unlocks sharing 1500 ms after
            // the response is handled.
            tickerHandler.postDelayed(() -> {
                shareClicked.set(false);
                shareButton.setEnabled(true);
            }, 1500);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog and disabled button stay until onPostExecute dismisses the dialog
            // and the delayed reset re-enables the button.
            loadingDialog.showLoading();
            shareButton.setEnabled(false);
        }

    }
}
