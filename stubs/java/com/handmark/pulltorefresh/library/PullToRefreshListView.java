package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

/**
 * Stand-in for the modified PullToRefreshListView the app was built with: the served library's
 * class (left out of the build) lacks setInterceptView, which keeps a pull from starting while a
 * touch begins inside the given view (a horizontal gallery in a list header). As in that build,
 * a refresh started by setRefreshing() calls the refresh listener for the current mode, as a pull does.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private View interceptView;
    private boolean touchInInterceptView;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptView(View view) {
        interceptView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            touchInInterceptView = interceptView != null && interceptView.getGlobalVisibleRect(rect)
                    && rect.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (getState() != State.MANUAL_REFRESHING) {
            return;
        }
        try {
            Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            one.setAccessible(true);
            two.setAccessible(true);
            if (one.get(this) != null) {
                ((OnRefreshListener<ListView>) one.get(this)).onRefresh(this);
            } else if (two.get(this) != null && getCurrentMode() == Mode.PULL_FROM_END) {
                ((OnRefreshListener2<ListView>) two.get(this)).onPullUpToRefresh(this);
            } else if (two.get(this) != null) {
                ((OnRefreshListener2<ListView>) two.get(this)).onPullDownToRefresh(this);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !touchInInterceptView && super.isReadyForPullStart();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !touchInInterceptView && super.isReadyForPullEnd();
    }
}
