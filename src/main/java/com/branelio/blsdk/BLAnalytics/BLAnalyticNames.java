/*
 * Notification names shared by posters and receivers. BLNotificationCenter delivers a notification
 * only to receivers registered under exactly the same string, so changing a value here cuts off
 * every receiver and tracker keyed by it.
 */
package com.branelio.blsdk.BLAnalytics;

/**
 * Notification names. Each must equal an "eventPoint" value of the manifest's analytics trackers.
 */
public class BLAnalyticNames {
    public static final String BLOnInitNotification = "init";
    public static final String BLOnForegroundNotification = "foreground";
    public static final String BLOnBackgroundNotification = "background";
    public static final String BLOnDestroyNotification = "destroy";
    public static final String BLOnAdRequestedNotification = "adRequested";
    public static final String BLOnManifestLoadedNotification = "manifestLoaded";
    public static final String BLOnManifestRequestedNotification = "manifestRequested";
    public static final String BLOnManifestUnavailableNotification = "manifestUnavailable";
    public static final String BLOnAdUnavailableNotification = "adUnavailable";
}
