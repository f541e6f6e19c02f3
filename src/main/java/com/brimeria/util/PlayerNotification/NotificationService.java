/*
 * Runs the foreground media notification for the current track and handles the intents sent by its
 * buttons. onStartCommand routes each action to one of four outcomes: a redraw, a play/pause
 * toggle through PlaybackManager, a previous/next load through MusicPlayerActivity.MusicLoadTask,
 * or teardown. It also stops the service whenever PlayerSession holds no player or album.
 * updateNotification rebuilds both RemoteViews layouts from PlayerSession on every call and
 * reposts them with startForeground. Album art is cached in albumImage: while it is null a Glide
 * load is started, and that load's success callback stores the bitmap and redraws. The service
 * registers as a PlaybackManager observer, so every start or pause there clears the art and
 * redraws.
 */
package com.brimeria.util.PlayerNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brimeria.R;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.util.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NotificationService extends Service implements PlaybackManager.PlaybackObserver {

    /**
     * The same ID is used to create the channel on Android O and later and to build each
     * notification, so the two must stay equal.
     */
    private static final String CHANNEL_ID = "music channel id";
    private final String LOG_TAG = "NotificationService";
    private RemoteViews views;
    private RemoteViews bigViews;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Scaled, rounded album art reused across redraws; null means the next updateNotification
     * starts a fresh Glide load.
     */
    private Bitmap albumImage;
    /**
     * Kept in a field so the Glide target used for the latest load stays referenced by the
     * service.
     */
    CustomTarget<Drawable> albumArtTarget;

    private static final String AVRCP_META_CHANGED = "com.android.music.metachanged";
    private static final String AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";

    public NotificationService() {
    }

    /**
     * Registration here is paired with removal in onDestroy, so a destroyed service no longer
     * receives playback callbacks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ServiceLocator.getInstance().getPlaybackManager().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceLocator.getInstance().getPlaybackManager().removeObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlbumMusicModel nowPlayingItem = PlayerSession.getCurrentAlbum();
        // A sticky restart delivers a null intent, and an intent may carry no action; both become
        // "" so that no branch below matches and nothing is done.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }

        if (action == null) {
            action = "";
        }

        // Without a player or a current album there is nothing to show, so the notification is
        // removed, the service stopped and the intent dropped.
        if (PlayerSession.getExoPlayer() == null || nowPlayingItem == null) {
            stopNotification();
            return START_STICKY;
        }

        // The start action, sent by PlaybackManager.startNotificationService, only draws the
        // notification and enters the foreground.
        if (action.equals(NotificationActions.ACTION_START_FOREGROUND)) {
            updateNotification();
        } else if (action.equals(NotificationActions.ACTION_PREV)) {
            Log.i(LOG_TAG, "Clicked Previous");
            playPrevious(nowPlayingItem);
        } else if (action.equals(NotificationActions.ACTION_PLAY)) {
            Log.i(LOG_TAG, "Clicked Play");
            // Pausing or resuming notifies observers, and this service is one of them, so the art
            // is reset there; the explicit redraw afterwards shows the new play or pause icon.
            if (ServiceLocator.getInstance().getPlayerSession().isPlaying()) {
                ServiceLocator.getInstance().getPlaybackManager().pausePlayback();
            } else {
                ServiceLocator.getInstance().getPlaybackManager().resumePlayback();
            }
            updateNotification();
        } else if (action.equals(NotificationActions.ACTION_NEXT)) {
            playNext(nowPlayingItem);
            Log.i(LOG_TAG, "Clicked Next");
        } else if (action.equals(NotificationActions.ACTION_STOP_FOREGROUND)) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            ServiceLocator.getInstance().getPlaybackManager().pausePlayback();
            stopNotification();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }

    /**
     * Dropping the cached bitmap forces updateNotification to reload the art, for example after
     * the track changes.
     */
    private void resetAlbumArt() {
        albumImage = null;
        updateNotification();
    }

    /**
     * Rebuilds both layouts from scratch on every call, so any state not set again below falls
     * back to the layout defaults.
     */
    private void updateNotification() {

        // Using RemoteViews to bind custom layouts into Notification
        views = new RemoteViews(getPackageName(), R.layout.player_notification_small);
        bigViews = new RemoteViews(getPackageName(), R.layout.player_notification_expanded);

        // The cached bitmap path starts no load, which ends the cycle in which a finished load
        // calls this method again.
        if (albumImage != null) {
            bigViews.setImageViewBitmap(R.id.status_bar_album_art, albumImage);
            views.setImageViewBitmap(R.id.status_bar_album_art, albumImage);
        } else {
            albumArtTarget = new CustomTarget<Drawable>() {
                @Override
                public void onStart() {
                    // Clears the art slot in both layouts when the target starts, leaving it empty
                    // until the bitmap arrives.
                    super.onStart();
                    System.out.println("IMAGE: onPrepareLoad");
                    bigViews.setImageViewBitmap(R.id.status_bar_album_art, null);
                    views.setImageViewBitmap(R.id.status_bar_album_art, null);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    System.out.println("IMAGE: onBitmapFailed");

                    // The reset runs only when a bitmap is cached, which avoids another load in
                    // the usual case where the art is still null.
                    if(albumImage != null) {
                        resetAlbumArt();
                    }
                }

                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    System.out.println("IMAGE: onBitmapLoaded");
                    // Converts the drawable to a 128dp square bitmap, matching the override size
                    // of the request, then redraws; that redraw takes the cached branch above.
                    int size = (int) Utils.convertDpToPixel(128, getApplicationContext());

                    albumImage = Utils.getBitmap(drawable, size, size);
                    updateNotification();
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };
            Context context = getApplicationContext();
            // Without an image reference no load is made and the art slot stays empty.
            if (PlayerSession.getCurrentImage() != null) {
                Glide.with(this)
                        .load(PlayerSession.getCurrentImage())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation((int) Utils.convertDpToPixel(10, this), 0)))
                        .apply(new RequestOptions().override((int) Utils.convertDpToPixel(128, context), (int) Utils.convertDpToPixel(128, context)))
                        .into(albumArtTarget);
            }
        }

        // Tapping the notification body opens MusicPlayerActivity; SINGLE_TOP reuses an instance
        // already on top of the stack instead of stacking another.
        Intent notificationIntent = new Intent(this, MusicPlayerActivity.class);
        notificationIntent.setAction(NotificationActions.ACTION_MAIN);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The four service PendingIntents share request code 0, but each has a different action,
        // so the system keeps them as separate intents.
        Intent previousIntent = new Intent(this, NotificationService.class);
        previousIntent.setAction(NotificationActions.ACTION_PREV);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

        Intent playIntent = new Intent(this, NotificationService.class);
        playIntent.setAction(NotificationActions.ACTION_PLAY);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, NotificationService.class);
        nextIntent.setAction(NotificationActions.ACTION_NEXT);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent collapseIntent = new Intent(this, NotificationService.class);
        collapseIntent.setAction(NotificationActions.ACTION_STOP_FOREGROUND);
        PendingIntent pcollapseIntent = PendingIntent.getService(this, 0, collapseIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcollapseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcollapseIntent);

        // The button icons are set on both layouts because the compact and expanded views are
        // separate RemoteViews.
        bigViews.setImageViewResource(R.id.status_bar_collapse, R.drawable.close);
        views.setImageViewResource(R.id.status_bar_collapse, R.drawable.close);

        bigViews.setImageViewResource(R.id.status_bar_prev, R.drawable.player_skip_backward);
        bigViews.setImageViewResource(R.id.status_bar_next, R.drawable.player_skip_forward);

        views.setImageViewResource(R.id.status_bar_prev, R.drawable.player_skip_backward);
        views.setImageViewResource(R.id.status_bar_next, R.drawable.player_skip_forward);

        // The play button shows pause while the session is playing and play otherwise, so the icon
        // states what a tap will do.
        if (ServiceLocator.getInstance().getPlayerSession().isPlaying()) {
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_pause_white);
            views.setImageViewResource(R.id.status_bar_play, R.drawable.ic_pause_white);
        } else {
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_play_white);
            views.setImageViewResource(R.id.status_bar_play, R.drawable.ic_play_white);
        }

        // Title and artist are set only when they are present; otherwise each text view keeps its
        // layout default.
        if (PlayerSession.getCurrentAlbum().getTitle() != null) {
            views.setTextViewText(R.id.status_bar_track_name, PlayerSession.getCurrentAlbum().getTitle());
            bigViews.setTextViewText(R.id.status_bar_track_name, PlayerSession.getCurrentAlbum().getTitle());
        }

        if (PlayerSession.getCurrentArtist() != null) {
            views.setTextViewText(R.id.status_bar_artist_name, PlayerSession.getCurrentArtist());
            bigViews.setTextViewText(R.id.status_bar_artist_name, PlayerSession.getCurrentArtist());
        }

        bigViews.setTextViewText(R.id.status_bar_album_name, "album ast");

        // A new builder is created on every redraw, so nothing carries over from the previous
        // notification.
        notificationBuilder =  new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setCustomContentView(views);
        notificationBuilder.setCustomBigContentView(bigViews);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        // The sound is turned off here for older Android versions, and on the channel below for
        // newer ones, so redraws make no noise.
        notificationBuilder.setSound(null);

        notificationBuilder.setContentIntent(pendingIntent);


        // This runs on each redraw; recreating an existing channel with the same ID leaves its
        // importance unchanged and only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.music_channel_name);
            String description = getString(R.string.music_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setSound(null, null);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }

        // Posting with the fixed ID replaces the previous notification and keeps the service in
        // the foreground.
        startForeground(NotificationActions.NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Removes the notification when leaving the foreground, then ends the service; a later start
     * intent recreates it through onCreate.
     */
    private void stopNotification() {
        stopForeground(true);
        stopSelf();
    }


    /**
     * Steps back one track through MusicLoadTask, which runs in the background and resets the
     * album art when it finishes. Callers reach this only after onStartCommand has confirmed that
     * the player and album are non-null.
     */
    public void playPrevious(AlbumMusicModel nowPlayingItem) {
        // Any player state other than READY, including buffering or ended, ignores the button
        // press.
        if (PlaybackManager.isPlayerIdle()) {
            return;
        }

        // A load already under way blocks another one; the finish callback below clears this flag.
        if (MusicPlayerActivity.loadingInProgress) {
            return;
        }
        // With repeat-one selected, previous restarts the current track at position 0 instead of
        // changing tracks.
        if (MusicPlayerActivity.repeatMode == MusicPlayerActivity.RepeatMode.REPEAT_ONE) {
            PlayerSession.getExoPlayer().seekTo(0L);
            return;
        }

        MusicPlayerActivity.MusicLoadTask task = new MusicPlayerActivity.MusicLoadTask(getApplicationContext(), nowPlayingItem,
                PlayerSession.getCurrentFromMusic(), PlayerSession.getCurrentFromMusicId());
        // False marks this load as a backward step; playNext does not set it.
        task.setNext(false);
        task.setShuffle(MusicPlayerActivity.shuffleEnabled);
        // Clears the loading flag and drops the cached art so the next redraw fetches the new
        // track's image.
        task.setOnFinished(new Runnable() {
            @Override
            public void run() {
                MusicPlayerActivity.loadingInProgress = false;
                resetAlbumArt();
            }
        });
        // The task loads in the background; its finish callback clears the flag and redraws.
        task.execute();
    }

    /**
     * Same guards and finish callback as playPrevious, with the same restart at position 0 under
     * repeat-one.
     */
    public void playNext(AlbumMusicModel nowPlayingItem) {
        if (PlaybackManager.isPlayerIdle()) {
            return;
        }

        if (MusicPlayerActivity.loadingInProgress) {
            return;
        }

        if (MusicPlayerActivity.repeatMode == MusicPlayerActivity.RepeatMode.REPEAT_ONE) {
            PlayerSession.getExoPlayer().seekTo(0L);
            return;
        }

        MusicPlayerActivity.MusicLoadTask task = new MusicPlayerActivity.MusicLoadTask(getApplicationContext(), nowPlayingItem,
                PlayerSession.getCurrentFromMusic(), PlayerSession.getCurrentFromMusicId());

        task.setShuffle(MusicPlayerActivity.shuffleEnabled);
        task.setOnFinished(new Runnable() {
            @Override
            public void run() {
                MusicPlayerActivity.loadingInProgress = false;
                resetAlbumArt();
            }
        });

        task.execute();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Both playback callbacks redraw with the art cleared, so the play/pause icon and the art
     * follow changes made outside the notification.
     */
    @Override
    public void onPlaybackStarted(SimpleExoPlayer exoPlayer) {
        resetAlbumArt();
    }

    @Override
    public void onPlaybackPaused(SimpleExoPlayer exoPlayer) {
        resetAlbumArt();
    }
}
