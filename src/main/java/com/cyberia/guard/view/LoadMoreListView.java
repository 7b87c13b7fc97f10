/*
 * Adds on-demand paging to a ListView. The constructor adds a hidden, non-selectable spinner
 * footer and a scroll listener. When the last item, which is the footer, becomes visible, and
 * loading is allowed and not already running, the listener shows the spinner and calls onLoadMore.
 * The loading flag stops repeat calls while onScroll keeps firing, until onLoadMoreComplete or
 * setCanLoadMore clears it. canLoadMore starts false, so nothing loads until setCanLoadMore(true).
 */
package com.cyberia.guard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that calls its OnLoadMoreListener once the last row comes into view while loading more
 * is enabled, showing a spinner footer until onLoadMoreComplete or setCanLoadMore.
 */
public class LoadMoreListView extends ListView {
    private OnLoadMoreListener onLoadMoreListener;
    private boolean canLoadMore;
    private boolean loading;
    private ProgressBar footerProgress;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(GONE);
        footer.addView(footerProgress);
        // A null data object and false for isSelectable keep the footer from being clicked or
        // selected.
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (canLoadMore && !loading && onLoadMoreListener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    footerProgress.setVisibility(VISIBLE);
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Also ends any load in progress, so setCanLoadMore(false) after the final page hides the
     * spinner.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        onLoadMoreComplete();
    }

    public void onLoadMoreComplete() {
        loading = false;
        footerProgress.setVisibility(GONE);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
