/*
 * Shows the user's exchange records, orders requested with type 2, as a paged pull-to-refresh
 * list. Each pull-down or pull-up builds an AsyncTaskGetData that picks the page, posts the user's
 * tel and getMd5PassWord value to /orders off the main thread, then fills or extends dataList
 * through the adapter. Request failures travel as a Message to handler, which picks the error
 * message, while onPostExecute only ends the refresh. initData must run before any load because it
 * sets baseApp and dataList, which the task reads.
 */
package com.cyberia.guard.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseFragment;
import com.cyberia.guard.domain.DAO.OrderDao;
import com.cyberia.guard.domain.OrderBean;
import com.cyberia.guard.list.OrderListAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.ui.MyOrderDetailActivity;
import com.cyberia.guard.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 兑换记录
 *
 */
public class MineOrderExchangeRecordFragment extends BaseFragment {

	private OrderListAdapter adapter;
	private List<OrderBean> dataList;
	private PullToRefreshListView listView;
	private LinearLayout container,main;
	private OrderBean res;
	private BaseApp baseApp;
	/**
	 * Page sent with the next request; starts at 1, is reset to 1 by each pull-down task and
	 * raised by one by each pull-up task, at task creation rather than when the task runs.
	 */
	private int currentPage = 1;
	private boolean isFirstIn = false;
	
	public MineOrderExchangeRecordFragment(){}

	private boolean hasData = false;//当前界面是否有数据

	@Override
	protected int getContentView() {
		return R.layout.mine_order_exchange_record_layout;
	}

