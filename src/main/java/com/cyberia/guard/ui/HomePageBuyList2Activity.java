/*
 * Shows a paged list of products for the category id passed in the launching intent, with the
 * category name as the title. Pull-down reloads page 1 and pull-up asks for the next page; both
 * run AsyncTaskGetData, which posts tid, type and page to the products endpoint and parses the
 * reply. onPostExecute merges the items into arrayList, which is shared with SearchAdapter, and
 * switches the state view. Request errors go through MyHandler to the error state, and tapping an
 * item opens a buy or exchange detail screen depending on the "type" extra.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.haarman.listviewanimations.adapter.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.list.SearchAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.T;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageBuyList2Activity extends BaseUi implements View.OnClickListener {

	/**
	 * Page to request next. The AsyncTaskGetData constructor sets or advances it, and
	 * onPostExecute moves it back when a pull-up brings nothing.
	 */
	private int currentPage = 1;
	/**
	 * Set in initData and cleared after the first load finishes. Together with isHasData it
	 * decides whether resume reloads.
	 */
	private boolean isFirstIn = false;
	private final int FLAG_ERR = 0x11;
	/**
	 * Becomes true once a reset or an append produced a result, so later resumes keep the current
	 * list.
	 */
	private boolean isHasData = false;
	private LinearLayout container, main, llBack;
	private TextView title, titleRight;
	private MyHandler handler;
	private PullToRefreshListView listView;
	private SearchAdapter adapter;
	/**
	 * Backs SearchAdapter, so each change to it is followed by notifyDataSetChanged or by a new
	 * adapter.
	 */
	private List<ProductsBean> arrayList;
	/**
	 * Empty until initData fills it. resume treats an empty tid as a reason to close the screen.
	 */
	private String tid = "";
	private String tname = "";

	@Override
	public int bindLayout() {
		// Fresco has to be initialized before any of its views are used, and this runs before the
		// layout id is handed back.
		Fresco.initialize(this);
		return R.layout.homepage_buy_list_layout;
	}

	@Override
	public void initView(View view) {
		llBack = (LinearLayout) view.findViewById(R.id.ll_title_back);
		title = (TextView) view
				.findViewById(R.id.title);
		titleRight = (TextView) view.findViewById(R.id.tv_mine_top_setting);
		container = (LinearLayout) view.findViewById(R.id.ll_container);
		main = (LinearLayout) view.findViewById(R.id.ll_main);
		listView = (PullToRefreshListView) view.findViewById(R.id.gridView);
		// OnErrClick becomes the retry action of the error state view.
		initStateView(container, main, new OnErrClick());

	}

	@Override
	public void initData(Context context) {
		// init some
		isFirstIn = true;
		title.setSelected(true);

		// deal with intent data
		Bundle bundle = new Bundle();
		// The launching intent must carry extras. The Bundle created on the line above is simply
		// replaced.
		bundle = getIntent().getExtras();

		// A missing key gives the text "null", not an empty string, so resume's empty check
		// catches only an explicitly empty tid.
		tid = bundle.getString("tid", "null");
		tname = bundle.getString("tname", "null");
		title.setText(tname);

		handler = new MyHandler(this);

		arrayList = new ArrayList<ProductsBean>();
		titleRight.setVisibility(View.GONE);
		initListView();
		// Pull-down resets to page 1 and pull-up requests currentPage + 1. Both send the same tid.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(true).execute(tid);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(false).execute(tid);
			}
		});
		llBack.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// "0" opens the buy detail with pid and ptype, "1" opens the exchange detail with
				// pid only, and any other value does nothing. The list's positions are one ahead
				// of arrayList, so position 1 maps to index 0.
				if(getIntent().getExtras().getString("type").equals("0")){//买东西
					Intent intent = new Intent(HomePageBuyList2Activity.this,ProductDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("pid", arrayList.get(position-1).getPid());
					mBundle.putString("ptype", arrayList.get(position-1).getPtype());
					intent.putExtras(mBundle);
					startActivity(intent);
				}else if(getIntent().getExtras().getString("type").equals("1")){//换东西
					Intent intent = new Intent(HomePageBuyList2Activity.this,ProductDetailExchageActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("pid", arrayList.get(position-1).getPid());
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * init pull-to-refresh labels of the list view
	 */
	private void initListView() {
		// set refresh time
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// The (false, true) proxy holds the pull-up end labels and (true, false) the pull-down
		// ones. Both show the same timestamp, computed once here.
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getResources().getString(R.string.pulluprefresh_refreshing));
		listView.getLoadingLayoutProxy(false, true).setPullLabel(
				getResources().getString(R.string.pulluprefresh_pull));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getResources().getString(R.string.pulluprefresh_release));
		listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);

		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getResources()
						.getString(R.string.pulldownrefresh_refreshing));
		listView.getLoadingLayoutProxy(true, false).setPullLabel(
				getResources().getString(R.string.pulldownrefresh_pull));

		listView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getResources()
						.getString(R.string.pulldownrefresh_release));

		listView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel(label);
	}

	@Override
	public void destroy() {
	}

	@Override
	public void resume() {
		// With no tid, a tip is shown and the activity finishes after 200 ms. There is no return,
		// so the load below still starts.
		if (TextUtils.isEmpty(tid)) {
			showTips(R.drawable.tips_error,
					getResources().getString(R.string.homePageBuyList2Activity_close_activity));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 200);
		}
		// Page 1 is loaded on the first resume and on any resume before data arrived. Coming back
		// after data loaded keeps the list as it is.
		if (isFirstIn || !isHasData) {
			setState(1);
			new AsyncTaskGetData(true).execute(tid);
		}
	}

	/**
	 * The weak reference stops queued messages from keeping the activity alive, and messages that
	 * arrive after finishing are dropped. Every error type leads to message 3; only a missing
	 * network gives message 1.
	 */
	private class MyHandler extends Handler {
		private WeakReference<HomePageBuyList2Activity> mActivity;
		public MyHandler(HomePageBuyList2Activity activity) {
			mActivity = new WeakReference<HomePageBuyList2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomePageBuyList2Activity theActivity = mActivity.get();
			if (theActivity != null && !theActivity.isFinishing()) {
				if (!HttpUtils.isNetworkAvailable(theActivity)) { // 确认网络是否可用
					setState(3);
					setMsg(1);
				} else {
					setState(3);
					// msg.obj is the BaseException that doInBackground put there.
					BaseException e = (BaseException) msg.obj;
					switch (e.getErrorType(theActivity)) {
					case ServerError:
						setMsg(3);
						break;
					case DataError:
						setMsg(3);
						break;
					case TimeOutError:
						setMsg(3);
						break;
					default:
						setMsg(3);
						break;
					}
				}
			}
		}
	}

	private class OnErrClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Retry reloads page 1 only when the network check passes; otherwise it stays in the
			// error state with message 1.
			if (!HttpUtils.checkNetState(HomePageBuyList2Activity.this)) {
				setState(3);
				setMsg(1);
			} else {
				setState(1);
				new AsyncTaskGetData(true).execute(tid); 
			}
		}
	}

	private class AsyncTaskGetData extends AsyncTask<String, Void, ProductsBean> {

		private boolean isReset = false;

		/**
		 * The page counter changes when the task is built, before it runs. A reset goes back to
		 * page 1 and each pull-up adds one, so two pull-ups after a refresh request page 3 when
		 * the first brings items; onPostExecute takes the one back when it does not.
		 */
		public AsyncTaskGetData(boolean isReset) {
			super();
			this.isReset = isReset;
			if (isReset) {
				currentPage = 1;
			} else {
				currentPage++;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ProductsBean doInBackground(String... params) {
			// The page is read from currentPage when the task runs, after the constructor has
			// already adjusted it.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tid", params[0]);
			map.put("ptype", getIntent().getExtras().getString("type")); // 0.买东西
															// 1.换东西
			map.put("page", currentPage);
			ProductsBean productsLists = null;
			try {
				productsLists = ProductsBeanDAO
						.BuyParse(HttpUtils.postByHttpClientNormal(HomePageBuyList2Activity.this, Urls.getUrl("/products"), map));
			} catch (BaseException e) {
				// The error reaches the UI thread through the handler. The task still returns
				// null, so onPostExecute then only closes the refresh indicator.
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return productsLists;
		}

		@Override
		protected void onPostExecute(ProductsBean result) {
			super.onPostExecute(result);
			// A pull-up that failed or brought no items is asked for again by the next pull-up.
			if (!isReset && (result == null || result.getDataList().size() == 0)) {
				currentPage--;
			}
			if (result != null) {
				// Example: on a reset the page is 1, so 0 >= size holds only for an empty list. On
				// page 2 the check holds whenever 10 or fewer items come back.
				if ((currentPage - 1) * 10 >= result.getDataList().size()) {
					if (isReset) { //判断目前加载的是刷新   还是上一页
						isHasData = true;
						arrayList.clear();
						if(adapter==null){
							adapter = new SearchAdapter(HomePageBuyList2Activity.this, arrayList);
						}
						adapter.notifyDataSetChanged();
						setState(3);
						setMsg(2);
					} else if(result.getDataList().size()==0){
						T.showLong(HomePageBuyList2Activity.this,getResources().getString(R.string.pulldownrefresh_nodata));
					} else if(result.getDataList().size()>0){
						// Pull-up items are appended after the ones already shown.
						arrayList.addAll(result.getDataList());
						adapter.notifyDataSetChanged();
					}

				} else {
					if (result.getDataList() == null) {
						if (isReset) {
							// has no more data
							setState(3);
							setMsg(2);
						}
					} else if (result.getDataList() != null
							&& result.getDataList().size() > 0) {
						// A reset builds a fresh SearchAdapter and wraps it in a 300 ms swing-in
						// animation adapter before setting it on the list.
						if (isReset) {
							arrayList.clear();
							arrayList.addAll(result.getDataList());
							adapter = new SearchAdapter(HomePageBuyList2Activity.this,
									arrayList);
							SwingBottomInAnimationAdapter animAdapter  = new SwingBottomInAnimationAdapter(adapter, 300);
							animAdapter.setListView(listView.getRefreshableView());
							listView.setAdapter(animAdapter);
						} else {
							arrayList.addAll(result.getDataList());
							adapter.notifyDataSetChanged();
						}
						isHasData = true;
						// State 2 is set only here, once items have been placed in the list.
						setState(2);
					} else if (result.getDataList().size() == 0) {
						arrayList.clear();
						adapter.notifyDataSetChanged();
						if (isReset) {
							setState(3);
							setMsg(2);
						}
					}
				}
			}

			// The refresh indicator is closed whatever the result, including a failed request.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			if (isFirstIn) {
				// From now on, resume reloads only while isHasData is still false.
				isFirstIn = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		default:

			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
