package com.iflytek.voiceads.c;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the iFlytek ad SDK's download-task owner that the receiver h needs: it
 * holds the tasks and the context; the SDK's own work is not rebuilt.
 */
public class a {

    Context a_3;
    final List<a_2> f = new ArrayList<a_2>();

    void b() {
    }

    void a(String url) {
    }

    static class a_2 {
        int g;
        String b;
        String e;
    }
}