	@Override
	public void initView(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.PinnedListView);
		container = (LinearLayout) view.findViewById(R.id.container);
		main = (LinearLayout) view.findViewById(R.id.main);
		// OnErrClick becomes the retry action of the state view built over container and main.
		initStateView(container,main, new OnErrClick());
	}

	@Override
	public void initData() {
		this.isFirstIn = true;
		// State 1 is set before any request; later code moves to 2 once rows are shown and to 3,
		// with a message code, on empty or failed loads.
		setState(1);
		// doInBackground reads the user from baseApp, so it must be set before the first refresh
		// starts.
		baseApp = (BaseApp) getActivity().getApplicationContext();
		dataList = new ArrayList<OrderBean>();
		adapter = new OrderListAdapter(getActivity(), dataList,listView);
		listView.setAdapter(adapter);
		initListView();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(true).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(false).execute();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked bean's oid and type are the only extras the detail screen receives.
				OrderBean bean = (OrderBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),MyOrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("oid", bean.getOid());
				bundle.putString("type", bean.getType());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			isVisible();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initListView() {

		// The time is taken once here, so the pull-up last-updated label shows when the list was
		// set up, not when it last loaded.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new Date());

		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);

		startLabels.setPullLabel(getResources().getString(R.string.pulldownrefresh_pull));
		startLabels.setRefreshingLabel(getResources().getString(R.string.pulldownrefresh_refreshing));
		startLabels.setReleaseLabel(getResources().getString(R.string.pulldownrefresh_release));

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pulluprefresh_pull));
		endLabels.setRefreshingLabel(getResources().getString(R.string.pulluprefresh_refreshing));
		endLabels.setReleaseLabel(getResources().getString(R.string.pulluprefresh_release));
		endLabels.setLastUpdatedLabel(date);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Puts the list into the refreshing state on every resume, so the refresh listener set in
		// initData loads again each time the fragment comes back.
		listView.setRefreshing();
	}

	private class AsyncTaskGetData extends AsyncTask<String, Void, OrderBean> {

		private boolean firstIn ;
		/**
		 * The page changes here on the caller's thread; doInBackground sends whatever currentPage
		 * holds when it runs. For example, from page 3 a pull-up sends 4 and a pull-down sends 1.
		 */
		public AsyncTaskGetData(boolean firstIn) {
			super();
			this.firstIn = firstIn;
			if (firstIn) {
				currentPage = 1;
			} else {
				currentPage++;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			L.i("Exchange record  ~");

		}

		@Override
		protected OrderBean doInBackground(String... params) {
			OrderBean res= null;
			Map<String, Object> map = new HashMap<>();
			map.put("tel", baseApp.getUserBean().getTel());
			map.put("passWord", baseApp.getUserBean().getMd5PassWord());
			map.put("type", 2);
			map.put("page", currentPage);
			try {
				// On BaseException the error goes to handler and res stays null, which
				// onPostExecute treats as already reported.
				res= OrderDao.orderListMethodParse(HttpUtils
						.postByHttpClientNormal(getActivity(),
								Urls.getUrl("/orders"), map));
			} catch (BaseException e) {
				Message msg = Message.obtain();
				msg.what = FLAG_ERR;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return res;
		}

		@Override
		protected void onPostExecute(OrderBean result) {
			super.onPostExecute(result);
			
			// Null means the request failed and the handler already showed the error; the refresh
			// still stops. A detached fragment has no views or resources to update.
			if(!isAdded()||result==null){
				if(isAdded()&&listView.isRefreshing()){
					listView.onRefreshComplete();
				}
				return;
			}
			
			if (result.getCode().equals("200")) {
				res = result;
				// The list size must be 0 here; since currentPage never drops below 1,
				// (currentPage - 1) * 10 >= 0 also holds, so this branch covers every empty page.
				// An empty page 1 on pull-down clears the rows and shows message 2; an empty page
				// 4 on pull-up keeps the rows and shows the no-data tip.
				if ((currentPage - 1) * 10 >= result.getList().size() && result.getList().size() == 0) {
					if (firstIn) {
						dataList.clear();
						adapter.notifyDataSetChanged();
						hasData = true;
						setState(3);
						setMsg(2);
					} else {
						if(result.getList().size()==0){
							if (firstIn) {
								setState(3);
								setMsg(2);
							} else {
								showTips(R.drawable.tips_error,
										
										getResources()
										.getString(
												R.string.pulldownrefresh_nodata));
								
							}
						}
					}
				}else {
					if(result.getList()==null){
						if (firstIn) {
							setState(3);
							setMsg(2);
						}
					} else if (result.getList().size() > 0) {
						// A pull-down replaces the rows with page 1, while a pull-up appends its
						// page after the rows already loaded.
						if (firstIn) {
							dataList.clear();
							dataList.addAll(result.getList());
							adapter.notifyDataSetChanged();
							hasData = true;
						} else {
							dataList.addAll(result.getList());
							adapter.notifyDataSetChanged();
							hasData = true;
						}
						setState(2);
					}else if(result.getList().size()==0){
						dataList.clear();
						adapter.notifyDataSetChanged();
						hasData = true;
						if(firstIn){
							setState(3);
							setMsg(2);
						}
					}
					else {
						if(firstIn){
							setState(3);
							setMsg(3);
						}
					}
				}
			} else {
				// Any code other than 200 shows message 2, the same as an empty first page.
				setState(3);
				setMsg(2);
			}
			if (isFirstIn) {
				isFirstIn = false;
			}
			// Stops the refresh animation so the list can be pulled again.
			if(listView.isRefreshing()){
				listView.onRefreshComplete();
			}
		}
	}

	private class OnErrClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Without network the retry stops at message 1 and sends no request.
			if (!HttpUtils.checkNetState(getActivity())) {
				setState(3);
				setMsg(1);
				return;
			}
			// A retry always reloads from page 1.
			setState(1);
			new AsyncTaskGetData(true).execute();
		}
	}

	
	private final int FLAG_ERR = 0x11;
	/**
	 * Created with no Looper argument, this Handler runs on the thread that builds the fragment,
	 * so errors raised in doInBackground are shown there rather than on the background thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FLAG_ERR:
				// The fragment may be detached or its activity closing by the time the message
				// arrives; then nothing is updated.
				if(!isAdded()||getActivity().isFinishing()){
					return;
				}
				// Missing network takes precedence over the exception's own type and shows message
				// 1; otherwise every error type, the default included, shows message 3.
				if (!HttpUtils.isNetworkAvailable(getActivity())) {
					setState(3);
                    setMsg(1);
				} else {
					setState(3);
					switch (((BaseException) msg.obj).getErrorType(getActivity())) {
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
				break;
			}
		}
	};
	

}
