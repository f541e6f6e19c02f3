/*
 * Handles incoming push messages. It reads three data keys and the notification title and body,
 * and turns each missing value into an empty string. A message whose action is "server" changes
 * the session's server address and the global server URL, and shows nothing. Every other message
 * becomes a system notification that opens the splash screen, with the non-empty data values
 * attached as extras. On Android 8 and later, the channel is created before each notify call.
 */
package com.brimeria.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brimeria.R;
import com.brimeria.activity.SplashActivity;
import com.brimeria.core.ServerConfig;
import com.brimeria.core.ServiceLocator;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The channel creation and the builder both use this ID, so the two must match.
     */
    private static final String CHANNEL_ID = "458";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Data keys that are absent come back as null from the map.
        String action = remoteMessage.getData().get("action");
        String actionValue = remoteMessage.getData().get("action_value");
        String additionalValue = remoteMessage.getData().get("additional_value");

        String title = null;
        String text = null;
        // The notification part is null when the message carries only a data payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(notification!=null){
            title = remoteMessage.getNotification().getTitle();
            text = remoteMessage.getNotification().getBody();
        }



        // After this block nothing is null, so the equals checks here and in showNotification need
        // no null guards. A data-only message with no "action" key therefore reaches
        // showNotification with action, title and text all "".
        if (action == null)
            action = "";
        if (actionValue == null)
            actionValue = "";
        if (additionalValue == null)
            additionalValue = "";
        if (title == null)
            title = "";
        if (text == null)
            text = "";


        // A "server" message only switches the server address and shows nothing
        if (action.equals("server")) {
            // An empty value leaves the current server unchanged, but the return below still
            // swallows the message.
            if(!actionValue.equals(""))
            {
                // The session gets this service as its context first. ServerConfig then reads the
                // address back through getServer() rather than taking actionValue directly.
                ServiceLocator.getInstance().getPlayerSession().setContext(this);
                ServiceLocator.getInstance().getPlayerSession().setServer(actionValue);
                ServerConfig.setServerUrl(ServiceLocator.getInstance().getPlayerSession().getServer());
            }
            // The return sits outside the inner if, so a "server" message never produces a
            // notification, even when its value is empty.
            return;

        }

        showNotification(title, text, action, actionValue, additionalValue);

    }

    private void showNotification(String title, String text, String action, String actionValue, String additionalValue) {

        Intent splashIntent =
                new Intent(this, SplashActivity.class);

        // Only non-empty values become extras, so the splash screen sees a missing extra rather
        // than "" for an absent key.
        if (!action.equals(""))
            splashIntent.putExtra("extra_notification_action", action);
        if (!actionValue.equals(""))
            splashIntent.putExtra("extra_notification_action_value", actionValue);
        if (!additionalValue.equals(""))
            splashIntent.putExtra("extra_notification_additional_value", additionalValue);


        // A service context must start an activity in a new task.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they share one
        // PendingIntent whose extras are replaced by the latest message's.
        PendingIntent notificationClickedIntent =
                PendingIntent.getActivity(this, 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26 and up. Creating one with an existing ID does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.best_mifa_notification_channel_name);
            String description = getString(R.string.best_mifa_notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationCompatBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationCompatBuilder.setContentText(text);
        notificationCompatBuilder.setContentTitle(title);
        notificationCompatBuilder.setAutoCancel(true);
        notificationCompatBuilder.setContentIntent(notificationClickedIntent);

        // The notification ID is fixed at 0, so each new notification replaces the previous one
        // and only the latest message stays visible.
        notificationManager.notify(0, notificationCompatBuilder.build());
    }

}
