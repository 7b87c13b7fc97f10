/*
 * Forwards info-level messages to Log.i, under tag SUO or a given tag, only when BuildConfig.DEBUG
 * is true.
 */
package com.cyberia.guard.utils;

import android.util.Log;

import com.cyberia.guard.BuildConfig;

/** Log.i wrapper, silent unless debugging. */
public class L {
    private static final String TAG = "SUO";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG)
            Log.i(tag, msg);
    }
}
