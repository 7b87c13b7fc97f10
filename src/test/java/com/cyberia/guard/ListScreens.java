package com.cyberia.guard;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.cyberia.guard.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the list screens' tests share: a tab of the main screen, a user's pull, and the rows shown. */
public abstract class ListScreens extends ShopAppBase {

    protected Activity tab(MainActivity main, int tab) {
        MainActivity.setTab(tab);
        settle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Scrolls to the list's start (pull down) or end (pull up), drags a finger that way, lets go. */
    protected void pull(PullToRefreshAdapterViewBase<? extends AdapterView<ListAdapter>> view, boolean down) {
        assertTrue("the list is on screen", view.isShown());
        AdapterView<ListAdapter> list = view.getRefreshableView();
        list.setSelection(down ? 0 : list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        float x = view.getWidth() / 2f;
        float from = view.getHeight() * (down ? 0.05f : 0.95f);
        float to = view.getHeight() * (down ? 0.95f : 0.05f);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x,
                    from + (to - from) * Math.min(i, 10) / 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** The texts of every row the list holds (headers left out), as scrolling through it shows them. */
    protected static List<List<String>> rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                rows.add(texts(adapter.getView(i, null, list)));
            }
        }
        return rows;
    }

    /** The first text of each row. */
    protected static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<String>();
        for (List<String> row : rows(list)) {
            names.add(row.get(0));
        }
        return names;
    }

    /** Taps the row on screen that shows text (text null: the last row), as a finger does. */
    protected static void tap(AdapterView<?> list, String text) {
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View row = list.getChildAt(i);
            if (text == null || texts(row).contains(text)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("no row on screen shows " + text);
    }

    protected static void assertStarted(Activity from, Class<?> screen, String... extras) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], next.getStringExtra(extras[i]));
        }
    }
}
