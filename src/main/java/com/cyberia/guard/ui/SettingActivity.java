/*
 * Shows the signed-in user's name and phone number, sends taps on its rows to the name, phone and
 * password editing screens, and offers a logout that must be confirmed. Each time the screen
 * resumes, it shows the user cached in the application object. When a user is logged in, it also
 * posts the stored phone number and hashed password to the user endpoint in the background. A
 * successful reply is copied onto that same cached user and the labels are redrawn. Request errors
 * travel as BaseException objects through a Handler, so the toast appears on the main thread and
 * only while the activity is still open.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.UserBeanDao;
import com.cyberia.guard.domain.UserBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseUi implements View.OnClickListener{
    private LinearLayout llBack;
    private TextView settingImg;
    private TextView title;
    private TextView tv_right_sure;
    private Button btn_logout;
    private LinearLayout ll_Name,ll_Tel;
    private LinearLayout rl_Pwd;
    private TextView userName,tel;
    private BaseApp appContext;
    /**
     * Message code under which the background task posts a failure to handler; msg.obj must then
     * hold a BaseException, because handleMessage casts it.
     */
    private final int FLAG_ERR = 0x11;
    /**
     * The Handler is created with the activity, so handleMessage runs on the UI thread even when
     * the message is sent from doInBackground.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case FLAG_ERR:
                    // Skips the toast if the screen was closed while the request was in flight.
                    if (!SettingActivity.this.isFinishing()){
                        BaseException e = (BaseException) msg.obj;
                        e.makeToast(SettingActivity.this);
                    }
                    break;
            }
        }
    };
    @Override
    public int bindLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView(View view) {
        // The application object holds the login flag and the cached UserBean, which this screen
        // reads, refreshes and clears on logout.
        appContext = (BaseApp) getApplicationContext();
        llBack = (LinearLayout) findViewById(R.id.ll_title_back);
        settingImg = (TextView) findViewById(R.id.tv_mine_top_setting);
        title = (TextView) findViewById(R.id.title);
        tv_right_sure = (TextView) findViewById(R.id.tv_title_right_sure);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        ll_Name = (LinearLayout) findViewById(R.id.ll_name);
        ll_Tel = (LinearLayout) findViewById(R.id.ll_phoneNum);
        rl_Pwd = (LinearLayout) findViewById(R.id.rl_pwd);
        userName = (TextView) findViewById(R.id.tv_name);
        tel = (TextView) findViewById(R.id.tv_tel);
    }

    @Override
    public void initData(Context context) {
        // The shared title bar is adapted here: the settings icon and the right-hand confirm text
        // are hidden, and the back area, the three rows and the logout button all report to
        // onClick.
        title.setText(getResources().getString(R.string.setting_title));
        settingImg.setVisibility(View.GONE);
        llBack.setOnClickListener(this);
        ll_Name.setOnClickListener(this);
        rl_Pwd.setOnClickListener(this);
        ll_Tel.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        tv_right_sure.setVisibility(View.GONE);
    }

    @Override
    public void resume() {
        // The refresh also needs a cached user, because the request reads its phone and hashed
        // password. updateInfo runs at once with the cached values and runs again when a
        // successful reply arrives.
        if (appContext.isLogin() && appContext.getUserBean() != null){
            new AsyncTaskLogin().execute();
        }
        updateInfo();
    }

    /**
     * When logged out, both labels are emptied rather than left showing an earlier user's details.
     */
    private void updateInfo(){
        if (appContext.isLogin()){
            UserBean user = appContext.getUserBean();
            userName.setText(user.getUserName());
            tel.setText(user.getTel());
        }else {
            userName.setText("");
            tel.setText("");
        }
    }
    @Override
    public void destroy() {

    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()){
            case R.id.ll_name:
                startActivity(new Intent(this,UpdateUserName.class));
                break;
            case R.id.ll_phoneNum:
                startActivity(new Intent(this,UpdateTelActivity.class));
                break;
            case R.id.rl_pwd:
                startActivity(new Intent(this,UpdatePwdActivity.class));
                break;
            case R.id.btn_logout:
                doLoginOut();
                break;
            case R.id.ll_title_back:
                finish();
                break;
        }
    }

    /**
     * Logout happens only after the user confirms in the warning dialog; cancel just dismisses the
     * dialog.
     */
    private void doLoginOut(){
        // 注销
        new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.hint))
                .setContentText(getResources().getString(R.string.txt_loginOut_content))
                .setConfirmText(getResources().getString(R.string.txt_ensure))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // If the user is already logged out, confirming does nothing: nothing is
                        // cleared and the screen stays open.
                        if (appContext.isLogin()){
                            // Stored user data is cleared before the login flag is dropped, and
                            // then the settings screen closes.
                            appContext.clearUserInfo();
                            appContext.setLogin(false);
                            finish();
                        }
                    }
                })
                .showCancelButton(true)
                .setCancelText(getResources().getString(R.string.txt_cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Repeats the login request to fetch current profile fields; the String parameters are not
     * used.
     */
    private class AsyncTaskLogin extends AsyncTask<String,Void,UserBean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserBean doInBackground(String... flag) {
            RequestParams params = new RequestParams();
            Map<String,Object> map = new HashMap<String,Object>();
            // The request body holds the cached phone, the hashed password and the method
            // "execute", under keys supplied by RequestParams.
            map.put(params.getTelKey(), appContext.getUserBean().getTel());
            map.put(params.getPassWordKey(), appContext.getUserBean().getMd5PassWord());
            map.put(params.getMethodKey(), "execute");
            params.setMap(map);
            UserBean bean = null;
            try {
                String str = HttpUtils.postByHttpClientNormal(SettingActivity.this,
                        Urls.getUrl("/user"), params.getMap());
                // On a BaseException, bean stays null, so onPostExecute only dismisses the
                // progress view, and the error reaches the user through handler's toast.
                bean = UserBeanDao.LoginParse(str);
            } catch (BaseException e) {
                Message msg = new Message();
                msg.what = FLAG_ERR;
                msg.obj = e;
                handler.sendMessage(msg);
            }
            return bean;
        }
        @Override
        protected void onPostExecute(UserBean result) {
            super.onPostExecute(result);
            dismissProgressView();
            if (!isFinishing() && result != null) {
                // A reply code of "200" means success. Any other code shows the server message as
                // an error tip and leaves the cached user unchanged.
                if (result.getCode().equals("200")) {
                    // Updates the cached user in place, field by field; the hashed password keeps
                    // the value it already had.
                    appContext.getUserBean().setMoney(result.getMoney());
                    appContext.getUserBean().setIntegral(result.getIntegral());
                    appContext.getUserBean().setHeadImg(result.getHeadImg());
                    appContext.getUserBean().setUserName(result.getUserName());
                    appContext.getUserBean().setRole(result.getRole());
                    appContext.getUserBean().setTel(result.getTel());
                    appContext.getUserBean().setMd5PassWord(appContext.getUserBean().getMd5PassWord());
                    updateInfo();
                } else {
                    showTips(R.drawable.tips_error, result.getMsg());
                }
            }
        }
    }

}
