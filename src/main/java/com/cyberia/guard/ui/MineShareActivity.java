/*
 * Lets the signed-in user send a share request for a phone number they type, and shows their
 * invite code from the stored user bean. A tap on the share button validates the number.
 * AsyncSendSms then posts it, with the user's tel and MD5 password and method "shareCode", to
 * "/verifyCode" while a CircleDialog is shown. A "200" reply shows a success tip and closes the
 * activity; another code shows the server's message, and a BaseException goes to handler as
 * message 1001 and is shown as a toast.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.CheckUtils;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.TextWatchUtils;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;

import java.util.HashMap;
import java.util.Map;

public class MineShareActivity extends BaseUi implements View.OnClickListener {

	private TextView img_mine_top_setting;
	private LinearLayout ll_title_back;
	private TextView title;
	private Button btn_share;

	private EditText tel;

	private ImageView img_close;

	private BaseApp appContext;

	private TextView code;

	private CircleDialog dialog;

	@Override
	public int bindLayout() {
		return R.layout.activity_mine_share;
	}

	@Override
	public void initView(View view) {
		appContext = (BaseApp) getApplicationContext();

		img_mine_top_setting = (TextView) findViewById(R.id.tv_mine_top_setting);
		ll_title_back = (LinearLayout) findViewById(R.id.ll_title_back);
		title = (TextView) findViewById(R.id.title);
		btn_share = (Button) findViewById(R.id.btn_share_immediate);
		tel = (EditText) findViewById(R.id.et_target_tel);
		img_close = (ImageView) findViewById(R.id.img_close);
		code = (TextView) findViewById(R.id.tv_invicate_code);

	}

	@Override
	public void initData(Context context) {

		img_mine_top_setting.setVisibility(View.GONE);
		ll_title_back.setOnClickListener(this);
		title.setText(getResources().getString(R.string.share_title));

		btn_share.setOnClickListener(this);
		tel.addTextChangedListener(new TextWatchUtils(this, img_close, tel));
	}

	@Override
	public void resume() {
		// Set in resume rather than initData, so the code is reread from appContext whenever the
		// screen returns to the front.
		code.setText(appContext.getUserBean().getInviteCode());
	}

	@Override
	public void destroy() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_share_immediate:
			doSendShare();
			break;
		case R.id.ll_title_back:
			finish();
			break;
		}
	}

	private void doSendShare() {
		// The number is trimmed before both checks and again when it is sent, so surrounding
		// spaces neither fail validation nor reach the server.
		if (TextUtils.isEmpty(tel.getText().toString().trim())) {
			showTips(R.drawable.tips_error,
					getResources().getString(R.string.register_tel_not_null));
		} else if (!CheckUtils.isPhoneNumberValid(tel.getText().toString()
				.trim())) {
			showTips(R.drawable.tips_error,
					getResources().getString(R.string.register_tel_error));
		} else {

			new AsyncSendSms().execute();
		}
	}

	private class AsyncSendSms extends AsyncTask<String, Void, BaseModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field because onPostExecute dismisses it; a new dialog is made for each
			// request, and the dismiss runs for every outcome, including a null result.
			dialog = CircleDialog.getDialog(MineShareActivity.this,
					true, false);
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			RequestParams requestParams = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());
			map.put(requestParams.getPassWordKey(), appContext.getUserBean()
					.getMd5PassWord());
			map.put(requestParams.getShareTelKey(), tel.getText().toString().trim());
			map.put(requestParams.getMethodKey(), "shareCode");
			requestParams.setMap(map);
			try {
				return BaseModel.parse(HttpUtils.postByHttpClientNormal(
						MineShareActivity.this, Urls.getUrl("/verifyCode"),
						requestParams.getMap()));
			} catch (BaseException e) {
				// The 1001 value must match the case in handler.
				Message msg = handler.obtainMessage();
				msg.what = 1001;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result means doInBackground caught a BaseException whose toast comes through
			// handler, so nothing more is shown here.
			if (result != null) {
				if (result.getCode().equals("200")) {
					showTips(R.drawable.tips_smile, getResources()
							.getString(R.string.txt_sms_send_success));

					finish();
				} else {
					showTips(R.drawable.tips_error, result.getMsg());
				}
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1001:
				// Skipped once the activity is finishing, so no toast is raised for a screen that
				// is closing.
				if (!MineShareActivity.this.isFinishing()) {
					((BaseException) msg.obj).makeToast(MineShareActivity.this);
				}
				break;
			}

		};
	};

}
