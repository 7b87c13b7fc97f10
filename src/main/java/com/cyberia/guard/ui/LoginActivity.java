/*
 * Logs a user in with a phone number and password, and offers links to registration and password
 * recovery. doLogin checks the inputs, then AsyncTaskLogin shows a progress dialog, posts the
 * phone number and the MD5 of the password, and parses a UserBean. A code of "200" stores the user
 * on the application object and closes the screen; other codes show the server's message. A
 * BaseException goes through handler, which dismisses the dialog and shows the error as a toast.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.cyberia.guard.utils.CheckUtils;
import com.cyberia.guard.utils.MD5;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.TextWatchUtils;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆
 *
 */
public class LoginActivity extends BaseUi implements View.OnClickListener {
	private EditText fieldUserName, fieldPassWord;
	private TextView title;
	private TextView setting;
	private CircleDialog dialog;
	private Button btn_register, btnLogin;
	private TextView findPwd;
	private BaseApp appContext;
	private LinearLayout ll_back;
	private ImageView imgClear, imgPwdClear;
	private final int FLAG_ERR = 0x11;
	/**
	 * Runs on the main thread. It gets FLAG_ERR from doInBackground, skips it if the screen is
	 * finishing, and otherwise closes the dialog and lets the exception show its own toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_ERR:
				if (!LoginActivity.this.isFinishing()) {
					dialog.dismiss();
					((BaseException) msg.obj).makeToast(LoginActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int bindLayout() {

		return R.layout.login_layout;
	}

	@Override
	public void initView(View view) {
		// The application object holds the login flag and the saved user, and saveUser writes to
		// it.
		appContext = (BaseApp) getApplicationContext();
		ll_back = (LinearLayout) findViewById(R.id.ll_title_back);
		title = (TextView) findViewById(R.id.title);
		setting = (TextView) findViewById(R.id.tv_mine_top_setting);
		findPwd = (TextView) findViewById(R.id.tv_forget_password);
		btn_register = (Button) findViewById(R.id.btn_register);
		btnLogin = (Button) findViewById(R.id.btn_login);
		fieldUserName = (EditText) findViewById(R.id.field_username);
		fieldPassWord = (EditText) findViewById(R.id.field_password);
		imgClear = (ImageView) findViewById(R.id.img_clear);
		imgPwdClear = (ImageView) findViewById(R.id.img_pwd_clear);
	}

	@Override
	public void initData(Context context) {
		setting.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		ll_back.setOnClickListener(this);
		findPwd.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		// Each field is paired with its clear icon through TextWatchUtils.
		fieldPassWord.addTextChangedListener(new TextWatchUtils(this, imgPwdClear, fieldPassWord));
		fieldUserName.addTextChangedListener(new TextWatchUtils(this, imgClear, fieldUserName));
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
	}

	private void doLogin() {
		// Checks run in this order: empty phone, invalid phone, then empty password. Only the
		// first failure is shown, and the request starts only when all three pass.
		if (TextUtils.isEmpty(fieldUserName.getText().toString().trim())) {
			showTips(R.drawable.tips_error, getResources().getString(R.string.login_username_null));
		} else if (!CheckUtils.isPhoneNumberValid(fieldUserName.getText().toString().trim())) {
			showTips(R.drawable.tips_error, getResources().getString(R.string.register_tel_error));
		} else if (TextUtils.isEmpty(fieldPassWord.getText().toString().trim())) {
			showTips(R.drawable.tips_error, getResources().getString(R.string.login_pwd_null));
		} else {
			new AsyncTaskLogin().execute();
		}
	}

	private class AsyncTaskLogin extends AsyncTask<String, Void, UserBean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in a field so that handler (on error) or onPostExecute can
			// dismiss it.
			dialog = CircleDialog.getDialog(LoginActivity.this, true, false);
			dialog.show();
		}

		@Override
		protected UserBean doInBackground(String... args) {
			RequestParams params = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			// Key names come from RequestParams. The password is trimmed and MD5-hashed before
			// sending, and the method value is fixed to "execute".
			map.put(params.getTelKey(), fieldUserName.getText().toString().trim());
			map.put(params.getPassWordKey(), MD5.Md5(fieldPassWord.getText().toString().trim()));
			map.put(params.getMethodKey(), "execute");
			params.setMap(map);
			UserBean bean = null;
			try {
				bean = UserBeanDao.LoginParse(
						HttpUtils.postByHttpClientNormal(LoginActivity.this, Urls.getUrl("/user"), params.getMap()));
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return bean;
		}

		@Override
		protected void onPostExecute(UserBean result) {
			super.onPostExecute(result);
			if (!LoginActivity.this.isFinishing()) {
				dialog.dismiss();
				if (result != null) {

					// Only the code "200" counts as success; any other code shows the message from
					// the response.
					if (result.getCode().equals("200")) {
						saveUser(result);
						showTips(R.drawable.tips_smile, getResources().getString(R.string.login_success));
						finish();
					} else {
						showTips(R.drawable.tips_error, result.getMsg());
					}
				}
			}
		}

	}

	/**
	 * Marks the app as logged in and builds a new UserBean holding just the listed profile fields.
	 * It also stores the MD5 of the password field as read at save time, then has the application
	 * persist it.
	 */
	private void saveUser(UserBean result) {
		appContext.setLogin(true);
		UserBean userBean = new UserBean();
		userBean.setInviteCode(result.getInviteCode());
		userBean.setUserName(result.getUserName());
		userBean.setTel(result.getTel());
		userBean.setRole(result.getRole());
		userBean.setMoney(result.getMoney());
		userBean.setHeadImg(result.getHeadImg());
		userBean.setIntegral(result.getIntegral());
		userBean.setMd5PassWord(MD5.Md5(fieldPassWord.getText().toString().trim()));
		appContext.setUser(userBean);
		appContext.saveUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		case R.id.ll_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Back brings up MainActivity with CLEAR_TOP, which clears activities above an existing
	 * MainActivity in the task. Every key returns false, reporting it as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		return false;
	}

}
