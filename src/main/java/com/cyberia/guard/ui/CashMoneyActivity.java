/*
 * Withdraws balance to a bank card. It shows the user's current money, checks the card number,
 * name and amount, then posts a "drawCash" request to "/user" along with the stored phone number
 * and MD5 password. doCashOut validates and starts AsyncCashOut, which shows a CircleDialog during
 * the request. On a response the form is cleared and either a success tip is shown and the screen
 * closes, or the server's message is shown. A BaseException instead goes through the handler as
 * message 1001, which dismisses the dialog, clears the form and shows the exception's toast.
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

public class CashMoneyActivity extends BaseUi implements View.OnClickListener {

	// 头布局控件
	private LinearLayout ll_title_back;
	private TextView title;
	private TextView img_mine_top_setting;// 隐藏右上角按钮

	private EditText cardName;
	private EditText cardNum;
	private EditText usableMoneyOut;
	private TextView usableMoney;
	private ImageView img_cardNum_clear, img_cardName_clear,
			img_usableMoneyOut_clear;
	private Button btn_out;
	private CircleDialog dialog;
	private BaseApp appContext;
	/**
	 * Created with the activity on the UI thread, so message 1001 sent from doInBackground is
	 * handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// cash-out request failed
			case 1001:
				// Once the activity is finishing, the dialog is neither dismissed nor toasted
				// over.
				if (!isFinishing()) {
					dialog.dismiss();
					doClear();
					((BaseException) msg.obj).makeToast(CashMoneyActivity.this);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public int bindLayout() {
		return R.layout.activity_cash_money;
	}

	@Override
	public void initView(View view) {
		appContext = (BaseApp) getApplicationContext();
		img_mine_top_setting = (TextView) findViewById(R.id.tv_mine_top_setting);
		ll_title_back = (LinearLayout) findViewById(R.id.ll_title_back);
		title = (TextView) findViewById(R.id.title);
		cardName = (EditText) findViewById(R.id.et_card_name);
		cardNum = (EditText) findViewById(R.id.et_card_num);
		usableMoney = (TextView) findViewById(R.id.tv_usableMoney);
		usableMoneyOut = (EditText) findViewById(R.id.et_card_usable_input);
		btn_out = (Button) findViewById(R.id.btn_immediate);
		img_cardNum_clear = (ImageView) findViewById(R.id.img_card_num_clear);
		img_cardName_clear = (ImageView) findViewById(R.id.img_card_name_clear);
		img_usableMoneyOut_clear = (ImageView) findViewById(R.id.img_card_usable_imput_clear);

	}

	@Override
	public void initData(Context context) {
		img_mine_top_setting.setVisibility(View.GONE);
		ll_title_back.setOnClickListener(this);
		title.setText(getResources().getString(R.string.balance_btn_getMoney_out));
		cardName.addTextChangedListener(new TextWatchUtils(this,
				img_cardName_clear, cardName));
		cardNum.addTextChangedListener(new TextWatchUtils(this,
				img_cardNum_clear, cardNum));
		usableMoneyOut.addTextChangedListener(new TextWatchUtils(this,
				img_usableMoneyOut_clear, usableMoneyOut));
		btn_out.setOnClickListener(this);
	}

	@Override
	public void resume() {
		// Runs on every resume, so the shown balance follows the user bean after returning to this
		// screen.
		usableMoney.setText(appContext.getUserBean().getMoney());
	}

	@Override
	public void destroy() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_immediate:
			doCashOut();
			break;
		case R.id.ll_title_back:
			finish();
			break;
		}
	}

	private class AsyncCashOut extends AsyncTask<String, Void, BaseModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is stored on each request; on failure both the handler and
			// onPostExecute dismiss this same one.
			dialog = CircleDialog.getDialog(CashMoneyActivity.this, true, false);
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			// RequestParams supplies the parameter names; the map is filled, set back into it and
			// read with getMap for the post.
			RequestParams requestParams = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());
			map.put(requestParams.getPassWordKey(), appContext.getUserBean()
					.getMd5PassWord());
			map.put(requestParams.getNameKey(), cardName.getText().toString()
					.trim());
			map.put(requestParams.getBankCardKey(), cardNum.getText().toString()
					.trim());
			map.put(requestParams.getMoneyKey(), usableMoneyOut.getText()
					.toString().trim());
			map.put(requestParams.getMethodKey(), "drawCash");
			requestParams.setMap(map);

			BaseModel baseModel = null;
			try {
				baseModel = BaseModel.parse(HttpUtils.postByHttpClientNormal(
						CashMoneyActivity.this, Urls.getUrl("/user"),
						requestParams.getMap()));
			} catch (BaseException e) {
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return baseModel;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result means the request threw, and the handler has already cleared the form
			// and shown the error.
			if (result != null) {
				doClear();
				// Only code "200" closes the screen; any other code keeps it open with the server
				// message, and the fields are cleared in both cases.
				if (result.getCode().equals("200")) {
					showTips(R.drawable.tips_smile,
							getResources().getString(R.string.cash_success));
					CashMoneyActivity.this.finish();
				} else {
					showTips(R.drawable.tips_error, result.getMsg());
				}
			}
		}

	}

	private void doCashOut() {
		// Checks run in order: empty card number, CheckUtils.checkBankCard, empty name, empty
		// amount. Only the first failure is shown, and the amount is checked only for being
		// non-empty.
		if (TextUtils.isEmpty(cardNum.getText().toString().trim())) {
			showTips(R.drawable.tips_error,
					getResources().getString(R.string.cash_card_hini));
		} else if (!CheckUtils.checkBankCard(cardNum.getText().toString().trim())) {
			showTips(R.drawable.tips_error,
					getResources().getString(R.string.cash_card_hini_error));
		} else if (TextUtils.isEmpty(cardName.getText().toString().trim())) {
			showTips(R.drawable.tips_error,
					getResources().getString(R.string.cash_name_hini));
		} else if (TextUtils
				.isEmpty(usableMoneyOut.getText().toString().trim())) {
			showTips(R.drawable.tips_error,
					getResources().getString(R.string.cash_money_hini));
		} else {
			new AsyncCashOut().execute();
		}
	}

	/**
	 * Empties the card number, name and amount fields; the TextWatchUtils listeners attached in
	 * initData also see these changes.
	 */
	private void doClear() {
		cardNum.setText("");
		cardName.setText("");
		usableMoneyOut.setText("");
	}
}
