/*
 * Static helpers that read the active network from ConnectivityManager, which reports none when
 * the device is offline.
 */
package com.branelio.blsdk.BLUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

/**
 * Network state of the device.
 */
public class Connectivity {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(WeakReference<Context> context) {
        NetworkInfo info = getNetworkInfo(context.get());
        // No active network gives false rather than an exception. A network that exists but is not
        // yet connected also gives false.
        return info != null && info.isConnected();
    }

    /**
     * @return the active network's type name (WIFI, ETHERNET, MOBILE, ...), or null when there is none
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info == null ? null : info.getTypeName();
    }
}
