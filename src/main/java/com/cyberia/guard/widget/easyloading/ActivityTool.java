/*
 * Places one full-size overlay view, tagged with OVERLAY_TAG, as the last child of a content
 * ViewGroup, and removes it again. FragmentV4Tool reuses show and remove with a Fragment's root
 * view. show first calls remove, so a second show replaces the overlay instead of stacking
 * another. The overlay is made clickable, so taps do not reach the views beneath it.
 */
package com.cyberia.guard.widget.easyloading;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Shows a loading or empty overlay over an Activity's content, and dismisses it. */
public class ActivityTool {
    /**
     * Tag that remove searches for; any view under the parent carrying an equal tag is treated as
     * the overlay.
     */
    static final String OVERLAY_TAG = "easyloading_overlay";

    public static void showLoading(Activity activity, int layoutResId) {
        showLoading(activity, layoutResId, false);
    }

    /**
     * @param cancelable true: 点击遮罩即隐藏; false: 遮罩拦截点击
     */
    public static void showLoading(final Activity activity, int layoutResId, boolean cancelable) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Passing content with attachToRoot false lets inflation resolve the root's layout
        // attributes without attaching it; show then adds it with its own MATCH_PARENT params.
        View overlay = LayoutInflater.from(activity).inflate(layoutResId, content, false);
        // Without cancelable the overlay still swallows taps, because show makes it clickable, but
        // a tap does not dismiss it.
        if (cancelable) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(activity);
                }
            });
        }
        show(content, overlay);
    }

    public static void showEmpty(Activity activity, int backgroundColor) {
        View overlay = new View(activity);
        overlay.setBackgroundColor(backgroundColor);
        show((ViewGroup) activity.findViewById(android.R.id.content), overlay);
    }

    public static void dismiss(Activity activity) {
        remove((ViewGroup) activity.findViewById(android.R.id.content));
    }

    static void show(ViewGroup parent, View overlay) {
        remove(parent);
        overlay.setTag(OVERLAY_TAG);
        // A clickable overlay consumes touch events, so the content below cannot be tapped while
        // it is shown.
        overlay.setClickable(true);
        // addView appends, so the overlay is drawn above the existing children.
        parent.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    static void remove(ViewGroup parent) {
        // A null parent, such as a Fragment with no view yet, makes remove do nothing; the tag
        // search is recursive, so the overlay is removed from whichever ViewGroup holds it.
        View overlay = parent == null ? null : parent.findViewWithTag(OVERLAY_TAG);
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
