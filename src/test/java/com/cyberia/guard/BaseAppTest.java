/*
 * Checks what the application object does across process restarts, configuration changes and
 * uncaught errors. `restart` builds a second application attached to the running app's base
 * context, so it reads the same stored preferences that `login()` wrote, and each test checks the
 * state that instance restores. The tests also change process-wide defaults, the default locale
 * and the default uncaught-exception handler. They put the originals back in finally blocks so
 * later tests see them.
 */
package com.cyberia.guard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.ui.MainActivity;
import com.cyberia.guard.utils.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The saved login outlives a restart, and a language change logs out; a rotation keeps the app
 * running; an uncaught error is logged and reaches the platform's handler.
 */
public class BaseAppTest extends ShopAppBase {

    /** A fresh application process reading the same preferences. */
    private static BaseApp restart() {
        BaseApp app = new BaseApp();
        // attachBaseContext is protected in ContextWrapper, so it is called reflectively, and it
        // must run before onCreate so the new instance has a context to read preferences through.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        return app;
    }

    @Test
    public void savedUserSurvivesRestartUntilLanguageChanges() {
        Locale before = Locale.getDefault();
        try {
            login();
            BaseApp again = restart();
            assertTrue(again.isLogin());
            assertEquals(TEL, again.getUserBean().getTel());
            // The restored user keeps the MD5 of the password, not the password itself.
            assertEquals(MD5.Md5(PASSWORD), again.getUserBean().getMd5PassWord());
            assertEquals("358.50", again.getUserBean().getMoney());
            assertEquals("Tom", again.getUserBean().getUserName());
            assertEquals("1200", again.getUserBean().getIntegral());

            // With a different default locale the next restart drops the saved user. The restart
            // after the locale is restored still finds none, so the user was cleared from storage
            // and was not just hidden.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            BaseApp chinese = restart();
            assertFalse(chinese.isLogin());
            assertNull(chinese.getUserBean());
            Locale.setDefault(before);
            assertNull(restart().getUserBean());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void rotationKeepsTheAppRunningWhileALanguageChangeStillEndsIt() {
        Locale before = Locale.getDefault();
        try {
            // The current activity of the tab host is the running screen whose finishing the test
            // watches.
            Activity home = open(MainActivity.class).getLocalActivityManager().getCurrentActivity();
            BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
            // Copies the app's current configuration and changes only the orientation, so no other
            // field differs.
            Configuration rotated = new Configuration(app.getResources().getConfiguration());
            rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
            app.onConfigurationChanged(rotated);
            assertFalse(home.isFinishing());
            assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

            // Both the default locale and the configuration's locale change; only then does the
            // app finish the screen and kill its own process, which ShadowProcess records.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            Configuration chinese = new Configuration(rotated);
            chinese.setLocale(Locale.SIMPLIFIED_CHINESE);
            app.onConfigurationChanged(chinese);
            assertTrue(home.isFinishing());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void anUncaughtErrorIsLoggedAndReachesThePlatformHandler() throws InterruptedException {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> platform = new ArrayList<Throwable>();
        try {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    platform.add(ex);
                }
            });
            // The restart's onCreate runs after the recording handler is set, and the assertions
            // show the app's handling logs the error under the BaseException tag and then passes
            // it on to the recording handler.
            restart();
            final IllegalStateException error = new IllegalStateException("broken");
            Thread worker = new Thread() {
                @Override
                public void run() {
                    throw error;
                }
            };
            worker.start();
            // join returns once the worker has died, by which point its uncaught exception has
            // passed through the default handlers.
            worker.join();
            assertEquals(Arrays.<Throwable>asList(error), platform);
            assertEquals(error, ShadowLog.getLogsForTag("BaseException").get(0).throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
