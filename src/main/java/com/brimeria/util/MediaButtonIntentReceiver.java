package com.brimeria.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.brimeria.core.PlayerSession;
import com.brimeria.util.PlayerNotification.NotificationActions;
import com.brimeria.util.PlayerNotification.NotificationService;

/**
 * Receives the headset and media keys and hands them to NotificationService as the same actions
 * its notification buttons send: play/pause toggles, next and previous load the next or previous
 * track.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
            return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Each press is handled once, on the key going down.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0)
            return;

        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = NotificationActions.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = NotificationActions.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = NotificationActions.ACTION_PREV;
                break;
            default:
                return;
        }

        // With no track loaded there is nothing to control (the service would only stop itself).
        if (PlayerSession.getExoPlayer() == null || PlayerSession.getCurrentAlbum() == null)
            return;

        Intent serviceIntent = new Intent(context, NotificationService.class);
        serviceIntent.setAction(action);
        context.startService(serviceIntent);
    }
}
