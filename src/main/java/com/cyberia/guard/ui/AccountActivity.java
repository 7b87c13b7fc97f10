/*
 * Checkout screen: it takes the cart list from the launching intent, shows the user's default
 * shipping address and the cart total, and on the buy button submits an order to the "/orders"
 * endpoint. The server's answer decides what comes next. Exchange orders ("ptype" "2") go straight
 * to the order detail screen. Purchase orders are paid through Alipay on a background thread or
 * through PayPal's PaymentActivity. Payment results come back through the Handler (Alipay and
 * errors) or onActivityResult (PayPal), and both open MyOrderDetailActivity. Shared state: addBean
 * holds the last fetched address used for submission, tempBean holds the submitted order used for
 * signing, PayPal and navigation, and the single dialog field is reused by every step.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.OrderDao;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.OrderBean;
import com.cyberia.guard.domain.PayResult;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.list.AccountAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.CheckUtils;
import com.cyberia.guard.utils.LanguageUtils;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.SignUtils;
import com.cyberia.guard.utils.TextWatchUtils;
import com.cyberia.guard.view.NoScrollListView;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算Activity
 * 编辑收货地址、生成订单、结算
 */

public class AccountActivity extends BaseUi implements View.OnClickListener {
    private AccountAdapter adapter;
    private NoScrollListView listView;
    private RelativeLayout rl_update;
    private LinearLayout ll_back;
    private TextView title;
    private TextView setting;
    private TextView contact_name,contact_tel,contact_address,payWay;
    /**
     * Filled from the "list" intent extra in initView; setTotal, the adapter and list2json all
     * iterate it, so it must be non-null.
     */
    private List<ProductsBean> list;
    private Button btn_buy;
    private CircleDialog dialog;
    /**
     * Message code for the raw Alipay result string posted by ThreadAlipy.
     */
    private final int FALG_APIL = 896;
    private BaseApp appContext;
    private static final int REQUEST_CODE_PAYMENT = 1;    // 支付请求码
    /**
     * Used only by the address fetch; order submission failures are posted with the literal code
     * 1008 instead.
     */
    private static final int FLAG_ERROR = 0x11;
    private EditText remark;
    private ImageView img_clear;
    /**
     * addBean is set only when the address fetch returns code "200", and AsyncSubmitOrder reads
     * its name, tel and address.
     */
    private OrderBean addBean,bean;
    /**
     * Holds the server reply to order submission; sign, ThreadAlipy, prepareCart and goToDetail
     * all read it, so it must be set before any of them runs.
     */
    private ProductsBean tempBean;
    private  TextView total;
    /**
     * Order type from the "ptype" extra: "1" is a paid purchase and "2" is an exchange.
     */
    private String tag = "";
    private RelativeLayout rl_alipay;
    private List<PayPalItem> productsInCart=new ArrayList<PayPalItem>();  // 存放商品信息
    
