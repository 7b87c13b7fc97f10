/*
 * Shows a product detail screen with two stacked panels: tapping buy slides the second panel up
 * from below while the first panel shrinks, fades, tilts briefly and moves up, and the close
 * button reverses this. Both panel heights are captured once after the first layout pass and set
 * how far each panel moves, so a click that comes before layout moves the panels by zero. initData
 * uses the fields that initView assigns. Tapping the collect checkbox creates a MineCollectOperate
 * with this activity and "21".
 */
package com.cyberia.guard.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.list.MineCollectOperate;

public class ProductDetail2Activity extends BaseUi implements View.OnClickListener {


    /**
     * firstView is the panel that recedes and secondView is the panel that slides in over it.
     */
    private RelativeLayout firstView,secondView;
    private Button btnBuy;
    /**
     * Pixel heights stay 0 until the layout listeners run. With fHeight 0, -0.1f*fHeight is 0, so
     * the first panel does not shift up.
     */
    private int fHeight,sHeight;
    private ImageView btnClose;
    private CheckBox cb_collect;


    @Override
    public int bindLayout() {
        return R.layout.product_detail2_layout;
    }

    @Override
    public void initView(View view) {

        firstView = (RelativeLayout)view.findViewById(R.id.rl_first_view);
        secondView = (RelativeLayout)view.findViewById(R.id.rl_second_view);
        btnBuy = (Button)view.findViewById(R.id.btn_immed_buy);
        btnClose = (ImageView)view.findViewById(R.id.img_close);
        cb_collect = (CheckBox)findViewById(R.id.btn_collect);

    }

    @Override
    public void initData(Context context) {

        // A view's height is only known after layout, so the listener reads it then and removes
        // itself to run just once.
        firstView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fHeight = firstView.getHeight();
                firstView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        secondView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sHeight = secondView.getHeight();
                secondView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        btnBuy.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        cb_collect.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // buy runs the show animation and close runs the hide animation; neither checks whether
        // the panel is already shown.
        switch (v.getId()){
            case R.id.btn_collect:
                new MineCollectOperate(this,"21");
                break;
            case R.id.img_close:
                initHiddenAnim();
                break;
            case R.id.btn_immed_buy:
                    initShowAnim();
                break;
        }
    }



    @Override
    public void resume() {}

    @Override
    public void destroy() {}


    private void initShowAnim(){
        // Every first-panel change lasts 350 ms, like the slide. With fHeight 500, the panel ends
        // scaled to 0.8, at half opacity and 50 px higher.
        ObjectAnimator fViewScaleXAnim = ObjectAnimator.ofFloat(firstView, "scaleX", 1f, 0.8f);
        fViewScaleXAnim.setDuration(350);
        ObjectAnimator fViewScaleYAnim = ObjectAnimator.ofFloat(firstView, "scaleY", 1f, 0.8f);
        fViewScaleYAnim.setDuration(350);
        ObjectAnimator fViewAlphaAnim = ObjectAnimator.ofFloat(firstView, "alpha", 1f, 0.5f);
        fViewAlphaAnim.setDuration(350);
        // The tilt goes to 10 degrees over 200 ms, and the return waits 200 ms before running for
        // 150 ms. Both end at 350 ms, and the two animators on rotationX never overlap.
        ObjectAnimator fViewRotationXAnim = ObjectAnimator.ofFloat(firstView, "rotationX", 0f, 10f);
        fViewRotationXAnim.setDuration(200);
        ObjectAnimator fViewResumeAnim = ObjectAnimator.ofFloat(firstView, "rotationX", 10f, 0f);
        fViewResumeAnim.setDuration(150);
        fViewResumeAnim.setStartDelay(200);
        ObjectAnimator fViewTransYAnim = ObjectAnimator.ofFloat(firstView, "translationY", 0f, -0.1f*fHeight);
        fViewTransYAnim.setDuration(350);

        // The second panel starts one full height below its laid-out spot and slides to 0. It
        // turns visible only when the slide starts.
        ObjectAnimator sViewTransYAnim = ObjectAnimator.ofFloat(secondView, "translationY", sHeight, 0f);
        sViewTransYAnim.setDuration(350);
        sViewTransYAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                secondView.setVisibility(View.VISIBLE);

            }
        });


        AnimatorSet showAnim = new AnimatorSet();
        showAnim.playTogether(fViewScaleXAnim,fViewRotationXAnim,fViewResumeAnim,fViewTransYAnim,fViewAlphaAnim,fViewScaleYAnim,sViewTransYAnim);
        showAnim.start();

    }

    private void initHiddenAnim(){
        // Scale, alpha and translation are the reverse of the show values, but the tilt is the
        // same out-and-back nod as in the show animation.
        ObjectAnimator fViewScaleXAnim = ObjectAnimator.ofFloat(firstView, "scaleX", 0.8f, 1f);
        fViewScaleXAnim.setDuration(350);
        ObjectAnimator fViewScaleYAnim = ObjectAnimator.ofFloat(firstView, "scaleY", 0.8f, 1f);
        fViewScaleYAnim.setDuration(350);
        ObjectAnimator fViewAlphaAnim = ObjectAnimator.ofFloat(firstView, "alpha", 0.5f, 1f);
        fViewAlphaAnim.setDuration(350);
        ObjectAnimator fViewRotationXAnim = ObjectAnimator.ofFloat(firstView, "rotationX", 0f, 10f);
        fViewRotationXAnim.setDuration(200);
        ObjectAnimator fViewResumeAnim = ObjectAnimator.ofFloat(firstView, "rotationX", 10f, 0f);
        fViewResumeAnim.setDuration(150);
        fViewResumeAnim.setStartDelay(200);
        ObjectAnimator fViewTransYAnim = ObjectAnimator.ofFloat(firstView, "translationY", -0.1f*fHeight, 0f);
        fViewTransYAnim.setDuration(350);

        // The panel slides down by its own height and turns INVISIBLE only at the end, so it stays
        // visible while it moves out. INVISIBLE keeps its layout space, so its measured height
        // does not change.
        ObjectAnimator sViewTransYAnim = ObjectAnimator.ofFloat(secondView, "translationY", 0f, sHeight);
        sViewTransYAnim.setDuration(350);
        sViewTransYAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                secondView.setVisibility(View.INVISIBLE);

            }
        });


        AnimatorSet hideAnim = new AnimatorSet();
        hideAnim.playTogether(fViewScaleXAnim,fViewRotationXAnim,fViewResumeAnim,fViewTransYAnim,fViewAlphaAnim,fViewScaleYAnim,sViewTransYAnim);
        hideAnim.start();
    }

}
