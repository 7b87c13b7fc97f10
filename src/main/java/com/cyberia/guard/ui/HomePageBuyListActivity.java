/*
 * Shows a paged, pull-to-refresh list of buy products for the category whose cid and cname arrive
 * in the launching intent. initData reads the extras, sets up the list labels and listeners, and
 * resume starts a page-1 load on the first visit or while nothing has been loaded yet. Each
 * AsyncTaskGetData sets the shared currentPage when it is created, posts the request off the main
 * thread, and in onPostExecute either replaces or extends arrayList, the list that SearchAdapter
 * shows. Request failures reach MyHandler as FLAG_ERR messages, which switch the screen's state
 * view to an error message.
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

/**
 * 首页的买
 *
 */
public class HomePageBuyListActivity extends BaseUi implements View.OnClickListener {
	private LinearLayout container, ll_back;
	private LinearLayout main;
	private PullToRefreshListView listView;
	/**
	 * Page sent with the next request: a pull-down resets it to 1 and a pull-up raises it by one
	 * before the request starts.
	 */
	private int currentPage = 1;
	private TextView title, titleRight;
	private List<ProductsBean> arrayList;
	/**
	 * True from initData until the first load finishes, so the first resume always loads.
	 */
	private boolean isFirstIn = false;
	private SearchAdapter adapter;
	private MyHandler handler;
	private final int FLAG_ERR = 0x11;
	/**
	 * Set once a load has filled or settled the list; while false, every resume reloads page 1.
	 */
	private boolean isHasData = false;
	private String cid = "", cname = "";

	@Override
	public int bindLayout() {
		Fresco.initialize(this);
		return R.layout.homepage_buy_list_layout;
	}

	@Override
	public void initView(View view) {
		ll_back = (LinearLayout) view.findViewById(R.id.ll_title_back);
		title = (TextView) view.findViewById(R.id.title);
		titleRight = (TextView) view.findViewById(R.id.tv_mine_top_setting);

		container = (LinearLayout) view.findViewById(R.id.ll_container);
		main = (LinearLayout) view.findViewById(R.id.ll_main);

		listView = (PullToRefreshListView) view.findViewById(R.id.gridView);

		initStateView(container, main, new OnErrClick());
	}

	@Override
	public void initData(Context context) {
		isFirstIn = true;
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		// A missing key gives the text "null", not an empty string, so the empty check in resume
		// only catches an empty cid.
		cid = bundle.getString("cid", "null");
		cname = bundle.getString("cname", "null");

		title.setText(cname);
		title.setSelected(true);

		handler = new MyHandler(this);
		arrayList = new ArrayList<ProductsBean>();
		titleRight.setVisibility(View.GONE);
		initListView();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(true).execute(cid);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(false).execute(cid);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomePageBuyListActivity.this, ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				// The index is shifted by one to line up with arrayList, since the pull-to-refresh
				// list adds a header row ahead of the items.
				bundle.putString("pid", arrayList.get(position - 1).getPid());
				bundle.putString("ptype", arrayList.get(position - 1).getPtype());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ll_back.setOnClickListener(this);
	}

