package com.haarman.listviewanimations.adapter.prepared;

import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Stand-in for the old ListViewAnimations package name: hands on to the served
 * com.nhaarman.listviewanimations class of the same name.
 */
public class SwingBottomInAnimationAdapter
        extends com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter {

    public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis) {
        super(baseAdapter, animationDelayMillis);
    }

    public void setListView(ListView listView) {
        setAbsListView(listView);
    }
}
