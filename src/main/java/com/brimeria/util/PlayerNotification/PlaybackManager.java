/*
 * Controls playback of the ExoPlayer held in PlayerSession. Static methods choose a source (a
 * downloaded file, the full URL or the preview) and swap in a newly prepared player. Instance
 * methods start, pause and resume that player, and after each change they tell the registered
 * PlaybackObserver instances, such as NotificationService. playTrack is the usual entry point: it
 * records the track in PlayerSession, then startPlaybackService resumes playback, starts the
 * notification service, registers the call-state and media-button hooks once, and requests audio
 * focus. Incoming calls and lost audio focus both pause playback through pausePlayback.
 */
package com.brimeria.util.PlayerNotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.brimeria.activity.CoreActivity;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.util.DownloadHelperAsync;
import com.brimeria.util.MediaButtonIntentReceiver;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PlaybackManager {
    public static boolean isInitialized = false;
    private ComponentName mReceiverComponent;
    private AudioManager mAudioManager;

    /**
     * Observers are kept in insertion order; adding the same observer twice makes it notified
     * twice, and remove drops only the first copy.
     */
    private LinkedList<PlaybackObserver> mediaPlayerObservers = new LinkedList<>();
    /**
     * Set on resume and by playTrack and cleared on pause, so getNowPlayingItem returns null while
     * playback is paused.
     */
    private AlbumMusicModel nowPlayinfItem;
    private TelephonyManager telephonyManager;
    private android.telephony.PhoneStateListener mPhoneListener;
    /**
     * Time in milliseconds of the last focus request; it starts at 0, so before any request the
     * recent-request check is false.
     */
    private long lastrequest;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    private boolean notRegistered = true;

    /**
     * Runs its body once per manager. The flag is cleared even when registration throws, so a
     * failed registration is not retried.
     */
    private synchronized void registerReceivers(final Context context) {
        if (notRegistered) {
            if (mPhoneListener == null) {

                mPhoneListener = new android.telephony.PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(final int state, final String incomingNumber) {
                        try {
                            switch (state) {
                                // Only ringing and an active call pause playback; returning to
                                // idle does not resume it.
                                case TelephonyManager.CALL_STATE_IDLE:
                                    Log.d("PhoneStateListener", "IDLE");
                                    break;
                                case TelephonyManager.CALL_STATE_OFFHOOK:
                                    Log.d("PhoneStateListener", "OFFHOOK");
                                    if (PlayerSession.getExoPlayer() != null && ServiceLocator.getInstance().getPlayerSession().isPlaying()) {
                                        pausePlayback();
                                    }

                                    break;
                                case TelephonyManager.CALL_STATE_RINGING:
                                    Log.d("PhoneStateListener", "RINGING");
                                    if (PlayerSession.getExoPlayer() != null && ServiceLocator.getInstance().getPlayerSession().isPlaying()) {
                                        pausePlayback();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e("ContentValues", e.getMessage());
                        }
                    }
                };

            }
            try {
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                mReceiverComponent = new ComponentName(context, MediaButtonIntentReceiver.class);
                // Routes hardware media button events to MediaButtonIntentReceiver.
                mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            notRegistered = false;
        }
    }

    public interface PlaybackObserver {
        void onPlaybackStarted(SimpleExoPlayer exoPlayer);

        void onPlaybackPaused(SimpleExoPlayer exoPlayer);
    }

    public static boolean isPlayerIdle() {
        // Any state other than READY counts as idle, including BUFFERING and ENDED. The method
        // reads the player without a null check, so callers must confirm that a player exists.
        return PlayerSession.getExoPlayer().getPlaybackState() != Player.STATE_READY;
    }

    private boolean wasFocusRequestedRecently() {
        // For example, with a request at 10,000 ms, a loss at 10,400 ms is within 600 ms and
        // counts as recent, while a loss at 10,700 ms does not.
        return System.currentTimeMillis() - lastrequest <= 600;
    }

    public void addObserver(PlaybackObserver observer) {
        mediaPlayerObservers.add(observer);
    }

    public void removeObserver(PlaybackObserver observer) {
        mediaPlayerObservers.remove(observer);
    }

    /**
     * A null context starts nothing. The service itself checks that PlayerSession holds a player
     * and an album, and stops if either is missing.
     */
    public static void startNotificationService(Context context) {
        if (context != null) {
            Intent startIntent = new Intent(context, NotificationService.class);
            startIntent.setAction(NotificationActions.ACTION_START_FOREGROUND);
            context.startService(startIntent);
        }
    }

    public void notifyPlaying(SimpleExoPlayer exoPlayer) {
        Log.d("MediaPlayerObservable", "play");
        // Observers must not add or remove themselves inside these callbacks, because the list is
        // iterated directly.
        for (PlaybackObserver observer : mediaPlayerObservers) {
            observer.onPlaybackStarted(exoPlayer);
        }
    }

    public static void playMusic(AlbumMusicModel musicModel, CoreActivity coreActivity) throws IOException {
        playMusic(musicModel, coreActivity, coreActivity);

    }

    public static void playMusic(AlbumMusicModel musicModel, CoreActivity activity, Context context) throws IOException {

        String filePath;

        // A price of "-1" or a purchase allows the full track; any other track plays only its
        // preview file.
        if (musicModel.getPrice().equals("-1") || musicModel.isPurchased()) {

            List<String> sdcard = DownloadHelperAsync.getFilePaths(activity, context);
            String artist = musicModel.getSingerTitle();
            String title = musicModel.getTitle();
            filePath = "" + Environment.getExternalStorageDirectory().toString() + "/.mifa/";

            // A local copy is matched by its file name, built as artist + " _ " + title + ".mp3".
            // For example, artist A and title B give "A _ B.mp3" inside the /.mifa/ folder of
            // external storage.
            if (sdcard.contains(artist + " _ " + title + ".mp3")) {
                String path = filePath + artist + " _ " + title + ".mp3";
                Log.i("filePath", "from sd");
                preparePlayer(path, context);

            } else {
                filePath = musicModel.getMain_file();
                Log.i("filePath", "from url");
                preparePlayer(filePath, context);
            }
        } else {
            filePath = musicModel.getPreview_file();
            preparePlayer(filePath, context);

        }

    }

    public void startPlaybackService(Context context) {

        // Resuming comes first so that PlayerSession already holds the player and album when the
        // notification service checks them. Focus is requested last, which records the time used
        // to ignore an early transient loss.
        resumePlayback();

        startNotificationService(context);
        registerReceivers(context);
        requestAudioFocus(context);

    }

    public void pausePlayback() {
        nowPlayinfItem = null;
        // The item is cleared even when no player exists; observers are notified only when there
        // is a player to pause.
        if (PlayerSession.getExoPlayer() != null) {
            PlayerSession.getExoPlayer().setPlayWhenReady(false);
            notifyPaused(PlayerSession.getExoPlayer());
        }
    }

    public void resumePlayback() {
        if (PlayerSession.getExoPlayer() != null) {
            PlayerSession.getExoPlayer().setPlayWhenReady(true);
            nowPlayinfItem = PlayerSession.getCurrentAlbum();
            notifyPlaying(PlayerSession.getExoPlayer());
        }

    }


    /**
     * Builds and prepares a new player before the old one is stopped and released, then installs
     * it with play-when-ready set. Any exception is caught and logged, so callers see no failure.
     */
    public static void preparePlayer(String filePath, Context context) throws IOException {
        try {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();

            DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
            // Buffer settings in milliseconds: at least 32,768 ms and at most 65,536 ms are kept
            // buffered, and playback starts or resumes once 1,024 ms are ready.
            builder.setBufferDurationsMs(32 * 1024,
                    64 * 1024,
                    1024,
                    1024);

            SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setLoadControl(builder.build()).build();

            // This is the MediaSource representing the media to be played
            MediaSource mediaSource = createMediaSource(Uri.parse(filePath), context);

            // Passing true twice resets the position and the state, so playback starts at the
            // beginning of the new source.
            player.prepare(mediaSource, true, true);
            Log.d("LOGS", filePath);

            if (PlayerSession.getExoPlayer() != null) {
                PlayerSession.getExoPlayer().stop();
                PlayerSession.getExoPlayer().release();
                PlayerSession.setExoPlayer(null);
            }

            // The new player is placed in PlayerSession without notifying observers; play and
            // pause notifications come only from resumePlayback and pausePlayback.
            player.setPlayWhenReady(true);
            PlayerSession.setExoPlayer(player);
            Log.d("preparePlayer", "Prepared!");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("preparePlayer", "" + ex.getMessage());
        }


    }

    /**
     * Builds a media source for {@code uri}.
     */
    private static MediaSource createMediaSource(Uri uri, Context context) {
        // A progressive source plays a single whole file. DefaultDataSourceFactory reads a local
        // path or an http(s) URL, which covers both the downloaded copy and the remote file paths.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "exoplayer-codelab");
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

    }


    private static void loadSongDetails(AlbumMusicModel model) {

        MusicPlayerActivity.PlayReportTask report = new MusicPlayerActivity.PlayReportTask(model);
        report.execute();
    }


    public void notifyPaused(SimpleExoPlayer exoPlayer) {
        Log.d("MediaPlayerObservable", "pause");
        for (PlaybackObserver observer : mediaPlayerObservers) {
            observer.onPlaybackPaused(exoPlayer);
        }
    }

    public void requestAudioFocus(final Context context) {
        // The listener is created once and reused on later requests, and it pauses playback only
        // through pausePlayback.
        if (focusChangeListener == null) {
            focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {

                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                    switch (focusChange) {

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                            if (wasFocusRequestedRecently()) {
                                // A transient loss right after focus was requested is ignored.
                                break;
                            }
                        // Falls through to the loss handler.

                        case AudioManager.AUDIOFOCUS_LOSS:

                            if (!wasFocusRequestedRecently() && PlayerSession.getExoPlayer() != null && ServiceLocator.getInstance().getPlayerSession().isPlaying()) {
                                pausePlayback();
                            }
                            break;

                        // A loss that allows ducking is ignored and playback goes on unchanged;
                        // focus gain is not handled, so a paused track stays paused.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                    }
                }
            };

        }


        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        lastrequest = System.currentTimeMillis();

        am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    /**
     * Stores the track, its image and its artist in PlayerSession before starting the service,
     * which reads them when it draws. This method prepares no player; resumePlayback acts on
     * whichever player PlayerSession already holds.
     */
    public void playTrack(Context context, AlbumMusicModel nowPlayingItem, String fromMusic, String fromMusicId) {
        PlayerSession.setCurrentAlbum(nowPlayingItem, nowPlayingItem.getImage(), nowPlayingItem.getSingerTitle(), fromMusic, fromMusicId);
        this.nowPlayinfItem = nowPlayingItem;

        loadSongDetails(nowPlayingItem);

        startPlaybackService(context);
    }


    public AlbumMusicModel getNowPlayingItem() {
        return nowPlayinfItem;
    }
}
