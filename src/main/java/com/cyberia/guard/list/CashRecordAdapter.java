/*
 * Lists cash-back records, each row showing time, name, amount and level plus a delete icon.
 * Tapping delete opens a confirmation dialog, and confirming starts AsyncDel. AsyncDel posts a
 * "removeCashBack" request with the stored user's phone, hashed password and the record's mid to
 * the user endpoint. A BaseException from the request is passed to the handler as message 1001 and
 * shown as a toast. A "200" reply shows a success toast and starts a refresh on the list view; the
 * adapter's own list is not changed here.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.domain.UserBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.T;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashRecordAdapter extends BaseList {
	private Context context;
	private BaseApp appContext;
	private List<UserBean> list;
	private PullToRefreshListView listView;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
	 * errors caught on the background thread are shown from that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				BaseException exception = (BaseException) msg.obj;
				exception.makeToast(context);
				break;

			default:
				break;
			}
		};
	};

	public CashRecordAdapter(Context context, List<UserBean> list,
			PullToRefreshListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
		// The application context is cast to BaseApp so the background task can read the logged-in
		// user's credentials.
		this.appContext = (BaseApp) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// Assumes a non-null list; an empty list gives zero rows.
		return list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder handle = null;
		if (convertView == null) {
			handle = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_cash_record_item_layout, parent, false);
			handle.time = (TextView) convertView.findViewById(R.id.tv_time);
			handle.level = (TextView) convertView.findViewById(R.id.tv_level);
			handle.name = (TextView) convertView.findViewById(R.id.tv_name);
			handle.money = (TextView) convertView
					.findViewById(R.id.tv_back_money);
			handle.del = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(handle);

		} else {
			handle = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below captures the record of this particular row.
		final UserBean bean = list.get(position);

		handle.time.setText(bean.getTime());
		handle.name.setText(bean.getName());
		handle.money.setText(bean.getMoney());
		handle.level.setText(bean.getLevel());

		// The listener is replaced on every bind, so a recycled row deletes the record it
		// currently shows, not one bound earlier.
		handle.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
						.setTitleText(context.getResources().getString(
								R.string.hint_friend))
						.setContentText(
								context.getResources().getString(
										R.string.order_del_alert_hini))
						.setConfirmText(
								context.getResources().getString(
										R.string.txt_ensure))
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog arg0) {
										arg0.dismiss();
										// The dialog is dismissed before the deletion starts for
										// this row's mid.
										new AsyncDel(bean.getMid()).execute();
									}
								})
						.showCancelButton(true)
						.setCancelText(
								context.getResources().getString(
										R.string.txt_cancel))
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog arg0) {
										arg0.dismiss();
									}
								}).show();

			}
		});
		return convertView;
	}

	/**
	 * Sends one delete request for the given mid and reports the outcome on the UI thread.
	 */
	private class AsyncDel extends AsyncTask<String, Void, BaseModel> {
		private String mid;

		public AsyncDel(String mid) {
			this.mid = mid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected BaseModel doInBackground(String... params) {
			RequestParams requestParams = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());
			map.put(requestParams.getPassWordKey(), appContext.getUserBean()
					.getMd5PassWord());
			map.put(requestParams.getMidKey(), mid);
			map.put(requestParams.getMethodKey(), "removeCashBack");
			requestParams.setMap(map);
			// Stays null when the request throws, which makes onPostExecute do nothing; the error
			// reaches the user through the handler instead.
			BaseModel baseModel = null;
			try {
				String respnString = HttpUtils.postByHttpClientNormal(
						appContext, Urls.getUrl("/user"), requestParams.getMap());
				baseModel = BaseModel.parse(respnString);
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = 1001;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return baseModel;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only the code "200" counts as success; any other code shows the server's
				// message.
				if (result.getCode().equals("200")) {
					T.showLong(
							context,
							context.getResources().getString(
									R.string.success));
					// Switching to PULL_FROM_START before setRefreshing makes this a start
					// refresh; switching back to BOTH then re-enables pulling from either end.
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					listView.setRefreshing();
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					T.showLong(context, result.getMsg());
				}
			}
		}
	}

	static class ViewHolder {
		TextView time, level, name, money;
		ImageView del;
	}

}
