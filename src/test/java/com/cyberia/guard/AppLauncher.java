package com.cyberia.guard;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the shop-server stand-in and the app's launcher activity
 * from the manifest, and prints what each screen shows on the way to the main screen's four tabs.
 * Not a test: it asserts nothing, and its name keeps it out of the test run.
 */
public class AppLauncher extends ShopAppBase {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(activityOf(launch), launch).setup().get();
        print(screen);
        for (int i = 0; i < 40 && !(screen instanceof TabActivity); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(activityOf(next), next).setup().get();
                settle();
                print(screen);
            }
        }
        if (screen instanceof TabActivity) {
            TabHost tabs = ((TabActivity) screen).getTabHost();
            for (int tab = 0; tab < tabs.getTabWidget().getTabCount(); tab++) {
                tabs.setCurrentTab(tab);
                settle();
                print(((TabActivity) screen).getLocalActivityManager().getCurrentActivity());
            }
        }
    }


    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": "
                + texts(screen.getWindow().getDecorView()));
    }
}
