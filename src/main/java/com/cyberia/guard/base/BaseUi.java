/*
 * Abstract base Activity that runs a fixed creation sequence through the IBaseActivity hooks and
 * offers shared UI helpers. onCreate registers a weak reference to itself with BaseApp and
 * initialises ToolNetwork. It then inflates bindLayout(), sets that as the content and calls
 * initView and then initData. onResume calls resume; onDestroy calls destroy and then unregisters
 * the same reference. The helpers cover a loading/error overlay (initStateView, setState, setMsg),
 * explicit-Intent navigation, ActivityTool loading dialogs, Crouton banners and a static tips
 * toast.
 */
package com.cyberia.guard.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberia.guard.R;
import com.cyberia.guard.inter.IBaseActivity;
import com.cyberia.guard.utils.ToolNetwork;
import com.cyberia.guard.view.Crouton;
import com.cyberia.guard.view.Style;
import com.cyberia.guard.view.TipsToast;
import com.cyberia.guard.widget.easyloading.ActivityTool;

import java.lang.ref.WeakReference;

public abstract class BaseUi extends Activity implements IBaseActivity {
	/**
	 * The same WeakReference object is passed to pushTask and to removeTask. Being weak, it does
	 * not by itself keep this activity alive.
	 */
	private WeakReference<Activity> context = null;
	private BaseApp myApplication;
	private View mContextView;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application object must be a BaseApp, or this cast throws.
		myApplication = (BaseApp) getApplicationContext();
		context = new WeakReference<Activity>(this);
		myApplication.pushTask(context);
		
