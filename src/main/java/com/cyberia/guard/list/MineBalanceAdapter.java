/*
 * Lists withdrawal records, each row showing receiver name, card number, amount, status text and
 * time. A delete icon appears only for records in state "2". Confirming the delete dialog starts
 * AsyncgDelList, which shows the shared progress dialog. It then posts a "removeDrawCash" request
 * with the user's phone, hashed password and the record's did to the user endpoint. A
 * BaseException is passed to the handler as message 1002, which closes the dialog and shows a
 * toast. A "200" reply shows a success toast and starts a refresh on the list view.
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
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineBalanceAdapter extends BaseList {
	private Context context;
	private List<UserBean> list;
	private BaseApp appContext;
	/**
	 * Progress dialog shared by the handler and the task; it is created in onPreExecute and
	 * dismissed both on the error path and in onPostExecute.
	 */
	private CircleDialog dialog;
	private PullToRefreshListView listView;
	
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 1002:
				// The request failed, so the progress dialog opened in onPreExecute is closed
				// before the exception's toast is shown.
				dialog.dismiss();
				BaseException exception = (BaseException) msg.obj;
				exception.makeToast(context);
				break;

			default:
				break;
			}
		};
	};

	public MineBalanceAdapter(Context context, List<UserBean> list,PullToRefreshListView listView) {
		this.list = list;
		this.context = context;
		this.listView = listView;
		// BaseApp supplies the logged-in user's phone and hashed password for the request.
		appContext = (BaseApp) context.getApplicationContext();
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
					R.layout.activity_mine_balance_item, parent, false);
			handle.name = (TextView) convertView
					.findViewById(R.id.tv_receiver_name);
			handle.card = (TextView) convertView.findViewById(R.id.tv_cardNum);
			handle.money = (TextView) convertView
					.findViewById(R.id.tv_out_money);
			handle.state = (TextView) convertView
					.findViewById(R.id.tv_cash_out_status);
			handle.time = (TextView) convertView.findViewById(R.id.tv_time);
			handle.img_del = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(handle);
		} else {
			handle = (ViewHolder) convertView.getTag();
		}
		final UserBean bean = list.get(position);

		handle.name.setText(bean.getName());
		handle.money.setText(bean.getCashMoney());
		handle.card.setText(bean.getBankCard());
		// Status codes "0", "1" and "2" map to their own string resources; any other code leaves
		// the status text unchanged.
		if (bean.getState().equals("0")) {
			handle.state.setText(context.getResources().getString(
					R.string.balance_record_state_0));
		} else if (bean.getState().equals("1")) {
			handle.state.setText(context.getResources().getString(
					R.string.balance_record_state_1));
		} else if (bean.getState().equals("2")) {
			handle.state.setText(context.getResources().getString(
					R.string.balance_record_state_2));
		}

		handle.time.setText(bean.getTime());
		// The listener is rebound on every call, so a recycled row deletes the record it currently
		// displays.
		handle.img_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
				.setTitleText(
						context.getResources().getString(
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
								// Deletes by the record's did after the confirmation dialog has
								// been dismissed.
								new AsyncgDelList(bean.getDid())
										.execute();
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
		// Visibility is set in both branches on every bind, because a recycled row would otherwise
		// keep the previous record's visibility.
		if(bean.getState().equals("2")){
			handle.img_del.setVisibility(View.VISIBLE);
		}else{
			handle.img_del.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Runs the delete request for one did while the progress dialog is shown.
	 */
	private class AsyncgDelList extends AsyncTask<String, Void, BaseModel> {
		private String id;

		public AsyncgDelList(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stores the dialog in the shared field so the handler's error path can dismiss the
			// same instance.
			dialog = CircleDialog.getDialog(context, true, false);
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {

			RequestParams param = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(param.getTelKey(), appContext.getUserBean().getTel());
			map.put(param.getPassWordKey(), appContext.getUserBean()
					.getMd5PassWord());
			map.put(param.getDidKey(), id);
			map.put(param.getMethodKey(), "removeDrawCash");
			param.setMap(map);
			// Stays null when the request throws, and the handler then reports the error.
			BaseModel baseModel = null;
			try {
				String respnString = HttpUtils.postByHttpClientNormal(context,
						Urls.getUrl("/user"), param.getMap());
				baseModel = BaseModel.parse(respnString);
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = 1002;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return baseModel;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			// Runs even for a null result, so the dialog always closes at the end; the error path
			// may already have closed it.
			dialog.dismiss();
			if(result != null){
				// Only "200" counts as success; any other code shows the server's message.
				if (result.getCode().equals("200")) {
					T
							.showLong(
									context,
									context.getResources().getString(
											R.string.success));
					// The same mode switch makes setRefreshing start a pull-from-start refresh,
					// and BOTH then restores pulling from both ends.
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
		TextView name, card, money, state, time;
		ImageView img_del;
	}

}
