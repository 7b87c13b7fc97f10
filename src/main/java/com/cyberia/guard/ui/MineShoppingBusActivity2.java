/*
 * Shows the user's shopping cart in a pull-to-refresh list, with a title bar, a select-all box,
 * and buy and delete buttons whose listeners all point at onClick. doAsyncTaskGetData posts the
 * login credentials and a page number to /shoppingCart and parses the reply with ShoppingBusDao.
 * The task moves currentPage forward or back, and when a request throws it passes currentPage to
 * MyHandler in arg1. A first-page error calls setState(3) on the state view set up through
 * initStateView, while errors on later pages are only toasted. ListAdapter keeps selection and
 * visibility arrays keyed by list index.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ShoppingBusDao;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineShoppingBusActivity2 extends BaseUi implements View.OnClickListener {
	private LinearLayout mTitleBack;
	private TextView mTitle;
	private TextView mTitleRightSetting;
	private TextView mTitleEdit;
	private TextView mTitleEnsure;
	private PullToRefreshListView mListView;
	private CheckBox mCheckAll;
	private LinearLayout mBottom;
	private TextView mTotalMoney;
	private LinearLayout mLayoutBuy;
	private LinearLayout mLayoutDel;

	private BaseApp baseApp;
	private LinearLayout container;
	private LinearLayout main;
	private MyHandler handler;

	private boolean isFirstIn = false;
	/**
	 * One-based index of the last page requested. A value of 1 marks the first page, which
	 * MyHandler handles differently from later pages.
	 */
	private int currentPage = 1;

	private final int FLAG_ERR = 0x11;
	private final int FLAG_NORMAL_ERR = 0x22;

	@Override
	public int bindLayout() {
		return R.layout.mine_shoppingbus_layout2;
	}

	@Override
	public void initView(View view) {
		mTitleBack = (LinearLayout) findViewById(R.id.ll_title_back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitleRightSetting = (TextView) findViewById(R.id.tv_mine_top_setting);
		mTitleEdit = (TextView) findViewById(R.id.tv_title_right_edit);
		mTitleEnsure = (TextView) findViewById(R.id.tv_title_right_sure);
		mListView = (PullToRefreshListView) findViewById(R.id.shoppingBusListView);
		mBottom = (LinearLayout) findViewById(R.id.ll_shopbus_bottom_layout);
		mCheckAll = (CheckBox) findViewById(R.id.checkBoxAll);
		mTotalMoney = (TextView) findViewById(R.id.tv_account_totalMoney);
		mLayoutBuy = (LinearLayout) findViewById(R.id.ll_buy);
		mLayoutDel = (LinearLayout) findViewById(R.id.ll_del);
		container = (LinearLayout) findViewById(R.id.container);
		main = (LinearLayout) findViewById(R.id.main);

		initStateView(container, main, new OnErrClick());
	}

	@Override
	public void initData(Context context) {
		// doInBackground posts errors through handler, so it must be set before any
		// doAsyncTaskGetData is executed.
		handler = new MyHandler(this);
		baseApp = (BaseApp) getApplicationContext();
		mTitleBack.setOnClickListener(this);
		mTitleEdit.setOnClickListener(this);
		mTitleEnsure.setOnClickListener(this);
		mCheckAll.setOnClickListener(this);
		mLayoutBuy.setOnClickListener(this);
		mLayoutDel.setOnClickListener(this);
	}

	@Override
	public void resume() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void destroy() {

	}

	private class doAsyncTaskGetData extends AsyncTask<String, Void, ProductsBean> {
		private boolean isReset = false;

		public doAsyncTaskGetData(boolean reset) {
			// currentPage changes when the task is constructed, not when it runs. A reset sets it
			// to 1; otherwise it advances by one, for example from 2 to 3 for a load-more.
			this.isReset = reset;
			if (reset)
				currentPage = 1;
			else
				currentPage += 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ProductsBean doInBackground(String... params) {
			ProductsBean bean = null;

			Map<String, Object> map = new HashMap<String, Object>();
			// When not logged in, tel and passWord are sent as empty strings rather than left out.
			// page is sent as an Integer.
			map.put("tel", baseApp.isLogin() ? baseApp.getUserBean().getTel() : "");
			map.put("passWord", baseApp.isLogin() ? baseApp.getUserBean().getMd5PassWord() : "");
			map.put("page", currentPage);
			try {
				String result = HttpUtils.postByHttpClientNormal(MineShoppingBusActivity2.this,
						Urls.getUrl("/shoppingCart"), map);
				bean = ShoppingBusDao.parseResult(MineShoppingBusActivity2.this, result);

			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.arg1 = currentPage;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return bean;
		}

		@Override
		protected void onPostExecute(ProductsBean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result != null) {
					// A reply whose code is not "200" hides the bottom bar and calls setState(3)
					// with setMsg(3), the same pair the handler uses for an online first-page
					// error.
					if (!result.getCode().equals("200")) {
						mBottom.setVisibility(View.GONE);
						setState(3);
						setMsg(3);
					}
				} else if (!isReset)
					currentPage -= 1;

				// These steps run after both success and failure, so the first-load flag clears
				// and the pull-to-refresh spinner stops either way.
				if (isFirstIn)
					isFirstIn = false;
				if (mListView.isRefreshing())
					mListView.onRefreshComplete();
			}
		}
	}

	private class doAsyncTaskDelete extends AsyncTask<String, Void, BaseModel> {

		/**
		 * Always returns null, so onPostExecute receives null and does nothing beyond the
		 * superclass call.
		 */
		@Override
		protected BaseModel doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
		}
	}

	private class OnErrClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	private class MyHandler extends Handler {

		/**
		 * Held weakly: get() returns null once the activity is gone, and the message is then
		 * dropped.
		 */
		private final WeakReference<MineShoppingBusActivity2> mActivity;

		public MyHandler(MineShoppingBusActivity2 activity) {
			// 弱引用
			mActivity = new WeakReference<MineShoppingBusActivity2>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MineShoppingBusActivity2 activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case FLAG_ERR:
					if (!activity.isFinishing()) {
						// arg1 carries the page that failed. Page 1 leads to setState(3) and any
						// other page to a toast; the bottom bar is hidden in both cases.
						int flag = msg.arg1;
						mBottom.setVisibility(View.GONE);
						// When offline on the first page, setMsg(1) is used instead of setMsg(3).
						if (!HttpUtils.isNetworkAvailable(activity)) {
							if (flag == 1) {
								setState(3);
								setMsg(1);
							} else {
								((BaseException) msg.obj).makeToast(MineShoppingBusActivity2.this);
							}
						} else {
							if (1 == flag) {
								setState(3);
								BaseException exception = (BaseException) msg.obj;
								// Every error type, including the default, leads to setMsg(3).
								switch (exception.getErrorType(activity)) {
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
							} else {
								((BaseException) msg.obj).makeToast(MineShoppingBusActivity2.this);
							}
						}
					}
					break;
				// Toasted without the isFinishing check used for FLAG_ERR.
				case FLAG_NORMAL_ERR:
					((BaseException) msg.obj).makeToast(MineShoppingBusActivity2.this);
					break;
				default:
					break;
				}
			}
		}
	}

	private class ListAdapter extends BaseList {
		private LayoutInflater inflater;
		private List<ProductsBean> adapterList;
		private SparseBooleanArray selectArray;
		private SparseArray<ProductsBean> selectBeanArray;
		private SparseIntArray normalArray;
		private SparseIntArray editArray;

		public ListAdapter(List<ProductsBean> dataList) {
			this.adapterList = dataList;
			this.inflater = LayoutInflater.from(MineShoppingBusActivity2.this);
			this.selectArray = new SparseBooleanArray();
			this.selectBeanArray = new SparseArray<ProductsBean>();
			this.normalArray = new SparseIntArray();
			this.editArray = new SparseIntArray();
			this.selectArray.clear();
			this.selectBeanArray.clear();
			this.normalArray.clear();
			this.editArray.clear();
			// Each position starts selected, with its normal view VISIBLE and its edit view GONE,
			// and selectBeanArray maps the index to its bean. The arrays are keyed by position, so
			// they match only the list passed to this constructor.
			for (int i = 0; i < adapterList.size(); i++) {
				selectArray.put(i, true);
				normalArray.put(i, View.VISIBLE);
				editArray.put(i, View.GONE);
				selectBeanArray.put(i, adapterList.get(i));
			}
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list.
			return adapterList != null && adapterList.size() > 0 ? adapterList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Android requires view types from 0 to getViewTypeCount() - 1, so each bean's
			// getTYPE() must be 0, 1 or 2.
			return adapterList.get(position).getTYPE();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}
}
