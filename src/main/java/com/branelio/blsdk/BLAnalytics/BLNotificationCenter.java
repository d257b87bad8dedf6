/*
 * A single shared instance. Receivers register by name through addFucntionForNotification and are
 * found again by the notification's event name when it is posted.
 */
package com.branelio.blsdk.BLAnalytics;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide registry of receivers by notification name. A post is delivered on the posting
 * thread to every receiver registered under the notification's name.
 */
public class BLNotificationCenter {
    private static final BLNotificationCenter defaultCenter = new BLNotificationCenter();
    /**
     * Each name maps to a copy-on-write list, so a post iterates a snapshot that is not disturbed
     * by receivers added or removed meanwhile.
     */
    private final ConcurrentHashMap<String, List<BLEventRunnable>> receivers = new ConcurrentHashMap<>();

    private BLNotificationCenter() {

    }

    public static BLNotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public void addFucntionForNotification(String name, BLEventRunnable receiver) {
        // computeIfAbsent creates each name's list only once, even under concurrent calls. Adding
        // the same receiver twice makes it run twice per post.
        receivers.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>()).add(receiver);
    }

    /**
     * Removing a receiver that was never added does nothing.
     */
    public void removeFunctionForNotification(String name, BLEventRunnable receiver) {
        List<BLEventRunnable> list = receivers.get(name);
        if (list != null) {
            // Removes only the first occurrence, and an emptied list stays in the map.
            list.remove(receiver);
        }
    }

    public void postNotification(BLNotification notification) {
        List<BLEventRunnable> list = receivers.get(notification.getEventName());
        if (list != null) {
            for (BLEventRunnable receiver : list) {
                receiver.run(notification);
            }
        }
    }
}
