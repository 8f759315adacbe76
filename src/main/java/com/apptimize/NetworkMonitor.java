/*
 * Asks the platform's ConnectivityManager for the active network before a request is sent.
 */
package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells {@link ApiClient} whether a request can be sent at all.
 */
class NetworkMonitor {
    private final Context context;

    NetworkMonitor(Context context) {
        this.context = context;
    }

    boolean isUnavailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device is treated as online, so requests are still
        // tried.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True both when there is no active network and when one exists but is not connected.
        return info == null || !info.isConnected();
    }
}