    /**
     * Static and shared by the service started in bindLayout and by every PaymentActivity intent,
     * so both use the same environment and client id.
     */
    private static PayPalConfiguration config = new PayPalConfiguration().environment("live").clientId("YOUR_PAYPAL_CLIENT_ID");   // 存放客户端配置信息
    /**
     * Starts PayPalService before the layout is returned, so the service is already running when
     * doPayPal launches PaymentActivity; destroy stops it again.
     */
    @Override
    public int bindLayout() {
        // 绑定 PayPal 服务
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);
        return R.layout.activity_account;
    }

    @Override
    public void initView(View view) {
        appContext = (BaseApp) getApplicationContext();
        // Unchecked cast; the caller must pass a serializable List of ProductsBean under "list".
        list = (List<ProductsBean>) getIntent().getSerializableExtra("list");
        rl_update = (RelativeLayout) findViewById(R.id.rl_to_update);
        ll_back = (LinearLayout)findViewById(R.id.ll_title_back);
        title = (TextView)findViewById(R.id.title);
        setting = (TextView)findViewById(R.id.tv_mine_top_setting);
        listView = (NoScrollListView) findViewById(R.id.listView);
        contact_address = (TextView) findViewById(R.id.tv_contact_address);
        contact_name = (TextView) findViewById(R.id.tv_contact_name);
        contact_tel = (TextView) findViewById(R.id.tv_contact_tel);
        adapter = new AccountAdapter(this, list);
        btn_buy = (Button) findViewById(R.id.btn_pay_immediate);
        remark = (EditText) findViewById(R.id.tv_remark_content);
        img_clear = (ImageView)findViewById(R.id.img_clear);
        total = (TextView) findViewById(R.id.tv_total);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        payWay = (TextView) findViewById(R.id.tv_way_alipay);
    }

    @Override
    public void initData(Context context) {
        // getExtras() must be non-null here; a missing "ptype" key falls back to "1", but later
        // reads of "ptype" use no default.
        tag = getIntent().getExtras().getString("ptype", "1");
        ll_back.setOnClickListener(this);
        title.setText(getResources().getString(R.string.account_title));
        setting.setVisibility(View.GONE);
        rl_update.setOnClickListener(this);
        listView.setAdapter(adapter);
        btn_buy.setOnClickListener(this);
        remark.addTextChangedListener(new TextWatchUtils(AccountActivity.this, img_clear, remark));

        // "1" shows the payment-method row and the pay label, "2" hides the row and shows the
        // exchange label, and any other value leaves the layout defaults.
        if (tag.equals("1")) {
            rl_alipay.setVisibility(View.VISIBLE);
            // Uses the same LanguageUtils.isZh() test as doSelectPayWay, so the label names the
            // channel that will actually be launched.
            if (LanguageUtils.isZh()) {
                payWay.setText(getResources().getString(R.string.account_alipay_pay));
            } else {
                payWay.setText(getResources().getString(R.string.paypal));
            }
            btn_buy.setText(getResources().getString(R.string.account_btn_pay));

        } else if (tag.equals("2")) {
            rl_alipay.setVisibility(View.GONE);
            btn_buy.setText(getResources().getString(R.string.account_btn_exchange));
        }

        setTotal();

    }

    /**
     * Sums num times prices over the cart as doubles and shows two decimals, e.g. num "2" at
     * "9.99" plus num "1" at "5" gives 24.98. A non-numeric field throws NumberFormatException.
     * This total is for display only; the amount charged comes from tempBean.getTotalMoney().
     */
    private void setTotal() {
        double totalMoney = 0;
        for (ProductsBean product : list) {
            totalMoney = totalMoney + Double.parseDouble(product.getNum()) * Double.parseDouble(product.getPrices());
        }
        total.setText(String.format("%.2f", totalMoney));
    }

    @Override
    public void resume() {
        // Refetching on every resume picks up changes made in MineShippingAddressActivity when the
        // user returns from it.
        new AsyncUpdateAddress().execute();
    }

    @Override
    public void destroy() {
        stopService(new Intent(this, PayPalService.class));  // stop paypal service;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_to_update:
                startActivity(new Intent(this, MineShippingAddressActivity.class));
                break;
            case R.id.btn_pay_immediate:
                // A true result from isFastClick drops the tap, so a double tap cannot submit two
                // orders.
                if (!CheckUtils.isFastClick()){  // 防止快速点击
                    doPayMoney();
                }
                break;
            case R.id.ll_title_back:
            	finish();
            	break;
        }

    }

    /**
     * Validates the displayed text views, not addBean, in the order name, tel, address; the first
     * empty one shows its hint, and the order is submitted only when all three are filled.
     */
    private void doPayMoney() {
        if (TextUtils.isEmpty(contact_name.getText().toString().trim())) {
            showTips(R.drawable.tips_error, getResources().getString(R.string.update_shipping_name_hint));
        } else if (TextUtils.isEmpty(contact_tel.getText().toString().trim())) {
            showTips(R.drawable.tips_error,getResources().getString(R.string.update_shipping_tel_hint));
        } else if (TextUtils.isEmpty(contact_address.getText().toString().trim())) {
            showTips(R.drawable.tips_error,getResources().getString(R.string.update_shipping_address_hint));
        } else {
            new AsyncSubmitOrder().execute();
        }
    }

    /**
     * 生成订单
     */
    private class AsyncSubmitOrder extends AsyncTask<String, Void, ProductsBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigns the shared dialog field; onPostExecute dismisses this same instance.
            dialog = CircleDialog.getDialog(AccountActivity.this, true, false);
            dialog.show();
        }

        /**
         * Sends method "submitOrders" with the user's tel and MD5 password, the address from
         * addBean, the remark, the order type, the pay channel and the item JSON. On BaseException
         * it posts code 1008 with the exception and returns null, so onPostExecute only dismisses
         * the dialog.
         */
        @Override
        protected ProductsBean doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(requestParams.getMethodKey(), "submitOrders");
            map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());
            map.put(requestParams.getPassWordKey(), appContext.getUserBean().getMd5PassWord());
            map.put(requestParams.getNameKey(), addBean.getName());
            map.put(requestParams.getTelsKey(), addBean.getTel());
            map.put(requestParams.getAddressKey(), addBean.getAddress());
            if (remark.getText().toString().trim() != null ){
                map.put(requestParams.getRemarkKey(), remark.getText().toString().trim());
            }
            map.put(requestParams.getTypeKey(), getIntent().getExtras().getString("ptype"));
            // isZh() 0 selects "aliPay", and every other value selects "payPal".
            if(appContext.isZh() == 0){
                map.put(requestParams.getPayKey(), "aliPay");
            }else if (appContext.isZh() == 1){
                map.put(requestParams.getPayKey(), "payPal");
            }else {
                map.put(requestParams.getPayKey(), "payPal");
            }

            map.put(requestParams.getItemsKey(), list2json());
            requestParams.setMap(map);
            ProductsBean bean = null;
            try {
                // Posted to the same "/orders" URL as the address fetch; the "method" entry tells
                // the two requests apart.
                bean = ProductsBeanDAO.submitOrder(HttpUtils.postByHttpClientNormal(AccountActivity.this,
                        Urls.getUrl("/orders"), requestParams.getMap()));
            } catch (BaseException e) {
                Message msg = handler.obtainMessage();
                msg.what = 1008;
                msg.obj = e;
                handler.sendMessage(msg);
            }
            return bean;
        }

        /**
         * Code "200" either completes an exchange, opening the detail screen and closing this one,
         * or starts payment. Code "616" shows the server message and still opens the order detail.
         * Any other code only shows the message and keeps the screen open for another try.
         */
        @Override
        protected void onPostExecute(ProductsBean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                // Stored before branching, because goToDetail and the payment steps read the order
                // id and payment fields from it.
                tempBean = result;
                if (result.getCode().equals("200")) {
                    if (getIntent().getExtras().getString("ptype").equals("2")) {
                        showTips(R.drawable.tips_smile, getResources().getString(R.string.account_exchage_success));
                        goToDetail();
                        finish();
                    } else {
                        doSelectPayWay();
                    }
                } else if (result.getCode().equals("616")) {
                    showTips(R.drawable.tips_error, result.getMsg());
                    goToDetail();
                    finish();
                } else {
                    showTips(R.drawable.tips_error, result.getMsg());
                }

            }
        }
    }

    /**
     * 将商品参数转换成json串
     */
    private String list2json() {
        // Builds one JSON object per cart item with pid and num, adds color and sid only when sid
        // is non-empty, and adds cid only when it is non-empty; e.g. pid "7", num "2", empty sid,
        // cid "3" gives {"pid":"7","num":"2","cid":"3"}.
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pid", list.get(i).getPid());
                jsonObject.put("num", list.get(i).getNum());
                if (!TextUtils.isEmpty(list.get(i).getSid())) {
                    jsonObject.put("color", list.get(i).getColor());
                    jsonObject.put("sid", list.get(i).getSid());
                }
                if (!TextUtils.isEmpty(list.get(i).getCid())) {
                    jsonObject.put("cid", list.get(i).getCid());
                }
                jsonObject.optString("sid", list.get(i).getSid());
                jsonObject.optString("cid", TextUtils.isEmpty(list.get(i).getCid()) ? "" : list.get(i).getCid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(jsonObject);
        }
        return array.toString();
    }

    /**
     * 获取默认收货地址
     */
    private class AsyncUpdateAddress extends AsyncTask<String, Void, OrderBean> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Shares the dialog field with order submission; a submit started before this task
            // ends would replace the reference.
            dialog = CircleDialog.getDialog(AccountActivity.this, true, false);
            dialog.show();
        }

        @Override
        protected OrderBean doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(requestParams.getMethodKey(), "address");
            map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());
            map.put(requestParams.getPassWordKey(), appContext.getUserBean().getMd5PassWord());
            requestParams.setMap(map);
            OrderBean bean = null;
            try {
                bean = OrderDao.getAddress(
                        HttpUtils.postByHttpClientNormal(AccountActivity.this,
                                Urls.getUrl("/orders"), requestParams.getMap()));
            } catch (BaseException e) {
                Message msg = handler.obtainMessage();
                msg.what = FLAG_ERROR;
                msg.obj = e;
                handler.sendMessage(msg);
            }
            return bean;
        }

        @Override
        protected void onPostExecute(OrderBean result) {
            super.onPostExecute(result);
            // Runs even when the result is null, which is why the FLAG_ERROR case in the handler
            // does not dismiss the dialog.
            dialog.dismiss();

            if (result != null) {
                if (result.getCode().equals("200")) {
                    addBean = result;
                    contact_tel.setText(result.getTel());

                    // With no saved address, name and address are blanked so doPayMoney blocks
                    // submission until the user adds one; the tel is shown either way.
                    if (TextUtils.isEmpty(result.getAddress())) {
                        contact_name.setText("");
                        contact_address.setText("");
                    } else {
                        contact_address.setText(result.getAddress());
                        contact_name.setText(result.getName());
                    }
                } else {
                    // A non-"200" reply leaves addBean as it was.
                    showTips(R.drawable.tips_error, result.getMsg());
                }
            }
        }
    }

    /**
     * Passes the order id from tempBean and tag as "type". FLAG_ACTIVITY_CLEAR_TOP clears any
     * activities above an existing MyOrderDetailActivity in the task instead of stacking a second
     * one.
     */
    public void goToDetail() {
        Intent intent = new Intent(AccountActivity.this, MyOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("oid", tempBean.getOid());
        bundle.putString("type", tag);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Bound to the thread that creates the activity, so results posted by ThreadAlipy and by the
     * AsyncTask background threads are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FALG_APIL:
                    if ((String) msg.obj != null) {
                        // PayResult parses the raw string returned by PayTask.pay into its status
                        // and result parts.
                        PayResult payResult = new PayResult((String) msg.obj);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();

                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showTips(R.drawable.tips_smile, getResources().getString(R.string.account_pay_success));
                            goToDetail();
                            finish();
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            // “8000”代表支付结果还在等待确认

                            if (TextUtils.equals(resultStatus, "8000")) {
                                // On the waiting status the screen stays open with no navigation;
                                // only success and failure open the detail and finish.
                                showTips(R.drawable.tips_error, getResources().getString(R.string.account_pay_waiting));
                            } else {
                                // 其他值就判断为支付失败
                                showTips(R.drawable.tips_error, getResources().getString(R.string.account_pay_failure));
                                goToDetail();
                                finish();
                            }
                        }
                    }
                    break;
                case 1008:
                    // Skips dismissing and showing the toast once the activity is finishing.
                    if (!isFinishing()) {
                        dialog.dismiss();
                        ((BaseException) msg.obj).makeToast(AccountActivity.this);
                    }
                    break;
                case FLAG_ERROR:
                    if (!isFinishing()) {
                        ((BaseException) msg.obj).makeToast(AccountActivity.this);
                    }
                    break;
            }
        }
    };

    /**
     * Shows the progress dialog; ThreadAlipy dismisses it before opening Alipay, and
     * onActivityResult dismisses it after PayPal.
     */
    public void doSelectPayWay() {
        dialog = CircleDialog.getDialog(AccountActivity.this, true, false );
        dialog.show();

        if (LanguageUtils.isZh()) {
            new ThreadAlipy().start();
        } else {
            doPayPal();
        }

    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the sign parameter in the final pay string.
        return "sign_type=\"RSA\"";
    }

    /**
     * Signs with the private key returned by the server in the order reply, so it works only after
     * AsyncSubmitOrder succeeds.
     */
    public String sign(String content) {
        return SignUtils.sign(content, tempBean.getPrivate_key());  // 商家签名
    }

    /**
     * 支付宝支付线程
     */
    private class ThreadAlipy extends Thread{

        @Override
        public void run() {
            // The body runs once: the interrupt at its end sets the flag that ends the loop. If
            // the thread is already interrupted, nothing runs.
            while (!Thread.currentThread().isInterrupted()) {

                // Builds the order as key="value" pairs joined by "&", with the values taken from
                // the server's order reply.
                String orderInfo = "partner=" + "\"" + tempBean.getPartner() + "\"";
                orderInfo += "&seller_id=" + "\"" + tempBean.getSeller() + "\"";
                orderInfo += "&out_trade_no=" + "\""
                        + tempBean.getOrderId() + "\"";
                orderInfo += "&subject=" + "\""
                        + getResources().getString(R.string.app_name_order) + tempBean.getOrderId() + "\"";
                orderInfo += "&body=" + "\""
                        + tempBean.getOrderId() + "\"";
                orderInfo += "&total_fee=" + "\""
                        + tempBean.getTotalMoney()
                        + "\"";
                orderInfo += "&notify_url=" + "\""
                        + tempBean.getNotifyURL() + "\"";

                // 服务接口名称， 固定值
                orderInfo += "&service=\"mobile.securitypay.pay\"";

                // 支付类型， 固定值
                orderInfo += "&payment_type=\"1\"";

                // 参数编码， 固定值
                orderInfo += "&_input_charset=\"utf-8\"";
                orderInfo += "&it_b_pay=\"30m\"";
                orderInfo += "&success=\"true\"";
                // 签名
                String sign = sign(orderInfo);

                // The signature covers orderInfo exactly as built, before the sign and sign_type
                // parts are appended. UTF-8 is always available in Java, so the catch does not run
                // in practice.
                try {
                    // 仅需对sign 做URL编码
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // 完整的符合支付宝参数规范的订单信息
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

                dialog.dismiss();
                PayTask payTask = new PayTask(AccountActivity.this);
                // pay blocks until the Alipay flow returns, which is why it runs on this thread
                // and the result is handed to the handler.
                String result = payTask.pay(payInfo);
                Message msg = new Message();
                msg.what = FALG_APIL;
                msg.obj = result;
                handler.sendMessage(msg);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 生产购物车信息
     */
    private PayPalPayment prepareCart() {
        // 总价
        BigDecimal total = BigDecimal.valueOf(Double.parseDouble(tempBean.getTotalMoney()));

        // Tax定为0.0元
        BigDecimal tax = new BigDecimal("0.0");

        // shipping 定为0.0元
        BigDecimal shipping = new BigDecimal("0.0");

        // Total comes from the server's order total, not from setTotal. With tax and shipping at
        // zero, amount equals total, e.g. "24.98" gives 24.98.
        PayPalPaymentDetails detatil = new PayPalPaymentDetails(shipping, total, tax);  // 支付详情
        BigDecimal amount = total.add(tax).add(shipping);

        // Charged in USD with intent "sale"; the order id is both the description suffix and the
        // invoice number.
        PayPalPayment payment = new PayPalPayment(amount, "USD", getResources().getString(R.string.app_name_order)+tempBean.getOrderId(),"sale");
        payment.invoiceNumber(tempBean.getOrderId());
        payment.paymentDetails(detatil);
        return payment;
    }

    /**
     * The payment and config travel in the intent, and the outcome returns to onActivityResult
     * under REQUEST_CODE_PAYMENT.
     */
    private void doPayPal() {
        PayPalPayment paym = prepareCart();
        Intent intent = new Intent(AccountActivity.this,PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,config);
        // 发送商品信息
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, paym);

        // 请求码(requestCode)
        startActivityForResult(intent,REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only the PayPal request code is handled, and every branch ends in finish().
        if (requestCode == REQUEST_CODE_PAYMENT){
            dialog.dismiss();
            if (resultCode==Activity.RESULT_OK){
                PaymentConfirmation confirm =  data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);  // 交易确认信息
                // A RESULT_OK with no confirmation shows no tip and opens no detail, but the
                // screen still closes.
                if (confirm!=null){
                    showTips(R.drawable.tips_smile, getResources().getString(R.string.cash_success));
                    goToDetail();
                    try {
                        // 获取支付确认信息的json数据
                        String strjson = confirm.toJSONObject().getJSONObject("response").getString("id");
                        // 获取支付金额、付款方式等等。
                        confirm.getPayment().toJSONObject().toString();
                    } catch (JSONException e) {
                        // A parse failure is only printed; the success tip and detail screen have
                        // already been shown.
                        e.printStackTrace();
                    }
                }

            }else if (resultCode == Activity.RESULT_CANCELED){
                // Cancel and any other result still open the order detail, so the user can see the
                // unpaid order.
                showTips(R.drawable.tips_error, getResources().getString(R.string.txt_cancel));
                goToDetail();
            }else {
                showTips(R.drawable.tips_error, getResources().getString(R.string.case_failure));
                goToDetail();
            }
            finish();
        }
    }

}
