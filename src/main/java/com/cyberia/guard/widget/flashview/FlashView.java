/*
 * Stacks a ViewPager and a bottom-centred row of dots inside a frame. setImageUris copies the
 * list, installs a fresh ImagePagerAdapter, builds one oval dot per URL when there are two or
 * more, and restarts the timer; the page-change listener recolours the dots. The autoPlay runnable
 * advances the pager modulo the list size and reposts itself every INTERVAL ms. It is posted only
 * for two or more URLs and is removed on detach. A tapped page passes its adapter position to the
 * FlashViewListener.
 */
package com.cyberia.guard.widget.flashview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyberia.guard.widget.flashview.listener.FlashViewListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per image URL (a blank URL leaves its page empty), page dots, and a
 * turn to the next page every few seconds while attached. Taps report the page index.
 */
public class FlashView extends FrameLayout {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final long INTERVAL = 4000;

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    /**
     * Holds a private copy (see setImageUris), so later changes to the caller's list do not reach
     * the adapter.
     */
    private List<String> imageUris = new ArrayList<String>();
    private FlashViewListener onPageClickListener;
    private Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // Wraps to page 0 after the last: with 3 images, item 2 gives (2 + 1) % 3 = 0.
            // startAutoPlay posts this only when there are at least two images.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUris.size());
            // Reposts itself to keep the cycle going; only the removeCallbacks calls in
            // startAutoPlay and onDetachedFromWindow stop it.
            postDelayed(this, INTERVAL);
        }
    };

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Lifts the dots 8 dp above the bottom edge.
        params.bottomMargin = dp(8);
        addView(dotLayout, params);
        // Keeps the highlighted dot in step with the page, whether the user swipes or autoPlay
        // turns it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    public void setImageUris(List<String> imageUris) {
        this.imageUris = new ArrayList<String>(imageUris);
        // A fresh adapter makes the pager drop its old pages and rebuild them from the new list.
        viewPager.setAdapter(new ImagePagerAdapter());
        dotLayout.removeAllViews();
        // A single image, or none, gets no dots and, through startAutoPlay, no automatic turning.
        if (this.imageUris.size() > 1) {
            for (int i = 0; i < this.imageUris.size(); i++) {
                View dot = new View(getContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                // Each dot has its own GradientDrawable, so updateDots can recolour one without
                // changing the others.
                dot.setBackgroundDrawable(shape);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.setMargins(dp(3), 0, dp(3), 0);
                dotLayout.addView(dot, params);
            }
        }
        // Highlights the first dot; with no dots the loop in updateDots does nothing.
        updateDots(0);
        startAutoPlay();
    }

    /**
     * Page transition: 2 zooms pages out, 7 slides them in depth; any other value slides plainly.
     */
    public void setEffect(int effect) {
        ViewPager.PageTransformer transformer = null;
        if (effect == 2) {
            transformer = new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Zoom-out: a neighbour page at position ±1 gets scale 0.85 and alpha 0.5, the
                    // current page at 0 stays at 1.0, and the max calls hold both floors for pages
                    // further away.
                    float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    page.setAlpha(Math.max(0.5f, 1 - Math.abs(position) / 2));
                }
            };
        } else if (effect == 7) {
            transformer = new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Only the page entering from the right (0 < position < 1) is transformed.
                    // Translating it by -width*position cancels the pager's own slide, so it stays
                    // in place while it shrinks and fades; at position 0.5 it has scale 0.875 and
                    // alpha 0.5.
                    if (position > 0 && position < 1) {
                        float scale = 0.75f + 0.25f * (1 - position);
                        page.setTranslationX(-page.getWidth() * position);
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                        page.setAlpha(1 - position);
                    } else {
                        // Resets pages outside that range, so values left from an earlier frame do
                        // not stay on them.
                        page.setTranslationX(0);
                        page.setScaleX(1);
                        page.setScaleY(1);
                        page.setAlpha(1);
                    }
                }
            };
        }
        // A null transformer, given for any other effect, clears a previous one; true draws pages
        // last to first, so the left page is drawn over the page entering from the right.
        viewPager.setPageTransformer(true, transformer);
    }

    public void setOnPageClickListener(FlashViewListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes automatic turning after reattachment, since onDetachedFromWindow cancelled it.
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private void startAutoPlay() {
        // Cancelling first keeps a single autoPlay pending when this is called repeatedly.
        removeCallbacks(autoPlay);
        if (imageUris.size() > 1) {
            postDelayed(autoPlay, INTERVAL);
        }
    }

    private void updateDots(int selected) {
        // The selected dot is opaque white and the others are half-transparent white.
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            ((GradientDrawable) dotLayout.getChildAt(i).getBackground())
                    .setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }

    private int dp(int value) {
        // Truncates: at density 1.5, 6 dp gives 9 px and 3 dp gives 4 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            String uri = imageUris.get(position);
            // A null or empty URL leaves the drawee without an image instead of being parsed.
            if (!TextUtils.isEmpty(uri)) {
                image.setImageURI(Uri.parse(uri));
            }
            // Each page captures its own position, so the listener receives the index of the
            // tapped image.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPageClickListener != null) {
                        onPageClickListener.onClick(position);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that the pager no longer keeps.
            container.removeView((View) object);
        }
    }
}
