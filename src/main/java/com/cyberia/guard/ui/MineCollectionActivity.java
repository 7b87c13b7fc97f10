/*
 * Shows the signed-in user's collection list, loaded page by page from "/collection", with
 * pull-down to reload and pull-up to append. Each AsyncGetList moves the shared currentPage
 * counter in its constructor and posts the user's tel, MD5 password and page off the UI thread. It
 * then merges the parsed result into the list the adapter shows. A failed request goes to handler
 * as a FLAG_ERROR message, which sets the error state, while onPostExecute rolls back the page and
 * ends the spinner.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.CollectionBean;
import com.cyberia.guard.domain.DAO.CollectionBeanDao;
import com.cyberia.guard.list.MineCollectionAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineCollectionActivity extends BaseUi implements View.OnClickListener {

	private TextView title;
	private LinearLayout ll_backTitle;
	private PullToRefreshListView listView;
	private MineCollectionAdapter adapter;
	private BaseApp appContext;
	/**
	 * Backing list handed to the adapter in initData; onPostExecute clears and appends to this
	 * same instance and then calls notifyDataSetChanged, so it must not be replaced.
	 */
	private List<CollectionBean> list;
	/** 请求当前页数 */
	private int currentPage = 1;
	/** 是否有数据 */
	private boolean hasData = false;
	private boolean isFirstIn = false;
	private TextView tv_setting;

	private LinearLayout container;
	private LinearLayout main;

	@Override
	public int bindLayout() {
		return R.layout.mine_collection_layout;
	}

	@Override
	public void initView(View view) {
		appContext = (BaseApp) getApplicationContext();
		title = (TextView) findViewById(R.id.title);
		ll_backTitle = (LinearLayout) findViewById(R.id.ll_title_back);
		tv_setting = (TextView) findViewById(R.id.tv_mine_top_setting);
		listView = (PullToRefreshListView) findViewById(R.id.listView);

		container = (LinearLayout) findViewById(R.id.ll_container);
		main = (LinearLayout) findViewById(R.id.ll_main);

		// Hands the container and main layouts to BaseUi's state view; clicks on its buttons go to
		// OnErrClick, which either leaves for MainActivity or retries the first page.
		initStateView(container, main, new OnErrClick());

	}

	@Override
	public void initData(Context context) {
		isFirstIn = true;
		list = new ArrayList<CollectionBean>();
		title.setText(getResources().getString(R.string.txt_mine_collection));

		ll_backTitle.setOnClickListener(this);
		tv_setting.setVisibility(View.GONE);
		adapter = new MineCollectionAdapter(this, list,listView);
		listView.setAdapter(adapter);
		initListView();

		// Pull-down always reloads page 1 and pull-up asks for the next page; the AsyncGetList
		// constructor moves the page counter, so it changes here on the UI thread before the task
		// starts.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new AsyncGetList(true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new AsyncGetList(false).execute();

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CollectionBean bean = (CollectionBean) parent.getItemAtPosition(position);
				// Items with delflag "1" are ignored; otherwise ptype "0" opens
				// ProductDetailActivity and "1" opens ProductDetailExchageActivity, both given pid
				// and ptype, and any other ptype does nothing.
				if(!bean.getDelflag().equals("1")){
					
					if(bean.getPtype().equals("0")){
						
						Intent intent = new Intent(MineCollectionActivity.this,ProductDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("pid", bean.getPid());
						bundle.putString("ptype", bean.getPtype());
						intent.putExtras(bundle);
						startActivity(intent);
					}else if(bean.getPtype().equals("1")){
						
						Intent intent = new Intent(MineCollectionActivity.this,ProductDetailExchageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("pid", bean.getPid());
						bundle.putString("ptype", bean.getPtype());
						intent.putExtras(bundle);
						startActivity(intent);
					}
					
				}
			}
		});
	}

	private void initListView() {
		
		// The timestamp is taken once here and set only on the bottom loading layout, so it shows
		// when the screen was set up, not when the last load ran.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new java.util.Date()); // 获取当前时间
		ILoadingLayout loadingLayout = listView.getLoadingLayoutProxy(true,
				false);
		loadingLayout.setPullLabel(MineCollectionActivity.this.getResources()
				.getString(R.string.pulldownrefresh_pull));
		loadingLayout
				.setRefreshingLabel(MineCollectionActivity.this.getResources()
						.getString(R.string.pulldownrefresh_refreshing));
		loadingLayout.setReleaseLabel(MineCollectionActivity.this
				.getResources().getString(R.string.pulldownrefresh_release));

		ILoadingLayout bottomLoadingView = listView.getLoadingLayoutProxy(
				false, true);
		bottomLoadingView.setPullLabel(MineCollectionActivity.this
				.getResources().getString(R.string.pulluprefresh_pull));// 刚下拉时
		bottomLoadingView.setRefreshingLabel(MineCollectionActivity.this
				.getResources().getString(R.string.pulluprefresh_refreshing));// 刷新时
		bottomLoadingView.setReleaseLabel(MineCollectionActivity.this
				.getResources().getString(R.string.pulluprefresh_release));// 下来达到一定距离时，显示的提示
		bottomLoadingView.setLastUpdatedLabel(date);

	}

	@Override
	public void resume() {
		// Putting the list into the refreshing state fires the refresh listener set in initData,
		// so each resume reloads the list through AsyncGetList.
		listView.setRefreshing();
	}

	@Override
	public void destroy() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		}
	}

	private class AsyncGetList extends AsyncTask<String, Void, CollectionBeanDao> {
		private boolean firstIn;

		public AsyncGetList(boolean firstIn) {
			this.firstIn = firstIn;
			// Reload resets to page 1; append increments first, and onPostExecute decrements again
			// if that page fails, so a failed pull-up can be retried for the same page.
			if (firstIn) {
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
		protected CollectionBeanDao doInBackground(String... params) {
			RequestParams requestParams = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());
			map.put(requestParams.getPassWordKey(), appContext.getUserBean()
					.getMd5PassWord());
			map.put(requestParams.getPageKey(), currentPage);
			map.put(requestParams.getMethodKey(), "execute");
			requestParams.setMap(map);

			try {
				return CollectionBeanDao.getCollectionList(HttpUtils
						.postByHttpClientNormal(MineCollectionActivity.this,
								Urls.getUrl("/collection"), requestParams.getMap()));
			} catch (BaseException e) {
				// The handler was created with the activity on the main thread, so this message is
				// handled there, queued ahead of this task's onPostExecute, which then only sees
				// null.
				Message msg = new Message();
				msg.what = FLAG_ERROR;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(CollectionBeanDao result) {
			super.onPostExecute(result);
			// Only append requests roll back; a failed reload leaves currentPage at 1.
			if (!firstIn && (result == null || !result.getCode().equals("200"))) {
				currentPage--;
			}
			if (result != null) {
				if (result.getCode().equals("200")) {
					// Page 1 gives 0 >= size, true only for an empty result, so an empty reload
					// clears the list and shows the empty state. Page 2 gives 10 >= size: 8 items
					// are appended, 0 items show the no-data toast. On an append, nonempty results
					// are added in both branches; only the else branch also calls setState(2).
					if ((currentPage - 1) * 10 >= result.getCollectList().size()) {
						if (firstIn) {
							list.clear();
							adapter.notifyDataSetChanged();
							hasData = true;

							setState(3);
							setMsg(4);

						} else {
							if (result.getCollectList().size() == 0) {
								if (firstIn) {
									setState(3);
									setMsg(4);
								} else {
									T
											.showLong(
													MineCollectionActivity.this,
													getResources()
															.getString(
																	R.string.pulldownrefresh_nodata));
								}
							} else if (result.getCollectList().size() > 0) {
								list.addAll(result.getCollectList());
								adapter.notifyDataSetChanged();
								hasData = true;
							}
						}
					} else {
						if (result.getCollectList() == null) {
							if (firstIn) {
								setState(4);
							}
						} else {
							if (result.getCollectList() != null
									&& result.getCollectList().size() > 0) {

								// A reload replaces the whole list, an append adds to the end;
								// both then switch the state view with setState(2).
								if (firstIn) {
									list.clear();
									list.addAll(result.getCollectList());
									adapter.notifyDataSetChanged();
									hasData = true;

								} else {
									list.addAll(result.getCollectList());
									adapter.notifyDataSetChanged();
									hasData = true;
								}
								setState(2);
							} else if (result.getCollectList().size() == 0) {
								list.clear();
								adapter.notifyDataSetChanged();
								hasData = true;
								if (firstIn) {
									setState(3);
									setMsg(4);
								}
							} else {
								if (firstIn) {
									setState(4);
								}
							}
						}
					}
				} else {
					// A non-200 code changes the state view only on a reload; on an append the
					// earlier rollback of currentPage is the only effect.
					if (firstIn) {
						setState(3);
						setMsg(3);
					}
				}
			}
			if (isFirstIn) {
				isFirstIn = false;
			}

			// Ends the header or footer spinner in every case, including a null result after an
			// error, so the list can be pulled again.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
		}
	}

	private class OnErrClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The load-data button returns to MainActivity on tab 0, set before starting it, with
			// FLAG_ACTIVITY_CLEAR_TOP; any other button retries.
			if (v.getId() == R.id.btn_loading_data_btn) {
				Intent intent = new Intent(MineCollectionActivity.this,
						MainActivity.class);
				MainActivity.setTab(0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				// Without a network the retry shows the same state 3 and message 1 that handler
				// uses, and only with a network does it show state 1 and reload page 1.
				if (!HttpUtils.checkNetState(MineCollectionActivity.this)) {
					setState(3);
					setMsg(1);
				} else {
					setState(1);
					new AsyncGetList(true).execute();
				}
			}
		}
	}

	private final int FLAG_ERROR = 0x65;
	private final int DELETE_ERROR = 0x67;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case FLAG_ERROR:
				// Skipped once the activity is finishing. Otherwise it shows the exception's
				// toast, then sets state 3 with message 1 when there is no network, or with
				// message 3 for every error type the exception reports.
				if (!MineCollectionActivity.this.isFinishing()) {
					((BaseException) msg.obj)
							.makeToast(MineCollectionActivity.this);
					// 网络错误
					if (!HttpUtils.checkNetState(MineCollectionActivity.this)) {
						setState(3);
						setMsg(1);
					} else {
						setState(3);
						switch (((BaseException) msg.obj)
								.getErrorType(MineCollectionActivity.this)) {
						case ServerError:
							// 服务器错误
							setMsg(3);
							break;
						case DataError:
							// 解析数据错误
							setMsg(3);

							break;
						case TimeOutError:
							// 超时
							setMsg(3);

							break;
						default:
							// 其他错误
							setMsg(3);
							break;
						}
					}
				}
				break;
			}

		};
	};

}
