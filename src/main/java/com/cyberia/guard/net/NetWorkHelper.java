/*
 * Each query gets a NetworkInfo from ConnectivityManager and reduces it to one boolean.
 */
package com.cyberia.guard.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state queries through ConnectivityManager. */
public class NetWorkHelper {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, which the callers below treat as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 检测网络状态：当前网络是否处于已连接状态
     */
    public static boolean checkNetState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Looks only at the active network and needs its state to be exactly CONNECTED.
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * 判断是否为流量连接
     */
    public static boolean isMobileDataEnable(Context context) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no network of this type, and the call
        // then throws, as it also does when the service is missing; the throws clause passes that
        // on to the caller.
        return manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
    }

    /**
     * 判断wifi是否连接
     */
    public static boolean isWifiDataEnable(Context context) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same null case as the mobile check, here for a device without Wi-Fi.
        return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * 判断是否处于漫游状态
     */
    public static boolean isNetworkRoaming(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // True only when the active network is mobile and roaming; an active Wi-Fi network never
        // counts.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isRoaming();
    }
}
