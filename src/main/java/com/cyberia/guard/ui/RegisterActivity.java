/*
 * Implements a registration screen that checks the phone number, requests an SMS verification
 * code, runs a countdown on the send button, and submits the registration with an MD5-hashed
 * password. A click goes to doSms or doRegister, which start AsyncTasks that post to the server;
 * request exceptions become Messages to the handler, and results are shown in onPostExecute. The
 * SmsCode thread posts one SMS_SENDING tick per second while isSend is true, and the handler
 * decrements countTime and redraws the button. isSend, isErr and countTime are shared by the UI
 * thread and that thread. initView must bind the views before initData uses them.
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
import com.cyberia.guard.widget.easyloading.ActivityTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */

public class RegisterActivity extends BaseUi implements View.OnClickListener
{

    private TextView                imgSetting,sure;
    private LinearLayout            llBack;
    private Button                  btn_send_code, btn_register;

    private EditText                et_tel, pwd, verifyCode, inviteCode;

    private ImageView               imgPhoneClear, imgPwdClear, imgInviteClear, imgVertifyClear;
    private TextView                title;
    private CircleDialog      dialog;

    /**
     * Created once in initData and started only on the first send. Later sends reuse the running
     * thread, because a Thread cannot be started twice.
     */
    private SmsCode                 smsCode;   // 短信倒计时

    /**
     * initHint resets this to 60 and each tick subtracts one, so the first tick after a send shows
     * 59.
     */
    private int                     countTime = 60;             // 发送间隔时间
    /**
     * volatile because the SmsCode loop reads it on its own thread while the UI thread sets and
     * clears it.
     */
    private volatile boolean        isSend    = false;          // 是否已发送

    /**
     * Set by both SMS failure paths and read only in the tick branch where isSend is already
     * false.
     */
    private boolean                 isErr     = false;
    private final int               FLAG_SMS_ERR = 0x101;
    private final int               SMS_SENDING = 0x100;
    private final int               FLAG_ERR = 0x102;

    /**
     * Created while the activity is constructed, so it uses that thread's looper and its messages
     * run on the UI thread. The background tasks and SmsCode therefore send it Messages instead of
     * touching views directly.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                // Error from the code request: shows the exception's toast and, if a countdown is
                // running, clears isSend so SmsCode stops ticking and the button can be pressed
                // again.
                case FLAG_SMS_ERR://短信发送失败
                    if (!isFinishing())
                    {
                        ((BaseException) msg.obj).makeToast(RegisterActivity.this);
                        isErr = true;
                        if (isSend)
                        {
                            isSend = false;
                            btn_send_code.setEnabled(true);
                            btn_send_code.setText(getResources().getString(R.string.register_send_reagain));
                        }
                    }
                    break;
                // Error from the register request: dismisses loading through ActivityTool, then
                // shows the exception's toast.
                case FLAG_ERR:
                    if(!isFinishing())
                    {
                        ActivityTool.dismiss(RegisterActivity.this);
                        BaseException exception = (BaseException) msg.obj;
                        exception.makeToast(RegisterActivity.this);
                    }
                    break;
                // Countdown tick. Trace: after a send, countTime is 60 and the ticks show 59, 58 …
                // 0. The next tick finds countTime at 0, takes the else branch and restores the
                // resend button.
                case SMS_SENDING :
                    if (countTime > 0)
                    {
                        if (isSend)
                        {
                            countTime--;
                            btn_send_code.setEnabled(false);
                            btn_send_code.setText(Html.fromHtml("<font color=red>" + countTime
                                    + "</font>"
                                    + getResources().getString(R.string.register_sms_hint)));
                        }
                        else if (isErr)
                        {
                            isSend = false;
                            btn_send_code.setText(Html.fromHtml("<font color=red>"
                                    + getResources().getString(R.string.register_send_reagain)
                                    + "</font>"));
                            btn_send_code.setEnabled(true);
                        }

                    }
                    else
                    {

                        // Clearing isSend makes SmsCode stop posting ticks until initHint sets it
                        // again.
                        isSend = false;

                        btn_send_code.setText(Html.fromHtml("<font color=red>"
                                + getResources().getString(R.string.register_send_reagain)
                                + "</font>"));
                        btn_send_code.setEnabled(true);

                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public int bindLayout() {
        return R.layout.activity_register;
    }

    /**
     * Binds every view field; initData dereferences these fields, so this must run first.
     */
    @Override
    public void initView(View view) {

        title = (TextView) this.findViewById(R.id.title);
        llBack = (LinearLayout) this.findViewById(R.id.ll_title_back);
        sure = (TextView) this.findViewById(R.id.tv_title_right_sure);
        imgSetting = (TextView)this.findViewById(R.id.tv_mine_top_setting);
        btn_send_code = (Button) this.findViewById(R.id.btn_send_yanzheng_code);
        btn_register = (Button) this.findViewById(R.id.btn_register);

        et_tel = (EditText) this.findViewById(R.id.et_input_tel);
        verifyCode = (EditText) this.findViewById(R.id.et_verification_code);
        pwd = (EditText) this.findViewById(R.id.et_register_pwd);
        inviteCode = (EditText) this.findViewById(R.id.et_invite_code);

        this.imgPhoneClear = (ImageView) this.findViewById(R.id.img_phoneNum_clear);
        this.imgPwdClear = (ImageView) this.findViewById(R.id.img_register_pwd_clear);
        this.imgInviteClear = (ImageView) this.findViewById(R.id.img_invite_code_clear);
        this.imgVertifyClear = (ImageView) this.findViewById(R.id.img_verification_code_clear);

    }

