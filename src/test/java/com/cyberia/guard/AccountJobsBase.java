package com.cyberia.guard;

import android.app.Activity;

import com.cyberia.guard.base.BaseApp;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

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
}