	private void initListView() {
		// The current date and time, formatted once here, is shown as the last-updated text at
		// both ends of the list.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// The (false, true) proxy is the pull-up end at the bottom, and the (true, false) proxy
		// below is the pull-down end at the top.
		listView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getResources().getString(R.string.pulluprefresh_refreshing));
		listView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pulluprefresh_pull));
		listView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getResources().getString(R.string.pulluprefresh_release));
		listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);

		listView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(getResources().getString(R.string.pulldownrefresh_refreshing));
		listView.getLoadingLayoutProxy(true, false)
				.setPullLabel(getResources().getString(R.string.pulldownrefresh_pull));
		listView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel(getResources().getString(R.string.pulldownrefresh_release));
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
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
	public void resume() {
		// The screen closes 200 ms after the tip, but there is no return, so the load below still
		// starts.
		if (TextUtils.isEmpty(cid)) {
			showTips(R.drawable.tips_smile, getResources().getString(R.string.homePageBuyList2Activity_close_activity));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 200);
		}

		if (isFirstIn || !isHasData) {
			setState(1);
			new AsyncTaskGetData(true).execute(cid);
		}

	}

	@Override
	public void destroy() {

	}

	private class AsyncTaskGetData extends AsyncTask<String, Void, ProductsBean> {
		private boolean isReset = false;

		/**
		 * The page number changes here, on the main thread, before doInBackground reads
		 * currentPage.
		 */
		public AsyncTaskGetData(boolean isReset) {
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
			// The request sends the category id, a fixed ptype of 0, and the page number.
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("cid", params[0]);
			map.put("ptype", 0);
			map.put("page", currentPage);
			ProductsBean bean = null;

			try {
				bean = ProductsBeanDAO.BuyParse(HttpUtils.postByHttpClientNormal(HomePageBuyListActivity.this,
						Urls.getUrl("/products"), map));
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.obj = e;
				handler.sendMessage(msg);
			}

			return bean;
		}

		@Override
		protected void onPostExecute(ProductsBean result) {
			super.onPostExecute(result);
			// A pull-up that failed or brought no items is asked for again by the next pull-up.
			if (!isReset && (result == null || result.getDataList().size() == 0)) {
				// Example: a pull-up that raised the page from 2 to 3 and got nothing puts it back
				// to 2.
				currentPage--;
			}

			if (result != null) {
				// 当前的页码乘以每页显示的最大条数
				if ((currentPage - 1) * 10 >= result.getDataList().size()) {
					if (this.isReset) {
						isHasData = true;
						arrayList.clear();
						// Creates the adapter if none exists yet, so the notify below has a target
						// when the first load comes back empty.
						if (adapter == null) {
							adapter = new SearchAdapter(HomePageBuyListActivity.this, arrayList);
						}
						adapter.notifyDataSetChanged();
						setState(3);
						setMsg(2);
					} else {
						if (result.getDataList().size() == 0) {
							T.showLong(HomePageBuyListActivity.this,
									getResources().getString(R.string.pulldownrefresh_nodata));
						} else if (result.getDataList().size() > 0) {
							arrayList.addAll(result.getDataList());
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					if (result.getDataList() == null) {
						if (isReset) {
							setState(3);
							setMsg(2);
						}
					} else if (result.getDataList() != null && result.getDataList().size() > 0) {
						if (isReset) {
							arrayList.clear();
							arrayList.addAll(result.getDataList());
							// A reset with items builds a new adapter over arrayList and wraps it
							// in the swing-in animation adapter, which is tied to the inner
							// ListView.
							adapter = new SearchAdapter(HomePageBuyListActivity.this, arrayList);
							SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter, 300);
							animAdapter.setListView(listView.getRefreshableView());
							listView.setAdapter(animAdapter);
						} else {
							// A pull-up appends to the same list the adapter wraps, so notifying
							// it shows the new rows under the old ones.
							arrayList.addAll(result.getDataList());
							adapter.notifyDataSetChanged();
						}
						isHasData = true;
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

			// Stops the pull indicator after every result, including a failed one.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}

			// From here on, resume only reloads while isHasData is false.
			if (isFirstIn) {
				isFirstIn = false;
			}
		}

	}

	private class OnErrClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Retry from the state view: with no network it shows message 1 and sends no request;
			// otherwise it reloads page 1.
			if (!HttpUtils.checkNetState(HomePageBuyListActivity.this)) {// 网络未连接
				setState(3);
				setMsg(1);
			} else {// 网络已经连接
				setState(1);
				new AsyncTaskGetData(true).execute(cid);
			}
		}

	}

	/**
	 * Receives FLAG_ERR messages posted from doInBackground and runs them on the main thread.
	 */
	private class MyHandler extends Handler {
		// 持有对外部类对象的弱引用
		private WeakReference<HomePageBuyListActivity> mActivity;

		public MyHandler(HomePageBuyListActivity activity) {
			mActivity = new WeakReference<HomePageBuyListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final HomePageBuyListActivity activity = mActivity.get();
			if (activity != null) {
				// Messages that arrive after the activity is gone or finishing are dropped.
				if (activity.isFinishing()) {
					return;
				}

				// With no network it shows message 1. Every other error type, whatever its kind,
				// shows message 3.
				if (!HttpUtils.isNetworkAvailable(activity)) {
					setState(3);
					setMsg(1);
				} else {
					setState(3);
					BaseException e = (BaseException) msg.obj;
					switch (e.getErrorType(activity)) {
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
}
