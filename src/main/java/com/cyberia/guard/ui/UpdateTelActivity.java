/*
 * Lets a signed-in user change their phone number in two steps: request an SMS code for the new
 * number, then submit the old number, the new number, the code and the stored MD5 password. Button
 * clicks go through onClick to doSendSms or doUpdate. Each of these checks the fields and then
 * starts an AsyncTask that posts to the server. While a code is pending, the SmsCode thread sends
 * a tick to the main-thread handler about once a second, and the handler counts the send button
 * down from 60. The handler, both tasks and the thread share the isSend, isErr and countTime
 * flags, and a failed request reaches the handler as a BaseException message.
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
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.TextWatchUtils;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户手机号
 * <p/>
 * 1.手机发送短信
 * 2.提交修改
 */
public class UpdateTelActivity extends BaseUi implements View.OnClickListener {

    private TextView title;
    private TextView imgSetting;
    private TextView sure;
    private LinearLayout llBack;
    private BaseApp appContext;
    private EditText oldTel;
    private EditText newTel;
    private EditText vertifyCode;
    private ImageView img_new_clear;
    private ImageView img_old_clear;
    private ImageView img_vertify_clear;
    private Button btn_send;
    /**
     * Seconds left before another code can be requested. initHint resets it to 60, and each
     * SMS_SENDING tick takes one off while isSend is true.
     */
    private int countTime = 60;
    /**
     * Written on the main thread and read by the SmsCode thread, which only posts ticks while it
     * is true. Because it is volatile, a change made on one thread is seen by the other.
     */
    private volatile boolean isSend = false;
    private SmsCode smsCode;
    /**
     * Set to true when a code request fails, either by exception or by a non-200 reply. No code
     * here sets it back to false.
     */
    private boolean isErr = false;
    //发送短信失败
    private final int FLAG_SMS_ERR = 0X101;
    //短信倒计时
    private final int SMS_SENDING = 0X100;
    /**
     * Message type for a failed number change. The handler then closes the progress dialog and
     * shows the error.
     */
    private final int FLAG_ERR = 0X102;
    /**
     * Progress dialog created in AsyncUpdate.onPreExecute. Both the FLAG_ERR branch and
     * onPostExecute dismiss it, and each of them runs after it has been set.
     */
    private CircleDialog dialog;
    /**
     * Runs on the main thread so it can update views. It receives ticks from SmsCode and errors
     * from the background step of both tasks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SMS_SENDING:
                    // Worked countdown: initHint sets countTime to 60, so the first tick shows 59
                    // and the sixtieth shows 0. The sixty-first tick finds 0 and takes the else
                    // branch, which clears isSend and enables the button again about 61 seconds
                    // after the send.
                    if (countTime > 0) {
                        if (isSend) {
                            countTime--;
                            btn_send.setEnabled(false);
                            btn_send.setText((Html.fromHtml("<font color=red>" + countTime + "</font>" + getResources().getString(R.string.register_sms_hint))));
                        } else {
                            // Reached only by a tick that arrives after isSend was cleared, such
                            // as one posted by a thread that was asleep when an error reset the
                            // button.
                            if (isErr) {
                                isSend = false;
                                btn_send.setText(Html.fromHtml("<font color=red>" + getResources().getString(R.string.register_send_reagain) + "</font>"));
                                btn_send.setEnabled(true);
                            }
                        }
                    } else {
                        // Clearing isSend stops SmsCode from posting further ticks until initHint
                        // sets it again.
                        isSend = false;
                        btn_send.setText(Html.fromHtml("<font color=red>" + countTime + "</font>" + getResources().getString(R.string.register_sms_hint)));
                        btn_send.setEnabled(true);
                    }
                    break;
                case FLAG_SMS_ERR:
                    // Checking isFinishing stops toasts and view changes once the screen is
                    // closing.
                    if (!isFinishing()) {
                        ((BaseException) msg.obj).makeToast(UpdateTelActivity.this);
                        isErr = true;
                        // Only acts while the countdown is running. If the button was already
                        // reset, this failure changes nothing but the toast and isErr.
                        if (isSend) {
                            isSend = false;
                            btn_send.setEnabled(true);
                            btn_send.setText(getResources().getString(R.string.register_send_reagain));
                        }
                    }
                    break;
                case FLAG_ERR:
                    if (!isFinishing()) {
                        dialog.dismiss();
                        ((BaseException) msg.obj).makeToast(UpdateTelActivity.this);
                    }
                    break;
            }
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.activity_update_tel;
    }

    @Override
    public void initView(View view) {
        appContext = (BaseApp) getApplicationContext();
        title = (TextView) findViewById(R.id.title);
        llBack = (LinearLayout) findViewById(R.id.ll_title_back);
        sure = (TextView) findViewById(R.id.tv_title_right_sure);
        imgSetting = (TextView) findViewById(R.id.tv_mine_top_setting);
        oldTel = (EditText) findViewById(R.id.et_old_tel);
        newTel = (EditText) findViewById(R.id.et_new_tel);
        vertifyCode = (EditText) findViewById(R.id.et_vertify);
        img_new_clear = (ImageView) findViewById(R.id.img_new_tel_clear);
        img_old_clear = (ImageView) findViewById(R.id.img_old_tel_clear);
        img_vertify_clear = (ImageView) findViewById(R.id.img_code_clear);
        btn_send = (Button) findViewById(R.id.btn_send_sms);
    }

    @Override
    public void initData(Context context) {
        // There is one countdown thread per activity. A Thread can be started only once, so
        // initHint checks isAlive and starts it only on the first send.
        smsCode = new SmsCode();
        // A new, unstarted thread is never interrupted, so this always sets isSend to false.
        if (!smsCode.isInterrupted()) {
            isSend = false;
        }
        title.setText(getResources().getString(R.string.update_tel_title));
        imgSetting.setVisibility(View.GONE);
        sure.setVisibility(View.VISIBLE);
        llBack.setOnClickListener(this);
        sure.setText(getResources().getString(R.string.txt_complete));
        sure.setOnClickListener(this);
        oldTel.addTextChangedListener(new TextWatchUtils(this, img_old_clear, oldTel));
        newTel.addTextChangedListener(new TextWatchUtils(this, img_new_clear, newTel));
        vertifyCode.addTextChangedListener(new TextWatchUtils(this, img_vertify_clear, vertifyCode));
        btn_send.setOnClickListener(this);
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Ends the countdown loop. Either the while test sees the interrupt, or the pending sleep
        // throws and run returns.
        smsCode.interrupt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_sms:
                doSendSms();
                break;
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.tv_title_right_sure:
                doUpdate();
                break;
        }
    }

    private void doSendSms() {

        // The code request carries only the new number, so only that field is checked before
        // sending.
        if (TextUtils.isEmpty(newTel.getText().toString().trim())) {
            showTips(R.drawable.tips_warning, getResources().getString(R.string.register_tel_not_null));
        } else {
            if (!CheckUtils.isPhoneNumberValid(newTel.getText().toString().trim())) {
                showTips(R.drawable.tips_warning, getResources().getString(R.string.register_tel_error));
            } else {
                new AsyncTaskSendSms().execute();
            }
        }
    }

    /**
     * Requests a verification code for the new number. onPreExecute starts the countdown before
     * the request goes out, and either failure path unlocks the button again.
     */
    private class AsyncTaskSendSms extends AsyncTask<String, Void, BaseModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks the button and starts the ticks before the request is made, so further taps
            // cannot start a second request while the countdown runs.
            initHint();
        }

        @Override
        protected BaseModel doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            Map<String, Object> map = new HashMap<>();
            map.put(requestParams.getTelKey(), newTel.getText().toString().trim());
            map.put(requestParams.getMethodKey(), "execute");
            requestParams.setMap(map);
            BaseModel baseModel = null;
            // On a network or parse error the task returns null. The handler then shows the error
            // and unlocks the button, and onPostExecute does nothing.
            try {
                String result = HttpUtils.postByHttpClientNormal(UpdateTelActivity.this, Urls.getUrl("/verifyCode"), requestParams.getMap());
                baseModel = BaseModel.parse(result);
            } catch (BaseException e) {
                Message msg = new Message();
                msg.what = FLAG_SMS_ERR;
                msg.obj = e;
                handler.sendMessage(msg);
            }
            return baseModel;
        }

        @Override
        protected void onPostExecute(BaseModel baseModel) {
            super.onPostExecute(baseModel);
            if (baseModel != null) {
                // Only the string "200" counts as success. Any other code is shown as an error
                // using the server's message.
                if (baseModel.getCode().equals("200")) {
                    showTips(R.drawable.tips_smile, getResources().getString(R.string.txt_sms_send_success));
                } else {
                    showTips(R.drawable.tips_error, baseModel.getMsg());
                    isErr = true;
                    // Same reset as the handler's FLAG_SMS_ERR branch, so after either kind of
                    // failure the user can request a code again.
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
     * Runs on the main thread before the request. It resets countTime to 60 and sets isSend, and
     * setting isSend is what makes SmsCode start posting ticks, whether the thread is already
     * running or is started here.
     */
    private void initHint() {
        countTime = 60;
        isSend = true;
        btn_send.setEnabled(false);
        if (!smsCode.isAlive()) {
            smsCode.start();
        }
    }

    /**
     * Checks run in this order: the old number must be present and valid, then the new number must
     * be present and valid, then the code must be present. The first check that fails shows its
     * tip, and nothing is sent.
     */
    private void doUpdate() {
        if (TextUtils.isEmpty(oldTel.getText().toString().trim())) {
            showTips(R.drawable.tips_error, getResources().getString(R.string.update_old_tel_null));
        } else {
            if (!CheckUtils.isPhoneNumberValid(oldTel.getText().toString().trim())) {
                showTips(R.drawable.tips_error, getResources().getString(R.string.update_old_tel_error));
            } else {
                if (TextUtils.isEmpty(newTel.getText().toString().trim())) {
                    showTips(R.drawable.tips_error, getResources().getString(R.string.update_new_tel_null));
                } else {
                    if (!CheckUtils.isPhoneNumberValid(newTel.getText().toString().trim())) {
                        showTips(R.drawable.tips_error, getResources().getString(R.string.update_new_tel_error));
                    } else {
                        if (TextUtils.isEmpty(vertifyCode.getText().toString().trim())) {
                            showTips(R.drawable.tips_error, getResources().getString(R.string.register_vertify_code_null));
                        } else {
                            new AsyncUpdate().execute();
                        }
                    }
                }
            }
        }

    }

    /**
     * Submits the change. On a 200 reply it clears the stored user info and opens LoginActivity.
     * Any other reply shows the server's message.
     */
    private class AsyncUpdate extends AsyncTask<String, Void, BaseModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = CircleDialog.getDialog(UpdateTelActivity.this, true, false);
            dialog.show();
        }

        @Override
        protected BaseModel doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            Map<String, Object> map = new HashMap<>();
            map.put(requestParams.getTelKey(), oldTel.getText().toString().trim());
            map.put(requestParams.getNewTelKey(), newTel.getText().toString().trim());
            // The password is the signed-in user's stored MD5 value, not a field on this screen.
            map.put(requestParams.getPassWordKey(), appContext.getUserBean().getMd5PassWord());
            map.put(requestParams.getVerifyKey(), vertifyCode.getText().toString().trim());
            map.put(requestParams.getMethodKey(), "changeTel");
            requestParams.setMap(map);
            BaseModel model = null;
            try {
                model = BaseModel.parse(HttpUtils.postByHttpClientNormal(UpdateTelActivity.this, Urls.getUrl("/user"), requestParams.getMap()));
            } catch (BaseException e) {
                Message msg = new Message();
                msg.what = FLAG_ERR;
                msg.obj = e;
                handler.sendMessage(msg);
            }
            return model;
        }

        @Override
        protected void onPostExecute(BaseModel baseModel) {
            super.onPostExecute(baseModel);
            // The dialog is dismissed on every outcome. After an exception baseModel is null, so
            // only the handler's toast reports the error.
            dialog.dismiss();
            if (baseModel != null) {
                if (baseModel.getCode().equals("200")) {
                    showTips(R.drawable.tips_smile, getResources().getString(R.string.update_success));
                    appContext.clearUserInfo();
                    Intent intent = new Intent(UpdateTelActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    showTips(R.drawable.tips_error, baseModel.getMsg());
                }
            }
        }
    }

    /**
     * 验证码倒计时
     */
    private class SmsCode extends Thread {
        @Override
        public void run() {
            // Loops until interrupted. While isSend is true, each pass sleeps one second and then
            // posts an SMS_SENDING tick. While isSend is false, the loop keeps checking the flag
            // without sleeping.
            while (!Thread.currentThread().isInterrupted()) {
                if (isSend) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        // An interrupt during sleep clears the thread's interrupted status, so
                        // this return is what ends the thread rather than the while test.
                        return;
                    }
                    // obtainMessage ties the message to handler, so sendToTarget delivers it on
                    // the main thread.
                    Message msg = handler.obtainMessage();
                    msg.what = SMS_SENDING;
                    msg.sendToTarget();
                }
            }
        }
    }

}
