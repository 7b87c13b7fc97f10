/*
 * Turns the product detail scroll position into a header fade value and lets the user stretch the
 * header by pulling down at the top. onScrollChanged maps the scroll offset to 0..255 against the
 * header's height. onTouchEvent records the header's first measured height, grows the header by
 * half the finger travel while the view is at scroll 0, and restores that height on release or
 * cancel. State kept across events is the original height and the previous finger Y, with -1
 * meaning no previous point.
 */
package com.cyberia.guard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cyberia.guard.R;
import com.cyberia.guard.inter.OnTouchEventListener;

/**
 * ScrollView of the product detail. Its header is the child ll_product_pullpushlayout. While the
 * content scrolls it reports onSlide(alpha), 0 at the top up to 255 once the header has scrolled
 * away. Pulled down at the top, the header stretches (onSlideDown) and springs back on release
 * (onSlideUp); both get the original and the current header height.
 */
public class PullPushLayout extends ScrollView {
    private OnTouchEventListener onTouchEventListener;
    /**
     * 0 until the first move event, then fixed at the header's height from that moment.
     */
    private int originalHeaderHeight;
    private float lastY = -1;

    public PullPushLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchEventListener(OnTouchEventListener onTouchEventListener) {
        this.onTouchEventListener = onTouchEventListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View header = findViewById(R.id.ll_product_pullpushlayout);
        if (onTouchEventListener != null && header != null && header.getHeight() > 0) {
            // For a 300 px header, an offset of 100 gives 85 and an offset of 600 is capped at
            // 255. A negative offset gives 0.
            onTouchEventListener.onSlide(Math.min(255, Math.max(0, t) * 255 / header.getHeight()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View header = findViewById(R.id.ll_product_pullpushlayout);
        if (header == null) {
            return super.onTouchEvent(ev);
        }
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Explicit layout heights come first. MATCH_PARENT and WRAP_CONTENT are negative, so the
        // measured height is used instead.
        int current = params.height > 0 ? params.height : header.getHeight();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (originalHeaderHeight == 0) {
                originalHeaderHeight = header.getHeight();
            }
            float y = ev.getY();
            // Stretching needs a previous point, the content scrolled to the top, and a known
            // original height.
            if (lastY >= 0 && getScrollY() == 0 && originalHeaderHeight > 0) {
                // Half the finger travel: dragging 40 px down from a 300 px header gives 320. The
                // height never drops below the original.
                int height = Math.max(originalHeaderHeight, current + (int) ((y - lastY) / 2));
                // This applies only while the header is, or becomes, taller than the original.
                // Otherwise the move falls through to normal scrolling.
                if (height > originalHeaderHeight || current > originalHeaderHeight) {
                    params.height = height;
                    header.setLayoutParams(params);
                    if (onTouchEventListener != null) {
                        onTouchEventListener.onSlideDown(originalHeaderHeight, height);
                    }
                    lastY = y;
                    // Consuming the move stops the ScrollView from scrolling while the header
                    // stretches.
                    return true;
                }
            }
            lastY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Reset so the next gesture's first move only records a position and does not jump.
            lastY = -1;
            if (originalHeaderHeight > 0 && current > originalHeaderHeight) {
                // The header snaps straight back to its first height, and onSlideUp gets that
                // height as both arguments.
                params.height = originalHeaderHeight;
                header.setLayoutParams(params);
                if (onTouchEventListener != null) {
                    onTouchEventListener.onSlideUp(originalHeaderHeight, originalHeaderHeight);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
