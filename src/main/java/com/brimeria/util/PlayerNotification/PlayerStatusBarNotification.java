/*
 * Shows a compact now-playing bar inside a host view and keeps it in step with the shared player.
 * The constructor registers this object as a playback observer, and onPlaybackStarted or
 * onPlaybackPaused lead to bindView. bindView fills the bar from PlayerSession, wires the buttons
 * and starts a once-a-second progress ticker on the activity handler. The helper methods all read
 * the view field, which bindView sets, so they work only after a first bind. unregisterListener
 * undoes the observer, the ticker and the player listener together.
 */
package com.brimeria.util.PlayerNotification;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.util.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PlayerStatusBarNotification implements PlaybackManager.PlaybackObserver {

    private CoreActivity activity;
    private View parent;
    private int resPlace;
    private View view;
    private ProgressBar progressBar;
    private Player.EventListener stateListener;
    private Runnable ticker;

    /**
     * The bar is inflated right away only if a player exists and the session is playing. Otherwise
     * it waits for onPlaybackStarted.
     */
    public PlayerStatusBarNotification(CoreActivity coreActivity, View view, int res) {
        activity = coreActivity;
        ServiceLocator.getInstance().getPlaybackManager().addObserver(this);

        parent = view;
        resPlace = res;
        if (PlayerSession.getExoPlayer() != null && ServiceLocator.getInstance().getPlayerSession().isPlaying())
            showNotification();
    }

    /**
     * The next button passes the session's current album to playAlbum.
     */
    private View.OnClickListener nextClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumMusicModel model = PlayerSession.getCurrentAlbum();
                playAlbum(model);
            }
        };
    }

    /**
     * The prev button passes the current album to queueAlbum, which differs from playAlbum by
     * setNext(false) and by showing no loading state.
     */
    private View.OnClickListener prevClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumMusicModel model = PlayerSession.getCurrentAlbum();
                queueAlbum(model);
            }
        };
    }

    /**
     * Inflation happens only on the first call. Later calls rebind the same view, so repeated
     * playback starts never add a second bar to the container.
     */
    private void showNotification() {
        if (view == null) {
            View newView =  inflateInto(R.layout.player_notification_small, parent, resPlace);
            bindView(newView);
        } else {
            bindView(view);
        }
    }

    /**
     * Inflates with no root and inserts the result at index 0 of the child found by place inside
     * view, filling it in both directions. That child must be a ViewGroup or the cast throws.
     */
    public View inflateInto(int layout, View view, int place) {
        LayoutInflater vi = (LayoutInflater) activity
                .getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = vi.inflate(layout, null);
        // Add our stub parent view at the first position
        ((ViewGroup) view.findViewById(place))
                .addView(inflatedView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return inflatedView;
    }


    /**
     * Does nothing while the player is idle. In repeat-one mode the current track restarts at 0
     * instead of loading anything. The load runs in the background.
     */
    public void playAlbum(AlbumMusicModel queAlbum) {
        if (PlaybackManager.isPlayerIdle()) return ;

        // Repeat-one: restart the current track
        if (MusicPlayerActivity.repeatMode == MusicPlayerActivity.RepeatMode.REPEAT_ONE) {
            PlayerSession.getExoPlayer().seekTo(0L);
            return;
        }

        // The task takes the album plus the session's current source and source id. Its finish
        // callback clears the shared loading flag and rebinds so title, art and icon show the new
        // track.
        final MusicPlayerActivity.MusicLoadTask musicLoadTask = new MusicPlayerActivity.MusicLoadTask(activity,queAlbum, PlayerSession.getCurrentFromMusic(), PlayerSession.getCurrentFromMusicId());
        musicLoadTask.setShuffle(MusicPlayerActivity.shuffleEnabled);
        musicLoadTask.setOnFinished(() -> {
            MusicPlayerActivity.loadingInProgress = false;
            refreshView();
        });
        // Only playAlbum turns on the loading display; queueAlbum leaves it unset.
        musicLoadTask.setShowLoading(true);
        musicLoadTask.execute();
    }
    public void queueAlbum(AlbumMusicModel queAlbum) {
        if (PlaybackManager.isPlayerIdle()) return ;

        // Repeat-one: restart the current track
        if (MusicPlayerActivity.repeatMode == MusicPlayerActivity.RepeatMode.REPEAT_ONE) {
            PlayerSession.getExoPlayer().seekTo(0L);
            return;
        }

        final MusicPlayerActivity.MusicLoadTask musicLoadTask = new MusicPlayerActivity.MusicLoadTask(activity,queAlbum, PlayerSession.getCurrentFromMusic(), PlayerSession.getCurrentFromMusicId());
        musicLoadTask.setNext(false);
        musicLoadTask.setShuffle(MusicPlayerActivity.shuffleEnabled);
        musicLoadTask.setOnFinished(() -> {
            MusicPlayerActivity.loadingInProgress = false;
            refreshView();
        });
        musicLoadTask.execute();
    }

    @Override
    public void onPlaybackStarted(SimpleExoPlayer exoplayer) {
        showNotification();
    }

    @Override
    public void onPlaybackPaused(SimpleExoPlayer exoplayer) {
        // Rebinds only a bar that is already showing, so a pause never brings back a bar hidden by
        // collapse.
        if (view != null && view.getVisibility() == View.VISIBLE)
            showNotification();
    }

    /**
     * Toggles on the session's current state. Resuming also starts the playback service, and the
     * rebind afterwards swaps the play or pause icon.
     */
    private View.OnClickListener playPauseClickListener() {
        return view -> {
            if (ServiceLocator.getInstance().getPlayerSession().isPlaying()) {
                ServiceLocator.getInstance().getPlaybackManager().pausePlayback();

            } else {
                ServiceLocator.getInstance().getPlaybackManager().resumePlayback();
                ServiceLocator.getInstance().getPlaybackManager().startPlaybackService(activity);
            }
            refreshView();
        };
    }

    /**
     * Needs a bar already bound, because it rebinds whatever view holds.
     */
    private void refreshView() {
        bindView(view);
    }

    private ImageView findImageView(int resid) {
        return view.findViewById(resid);
    }

    private void setImageResource(int id, int r) {
        findImageView(id).setImageResource(r);
    }

    private void setViewText(int resId, String txt) {
        TextView textView = view.findViewById(resId);
        textView.setText(txt);
    }

    private void hideChild(int resid) {
        View child = view.findViewById(resid);
        child.setVisibility(View.GONE);
    }

    /**
     * Hides the bar and pauses. The later onPlaybackPaused call then skips the rebind, because the
     * bar is no longer visible.
     */
    public View.OnClickListener collapseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
                ServiceLocator.getInstance().getPlaybackManager().pausePlayback();
            }
        };
    }

    private void setClickListener(int viewId, View.OnClickListener onClickListener) {
        View myView = view.findViewById(viewId);
        myView.setOnClickListener(onClickListener);
    }

    /**
     * Call when the host goes away. The ticker and the player listener otherwise keep references
     * to this bar and its views.
     */
    public void unregisterListener() {
        ServiceLocator.getInstance().getPlaybackManager().removeObserver(this);
        activity.handler.removeCallbacks(ticker);
        if (PlayerSession.getExoPlayer() != null)
            PlayerSession.getExoPlayer().removeListener(stateListener);
    }

    /**
     * Stores contentView as the current bar before any helper runs, because every helper looks up
     * children through view. A click on the bar itself opens MusicPlayerActivity.
     */
    private void bindView(View contentView) {
        view = contentView;
        progressBar = view.findViewById(R.id.progressBar);
        contentView.setVisibility(View.VISIBLE);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, MusicPlayerActivity.class));
            }
        });

        // Corner radius is 5dp converted to pixels for the activity's screen density.
        Glide.with(activity)
                .load(PlayerSession.getCurrentImage())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation((int) Utils.convertDpToPixel(5.0F, activity), 0)))
                .into(findImageView(R.id.status_bar_album_art));

        setClickListener(R.id.status_bar_play, playPauseClickListener());
        setClickListener(R.id.status_bar_next, nextClickListener());
        setClickListener(R.id.status_bar_prev, prevClickListener());
        setClickListener(R.id.status_bar_collapse, collapseClickListener());
        // The collapse and prev buttons still get listeners above but are hidden on every bind.
        progressBar.setVisibility(View.VISIBLE);
        hideChild(R.id.status_bar_collapse);
        hideChild(R.id.status_bar_prev);

        if (ServiceLocator.getInstance().getPlayerSession().isPlaying()) {
            setImageResource(R.id.status_bar_play, R.drawable.ic_pause_tint);
        } else {
            setImageResource(R.id.status_bar_play, R.drawable.ic_play_tint);
        }
        setImageResource(R.id.status_bar_next, R.drawable.player_skip_forward);

        setViewText(R.id.status_bar_track_name, PlayerSession.getCurrentAlbum().getTitle());
        setViewText(R.id.status_bar_artist_name, PlayerSession.getCurrentArtist());

        if (PlayerSession.getExoPlayer() != null) {
            if(PlayerSession.getExoPlayer().getPlaybackState() == Player.STATE_READY) {
                // Max is kept in whole seconds: a 215000 ms duration gives 215. It is set here
                // only if the player is already ready.
                progressBar.setMax((int) (PlayerSession.getExoPlayer().getDuration() / 1000L));
            }
        }

        // This listener applies the same max when STATE_READY is reported later. It takes the place
        // of the one the last bind added.
        if (PlayerSession.getExoPlayer() != null) {
            // Removing the previous listener first keeps repeated binds from stacking one listener
            // per bind on the player.
            PlayerSession.getExoPlayer().removeListener(stateListener);
            PlayerSession.getExoPlayer().addListener(stateListener = new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if(playbackState == Player.STATE_READY) {
                    progressBar.setMax((int) (PlayerSession.getExoPlayer().getDuration() / 1000L));
                }
            }
        });
        }

        // Make sure the progress on the progress bar is updated.
        activity.handler.removeCallbacks(ticker);
        // runOnUiThread runs the first tick at once when called on the UI thread. Later ticks come
        // from postDelayed on the same handler that unregisterListener clears.
        activity.runOnUiThread(ticker = new Runnable() {
            @Override
            public void run() {
                // Runs once a second by reposting itself on activity.handler, in place of the
                // last bind's runnable, until unregisterListener removes it. The position is
                // divided by 1000 to match the max. If the position throws IllegalStateException,
                // the progress is set to 0.
                if (PlayerSession.getExoPlayer() != null) {
                    int currentPosition = 0;
                    try {
                        currentPosition = (int) PlayerSession.getExoPlayer().getCurrentPosition();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Same seconds unit as the max: a position of 61500 ms gives progress 61.
                    progressBar.setProgress(currentPosition / 1000);
                }
                activity.handler.postDelayed(this, 1000L);
            }
        });

    }
}
