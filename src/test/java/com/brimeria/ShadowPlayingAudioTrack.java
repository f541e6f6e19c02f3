package com.brimeria;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack counts each written frame as played the moment it is written, so a
 * track would end as soon as ExoPlayer has fed it. Here the playback head moves at the track's
 * sample rate on Robolectric's clock while the track plays, as a device's does.
 */
@Implements(AudioTrack.class)
public class ShadowPlayingAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long head;
    private long lastMillis;

    @Implementation
    @Override
    protected void play() {
        super.play();
        lastMillis = SystemClock.elapsedRealtime();
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        head = 0;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.elapsedRealtime();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            head = Math.min(super.getPlaybackHeadPosition(), head + (now - lastMillis) * track.getSampleRate() / 1000);
        }
        lastMillis = now;
        return (int) head;
    }
}
