/*
 * Lets a user change their password by entering the old and new passwords, a phone number and an
 * SMS verification code, then posting them to the server. A send-code click runs AsyncTaskSendSms,
 * which requests a code and arms a countdown. The SmsCode background thread posts a tick to the
 * handler each second, and the handler decrements countTime and relabels the send button until the
 * count reaches zero or an error stops it. Completing runs AsyncUpdate, which MD5-hashes both
 * passwords before posting and, on code "200", clears stored user info and opens the login screen.
 * The flags isSend and isErr and the counter countTime are shared by the UI thread, the ticking
 * thread and the handler.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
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
import com.cyberia.guard.base.BaseApp;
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
 * 修改密码
 */
public class UpdatePwdActivity extends BaseUi implements View.OnClickListener{
	private BaseApp appContext;
	/**
	 * Seconds left in the resend countdown; initHint resets it to 60, and the handler lowers it by
	 * one on each tick.
	 */
	private int countTime = 60;
	/**
	 * True while a countdown is running; volatile because the SmsCode thread reads it while the UI
	 * thread sets and clears it.
	 */
	private volatile boolean isSend = false;
	/**
	 * Set when a send-code request fails, so a tick that finds the countdown stopped re-enables
	 * the button.
	 */
	private boolean isErr = false;
	/**
	 * FLAG_SMS_ERR carries a BaseException from the send-code request, SMS_SENDING marks a
	 * countdown tick, and FLAG_ERR carries a BaseException from the password update.
	 */
	private final int FLAG_SMS_ERR = 0x101;
	private final int SMS_SENDING = 0x100;
	private final int FLAG_ERR = 0x102;
	/**
	 * Progress dialog created in AsyncUpdate.onPreExecute and dismissed by onPostExecute and by
	 * the FLAG_ERR case.
	 */
	private CircleDialog dialog;
	//titles
	private TextView title,sure,imgSetting;
	private LinearLayout llBack;
	private Button btn_send;
	/**
	 * One ticking thread, started by initHint on the first send request and interrupted in
	 * destroy.
	 */
	private SmsCode smsCode;
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_tel;
	private EditText et_vertify_code;
	private ImageView img_old_pwd_clear;
	private ImageView img_new_pwd_clear;
	private ImageView img_tel_clear;
	private ImageView img_vertify_code_clear;
	
	
	@Override
	public int bindLayout() {
		return R.layout.activity_update_pwd;
	}

	@Override
	public void initView(View view) {
		// Kept so that stored user info can be cleared after a successful change.
		appContext = (BaseApp) getApplicationContext();
		//titles
		this.title = (TextView)findViewById(R.id.title);
		this.llBack = (LinearLayout)findViewById(R.id.ll_title_back);
		this.sure = (TextView)findViewById(R.id.tv_title_right_sure);
		this.imgSetting = (TextView)findViewById(R.id.tv_mine_top_setting);
		this.et_old_pwd = (EditText)findViewById(R.id.et_old_pwd);
		this.et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
		this.et_tel = (EditText)findViewById(R.id.et_tel);
		this.et_vertify_code = (EditText)findViewById(R.id.et_vertify_code);
		this.img_old_pwd_clear = (ImageView)findViewById(R.id.img_old_pwd_clear);
		this.img_new_pwd_clear = (ImageView)findViewById(R.id.img_new_pwd_clear);
		this.img_tel_clear = (ImageView)findViewById(R.id.img_phoneNum_clear);
		this.img_vertify_code_clear = (ImageView)findViewById(R.id.img_yanzheng_code_clear);
		this.btn_send =(Button)findViewById(R.id.btn_send_yanzheng_code);
	}

	@Override
	public void initData(Context context) {
		// The thread is created but not started here, so no ticks are posted before a code is
		// requested.
		smsCode = new SmsCode();
		if (!smsCode.isInterrupted()) {
			isSend = false;
		}
		this.title.setText(getResources().getString(R.string.update_pwd_title));
		this.imgSetting.setVisibility(View.GONE);
		this.sure.setText(getResources().getString(R.string.txt_complete));
		this.sure.setVisibility(View.VISIBLE);
		this.llBack.setOnClickListener(this);
		this.sure.setOnClickListener(this);
		this.et_old_pwd.addTextChangedListener(new TextWatchUtils(this, img_old_pwd_clear, et_old_pwd));
		this.et_new_pwd.addTextChangedListener(new TextWatchUtils(this, img_new_pwd_clear, et_new_pwd));
		this.et_tel.addTextChangedListener(new TextWatchUtils(this, img_tel_clear, et_tel));
		this.et_vertify_code.addTextChangedListener(new TextWatchUtils(this,img_vertify_code_clear,et_vertify_code));
		this.btn_send.setOnClickListener(this);
	}
	
	
	@Override
	public void resume() {

	}

