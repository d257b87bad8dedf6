/*
 * The receiver object that BLNotificationCenter calls for each matching notification.
 */
package com.branelio.blsdk.BLAnalytics;

import com.branelio.blsdk.BLCore.BLCoreEventListener;

import java.lang.ref.WeakReference;

/**
 * The analytics receiver: each notification that reaches it goes to BLAnalytics.
 */
public class BLEventRunnable {
    private WeakReference<BLCoreEventListener> listener;

    public void setListener(WeakReference<BLCoreEventListener> listener) {
        this.listener = listener;
    }

    public void run(BLNotification notification) {
        // This runs on the thread that posted the notification, so the call reaches BLAnalytics on
        // that thread.
        BLAnalytics.sharedManager().receiveNotification(notification);
    }
}
