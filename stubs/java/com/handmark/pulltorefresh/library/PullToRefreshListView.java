package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Stand-in for the modified PullToRefreshListView the app was built with: the served library's
 * class (left out of the build) lacks setInterceptView, which keeps a pull from starting while a
 * touch begins inside the given view (a horizontal gallery in a list header), and tells the refresh
 * listener when setRefreshing() starts a refresh (see ManualRefresh).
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
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        ManualRefresh.tellListener(this);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        // The library heads the list with its loading frame, so the first row is at position 1.
        listView.addHeaderView(new FrameLayout(context), null, false);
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