		ToolNetwork.getInstance().init(this).isAvailable();
		// The layout is built before initView receives it, and initData runs last so it can use
		// whatever initView set up.
		mContextView = LayoutInflater.from(this).inflate(bindLayout(),null);
        setContentView(mContextView);
        initView(mContextView);
        initData(BaseUi.this);
	}


	/**
	 * Overlay fields stay null until initStateView runs; setState and setMsg must not be called
	 * before it.
	 */
	private Button btn;
	private ImageView errImg;
	private TextView errTxt;
	private TextView errTitleTxt;
	private View loadView;
	private View errView;
	private View.OnClickListener listener;
	private View containerView;
	private View mainView;

	/**
	 * 初始化加载的ui,获取的是每个控件
	 */
	protected void initStateView(View containerView,
								 View mainView,
								 View.OnClickListener listener) {
		this.containerView = containerView;
		this.mainView = mainView;
		// Both overlays use this activity's inflater and are added to containerView at full size,
		// so containerView must be a ViewGroup.
		loadView = getLayoutInflater().inflate(
				R.layout.loading_layout, null);
		errView = getLayoutInflater().inflate(
				R.layout.loading_data_error_layout, null);
		errImg = (ImageView) errView.findViewById(R.id.img_error);
		errTitleTxt = (TextView) errView
				.findViewById(R.id.txt_loading_error_title);
		errTxt = (TextView) errView.findViewById(R.id.txt_loading_error_hint);
		btn = (Button) errView.findViewById(R.id.btn_loading_data_btn);
		this.listener = listener;
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((ViewGroup) this.containerView).addView(loadView, lParams);
		((ViewGroup) this.containerView).addView(errView, lParams);
	}

	/**
	 * 设置要显示的view的状态
	 *
	 * @param state
	 *            1:正在加载状态;2:加载成功状态;3:加载失败状态;其他:全部隐藏。
	 */
	protected void setState(int state) {
		// For 1, 2 or 3 exactly one of mainView, loadView and errView stays visible; e.g.
		// setState(2) shows only mainView.
		switch (state) {
			case 1:
				mainView.setVisibility(View.GONE);
				loadView.setVisibility(View.VISIBLE);
				errView.setVisibility(View.GONE);
				break;
			case 2:
				mainView.setVisibility(View.VISIBLE);
				loadView.setVisibility(View.GONE);
				errView.setVisibility(View.GONE);
				break;
			case 3:
				mainView.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				errView.setVisibility(View.VISIBLE);
				break;
			default:
				mainView.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				errView.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 设置加载时界面的显示
	 *
	 * @param isShowImg
	 *            true表示显示动画，false表示不显示
	 * @param txt
	 *            加载时显示的文字
	 */
	protected void setLoading(boolean isShowImg, String txt) {
		if (txt != null && !txt.equals("")){

		}

	}

	/**
	 * 错误：1.网络不可用 2.无数据显示 3.获取数据错误 4.收藏为空 5.购物车为空 6.商品已下架 7.无搜索结果
	 *
	 * @param num
	 */
	protected void setMsg(int num) {
		// Numbering differs from BaseFragment.setMsg: here case 4 uses the collection strings and
		// case 5 the shopping-bus strings, which are 5 and 6 there. Case 2 is the only one that
		// makes the whole error view clickable. Case 7 hides the button and leaves nothing
		// clickable.
		switch (num) {
			case 1:
				errView.setOnClickListener(null);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(listener);
				btn.setText(getString(R.string.loading_retry));
				errImg.setImageResource(R.drawable.icon_wwl);
				errTitleTxt.setText(getString(R.string.network_is_disabled));
				errTxt.setText(getString(R.string.please_network_retry));
				break;
			case 2:
				errView.setOnClickListener(listener);
				btn.setVisibility(View.GONE);
				btn.setOnClickListener(null);
				errImg.setImageResource(R.drawable.icon_wsj);
				errTitleTxt.setText(getString(R.string.not_have_loading_data));
				// 点击屏幕刷新
				errTxt.setText("");
				break;
			case 3:
				errView.setOnClickListener(null);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(listener);
				btn.setText(getString(R.string.loading_retry));
				errImg.setImageResource(R.drawable.icon_jzcw);
				errTitleTxt.setText(getString(R.string.loading_has_error));
				errTxt.setText(getString(R.string.please_network_retry));
				break;
			case 4:
				errView.setOnClickListener(null);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(listener);
				btn.setText(getString(R.string.go_index));
				errImg.setImageResource(R.drawable.icon_scj_n);
				errTitleTxt.setText(getString(R.string.collection_no_data_title));
				errTxt.setText(getString(R.string.go_to_see));
				break;
			case 5:
				errView.setOnClickListener(null);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(listener);
				btn.setText(getString(R.string.go_index));
				errImg.setImageResource(R.drawable.icon_guc_n);
				errTitleTxt.setText(getString(R.string.shoppingbus_no_data_title));
				errTxt.setText(getString(R.string.go_to_see));
				break;
			case 6:
				errView.setOnClickListener(null);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(listener);
				btn.setText(getString(R.string.go_index));
				errImg.setImageResource(R.drawable.icon_offer);
				errTitleTxt.setText(getString(R.string.goods_pull_off_the_shelves));
				errTxt.setText(getString(R.string.go_to_see_others));
				break;
			case 7:
				errView.setOnClickListener(null);
				// No other case resets this gray background, so it stays if setMsg is later called
				// with another value. Case 7 also leaves errTxt unchanged from any earlier call.
				errView.setBackgroundColor(getResources().getColor(R.color.gray_avtivity_bg));
				btn.setVisibility(View.GONE);
				btn.setOnClickListener(null);
				errImg.setImageResource(R.drawable.search_none);
				errTitleTxt.setText(getString(R.string.sorry_no_search_result));

				break;
		}
	}


	/**
	 * forwards to the resume hook.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Subclasses put per-resume work in resume() instead of overriding onResume.
		this.resume();

	}

	/**
	 * call only this activity is destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// destroy() runs after super.onDestroy() and before this activity's entry is removed from
		// BaseApp.
		this.destroy();
		myApplication.removeTask(context);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected Activity getContext() {
		// Null before onCreate sets the reference or after it has been cleared.
		return context != null ? context.get() : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T generateFromXML(int id) {
		// The cast is unchecked; a wrong target type throws ClassCastException where the result is
		// assigned, not here.
		return (T) super.findViewById(id);
	}

	/**
	 * This method will start the target activity without any parameters. The
	 * started activity is not kept in the history stack.
	 */
	public void overlay(Class<?> clazz) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	/**
	 * This method will start the target activity with some parameters. The
	 * started activity is not kept in the history stack.
	 */
	public void overlay(Class<?> clazz, Bundle data) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setClass(this, clazz);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * This method will start the target activity without any parameters and it
	 * will not create a new task node if there is the same activity in the
	 * current process.
	 */
	public void forward(Class<?> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		// If the target is already in the task, the activities above it are finished and it comes
		// to the front instead of a new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * This method will start the target activity with some parameters and it
	 * will not create a new task node if there is the same activity in the
	 * current process.
	 */
	public void forward(Class<?> clazz, Bundle data) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(data);
		startActivity(intent);
	}
	
	/**
	 * <p>Title: setLoading</p>
	 * <p>Description: 显示加载对话框</p>
	 */
	public void setLoading(Activity act){
		// Unlike showLodingView, this uses a fixed layout and the activity passed in rather than
		// getContext().
		ActivityTool.showLoading(act,R.layout.loading_shape_layout,false);
	}
	
	/**
	 * <p>Title: setFinish</p>
	 * <p>Description: 隐藏加载对话框</p>
	 */
	public void setFinish(){
		ActivityTool.dismiss(this);
	}
	
	public static void setError(){
	
	}
	
	/**
	 * <p>Title: showEmptyView</p>
	 * <p>Description: 显示空的加载对话框</p>
	 * @param backgroundColor
	 */
	public void showEmptyView(int backgroundColor){
		// getContext() may return null once the weak reference is cleared, and that value is
		// passed to ActivityTool as is.
		ActivityTool.showEmpty(getContext(),backgroundColor);
	}
	
	/**
	 * <p>Title: showLodingView</p>
	 * <p>Description: 显示加载进度对话框</p>
	 * @param resId
	 */
	public void showLodingView(int resId){
		ActivityTool.showLoading(getContext(), resId);
	}
	
	/**
	 * <p>Title: dismissProgressView</p>
	 * <p>Description: 隐藏对话框</p>
	 */
	public void dismissProgressView(){
		ActivityTool.dismiss(getContext());
	}
	
	/**
	 * Banners attach to this activity; seconds goes straight to Crouton.makeText.
	 */
	public void showCustomInfoToast(String myText,int seconds) {
		Crouton.makeText(BaseUi.this,myText, Style.INFO,seconds).show();
	}
	public void showCustomAlertToast(String myText,int seconds) {
		Crouton.makeText(BaseUi.this,myText, Style.ALERT,seconds).show();
	}
	public void showCustomConfirmToast(String myText,int seconds) {
		Crouton.makeText(BaseUi.this,myText, Style.CONFIRM,seconds).show();
	}

	/**
	 * Separate from the static toasts in BaseException and BaseFragment. This one is shared by all
	 * BaseUi subclasses and built with the application base Context.
	 */
	private static TipsToast tipsToast;
	public void showTips(int iconId, String tips) {
		// 只有在Toast为非空的情况下才cancel。  
		if (tipsToast != null) {
			// 只有<4.0的版本由于没有setText方法，才直接通过cancel方式来进行使Toast通知隐藏的操作。  

			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText(getApplication().getBaseContext(), tips, Toast.LENGTH_SHORT);
			// 这里只要调用Toast的setText()方法就行了。  
		}
		// 最后show  
		tipsToast.show();
		// Icon and text are set after show(); a newly made toast already carries tips from
		// makeText.
		tipsToast.setIcon(iconId);
		tipsToast.setText(tips);
	}

}
