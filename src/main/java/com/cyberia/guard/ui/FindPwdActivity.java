/*
 * Lets a user reset a forgotten password: it checks the phone number, asks the server for an SMS
 * code, then checks the form and posts the phone, the code and the MD5 of the new password. The
 * code button runs a countdown. AsyncTaskSendSms calls initHint before its request, which resets
 * countTime to 60, sets isSend and starts the SmsCode thread if it is not alive. While isSend is
 * set, that thread posts SMS_SENDING to the handler once a second, and the handler counts down on
 * the button. Network exceptions reach the handler as FLAG_SMS_ERR or FLAG_ERR and are shown as
 * toasts, and destroy interrupts the thread.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.CheckUtils;
import com.cyberia.guard.utils.MD5;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.TextWatchUtils;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码页面
 *
 */
public class FindPwdActivity extends BaseUi implements View.OnClickListener {

	private TextView title;
	private LinearLayout llBack;
	private TextView sure, imgSetting;
	private EditText tel;// 电话输入框
	private EditText vertifyCode;// 验证码输入框
	private EditText newPwd;// 新密码
	private EditText confirmPwd;// 确认密码输入框
	private Button btn_send;// 发送按钮
	
	private ImageView img_tel_clear;// 电话输入框清空按钮
	private ImageView img_vertify_clear;// 验证码输入框清空按钮
	private ImageView img_new_pwd_clear;// 新密码输入框清空按钮
	private ImageView img_confirm_pwd_clear;// 确认密码输入框清空按钮
	
	private SmsCode smsCode;// 发送验证码线程类
	
	private CircleDialog dialog;// 提示弹层

	/**
	 * Reset to 60 by initHint and lowered by one on each SMS_SENDING tick while isSend holds, so
	 * the send button stays disabled for about 60 seconds.
	 */
	private int countTime = 60;// 发送时间
	/**
	 * Volatile because the SmsCode thread reads it to decide whether to sleep and post a tick,
	 * while the UI thread sets and clears it.
	 */
	private volatile boolean isSend = false;// 是否发送
	/**
	 * Set by both failed-send paths; the countdown handler reads it only when isSend is already
	 * false.
	 */
	private boolean isErr = false;// 是否出错

	@Override
	public int bindLayout() {
		return R.layout.activity_find_pwd;
	}

	@Override
	public void initView(View view) {
		
		title = (TextView) findViewById(R.id.title);
		llBack = (LinearLayout) findViewById(R.id.ll_title_back);
		sure = (TextView) findViewById(R.id.tv_title_right_sure);
		imgSetting = (TextView) findViewById(R.id.tv_mine_top_setting);
		tel = (EditText) findViewById(R.id.field_phone);
		vertifyCode = (EditText) findViewById(R.id.field_ensure_code);
		newPwd = (EditText) findViewById(R.id.field_new_pwd);
		confirmPwd = (EditText) findViewById(R.id.field_ensure_pwd);
		btn_send = (Button) findViewById(R.id.btn_send_sms);
		
		img_tel_clear = (ImageView) findViewById(R.id.img_find_pwd_phone_clear);
		img_vertify_clear = (ImageView) findViewById(R.id.img_verification_code_clear);
		img_new_pwd_clear = (ImageView) findViewById(R.id.img_find_pwd_new_pwd_clear);
		img_confirm_pwd_clear = (ImageView) findViewById(R.id.img_find_pwd_ensure_pwd_clear);
		
	}

