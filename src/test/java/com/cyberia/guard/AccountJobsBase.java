package com.cyberia.guard;

import android.app.Activity;
import android.widget.TextView;

import com.cyberia.guard.base.BaseApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Waits the account tests share: a screen's answer arrives as a tip or as the screen closing. */
public abstract class AccountJobsBase extends ShopAppBase {

    protected static BaseApp app() {
        return (BaseApp) RuntimeEnvironment.getApplication();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected void waitForTip(final String tip) {
        waitFor("tip " + tip, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tip.equals(lastToast());
            }
        });
    }

    protected void waitForFinish(final Activity activity) {
        waitFor(activity.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Taps a page's send-code button, which locks at once; once the countdown shows, leaves the
     * page and checks that the countdown stopped with it.
     */
    protected void sendCodeThenLeave(ActivityController<? extends Activity> page, int sendButton) {
        final TextView send = (TextView) page.get().findViewById(sendButton);
        send.performClick();
        assertFalse(send.isEnabled());
        waitFor("countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return send.getText().toString().endsWith(string(R.string.register_sms_hint));
            }
        });
        click(page.get(), R.id.ll_title_back);
        page.pause().stop().destroy();
        settle();
        String shown = send.getText().toString();
        sleep(2500);
        settle();
        assertEquals(shown, send.getText().toString());
    }
}
