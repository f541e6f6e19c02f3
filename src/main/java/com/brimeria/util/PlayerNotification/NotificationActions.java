/*
 * Holds the fixed notification ID and the intent action strings passed between PlaybackManager,
 * NotificationService and its notification buttons.
 */
package com.brimeria.util.PlayerNotification;

public class NotificationActions {

    /**
     * Every startForeground call uses this same ID, so each redraw replaces the one notification.
     */
    public static int NOTIFICATION_ID = 101;
    public static String ACTION_MAIN = "example.customnotification.action.main";
    public static String ACTION_PREV = "example.customnotification.action.prev";
    public static String ACTION_PLAY = "example.customnotification.action.play";
    public static String ACTION_NEXT = "example.customnotification.action.next";
    public static String ACTION_START_FOREGROUND = "example.customnotification.action.startforeground";
    public static String ACTION_STOP_FOREGROUND = "example.customnotification.action.stopforeground";
}
