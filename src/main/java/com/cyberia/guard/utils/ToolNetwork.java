/*
 * Reports whether the device has a connected active network. The singleton keeps the application
 * context given to init, which must run before isAvailable.
 */
package com.cyberia.guard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether a network connection is available. */
public class ToolNetwork {
    private static final ToolNetwork instance = new ToolNetwork();
    private Context context;

    public static ToolNetwork getInstance() {
        return instance;
    }

    public ToolNetwork init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
