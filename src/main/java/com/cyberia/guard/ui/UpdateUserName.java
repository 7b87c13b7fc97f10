/*
 * Lets the signed-in user change their display name. resume fills the field from the stored user,
 * and the title-bar confirm button calls doUpdate. doUpdate rejects a blank name and otherwise
 * runs AsyncUpdate. That task shows a progress dialog and posts the user's number, stored MD5
 * password and new name. On a 200 reply it writes the name to both the saved info and the
 * in-memory user, then closes the screen. A network or parse failure goes to the main-thread
 * handler, which closes the dialog and shows the exception as a toast.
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
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.TextWatchUtils;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户名称
 */
public class UpdateUserName extends BaseUi implements View.OnClickListener {

    private TextView title;
    private TextView imgSetting;
    private TextView sure;
    private LinearLayout llBack;
    private BaseApp appContext;
    private EditText et_userName;
    private ImageView imgClear;
    private CircleDialog dialog;
    /**
     * Message type posted from the background step when the request throws a BaseException.
     */
    private static final int FLAG_ERR = 0X11;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_ERR:
                    // Skips the dialog call and the toast once the activity is finishing.
                    if (!isFinishing()) {
                        // dialog is set in onPreExecute, which runs before the background step
                        // that can post this message.
                        dialog.dismiss();
                        ((BaseException) msg.obj).makeToast(UpdateUserName.this);
                    }
                    break;
            }
        }
    };
    @Override
    public int bindLayout() {
        return R.layout.activity_update_user_name;
    }

    @Override
    public void initView(View view) {
        appContext = (BaseApp) getApplicationContext();
        title = (TextView) findViewById(R.id.title);
        llBack = (LinearLayout) findViewById(R.id.ll_title_back);
        sure = (TextView) findViewById(R.id.tv_title_right_sure);
        imgSetting = (TextView) findViewById(R.id.tv_mine_top_setting);
        imgClear = (ImageView) findViewById(R.id.img_clear);
        et_userName = (EditText) findViewById(R.id.et_userName);
    }

    @Override
    public void initData(Context context) {
        title.setText(getResources().getString(R.string.update_userName_title));
        imgSetting.setVisibility(View.GONE);
        sure.setText(getResources().getString(R.string.txt_complete));
        sure.setVisibility(View.VISIBLE);
        llBack.setOnClickListener(this);
        sure.setOnClickListener(this);
        et_userName.addTextChangedListener(new TextWatchUtils(this, imgClear, et_userName));
    }

    @Override
    public void resume() {
        // Refills the field from the stored user each time resume is called, which replaces
        // whatever had been typed.
        et_userName.setText(appContext.getUserBean().getUserName());
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.tv_title_right_sure:
                doUpdate();
                break;
        }
    }

    private void doUpdate() {
        // Because of the trim, a name made only of whitespace counts as empty.
        if (TextUtils.isEmpty(et_userName.getText().toString().trim())) {
            showTips(R.drawable.tips_error, getResources().getString(R.string.updae_username_null));
        } else {
            new AsyncUpdate().execute();
        }
    }

    private class AsyncUpdate extends AsyncTask<String, Void, BaseModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = CircleDialog.getDialog(UpdateUserName.this, true, false);
            dialog.show();
        }

        @Override
        protected BaseModel doInBackground(String... params) {
            RequestParams param = new RequestParams();
            Map<String, Object> map = new HashMap<>();
            // The number and password come from the stored user bean, so a signed-in user is
            // required. Only the new name is read from the screen.
            map.put(param.getTelKey(), appContext.getUserBean().getTel());
            map.put(param.getPassWordKey(), appContext.getUserBean().getMd5PassWord());
            map.put(param.getUserNameKey(), et_userName.getText().toString().trim());
            map.put(param.getMethodKey(), "changeName");
            param.setMap(map);
            BaseModel model = null;
            try {
                model = BaseModel.parse(HttpUtils.postByHttpClientNormal(UpdateUserName.this, Urls.getUrl("/user"), param.getMap()));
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
            // The dialog is dismissed on every outcome. After an exception the model is null, so
            // only the handler's toast reports the failure.
            dialog.dismiss();
            if (baseModel != null) {
                if (baseModel.getCode().equals("200")) {
                    showTips(R.drawable.tips_smile, getResources().getString(R.string.update_success));
                    // Writes the same trimmed text that was sent to both the saved user info and
                    // the in-memory bean.
                    appContext.UpdateUserInfo("userName", et_userName.getText().toString().trim());
                    appContext.getUserBean().setUserName(et_userName.getText().toString().trim());
                    finish();
                } else {
                    showTips(R.drawable.tips_error, baseModel.getMsg());
                }
            }

        }
    }
}
