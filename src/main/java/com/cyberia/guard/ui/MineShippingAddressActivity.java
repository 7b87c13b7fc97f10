/*
 * Edits the signed-in user's consignee name, phone and address. On setup it starts
 * AsyncUpdateAddress in load mode, which posts the stored credentials to /orders and fills the
 * three fields from the reply. Tapping the confirm text runs doUpdate, which validates the fields
 * and starts the same task in update mode with the field values added. Both modes share the dialog
 * field: onPreExecute creates and shows it, and onPostExecute dismisses it, as does the handler
 * when a BaseException is thrown. A failed request returns null, so onPostExecute only closes the
 * dialog and the error toast comes from the handler.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.OrderDao;
import com.cyberia.guard.domain.OrderBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.CheckUtils;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.TextWatchUtils;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;

import java.util.HashMap;
import java.util.Map;

public class MineShippingAddressActivity extends BaseUi implements View.OnClickListener {
	private LinearLayout llBack;
	private TextView title;
	private TextView sure;
	private TextView imgSetting;

	private EditText name;
	private EditText tel;
	private EditText address;
	// 清除按钮
	private ImageView img_tel_clear;
	private ImageView img_name_clear;
	private ImageView img_address_clear;
	// 网络请求错误
	private final static int FLAG_ERROR = 0x11;

	/**
	 * The handler is created in a field initializer, so the no-argument Handler binds to the
	 * thread constructing the activity. doInBackground posts FLAG_ERROR here so the dialog and
	 * toast are handled off the worker thread, and the isFinishing check skips both once the
	 * screen is closing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络请求异常
			case FLAG_ERROR:
				if (!isFinishing()) {
					dialog.dismiss();
					((BaseException) msg.obj).makeToast(MineShippingAddressActivity.this);
				}
				break;

			default:
				break;
			}
		}
	};

	private BaseApp appContext;
	private CircleDialog dialog;

	@Override
	public int bindLayout() {
		return R.layout.alter_receiver_address_layout;
	}

	@Override
	public void initView(View view) {
		appContext = (BaseApp) getApplicationContext();
		title = (TextView) findViewById(R.id.title);
		llBack = (LinearLayout) findViewById(R.id.ll_title_back);
		sure = (TextView) findViewById(R.id.tv_title_right_sure);
		imgSetting = (TextView) findViewById(R.id.tv_mine_top_setting);
		name = (EditText) findViewById(R.id.et_name);
		tel = (EditText) findViewById(R.id.et_tel);
		address = (EditText) findViewById(R.id.et_address);
		img_tel_clear = (ImageView) findViewById(R.id.img_tel_clear);
		img_name_clear = (ImageView) findViewById(R.id.img_name_clear);
		img_address_clear = (ImageView) findViewById(R.id.img_address_clear);
	}

	@Override
	public void initData(Context context) {
		title.setText(getResources().getString(R.string.update_consignee_title));
		imgSetting.setVisibility(View.GONE);
		sure.setText(getResources().getString(R.string.txt_complete));
		sure.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(this);
		sure.setOnClickListener(this);
		name.addTextChangedListener(new TextWatchUtils(this, img_name_clear, name));
		tel.addTextChangedListener(new TextWatchUtils(this, img_tel_clear, tel));
		address.addTextChangedListener(new TextWatchUtils(this, img_address_clear, address));
		// Load mode sends only the credentials, and onPostExecute passes a 200 reply to
		// doUpdateAddShow.
		new AsyncUpdateAddress(false).execute();

	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.ll_title_back:
			finish();
			break;
		// 修改收货人信息
		case R.id.tv_title_right_sure:
			doUpdate();
			break;
		}
	}

	/**
	 * Checks run in this order and stop at the first failure, so only one tip shows: empty name,
	 * empty phone, phone failing CheckUtils.isPhoneNumberValid, then empty address. Each value is
	 * trimmed, so a field of only spaces counts as empty, and the update request is sent only when
	 * every check passes.
	 */
	private void doUpdate() {
		if (TextUtils.isEmpty(name.getText().toString().trim()))
			showTips(R.drawable.tips_error, getResources().getString(R.string.update_address_name_null));
		else if (TextUtils.isEmpty(tel.getText().toString().trim()))
			showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_not_null));
		else if (!CheckUtils.isPhoneNumberValid(tel.getText().toString().trim()))
			showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_error));
		else if (TextUtils.isEmpty(address.getText().toString().trim()))
			showTips(R.drawable.tips_error, getResources().getString(R.string.update_address_null));
		else {
			new AsyncUpdateAddress(true).execute();
		}
	}

	/**
	 * The phone is always copied from the reply, but an empty address also clears the name, so a
	 * reply with a name and no address shows both fields blank.
	 */
	public void doUpdateAddShow(OrderBean result) {
		tel.setText(result.getTel());
		if (TextUtils.isEmpty(result.getAddress())) {
			name.setText("");
			address.setText("");
		} else {
			address.setText(result.getAddress());
			name.setText(result.getName());
		}
	}

	private class AsyncUpdateAddress extends AsyncTask<String, Void, OrderBean> {
		/**
		 * The constructor always overwrites this default. True adds the three edited fields to the
		 * request and, on success, closes the screen.
		 */
		private boolean isUpdate = true;

		public AsyncUpdateAddress(boolean update) {
			this.isUpdate = update;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CircleDialog.getDialog(MineShippingAddressActivity.this, true, false);
			dialog.show();
		}

		@Override
		protected OrderBean doInBackground(String... params) {
			OrderBean bean = null;
			RequestParams requestParams = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			// Both modes send the same method value and login credentials, and OrderDao.getAddress
			// parses the reply either way.
			map.put(requestParams.getMethodKey(), "address");
			map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());
			map.put(requestParams.getPassWordKey(), appContext.getUserBean().getMd5PassWord());
			if (isUpdate) {
				map.put(requestParams.getAddressKey(), address.getText().toString().trim());
				map.put(requestParams.getTelsKey(), tel.getText().toString().trim());
				map.put(requestParams.getNameKey(), name.getText().toString().trim());
			}
			requestParams.setMap(map);
			try {
				String result = HttpUtils.postByHttpClientNormal(MineShippingAddressActivity.this,
						Urls.getUrl("/orders"), requestParams.getMap());
				bean = OrderDao.getAddress(result);
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERROR;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return bean;
		}

		@Override
		protected void onPostExecute(OrderBean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Null means the request threw and the handler has already reported it, so nothing
			// more is shown here. Any code other than "200" shows the server's message and leaves
			// the screen open in both modes.
			if (result != null) {
				if (result.getCode().equals("200")) {
					if (isUpdate) {
						showTips(R.drawable.tips_smile, getResources().getString(R.string.update_success));
						finish();
					} else
						doUpdateAddShow(result);
				} else {
					showTips(R.drawable.tips_error, result.getMsg());
				}
			}
		}
	}
}
