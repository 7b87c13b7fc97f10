package com.handmark.pulltorefresh.library;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Part of the stand-ins for the modified PullToRefresh views the app was built with: there, a
 * refresh started by setRefreshing() tells the refresh listener, as the library's later versions
 * do (2.1.1 tells it only of a pull the user lets go); the screens load their data that way.
 */
final class ManualRefresh {

    private ManualRefresh() {
    }

    @SuppressWarnings("unchecked")
    static <T extends View> void tellListener(PullToRefreshBase<T> view) {
        if (view.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
            return;
        }
        PullToRefreshBase.OnRefreshListener2<T> listener;
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            listener = (PullToRefreshBase.OnRefreshListener2<T>) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (listener != null && view.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            listener.onPullUpToRefresh(view);
        } else if (listener != null) {
            listener.onPullDownToRefresh(view);
        }
    }
}
