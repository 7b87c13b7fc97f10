/*
 * A static facade over the network helpers. The two post methods pass the context, full URL and
 * parameter map to CustomHttpClient, return its response string and let BaseException propagate.
 * The network-state checks delegate to NetWorkHelper. The cart classes build the URL with
 * Urls.getUrl and parse the returned string with BaseModel.parse.
 */
package com.cyberia.guard.net;

import android.content.Context;

import com.cyberia.guard.base.BaseException;

import java.util.Map;

public class HttpUtils {

    /**
     *  发送请求（JSON）
     */
    public static String postByHttpClientJSON(Context context, String strUrl, Map<String, Object> params) throws BaseException {
        return CustomHttpClient.PostJSON(context, strUrl, params);
    }

    /**
     * 发送请求（普通）
     */
    public static String postByHttpClientNormal(Context context, String strUrl, Map<String, Object> params) throws BaseException {
        // Both cart requests call this form-style post from doInBackground.
        return CustomHttpClient.PostFromWebByHttpClient(context, strUrl, params);
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetWorkHelper.isNetworkAvailable(context);
    }

    /**
     * 检测网络状态
     */
    public static boolean checkNetState(Context context) {
        return NetWorkHelper.checkNetState(context);
    }

    /**
     * 判断是否为流量连接
     */
    public static boolean isMobileDataEnable(Context context) {
        boolean isMobileDataEnable = false; // 接收错误状态下默认false，可能导致出现误判
        try {
            // Any exception from the helper is caught and printed here instead of reaching the
            // caller.
            isMobileDataEnable = NetWorkHelper.isMobileDataEnable(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMobileDataEnable;
    }

    /**
     * 判断wifi是否打开
     */
    public static boolean isWifiDataEnable(Context context) {
        boolean isWifiDataEnable = false; // 接收错误状态下默认false，可能导致出现误判
        try {
            isWifiDataEnable = NetWorkHelper.isWifiDataEnable(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWifiDataEnable;
    }

    /**
     * 判断是否处于漫游状态
     */
    public static boolean isNetworkRoaming(Context context) {
        // Unlike the mobile-data and Wi-Fi checks, this check and the other plain delegations let
        // exceptions propagate to the caller.
        return NetWorkHelper.isNetworkRoaming(context);
    }


}
