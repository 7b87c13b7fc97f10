package com.iflytek.voiceads.g;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the iFlytek ad SDK's logger that the receiver c.h needs.
 */
public class l {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void a(Context context, String msg, int level) {
        Log.d("Ad_Android_SDK", msg);
    }
}
