/*
 * Shows one order fetched from the server by the oid and type extras, and lets the user delete it
 * or pay for it again. Each server call runs in an AsyncTask that shows the shared progress dialog
 * and posts form fields with the user's phone and hashed password to the orders endpoint. On a
 * BaseException the task sends a message to the handler, which dismisses the dialog and toasts the
 * error. Paying again first asks the server for payment data and stores it in tempBean. dopayMoney
 * then either signs an order string on a worker thread for the Alipay PayTask or opens the PayPal
 * payment screen, whose result returns in onActivityResult.
 */
package com.cyberia.guard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.OrderDao;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.OrderBean;
import com.cyberia.guard.domain.PayResult;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.list.MyOrderDetailAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.CheckUtils;
import com.cyberia.guard.utils.LanguageUtils;
import com.cyberia.guard.utils.SignUtils;
import com.cyberia.guard.view.NoScrollListView;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single dialog field is reassigned by every task and by dopayMoney, so the handler and
 * onActivityResult always dismiss the one shown most recently.
 */
public class MyOrderDetailActivity extends BaseUi implements View.OnClickListener {
	private Context context;
	private BaseApp appContext;
	// 返回
	private LinearLayout ll_back;
	private TextView title;
	private TextView setting;
	// 订单状态
	private ImageView img_state;
	private TextView tv_order_state;
	// 支付列表
	private NoScrollListView listView;
	MyOrderDetailAdapter adapter;
	private List<OrderBean> dataList;
	// 支付与取消
	private Button cancel;
	// 重新支付
	private Button btn_payAgain;
	// 合计
	private TextView totalMoney;
	// 基本信息
	private TextView name;
	private TextView tel;
	private TextView address;
	private TextView orderNum;
	private TextView time;
	private TextView remark;
	// dailog
	private CircleDialog dialog;
	// 错误
	private final int FLAG_ERROR = 0x0011;
	private final int DEl_ERROR = 0x0010;
	// 支付宝
	private final int FALG_APIL = 0x0380;
	// 信息id
	private String oid = "";
	/**
	 * Holds the intent's type extra: "1" treats the order as a purchase and "2" as an exchange. It
	 * picks the status icon set and decides whether dopayMoney really starts a payment.
	 */
	private String tag = "";
	/**
	 * Payment data from the last successful pay-again reply. The Alipay thread, sign and
	 * prepareCart all read it, so it must be set before dopayMoney runs.
	 */
	ProductsBean tempBean;

	@Override
	public int bindLayout() {
		// PayPalService is started with the shared config before the layout id is returned, so it
		// is already running when a payment screen opens. destroy stops it.
		Intent intent = new Intent(this, PayPalService.class);

		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

		startService(intent);
		return R.layout.activity_order_detail_layout;
	}

	@Override
	public void initView(View view) {
		context = this;
		appContext = (BaseApp) getApplicationContext();
		// title
		ll_back = (LinearLayout) this.findViewById(R.id.ll_title_back);
		title = (TextView) this.findViewById(R.id.title);
		setting = (TextView) this.findViewById(R.id.tv_mine_top_setting);
		// 订单状态
		img_state = (ImageView) this.findViewById(R.id.img_order_statue);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		// listView
		listView = (NoScrollListView) this.findViewById(R.id.listView);
		// 顶部
		img_state = (ImageView) this.findViewById(R.id.img_order_statue);
		// 取消-支付
		cancel = (Button) this.findViewById(R.id.btn_cancel);
		// 合计
		totalMoney = (TextView) this.findViewById(R.id.tv_account_total);
		// 基本信息
		name = (TextView) this.findViewById(R.id.tv_name);
		tel = (TextView) this.findViewById(R.id.tv_tel);
		address = (TextView) this.findViewById(R.id.tv_address);
		orderNum = (TextView) this.findViewById(R.id.tv_pay_oid);
		time = (TextView) this.findViewById(R.id.tv_pay_time);
		btn_payAgain = (Button) this.findViewById(R.id.btn_pay_again);
		remark = (TextView) this.findViewById(R.id.tv_remark);
	}

