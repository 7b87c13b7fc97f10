package com.iflytek.voiceads.c;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the iFlytek ad SDK's download-task owner that the receiver h needs: it
 * holds the tasks and the context; the SDK's own work is not rebuilt.
 */
public class a {

    Context context;
    final List<Task> f = new ArrayList<Task>();

    void b() {
    }

    void a(String url) {
    }

    static class Task {
        int g;
        String b;
        String e;
    }
}