	@Override
	public void initData(Context context) {
		
		// 初始化发送验证码线程类
		smsCode = new SmsCode();

		// 初始化当前可发送状态
		if (!smsCode.isInterrupted()) {
			// A thread that was just created is not interrupted, so this branch runs and sending
			// starts disabled; the thread is started later, by initHint.
			isSend = false;
		}
		
		title.setText(getResources().getString(R.string.find_pwd_title));
		imgSetting.setVisibility(View.GONE);
		sure.setText(getResources().getString(R.string.txt_complete));
		sure.setVisibility(View.VISIBLE);

		llBack.setOnClickListener(this);
		sure.setOnClickListener(this);
		
		// Each TextWatchUtils ties one input field to its own clear icon.
		tel.addTextChangedListener(new TextWatchUtils(FindPwdActivity.this,
				img_tel_clear, tel));
		vertifyCode.addTextChangedListener(new TextWatchUtils(
				FindPwdActivity.this, img_vertify_clear, vertifyCode));
		newPwd.addTextChangedListener(new TextWatchUtils(FindPwdActivity.this,
				img_new_pwd_clear, newPwd));
		confirmPwd.addTextChangedListener(new TextWatchUtils(
				FindPwdActivity.this, img_confirm_pwd_clear, confirmPwd));

		btn_send.setOnClickListener(this);
		
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		// Interrupting ends SmsCode: either the loop test sees the flag, or a pending sleep throws
		// and run returns.
		smsCode.interrupt();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;

		case R.id.tv_title_right_sure:
			doFindPwd();
			break;
			
		case R.id.btn_send_sms:// 发送验证码按钮

			doSendSms();
			break;

		default:
			break;
		}

	}
	
	/**
	 * 发送验证码执行方法
	 */
	private void doSendSms() {
		
		// Phone checks run in the same order as in doFindPwd: empty first, then format through
		// CheckUtils; the first failure shows a tip and stops.
		if (TextUtils.isEmpty(tel.getText().toString().trim())) {
			showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_not_null));
			return;
		}
		if (!CheckUtils.isPhoneNumberValid(tel.getText().toString().trim())) {
			showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_error));
			return;
		}
		
		// The request runs off the UI thread; its onPreExecute starts the countdown before the
		// request is sent, so the button is disabled even when the send later fails.
		new AsyncTaskSendSms().execute();
	}
	
	/**
	 * 找回密码
	 */
	private void doFindPwd() {
		
		if (TextUtils.isEmpty(tel.getText().toString().trim())) {
			this.showTips(R.drawable.tips_error,
					getResources().getString(R.string.register_tel_not_null));
			return;
		}
		if (!CheckUtils.isPhoneNumberValid(tel.getText().toString().trim())) {
			this.showTips(R.drawable.tips_error,
					getResources().getString(R.string.register_tel_error));
			return;
		}
		// Remaining checks, in order: the code is filled, the new password is filled, the
		// confirmation matches it, and it has at least 6 characters; "abc" typed twice passes the
		// match but fails the length check.
		if (TextUtils.isEmpty(vertifyCode.getText().toString().trim())) {
			this.showTips(R.drawable.tips_error,
					getResources().getString(R.string.register_vertify_code_null));
			return;
		}
		if (TextUtils.isEmpty(newPwd.getText().toString().trim())) {
			this.showTips(R.drawable.tips_error,
					getResources().getString(R.string.update_pwd_new_null));
			return;
		}
		if (!confirmPwd.getText().toString().trim()
				.equals(newPwd.getText().toString().trim())) {
			this.showTips(R.drawable.tips_error,
					getResources().getString(R.string.find_not_equal));
			return;
		}
		// Length is taken after trimming, so " 12345 " counts as 5 and is rejected.
		if (newPwd.getText().toString().trim().length() < 6) {
			this.showTips(R.drawable.tips_error,
					getResources().getString(R.string.register_pwd_short6));
			return;
		}
		new AsyncFindPwd().execute();
	}

	/**
	 * 异步请求--找回密码
	 *
	 */
	private class AsyncFindPwd extends AsyncTask<String, Void, BaseModel> {

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			// The progress dialog is kept in a field so onPostExecute can dismiss it, whether or
			// not a result came back.
			dialog = CircleDialog.getDialog(FindPwdActivity.this, true, false);
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			
			RequestParams rp = new RequestParams();
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put(rp.getTelKey(), tel.getText().toString().trim());// 手机号
			// Only the MD5 hash of the trimmed password is sent.
			map.put(rp.getNewPassWordKey(), MD5.Md5(newPwd.getText().toString().trim()));// 新密码
			map.put(rp.getVerifyKey(), vertifyCode.getText().toString().trim());// 验证码
			map.put(rp.getMethodKey(), "forgetPassWord");// 方法标记
			
			rp.setMap(map);// 装填参数

			// 返回基类
			BaseModel baseModel = null;

			try {
				baseModel = BaseModel.parse(HttpUtils.postByHttpClientNormal(
						FindPwdActivity.this, Urls.getUrl("/user"), rp.getMap()));
			} catch (BaseException e) {
				// On failure the exception goes to the handler as FLAG_ERR for a toast; baseModel
				// stays null, so onPostExecute only dismisses the dialog.
				Message msg = new Message();
				msg.what = FLAG_ERR;
				msg.obj = e;
				handler.sendMessage(msg);
			}

			return baseModel;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			
			super.onPostExecute(result);
			dialog.dismiss();
			
			if (result != null) {
				// Code "200" shows a success tip and closes the screen; any other code shows the
				// server's message and leaves the form for another try.
				if (result.getCode().equals("200")) {
					FindPwdActivity.this.showTips(R.drawable.tips_smile, getResources().getString(R.string.update_success));
					FindPwdActivity.this.finish();
				} else {
					FindPwdActivity.this.showTips(R.drawable.tips_error,result.getMsg());
				}

			}
		}

	}
	
	/**
	 * Distinct values so the handler's switch can tell countdown ticks from the two kinds of
	 * failure.
	 */
	private final int FLAG_SMS_ERR = 0x101;// 发送验证码失败
	private final int SMS_SENDING = 0x100;// 倒计时中
	private final int FLAG_ERR = 0x102;// 找回密码失败
	
	/**
	 * 异步请求--发送短信
	 *
	 */
	private class AsyncTaskSendSms extends AsyncTask<String, Void, BaseModel> {
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the countdown state is set before
			// the request goes out.
			initHint();// 发送初始化
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			
			RequestParams rp = new RequestParams();
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put(rp.getTelKey(), tel.getText().toString().trim());// 手机号
			map.put(rp.getMethodKey(), "forget");// 方法名称
			rp.setMap(map);

			// 返回基类
			BaseModel baseModel = null;

			try {
				baseModel = BaseModel.parse(HttpUtils.postByHttpClientNormal(
						FindPwdActivity.this, Urls.getUrl("/verifyCode"),
						rp.getMap()));
			} catch (BaseException e) {
				Message msg = new Message();
				msg.what = FLAG_SMS_ERR;
				msg.obj = e;
				handler.sendMessage(msg);
			}

			return baseModel;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			
			super.onPostExecute(result);
			if (result != null) {
				if (result.getCode().equals("200")) {
					FindPwdActivity.this.showTips(R.drawable.tips_smile,getResources().getString(R.string.txt_sms_send_success));
				} else {
					FindPwdActivity.this.showTips(R.drawable.tips_error,result.getMsg());
					// A refused send is treated like FLAG_SMS_ERR: if the countdown was running,
					// it stops and the button offers a resend at once.
					isErr = true;
					if (isSend) {
						isSend = false;
						btn_send.setEnabled(true);
						btn_send.setText(getResources().getString(R.string.register_send_reagain));
					}
				}
			}
		}

	}

	/**
	 * 初始化发送状态
	 */
	private void initHint() {
		
		countTime = 60;
		isSend = true;
		btn_send.setEnabled(false);
		// A second send does not start the same thread again; the running thread picks up the new
		// isSend and countTime.
		if (!smsCode.isAlive()) {
			smsCode.start();
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case SMS_SENDING:
				// Each tick while isSend holds lowers countTime and shows it in red before the
				// hint, e.g. 60 becomes 59 on the first tick. If an error cleared isSend, or the
				// count reaches 0, the button is enabled again with the resend text.
				if (countTime > 0) {
					if (isSend) {
						countTime--;
						btn_send.setEnabled(false);
						btn_send.setText(Html
								.fromHtml("<font color=red>"
										+ countTime
										+ "</font>"
										+ getResources().getString(
												R.string.register_sms_hint)));
					} else if (isErr) {
						isSend = false;
						btn_send.setText(Html
								.fromHtml("<font color=red>"+ getResources().getString(R.string.register_send_reagain) + "</font>"));
						btn_send.setEnabled(true);
					}
				} else {
					isSend = false;
					btn_send.setText(Html
							.fromHtml("<font color=red>"+ getResources().getString(R.string.register_send_reagain)+ "</font>"));
					btn_send.setEnabled(true);
				}
				break;


			case FLAG_SMS_ERR:
				// Skipped once the activity is finishing, so no toast or button change runs on a
				// closing screen.
				if (!isFinishing()) {
					((BaseException) msg.obj).makeToast(FindPwdActivity.this);
					isErr = true;
					if (isSend) {
						isSend = false;
						btn_send.setEnabled(true);
						btn_send.setText(getResources().getString(R.string.register_send_reagain));
					}
				}
				break;

			case FLAG_ERR:
				if (!isFinishing()) {
					BaseException e = (BaseException) msg.obj;
					e.makeToast(FindPwdActivity.this);
				}
				break;
				
			default:
				break;
			}

		}

	};

	private class SmsCode extends Thread {

		@Override
		public void run() {

			while (!Thread.currentThread().isInterrupted()) {

				// The thread sleeps and posts only while isSend holds; the tick goes through the
				// handler, so the button is changed on the main thread.
				if (isSend) {
					try {
						Thread.sleep(1000);// 线程延时1秒（1000毫秒）
					} catch (Exception e) {
						// An interrupt during the sleep ends the thread.
						return;
					}
					Message msg = handler.obtainMessage();
					msg.what = SMS_SENDING;// 设置标记
					msg.sendToTarget();
				}

			}

		}

	}

}