    /**
     * Wires the click listeners and the clear-icon watchers, and creates the countdown thread
     * without starting it.
     */
    @Override
    public void initData(Context context) {

        this.smsCode = new SmsCode();
        // A freshly created, unstarted thread reports not interrupted, so this branch runs and
        // isSend starts false.
        if (!this.smsCode.isInterrupted())
        {
            this.isSend = false;
        }


        title.setText(getResources().getString(R.string.register_title));
        imgSetting.setVisibility(View.GONE);
        llBack.setOnClickListener(this);
        sure.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);

        this.et_tel.addTextChangedListener(new TextWatchUtils(this, imgPhoneClear, et_tel));
        this.pwd.addTextChangedListener(new TextWatchUtils(this, imgPwdClear, pwd));
        this.verifyCode.addTextChangedListener(new TextWatchUtils(this, imgVertifyClear, verifyCode));
        this.inviteCode.addTextChangedListener(new TextWatchUtils(this, imgInviteClear, inviteCode));

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Ends the countdown thread: an interrupt during sleep throws and run returns, otherwise
        // the loop condition fails on its next check.
        this.smsCode.interrupt();
    }

    /**
     * Only the send, register and back views have cases here; sure is also registered but falls to
     * default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_send_yanzheng_code:
                doSms();
                break;
            case R.id.btn_register:
                doRegister();
                break;
            case R.id.ll_title_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void doSms()
    {
        // The trimmed phone must be non-empty and pass CheckUtils before a request is sent; each
        // failure shows its own error tip instead.
        if (!TextUtils.isEmpty(et_tel.getText().toString().trim()))
        {
            if (CheckUtils.isPhoneNumberValid(et_tel.getText().toString().trim()))
            {
                /** 验证码 */
                new AsyncTaskSendSms().execute();

            }
            else
            {

                showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_error));
            }
        }
        else
        {

            showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_not_null));
        }
    }

    /**
     * Runs the checks in order and shows a tip only for the first one that fails. The password
     * must have at least 6 characters after trimming, so "abc12" (5 characters) is rejected. The
     * invite code is optional and not checked.
     */
    private void doRegister()
    {
        String strTel = et_tel.getText().toString().trim();
        String strVerify = verifyCode.getText().toString().trim();
        String strPwd = pwd.getText().toString().trim();
        if (strTel.isEmpty())
        {
            showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_not_null));

        }else if(!CheckUtils.isPhoneNumberValid(strTel))
        {
            showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_error));

        }else if (strVerify.isEmpty()) {
            showTips(R.drawable.tips_error, getResources().getString(R.string.register_vertify_code_null));

        }else if(strPwd.isEmpty())
        {
            showTips(R.drawable.tips_error, getResources().getString(R.string.register_pwd_null));

        }else if(strPwd.length()<6)
        {
            showTips(R.drawable.tips_error, getResources().getString(R.string.register_pwd_short6));

        }else{
             new AsyncTaskRegister().execute();
        }

    }

    /**
     * Runs in onPreExecute, before the request goes out, so the button is disabled at once. The
     * failure paths re-enable it if the server or network rejects the request.
     */
    private void initHint()
    {
        this.countTime = 60;
        this.isSend = true;
        this.btn_send_code.setEnabled(false);
        if (!this.smsCode.isAlive())
        {
            this.smsCode.start();
        }
    }

    /**
     * 发送验证码 异步
     */
    private class AsyncTaskSendSms extends AsyncTask<String, Void, BaseModel>
    {

        /**
         * Runs on the UI thread, which is why the button and countdown state can be changed here.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            initHint();
        }

        /**
         * Sends the phone with method "register" to /verifyCode. A BaseException is forwarded to
         * the handler as FLAG_SMS_ERR and null is returned, so onPostExecute does nothing in that
         * case.
         */
        @Override
        protected BaseModel doInBackground(String... params)
        {
            RequestParams requestParams = new RequestParams();
            Map<String,Object> map = new HashMap<String,Object>();
            // 手机号
            map.put(requestParams.getTelKey(), et_tel.getText().toString().trim());
            // 请求方法
            map.put(requestParams.getMethodKey(), "register");

            requestParams.setMap(map);
            BaseModel baseModel = null;
            String url = Urls.getUrl("/verifyCode");
            try
            {
                String json = HttpUtils.postByHttpClientNormal(RegisterActivity.this, url, requestParams.getMap());
                baseModel = BaseModel.parse(json);
            }
            catch (BaseException e)
            {
                Message msg = new Message();
                msg.what = FLAG_SMS_ERR;
                msg.obj = e;
                handler.sendMessage(msg);

            }

            return baseModel;
        }

        @Override
        protected void onPostExecute(BaseModel result)
        {
            super.onPostExecute(result);
            if(result!=null)
            {
                // The server code is compared as the string "200". Any other code shows the
                // server's message and stops the countdown in the same way as FLAG_SMS_ERR.
                if (result.getCode().equals("200"))
                {
                    showTips(R.drawable.tips_smile, getResources().getString(R.string.txt_sms_send_success));
                }
                else
                {
                    showTips(R.drawable.tips_error, result.getMsg());

                    isErr = true;
                    if (isSend) {
                        isSend = false;
                        btn_send_code.setEnabled(true);
                        btn_send_code.setText(getResources().getString(R.string.register_send_reagain));
                    }
                }
            }

        }

    }

    /**
     * 注册 异步
     */
    private class AsyncTaskRegister extends AsyncTask<String, Void, BaseModel>
    {

        @Override
        protected void onPreExecute()
        {
            // The dialog is kept in a field so onPostExecute can dismiss it whatever the result.
            dialog = CircleDialog.getDialog(RegisterActivity.this,true,false);
            dialog.show();
        }

        /**
         * Builds the /user request from the phone, the MD5 of the trimmed password, the
         * verification code and the method "register". The invite-code key is added only when that
         * field is non-empty. A BaseException goes to the handler as FLAG_ERR and null is
         * returned.
         */
        @Override
        protected BaseModel doInBackground(String... params)
        {
            RequestParams requestParams = new RequestParams();
            Map<String,Object> map = new HashMap<String,Object>();
            // 手机号
            map.put(requestParams.getTelKey(), et_tel.getText().toString().trim());
            // 密码
            map.put(requestParams.getPassWordKey(), MD5.Md5(pwd.getText().toString().trim()));
            // 验证码
            map.put(requestParams.getVerifyKey(), verifyCode.getText().toString().trim());
            // 邀请码
            if(!TextUtils.isEmpty(inviteCode.getText().toString().trim()))
            {
                map.put(requestParams.getInviteCodeKey(),inviteCode.getText().toString().trim());
            }
            //请求方法
            map.put(requestParams.getMethodKey(),"register");

            requestParams.setMap(map);
            BaseModel baseModel = null;
            try
            {


                String json = HttpUtils.postByHttpClientNormal(RegisterActivity.this, Urls.getUrl("/user"), requestParams.getMap());
                baseModel = BaseModel.parse(json);
            }
            catch (BaseException e)
            {
                Message msg = new Message();
                msg.what = FLAG_ERR;
                msg.obj = e;
                handler.sendMessage(msg);

            }

            return baseModel;
        }

        @Override
        protected void onPostExecute(BaseModel result)
        {
            super.onPostExecute(result);
            // Dismissed before the result check, so it also closes when the request failed and the
            // result is null.
            dialog.dismiss();
            if(result!=null)
            {
                // On code "200" the success tip is shown and the activity closes; any other code
                // shows the server's message and leaves the form as it is.
                if (result.getCode().equals("200"))
                {
                    //注册成功 关闭当前页面
                    showTips(R.drawable.tips_smile, getResources().getString(R.string.register_success));
                    RegisterActivity.this.finish();

                }
                else
                {
                    showTips(R.drawable.tips_error,result.getMsg() );
                }
            }

        }

    }

    /**
     *
     * 短信倒计时
     */
    private class SmsCode extends Thread
    {
        /**
         * While isSend is true, sleeps one second and then posts a tick, giving the one-per-second
         * countdown. While it is false, the loop keeps rechecking the flag without sleeping. An
         * interrupt during sleep returns at once; one outside sleep ends the loop at its next
         * check.
         */
        @Override
        public void run()
        {
            while (!currentThread().isInterrupted())
            {
                if (isSend)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = SMS_SENDING;
                    msg.sendToTarget();
                }
            }
        }
    }
}
