/*
 * Receives broadcasts and acts only on package-added ones. For those it calls owner.b(), then
 * walks owner.f, moving each task with g equal to 1 to g equal to 2 and passing its e to owner.a.
 * A task moves when the broadcast's data string contains its b or its b is "noPackage".
 */
package com.iflytek.voiceads.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.voiceads.g.l;

class h extends BroadcastReceiver {
    final a owner;

    h(a owner) {
        this.owner = owner;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (!"android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            return;
        }
        l.d("Ad_Android_SDK", "有应用被add" + intent.getDataString());
        this.owner.b();
        for (a.Task task : this.owner.f) {
            if (task.g == 1) {
                l.d("Ad_Android_SDK", task.b);
                l.d("Ad_Android_SDK", intent.getDataString());
                if (intent.getDataString().contains(task.b)) {
                    // Setting g to 2 stops this task from matching again on a later broadcast.
                    task.g = 2;
                    this.owner.a(task.e);
                } else if (task.b.equals("noPackage")) {
                    task.g = 2;
                    this.owner.a(task.e);
                }
                l.d("Ad_Android_SDK", "安装监控");
                l.a(this.owner.context, "监控：安装完成", 2);
            }
        }
    }
}
