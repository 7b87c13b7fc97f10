package com.cyberia.guard;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own TabHost, TabSpec and TabActivity shadows keep the tabs in a list of their own
 * and never start the tab activities; these shadows take their place, so the framework's real
 * TabHost runs the main screen as on a device. Robolectric can't launch an embedded activity
 * through ActivityThread, so the LocalActivityManager starts each tab's activity through
 * Robolectric, once per tab, with the main screen as its parent, and hands its window to the TabHost.
 */
public class RealTabs {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivityManager {
        @RealObject
        private LocalActivityManager manager;
        private final Map<String, Activity> started = new HashMap<String, Activity>();
        private Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            current = started.get(id);
            if (current == null) {
                // Not made visible: as on a device, the tab activity gets no window of its own; the
                // TabHost puts its decor view in the main screen's content, which passes it the keys.
                current = Robolectric.buildActivity(ShopAppBase.activityOf(intent), intent).create().start()
                        .postCreate(null).resume().get();
                Shadow.<ShadowActivity>extract(current).setParent(
                        ReflectionHelpers.<Activity>getField(manager, "mParent"));
                started.put(id, current);
            }
            return current.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.get(id);
        }
    }
}
