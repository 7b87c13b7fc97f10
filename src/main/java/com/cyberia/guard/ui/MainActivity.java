/*
 * Hosts the app's four-tab bottom navigation in a TabActivity, where each tab launches its own
 * activity as content. onCreate loads the layout, initView fills the icon and title arrays, and
 * initData builds one indicator per tab from those arrays, selects the first tab and registers the
 * activity as change listener. On each tab change updateTab repaints every indicator, giving the
 * selected one a highlighted icon and text color. The back key is intercepted to confirm before
 * the process is ended.
 */
package com.cyberia.guard.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {

	/**
	 * Static so other classes can switch tabs through setTab; it holds the host of the most
	 * recently created instance, so setTab relies on onCreate having already run.
	 */
	private static TabHost tabHost;
	/**
	 * Entries line up by index with tabTitle and with the tab order in initData; updateTab reuses
	 * them to restore the normal icon of unselected tabs.
	 */
	private int[] tabImg ;
	private String[] tabTitle;
	private Intent intent;
	private BaseApp appContext;
	/**
	 * Only ever holds the title view of the last indicator built by getIndicator.
	 */
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initData();
	}

	private void initView() {
		appContext = (BaseApp)getApplicationContext();
		tabImg = new int[]{R.drawable.icon_tab_h,R.drawable.icon_tab_gm,
				R.drawable.icon_tab_dh,R.drawable.icon_tab_u};
		tabHost = getTabHost();
		tabTitle = new String[]{
                getResources().getString(R.string.title_activity_home_page),
				getResources().getString(R.string.title_activity_buy),
				getResources().getString(R.string.title_activity_exchange),
				getResources().getString(R.string.title_activity_mine)};
	}
	
	/**
	 * The tab tags must equal the strings updateTab compares against (case ignored), or the
	 * selected tab gets no highlighted icon; the indices 0 to 3 passed to getIndicator index
	 * tabImg and tabTitle.
	 */
	private void initData() {
		intent = new Intent(this, HomePageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("HomePage").setIndicator(getIndicator(0)).setContent(intent));
		
		intent = new Intent(this, BuyActivity.class);
		tabHost.addTab(tabHost.newTabSpec("BuyActivity").setIndicator(getIndicator(1)).setContent(intent));


		intent = new Intent(this, ExchangeActivity.class);
		tabHost.addTab(tabHost.newTabSpec("ExchangeActivity").setIndicator(getIndicator(2)).setContent(intent));

		intent = new Intent(this, MineActivity.class);
		tabHost.addTab(tabHost.newTabSpec("Mine").setIndicator(getIndicator(3)).setContent(intent));
		
		// The listener is not registered yet, so the initial selection is painted by calling
		// updateTab directly.
		setTab(0);
		updateTab(tabHost);
		tabHost.setOnTabChangedListener(this);
	}
	public static void setTab(int tab){
		tabHost.setCurrentTab(tab);
	}

	/**
	 * i must be 0 to 3; the view is inflated without a parent because the TabHost attaches it as
	 * the indicator.
	 */
	public View getIndicator(int i){
		View view = getLayoutInflater().inflate(R.layout.tab_item_layout, null);
		ImageView img = (ImageView)view.findViewById(R.id.imageView);
		text = (TextView)view.findViewById(R.id.tabText);
		img.setImageResource(tabImg[i]);
		text.setText(tabTitle[i]);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the activity stays open unless the dialog is
		// confirmed; other keys return false without calling super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Ask for confirmation before killing the process
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
			.setTitleText(getResources().getString(R.string.hint))
			.setContentText(getResources().getString(R.string.exitApp))
			.setConfirmText(getResources().getString(R.string.txt_ensure))
			.setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					// Kills the whole process rather than just finishing this activity, which
					// would also leave the hosted tab activities behind.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			})
			.showCancelButton(true)
			.setCancelText(getResources().getString(R.string.txt_cancel))
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
				}
			})
			.show();
			return true;
		}
		return false;
	}


	@Override
	public void onTabChanged(String tabId) {

		updateTab(tabHost);

	}

	private void updateTab(final TabHost tabHost) {
		// Example: with ExchangeActivity selected, child 2 gets the selected text color and
		// icon_tab_dh_on, while children 0, 1 and 3 get white text and their tabImg icons back.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) view.findViewById(R.id.tabText);
			ImageView imge = (ImageView) view.findViewById(R.id.imageView);
			if (tabHost.getCurrentTab() == i) {
				tv.setTextColor(this.getResources().getColor(R.color.main_bottom_txt_selected_bg));
				// The highlighted child is found by tag rather than through imge, which only works
				// because each tag's fixed index matches its position in initData.
				if(tabHost.getCurrentTabTag().equalsIgnoreCase("HomePage")){
					View v = tabHost.getTabWidget().getChildAt(0);
					ImageView img = (ImageView) v.findViewById(R.id.imageView);
					img.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_h_on));
				}else if(tabHost.getCurrentTabTag().equalsIgnoreCase("BuyActivity")){
					View v = tabHost.getTabWidget().getChildAt(1);
					ImageView img = (ImageView) v.findViewById(R.id.imageView);
					img.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_gm_on));
				}else if(tabHost.getCurrentTabTag().equalsIgnoreCase("ExchangeActivity")){
					View v = tabHost.getTabWidget().getChildAt(2);
					ImageView img = (ImageView) v.findViewById(R.id.imageView);
					img.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_dh_on));
				}else if(tabHost.getCurrentTabTag().equalsIgnoreCase("Mine")){
					View v = tabHost.getTabWidget().getChildAt(3);
					ImageView img = (ImageView) v.findViewById(R.id.imageView);
					img.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_u_on));
				}
			} else {
				tv.setTextColor(this.getResources().getColorStateList(android.R.color.white));
				imge.setImageResource(tabImg[i]);
			}
		}
	}

	/**
	 * Both overrides only delegate to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
}