	@Override
	public void initData(Context context) {
		// 数据
		Bundle bundle = getIntent().getExtras();
		// Both extras default to empty. If either is empty, initData returns early and leaves the
		// list, adapter, title and click listeners unset.
		oid = bundle.getString("oid", "");
		tag = bundle.getString("type", "");
		if (TextUtils.isEmpty(oid) || TextUtils.isEmpty(tag))
			return;
		dataList = new ArrayList<OrderBean>();
		adapter = new MyOrderDetailAdapter(this, dataList);
		listView.setAdapter(adapter);
		ll_back.setOnClickListener(this);
		title.setText(getResources().getString(R.string.order_detail_titlt));
		setting.setVisibility(View.GONE);
		// 状态
		img_state.setBackgroundResource(R.drawable.icon_dd_dh_04);
		// 监听
		cancel.setOnClickListener(this);
		// cancel is routed to onClick, which has no case for it. The real delete listener is
		// attached in doUpdateInfo once the order has loaded.
		btn_payAgain.setOnClickListener(this);
	}

	@Override
	public void resume() {
		// Reloads the order each time the screen resumes, so returning from a payment screen or a
		// cancelled dialog shows the server's current state.
		new AsyncGetInfo().execute();
	}

	@Override
	public void destroy() {
		// 关闭PayPal服务
		stopService(new Intent(this, PayPalService.class));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_again:
			// 防止重复点击
			if (!CheckUtils.isFastClick()) {
				// Skipped when CheckUtils.isFastClick reports a rapid repeat tap, so a double tap
				// does not start two payment requests.
				new AsyncPayAgain().execute();
			}
			break;
		case R.id.ll_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * UI显示信息
	 * 
	 * @param result
	 */
	private void doUpdateInfo(final OrderBean result) {
		// 页面信息
		name.setText(result.getName());
		tel.setText(result.getTel());
		address.setText(result.getAddress());
		time.setText(result.getTime());
		remark.setText(result.getRemark());
		totalMoney.setText(result.getTotalPrices());
		orderNum.setText(result.getOrderId());
		// 刷新
		if (dataList != null)
			dataList.clear();
		// dataList is the list the adapter was built with in initData. Clearing it and refilling
		// it in place keeps the adapter's reference valid before the notify call.
		dataList.addAll(result.getList());
		adapter.notifyDataSetChanged();
		// 1:重新支付
		// 2：重新换领
		if (result.getType().equals("1")) {
			// Type "1" labels the button for paying again and "2" for exchanging again. Any other
			// type keeps the layout's own text.
			btn_payAgain.setText(getResources().getString(R.string.order_detail_pay_again));
		} else if (result.getType().equals("2")) {
			btn_payAgain.setText(getResources().getString(R.string.my_order_detail_exchangeAgain));
		}
		// 刷新状态
		// 0表示未支付，1表示已支付，2表示已派送，3表示已完成
		int resid = 0;
		// resid is the purchase icon and exchangeResid the exchange icon. For an unknown state
		// both stay 0 and sta stays null. For example, state "2" on an exchange order gives
		// icon_dd_dh_02 with the delivered text and hides cancel.
		int exchangeResid = 0;
		String sta = null;
		switch (result.getState()) {
		case "0":
			sta = getResources().getString(R.string.order_state_non);
			resid = R.drawable.icon_dd_gm_01;
			exchangeResid = R.drawable.icon_dd_dh_04;
			// Only state "0" makes the pay-again button visible. Other states leave its visibility
			// as the layout sets it.
			btn_payAgain.setVisibility(View.VISIBLE);
			break;
		case "1":
			sta = getResources().getString(R.string.order_state_paid);
			resid = R.drawable.icon_dd_gm_02;
			exchangeResid = R.drawable.icon_dd_dh_03;
			// States "1" and "2" hide cancel, and nothing here shows it again on a later refresh.
			cancel.setVisibility(View.GONE);
			break;
		case "2":
			sta = getResources().getString(R.string.order_state_Delivered);
			resid = R.drawable.icon_dd_gm_03;
			exchangeResid = R.drawable.icon_dd_dh_02;
			cancel.setVisibility(View.GONE);
			break;
		case "3":
			sta = getResources().getString(R.string.order_state_finish);
			resid = R.drawable.icon_dd_gm_04;
			exchangeResid = R.drawable.icon_dd_dh_01;
			break;

		default:
			break;
		}
		// The icon set follows the intent's tag, not the order's own type. Any tag other than "1"
		// or "2" keeps the icon set in initData.
		if (tag.equals("2")) {
			img_state.setBackgroundResource(exchangeResid);
		} else if (tag.equals("1")) {
			img_state.setBackgroundResource(resid);
		}
		tv_order_state.setText(sta);
		// 正在配送时不能删除订单
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each refresh replaces the listener with one that captures the latest result. The
				// confirm button checks that result's state before deleting.
				new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
						.setTitleText(context.getResources().getString(R.string.hint_friend))
						.setContentText(context.getResources().getString(R.string.order_del_alert_hini))
						.setConfirmText(context.getResources().getString(R.string.txt_ensure))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								// Only unpaid ("0") or finished ("3") orders are deleted. Paid or
								// delivered orders get the refusal tip, and no request is made.
								if (result.getState().equals("0") || result.getState().equals("3")) {
									new AsyncDelInfo().execute();
								} else {
									showTips(R.drawable.tips_error, getResources().getString(R.string.order_del_alert));
								}

							}
						}).showCancelButton(true).setCancelText(context.getResources().getString(R.string.txt_cancel))
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {

								sweetAlertDialog.dismiss();
							}
						}).show();
			}
		});

	}

	/**
	 * 删除订单
	 */
	private class AsyncDelInfo extends AsyncTask<String, Void, BaseModel> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared field so that the handler's error path can dismiss this same
			// dialog.
			dialog = CircleDialog.getDialog(MyOrderDetailActivity.this, true, false);
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 基本信息
			map.put("tel", appContext.getUserBean().getTel());
			map.put("passWord", appContext.getUserBean().getMd5PassWord());
			map.put("oid", oid);
			map.put("method", "removeOrders");
			BaseModel result = null;
			try {
				// Posts method=removeOrders. If a BaseException is thrown, result stays null, so
				// onPostExecute only dismisses the dialog while the handler shows the toast.
				String responce = HttpUtils.postByHttpClientNormal(MyOrderDetailActivity.this, Urls.getUrl("/orders"), map);
				result = BaseModel.parse(responce);
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				// Code 1001 is matched in the handler, which toasts the exception.
				msg.what = 1001;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// 状态码：200表示成功
				if ("200".equals(result.getCode())) {
					showTips(R.drawable.tips_smile, getResources().getString(R.string.success));
					// On code 200 the screen closes after the success tip. Any other code shows
					// the server's message and keeps the screen open.
					finish();
				} else {
					showTips(R.drawable.tips_error, result.getMsg());
				}

			}
		}
	}

	/**
	 * 获取信息
	 */
	private class AsyncGetInfo extends AsyncTask<String, Void, OrderBean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CircleDialog.getDialog(MyOrderDetailActivity.this, true, false);
			dialog.show();
		}

		@Override
		protected OrderBean doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 基本信息
			map.put("tel", appContext.getUserBean().getTel());
			map.put("passWord", appContext.getUserBean().getMd5PassWord());
			map.put("oid", oid);
			map.put("method", "ordersDetail");
			OrderBean result = null;
			try {
				// Posts method=ordersDetail and parses the reply with OrderDao. On a BaseException
				// the handler gets FLAG_ERROR and null is returned.
				String responce = HttpUtils.postByHttpClientNormal(MyOrderDetailActivity.this, Urls.getUrl("/orders"), map);
				result = OrderDao.orderDetailParse(responce);
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERROR;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return result;

		}

		@Override
		protected void onPostExecute(OrderBean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// 状态码：200表示成功
				if (result.getCode().equals("200")) {
					// Only code 200 fills the screen. Otherwise the server's message is shown, and
					// the fields keep any values from an earlier load.
					doUpdateInfo(result);

				} else {
					showTips(R.drawable.tips_error, result.getMsg());
				}
			}
		}

	}

	/**
	 * 重新支付
	 */

	private class AsyncPayAgain extends AsyncTask<String, Void, ProductsBean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CircleDialog.getDialog(MyOrderDetailActivity.this, true, false);
			dialog.show();
		}

		@Override
		protected ProductsBean doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tel", appContext.getUserBean().getTel());
			map.put("passWord", appContext.getUserBean().getMd5PassWord());
			map.put("oid", oid);
			map.put("method", "payNow");
			// isZh 0 asks the server for Alipay data, while 1 or any other value asks for PayPal.
			if (appContext.isZh() == 0) {
				map.put("pay", "aliPay");
			} else if (appContext.isZh() == 1) {
				map.put("pay", "payPal");
			} else {
				map.put("pay", "payPal");
			}

			ProductsBean result = null;
			try {
				String responce = HttpUtils.postByHttpClientNormal(MyOrderDetailActivity.this, Urls.getUrl("/orders"), map);
				// submitOrder turns the reply into a ProductsBean that carries the code, message
				// and the payment fields read later by ThreadAlipy and prepareCart.
				result = ProductsBeanDAO.submitOrder(responce);
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = 1008;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return result;

		}

		@Override
		protected void onPostExecute(ProductsBean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				if ("200".equals(result.getCode())) {
					// Stored in a field because the payment thread and prepareCart read tempBean
					// rather than taking a parameter.
					tempBean = result;
					// 支付
					dopayMoney();
				} else {
					showTips(R.drawable.tips_error, result.getMsg());
				}
			}
		}
	}

	/**
	 * Created during construction on the main thread, so task errors and the Alipay thread's
	 * result are all handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			BaseException e;
			switch (msg.what) {
			case DEl_ERROR:
				// Each error case skips the dialog dismissal and the toast once the activity is
				// finishing. Codes 1001, 1008, FLAG_ERROR and DEl_ERROR are all handled the same
				// way.
				if (!isFinishing()) {
					dialog.dismiss();
					e = (BaseException) msg.obj;
					e.makeToast(MyOrderDetailActivity.this);
				}
				break;
			case 1001:
				if (!isFinishing()) {
					dialog.dismiss();
					e = (BaseException) msg.obj;
					e.makeToast(MyOrderDetailActivity.this);
				}
				break;
			case 1008:
				if (!isFinishing()) {
					dialog.dismiss();
					e = (BaseException) msg.obj;
					e.makeToast(MyOrderDetailActivity.this);
				}
				break;
			case FLAG_ERROR:
				if (!isFinishing()) {
					dialog.dismiss();
					e = (BaseException) msg.obj;
					e.makeToast(MyOrderDetailActivity.this);
				}
				break;
			// 支付宝
			case FALG_APIL:

				String strRet = (String) msg.obj;
				// A null PayTask result is ignored with no tip.
				if (strRet != null) {
					PayResult payResult = new PayResult(strRet);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();

					// Status 9000 shows success and closes the screen. 8000 shows the waiting tip
					// and keeps it open. Any other status shows failure and closes it.
					String resultStatus = payResult.getResultStatus();

					if (TextUtils.equals(resultStatus, "9000")) {
						showTips(R.drawable.tips_smile, getResources().getString(R.string.account_pay_success));
						finish();
					} else {
						if (TextUtils.equals(resultStatus, "8000")) {
							showTips(R.drawable.tips_error, getResources().getString(R.string.account_pay_waiting));
						} else {
							showTips(R.drawable.tips_error, getResources().getString(R.string.account_pay_failure));
							finish();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发起支付
	 */

	public void dopayMoney() {
		// The dialog shown here is dismissed by ThreadAlipy before PayTask runs, or by
		// onActivityResult for PayPal. The exchange path leaves it to the closing screen.
		dialog = CircleDialog.getDialog(MyOrderDetailActivity.this, true, false);
		dialog.show();
		// The payment method is chosen here by LanguageUtils.isZh, while the server request chose
		// its pay field by appContext.isZh.
		if (tag.equals("1")) {
			// 中文支付宝支付
			if (LanguageUtils.isZh()) {
				ThreadAlipy thread = new ThreadAlipy();
				thread.start();
			} else {
				// 外文paypal支付
				doPayPal();
			}
		} else if (tag.equals("2")) {
			// Exchange orders need no payment: a successful pay-again reply is enough to report
			// success and close.
			showTips(R.drawable.tips_smile, getResources().getString(R.string.account_exchage_success));
			finish();
		}
	}

	/**
	 * Builds the key="value" order string from tempBean, signs it and calls PayTask.pay. That call
	 * blocks until the user finishes, so it runs off the UI thread.
	 */
	private class ThreadAlipy extends Thread {
		@Override
		public void run() {
			// The loop body runs once: after sending the result, the thread interrupts itself, so
			// the next check ends the loop.
			while (!currentThread().isInterrupted()) {
				// 订单
				// 签约合作者身份ID
				String orderInfo = "partner=" + "\"" + tempBean.getPartner() + "\"";
				// 签约卖家支付宝账号
				orderInfo += "&" + "seller_id=" + "\"" + tempBean.getSeller() + "\"";
				// 商户网站唯一订单号
				orderInfo += "&" + "out_trade_no=" + "\"" + tempBean.getOrderId() + "\"";
				// 商品名称
				orderInfo += "&" + "subject=" + "\"" + getResources().getString(R.string.app_name_order) + tempBean.getOrderId() + "\"";
				// 商品详情
				orderInfo += "&" + "body=" + "\"" + tempBean.getOrderId() + "\"";
				// 商品金额
				orderInfo += "&" + "total_fee=" + "\"" + tempBean.getTotalMoney() + "\"";
				// 服务器异步通知页面路径
				orderInfo += "&" + "notify_url=" + "\"" + tempBean.getNotifyURL() + "\"";
				// 服务接口名称， 固定值
				orderInfo += "&" + "service=\"mobile.securitypay.pay\"";
				// 支付类型， 固定值
				orderInfo += "&" + "payment_type=\"1\"";
				// 参数编码， 固定值
				orderInfo += "&" + "_input_charset=\"utf-8\"";
				// 设置未付款交易的超时时间
				// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
				// 取值范围：1m～15d。
				// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
				// 该参数数值不接受小数点，如1.5h，可转换为90m。
				orderInfo += "&" + "it_b_pay=\"30m\"";
				// 支付是否成功
				orderInfo += "&success=\"true\"";

				// 签名
				String sign = sign(orderInfo);
				// If encoding fails, the raw signature is kept and the payment still goes ahead.
				try {
					// 仅需对sign 做URL编码
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The final string is the order fields, then &sign="<encoded signature>", then
				// &sign_type="RSA" from getSignType.
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
				dialog.dismiss();
				// 构造PayTask 对象
				PayTask alipay = new PayTask(MyOrderDetailActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				// The raw result goes to the handler under FALG_APIL, where it is parsed and shown
				// on the UI thread.
				Message msg = new Message();
				msg.what = FALG_APIL;
				msg.obj = result;
				handler.sendMessage(msg);
				// 清除线程
				Thread.currentThread().interrupt();
			}
		}

	}

	/**
	 * Appended last to the Alipay payInfo, after the sign field.
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	public String sign(String content) {
		// Signs with the key carried in tempBean through SignUtils, so it only works after a
		// successful pay-again reply.
		return SignUtils.sign(content, tempBean.getPrivate_key());
	}

	// ---------------------PayPal------------------------------
	/**
	 * 设置paypal
	 */
	private static PayPalConfiguration config = new PayPalConfiguration().environment("live").clientId("YOUR_PAYPAL_CLIENT_ID");

	/**
	 * Matched in onActivityResult to recognise the PayPal screen's result.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	/**
	 * Sends the cart and the same config used to start PayPalService. The outcome arrives in
	 * onActivityResult with REQUEST_CODE_PAYMENT.
	 */
	private void doPayPal() {

		PayPalPayment paym = prepareCart();
		Intent intent = new Intent(this, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, paym);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		// 开启支付页面
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	/**
	 * 设置付费paypal
	 */
	private PayPalPayment prepareCart() {
		// 设置订单信息
		BigDecimal total = BigDecimal.valueOf(Double.parseDouble(tempBean.getTotalMoney()));

		// The total string goes through Double before BigDecimal, so a non-numeric value throws
		// NumberFormatException. Shipping and tax are zero, so the amount equals the subtotal:
		// "12.50" gives 12.5 USD.
		BigDecimal tax = new BigDecimal("0.0");

		// The constructor takes shipping, subtotal and tax in that order. The subtotal is the
		// order total.
		PayPalPaymentDetails detatil = new PayPalPaymentDetails(new BigDecimal("0.0"), total, tax);
		// 总额
		BigDecimal amount = total.add(tax).add(new BigDecimal("0.0"));
		// 商品
		PayPalPayment payment = new PayPalPayment(amount, "USD", (getResources().getString(R.string.app_name_order) + tempBean.getOrderId()), PayPalPayment.PAYMENT_INTENT_SALE);

		// 订单详情
		payment.invoiceNumber(tempBean.getOrderId());
		// The order id serves as both the invoice number and the suffix of the item description.
		payment.paymentDetails(detatil);
		return payment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the payment request code is handled, and its dialog is dismissed first whatever the
		// outcome. A cancelled or failed payment keeps the screen open, and resume reloads the
		// order.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// 无论成功失败都取消
			dialog.dismiss();
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				// RESULT_OK closes the screen only when a confirmation is present. Without one,
				// nothing is shown.
				if (confirm != null) {
					// 支付
					showTips(R.drawable.tips_smile, getResources().getString(R.string.cash_success));
					finish();

				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// cancel
				showTips(R.drawable.tips_error, getResources().getString(R.string.txt_cancel));
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				// fail
				showTips(R.drawable.tips_error, getResources().getString(R.string.case_failure));
			} else {
				// 数据为空认定位失败
				showTips(R.drawable.tips_error, getResources().getString(R.string.case_failure));
			}
		}
	}
}