	@Override
	public void destroy() {
		// Interrupting ends the SmsCode loop, either at its loop check or by making sleep throw so
		// that run returns.
		smsCode.interrupt();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_send_yanzheng_code:
			this.doSendSms();
			break;
		case R.id.tv_title_right_sure:
			this.doUpdate();
			break;
		case R.id.ll_title_back:
			finish();
			break;
		}
	}
	
	private void doSendSms() {
        // The trimmed phone number must be non-empty and pass CheckUtils before any request is
        // made; otherwise a tip names the failed check and nothing starts.
        if (TextUtils.isEmpty(et_tel.getText().toString().trim())) {
            showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_not_null));
        } else if (!CheckUtils.isPhoneNumberValid(et_tel.getText().toString().trim())) {
        	showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_error));
        }else {
            new AsyncTaskSendSms().execute();
        }
	}
	
    /**
     * Requests an SMS code; onPreExecute arms the countdown before the network call, so the button
     * is disabled at once and re-enabled only if the request fails.
     */
    private class AsyncTaskSendSms extends AsyncTask<String, Void, BaseModel> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initHint();
        }

        @Override
        protected BaseModel doInBackground(String... params) {
            RequestParams param = new RequestParams();
            Map<String, Object> map = new HashMap<String, Object>();
            // Reads the phone field from the background thread; the method key carries the literal
            // "forget".
            map.put(param.getTelKey(), et_tel.getText().toString().trim());
            map.put(param.getMethodKey(), "forget");
            param.setMap(map);

            BaseModel model = null;
            try {
                model = BaseModel.parse(HttpUtils.postByHttpClientNormal(
                		UpdatePwdActivity.this, Urls.getUrl("/verifyCode"),
                        param.getMap()));
            } catch (BaseException e) {
                // On a network or parse failure the handler gets FLAG_SMS_ERR, and the null model
                // makes onPostExecute do nothing.
                Message msg = new Message();
                msg.what = FLAG_SMS_ERR;
                msg.obj = e;
                handler.sendMessage(msg);
            }

            return model;
        }

        @Override
        protected void onPostExecute(BaseModel result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only code "200" counts as sent; any other code shows the server message, marks
                // the error and, if the countdown is running, stops it and restores the button
                // with the resend label.
                if (result.getCode().equals("200")) {
                    showTips(R.drawable.tips_smile,getResources().getString(R.string.txt_sms_send_success));
                } else {
                    showTips(R.drawable.tips_error, result.getMsg());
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

    // Posts a countdown tick to the handler every second while an SMS code is pending
    private class SmsCode extends Thread {
        @Override
        public void run() {
            // Each pass with isSend true waits a second and posts SMS_SENDING, so about 60 passes
            // bring countTime from 60 to 0.
            while (!Thread.currentThread().isInterrupted()) {
                if (isSend) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        // An interrupt during sleep ends the thread here; the thrown exception
                        // clears the interrupt flag, so the loop check alone would not see it.
                        return;
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = SMS_SENDING;
                    msg.sendToTarget();
                }
            }
        }

    }
    
    
    /**
     * Created during construction on the main thread, so its messages are handled there and every
     * button change happens on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SMS_SENDING:
                    // Example: after initHint countTime is 60, the first tick makes it 59 and
                    // shows "59" in red before the hint text, and the tick that finds it already
                    // at 0 takes the else branch, ending the countdown and showing the resend
                    // label.
                    if (countTime > 0) {
                        if (isSend) {
                            countTime--;
                            btn_send.setEnabled(false);
                            btn_send.setText(Html.fromHtml("<font color=red>" + countTime +
                                   "</font>" + getResources().getString(R.string.register_sms_hint)));
                        } else {
                            // A tick that arrives after an error has stopped the countdown
                            // re-enables the button with the red resend label.
                            if (isErr) {
                                isSend = false;
                                btn_send.setText(Html.fromHtml("<font color=red>" + getResources()
                                        .getString(R.string.register_send_reagain) + "</font>"));
                                btn_send.setEnabled(true);
                            }
                        }
                    } else {
                        isSend = false;
                        btn_send.setText(Html.fromHtml("<font color=red>" + getResources().getString(R.string
                                .register_send_reagain) + "</font>"));
                        btn_send.setEnabled(true);
                    }
                    break;
                case FLAG_SMS_ERR:
                    // Skipped while the activity is finishing, so no toast or view change happens
                    // after the screen is left.
                    if (!isFinishing()) {
                        ((BaseException) msg.obj).makeToast(UpdatePwdActivity.this);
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
                    	// FLAG_ERR is sent only from AsyncUpdate, after its onPreExecute has
                    	// created this dialog.
                    	dialog.dismiss();
                        ((BaseException) msg.obj).makeToast(UpdatePwdActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Runs on the UI thread before each send-code request: the count restarts at 60, sending is
     * marked, and the button is disabled. The thread is started only on the first call, and later
     * calls reuse it through isSend.
     */
    private void initHint() {
        countTime = 60;
        isSend = true;
        btn_send.setEnabled(false);
        if (!smsCode.isAlive()) {
            smsCode.start();
        }
    }
    
    private void doUpdate(){
    	// Checks run in order and stop at the first failure: old password, new password, phone
    	// present and valid, code present, then a trimmed new password of at least six characters.
    	if (TextUtils.isEmpty(et_old_pwd.getText().toString().trim())){
    		 showTips(R.drawable.tips_error, getResources().getString(R.string.update_pwd_old_null));
    	} else if(TextUtils.isEmpty(et_new_pwd.getText().toString().trim())) {
            showTips(R.drawable.tips_error, getResources().getString(R.string.update_pwd_new_null));
    	} else if (TextUtils.isEmpty(et_tel.getText().toString().trim())) {
            showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_not_null));
        } else if (!CheckUtils.isPhoneNumberValid(et_tel.getText().toString().trim())) {
        	showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_error));
        } else if (TextUtils.isEmpty(et_vertify_code.getText().toString().trim())){
        	showTips(R.drawable.tips_error, getResources().getString(R.string.register_vertify_code_null));
        } else if (et_new_pwd.getText().toString().trim().length() < 6) {
			showTips(R.drawable.tips_error, getResources().getString(R.string.register_pwd_short6));
        } else {
			new AsyncUpdate().execute();
        }
    }
    
    /**
     * Posts the password change; the dialog shown in onPreExecute stays up until onPostExecute or
     * the FLAG_ERR handler dismisses it.
     */
    private class AsyncUpdate extends AsyncTask<String,Void,BaseModel> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CircleDialog.getDialog(UpdatePwdActivity.this, true, false);
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			RequestParams param = new RequestParams();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put(param.getTelKey(), et_tel.getText().toString().trim());
			// Both passwords are trimmed and then MD5-hashed, so the server receives digests, with
			// the old one under the plain password key and the new one under the new-password key.
			map.put(param.getNewPassWordKey(), MD5.Md5(et_new_pwd.getText().toString().trim()));
			map.put(param.getPassWordKey(), MD5.Md5(et_old_pwd.getText().toString().trim()));
			map.put(param.getVerifyKey(), et_vertify_code.getText().toString().trim());
			// The method key carries the literal "changePassWord", and the request goes to the
			// "/user" path.
			map.put(param.getMethodKey(), "changePassWord");
			param.setMap(map);

			BaseModel model = null;
			try {
				model = BaseModel.parse(HttpUtils.postByHttpClientNormal(
						UpdatePwdActivity.this, Urls.getUrl("/user"),
						param.getMap()));
			} catch (BaseException e) {
				// On failure the null model still reaches onPostExecute, so both it and the
				// FLAG_ERR case dismiss the dialog, and the handler also shows the exception's
				// toast.
				Message msg = new Message();
				msg.what = FLAG_ERR;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return model;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// On "200" the stored user info is cleared before the login screen opens, so the
				// user signs in again with the new password.
				if (result.getCode().equals("200")) {
					showTips(R.drawable.tips_success, getResources().getString(R.string.update_success));
					appContext.clearUserInfo();
					Intent intent = new Intent(UpdatePwdActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					showTips(R.drawable.tips_error, result.getMsg());
				}

			}
		}

    }
}
