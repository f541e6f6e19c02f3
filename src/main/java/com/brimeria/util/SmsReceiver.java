package com.brimeria.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS and hands the sender and text to the one bound listener. The parts of a
 * long message are joined into one text.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener listener;

    public static void bindListener(SmsListener smsListener) {
        listener = smsListener;
    }

    /**
     * Unbinds only the given listener, so a newer one bound by another screen stays.
     */
    public static void unBindListener(SmsListener smsListener) {
        if (listener == smsListener)
            listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (listener == null || messages == null || messages.length == 0)
            return;

        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }
        listener.messageReceived(messages[0].getDisplayOriginatingAddress(), body.toString());
    }

    public interface SmsListener {
        void messageReceived(String sender, String message);
    }
}
