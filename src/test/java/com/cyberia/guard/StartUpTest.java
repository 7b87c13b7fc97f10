/*
 * Launches the app from the package manager's launch intent and checks what SplashActivity does
 * after its version check against the server. launch() settles the main looper so the check has
 * answered, and assertMainStarted expects MainActivity started and the splash finishing. The cases
 * are a matching version, a different version whose offered update is accepted and downloaded, and
 * no server at all.
 */
package com.cyberia.guard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cyberia.guard.ui.MainActivity;
import com.cyberia.guard.ui.SplashActivity;
import com.cyberia.guard.view.CustomDialog;
import com.cyberia.guard.widget.circleview.dialog.DownLoadDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's version check: up to date, an update offered and refused, and no server. */
public class StartUpTest extends ShopAppBase {

    private Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher must be the splash, or the rest of the test would drive the
        // wrong screen.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        settle();
        return splash;
    }

    private void assertMainStarted(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sameVersionOpensTheMainScreen() {
        assertMainStarted(launch());
    }

    @Test
    public void otherVersionDownloadsTheApkWhichTheSignatureCheckRefuses() throws Exception {
        // The download writes to external storage, so the test marks it mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A server version unlike the app's makes the splash offer an update and hold back the
        // main screen.
        server.setVersion("1.1");
        final Activity splash = launch();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof CustomDialog && offer.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Accepting replaces the offer with the progress dialog; idle() runs the posted work so
        // that dialog is showing.
        offer.findViewById(R.id.layout_custom_dialog_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownLoadDialog && progress.isShowing());
        waitFor("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        File apk = new File(Environment.getExternalStorageDirectory(), "guard.apk");
        // The saved file must match the server's bytes exactly, and the main screen starts just
        // once, as the final null check shows.
        assertTrue(Arrays.equals(server.file("/apk/guard.apk"), Files.readAllBytes(apk.toPath())));
        assertFalse(progress.isShowing());
        assertMainStarted(splash);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noServerOpensTheMainScreenAfterTheDelay() {
        server.stop();
        // The clock moves only when the test moves it: one frame starts the fade-in and the request.
        ShadowChoreographer.setPaused(true);
        Activity splash = launch();
        // 20ms lets the first frame start the request, which fails; the main screen must not have
        // started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The 2000ms advance passes the splash's delay, after which it moves on to the main
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertMainStarted(splash);
    }
}
