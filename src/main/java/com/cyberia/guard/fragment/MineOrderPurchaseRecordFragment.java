/*
 * Shows the user's purchase orders in a paged pull-to-refresh list. initData builds the adapter
 * over the shared dataList and wires the pull listeners. Pulling down starts
 * doAsyncTaskGetData(true), which reloads page 1; pulling up starts doAsyncTaskGetData(false),
 * which fetches the next page. Each task posts the user's phone, hashed password, type 1 and the
 * page to the orders URL and parses the reply. onPostExecute replaces or appends rows and switches
 * the state view, while request failures reach the handler, which shows an error message on the
 * main thread.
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

public class MineOrderPurchaseRecordFragment extends BaseFragment {
	
	/**
	 * One-based page sent to the server. The task constructor changes it, so it moves when a task
	 * is created, not when it runs: after two pull-ups it is 3, and a pull-down sets it back to 1.
	 */
	private int currentPage = 1;
	private BaseApp baseApp;
	private LinearLayout container;
	private LinearLayout main;
	private PullToRefreshListView listView;
	private OrderListAdapter adapter;
	private List<OrderBean> dataList;
	private final int FLAG_ERR = 0x11;//错误类型标志 
	private boolean isFirstIn = false;
	private boolean hasData = false; 

 //标记是否重置数据
	private boolean isReset = false; 
	
	/**
	 * Keeps the last response whose code was "200".
	 */
	private OrderBean res;

	@Override
	protected int getContentView()
	{
		return R.layout.mine_order_purchase_record_layout;
	}

	@Override
	public void initView(View view)
	{
		container = (LinearLayout) view.findViewById(R.id.container);
		main = (LinearLayout) view.findViewById(R.id.main);
		listView = (PullToRefreshListView) view.findViewById(R.id.PinnedListView);
		initStateView(container, main, new OnErrClick());
	}

	@Override
	public void initData()
	{
		isFirstIn = true;
		
		setState(1);
		// The application object supplies the logged-in user whose credentials each request sends.
		baseApp = (BaseApp) getActivity().getApplicationContext();
		dataList = new ArrayList<OrderBean>();
		// The adapter is built over dataList, so each change to that list must be followed by
		// notifyDataSetChanged to reach the screen.
		adapter = new OrderListAdapter(getActivity(), dataList, listView); 
		listView.setAdapter(adapter);
		initListView();
		
		// OnRefreshListener2 gives one callback per direction: the header reloads from page 1 and
		// the footer appends the next page.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				new doAsyncTaskGetData(true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				new doAsyncTaskGetData(false).execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped order's oid and type go to the detail screen as extras.
				OrderBean bean = (OrderBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),MyOrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("oid", bean.getOid());
				bundle.putString("type",bean.getType());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void initListView() {
		// The time is formatted once, at setup, and only the footer shows it as its last-updated
		// label.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new Date());
		// The boolean pair picks the header proxy (true, false) or the footer proxy (false, true).
		ILoadingLayout top = listView.getLoadingLayoutProxy(true, false);
		top.setPullLabel(getResources().getString(R.string.pulldownrefresh_pull));
		top.setRefreshingLabel(getResources().getString(R.string.pulldownrefresh_refreshing));
		top.setReleaseLabel(getResources().getString(R.string.pulldownrefresh_release));
		
		ILoadingLayout bottom = listView.getLoadingLayoutProxy(false, true);
		bottom.setPullLabel(getResources().getString(R.string.pulluprefresh_pull));
		bottom.setRefreshingLabel(getResources().getString(R.string.pulluprefresh_refreshing));
		bottom.setReleaseLabel(getResources().getString(R.string.pulluprefresh_release));
		
		bottom.setLastUpdatedLabel(date);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Starts the header refresh each time the fragment resumes, which reloads the first page.
		listView.setRefreshing();
	}
	private class OnErrClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// With no network the retry shows message 1 and sends no request.
			if(!HttpUtils.checkNetState(getActivity())){
				setState(3);
				setMsg(1);
			}else{
            	setState(1);
            	new doAsyncTaskGetData(true).execute();
            }
		}
	}

	private class doAsyncTaskGetData extends AsyncTask<String, Void, OrderBean> {

		private boolean firstIn;
		public doAsyncTaskGetData(boolean firstIn){
			this.firstIn = firstIn;
			if(firstIn) currentPage = 1;else currentPage++;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			L.i("Purchase record  ~");
		}
		
		@Override 
		protected  OrderBean doInBackground(String... params) { 
			OrderBean res = null;
			Map<String, Object> map = new HashMap<String, Object>();
			// Credentials come from the user bean; type is fixed at 1 and page is the shared
			// currentPage.
			map.put("tel", baseApp.getUserBean().getTel());
			map.put("passWord",baseApp.getUserBean().getMd5PassWord());
			map.put("type", 1);
			map.put("page", currentPage);
			try {
				String json = HttpUtils.postByHttpClientNormal(getActivity(), Urls.getUrl("/orders"), map);
				res = OrderDao.orderListMethodParse(json);
			} catch (BaseException e) {
				// Errors go through the handler so the state view is changed on the main thread.
				// The task then returns null, on which onPostExecute only stops the refresh.
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.obj = e;
				handler.sendMessage(msg);
			}							
			return res;
		}

		
		@Override
		protected void onPostExecute(OrderBean result)
		{
			super.onPostExecute(result);
			// A result that arrives after the fragment has detached is dropped before any view or
			// resource is touched, and the refresh indicator is left as it is.
			if(!isAdded()) return;
			if(result != null){
				if (result.getCode().equals("200")) {// 如果服务器返回值不等于NULL并且返回码为200，则表示服务器正确返回了所有的数据
					res = result;
					// A later page that returns no rows is past the end. Page 1 gives 0 and never
					// takes this branch.
					if((currentPage - 1) * 10 > result.getList().size() && result.getList().size() == 0){ // 当前页已超出返回的数据量
						if(firstIn){
							dataList.clear();
							adapter.notifyDataSetChanged();
							hasData = true;
							setState(3); // 显示“没有数据”的图片背景环境
							setMsg(2);
						}else{
							// 如果当前是上拉加载状态
							// 如果服务器返回的数据已经为空，则表示服务器返回的所有数据已经全部加载完毕
							if(result.getList().size() == 0){
								if(firstIn){
									setState(3); // 显示“没有数据”的图片背景环境
									setMsg(2);
								}else{
									// Past the end on a pull-up, only a tip is shown and the rows
									// stay. currentPage keeps its incremented value.
									showTips(R.drawable.tips_error,getResources().getString(R.string.pulldownrefresh_nodata));// 显示提示信息
								} 
								
							}
						}
						
					}
					else if (result.getList() == null) {
						if(firstIn){
							setState(3);
							setMsg(2);
						}
					}else if (result.getList() != null && result.getList().size() > 0) {
						if (firstIn) {
							dataList.clear();
							dataList.addAll(result.getList()); // 如果是下拉刷新状态，则先移出掉listview中所有的对象。
							adapter.notifyDataSetChanged();
							hasData = true;
						} else {
							dataList.addAll(result.getList());
							adapter.notifyDataSetChanged();
							hasData = true;
						}
						setState(2); // 将全局状态设置为加载成功状态
					} else if (result.getList().size() == 0) {
						dataList.clear();
						adapter.notifyDataSetChanged();
						hasData = true;
						if(firstIn){
							setState(3); // 显示“没有数据”的图片背景环境
							setMsg(2);
						}
					} else{ // 返回数据不符合要求时
						if(firstIn){
							setState(3);
							setMsg(2);
						}
					}
				}else {// 返回码不为200
					// Any code other than "200" shows message 3, in either direction.
					setState(3);
					setMsg(3);
				}
				if(isFirstIn) isFirstIn = false;
				// onRefreshComplete hides the header or footer indicator. It is called only while
				// a refresh is active.
				if (listView.isRefreshing()) {
					listView.onRefreshComplete(); // 告诉listview现在已经完成刷新，可以去掉下拉/上拉提示了
				}
			}else if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
		}
	} 
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case FLAG_ERR:
				// The message may be handled after the fragment detached or its activity began
				// finishing, so it is ignored then.
				if(!isAdded()) return;
				if(getActivity().isFinishing()) return;
				// Lost connectivity shows message 1. Every BaseException type, including the
				// default case, shows message 3.
				if(!HttpUtils.isNetworkAvailable(getActivity())){
					setState(3);
					setMsg(1);
				}else{
					setState(3);
					BaseException e = (BaseException) msg.obj;
					switch (e.getErrorType(getActivity())) {
		            case  ServerError:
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
