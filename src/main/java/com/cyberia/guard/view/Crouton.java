/*
 * Shows a timed text bar on an Activity and removes it by itself. makeText only stores the inputs.
 * show builds a centred white TextView with the Style's background, inserts it as the first child
 * of the target ViewGroup, and calls onDisplayed. That posts onRemoved on the view after DURATION.
 * Both callbacks use the view created by show, so show must run first.
 */
package com.cyberia.guard.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A notification bar shown for a few seconds at the top of a ViewGroup of an Activity. It is its
 * own LifecycleCallback: once displayed it schedules its removal.
 */
public class Crouton implements LifecycleCallback {
    /**
     * Milliseconds before the bar is removed.
     */
    private static final int DURATION = 3000;

    private final Activity activity;
    private final CharSequence text;
    private final Style style;
    private final int viewGroupResId;
    private TextView view;

    private Crouton(Activity activity, CharSequence text, Style style, int viewGroupResId) {
        this.activity = activity;
        this.text = text;
        this.style = style;
        this.viewGroupResId = viewGroupResId;
    }

    /**
     * @param viewGroupResId 显示Crouton的ViewGroup的id
     */
    public static Crouton makeText(Activity activity, CharSequence text, Style style, int viewGroupResId) {
        return new Crouton(activity, text, style, viewGroupResId);
    }

    public void show() {
        View parent = activity.findViewById(viewGroupResId);
        // A missing view gives null and fails instanceof, so the bar falls back to the Activity's
        // content frame.
        if (!(parent instanceof ViewGroup)) {
            parent = activity.findViewById(android.R.id.content);
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics());
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(style.backgroundColor);
        ((ViewGroup) parent).addView(view, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        onDisplayed();
    }

    @Override
    public void onDisplayed() {
        // The delayed runnable is posted to the bar's own view.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRemoved();
            }
        }, DURATION);
    }

    @Override
    public void onRemoved() {
        ViewGroup parent = (ViewGroup) view.getParent();
        // A null parent means the bar is already detached, and then nothing is removed.
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
