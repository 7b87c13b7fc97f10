/*
 * Drives the checkout screen in Robolectric with a product list built from colon-separated
 * strings. Each test taps the pay button, then checks the toast, whether the screen finishes, the
 * order-detail screen it starts and the order the server recorded. A purchase (ptype "1") goes to
 * PayPal, or to Alipay under a Chinese locale. An exchange (ptype "2") spends points, and a
 * shortfall still leaves an unpaid order. The last two tests edit the shipping address and check
 * its validation, the saved record and that the values survive a pause and resume. The static pay
 * and payPal helpers take the test or activity as an argument so other tests can reuse them.
 */
package com.cyberia.guard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.ui.AccountActivity;
import com.cyberia.guard.ui.MineShippingAddressActivity;
import com.cyberia.guard.ui.MyOrderDetailActivity;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout (AccountActivity) with its payment channels, and the shipping address it edits. */
public class CheckoutTest extends ShopAppBase {

    /** Opens checkout with the extras a product page or the cart gives it; items are pid:sid:colour:num:price. */
    private ActivityController<AccountActivity> checkout(String ptype, String... items) {
        // Builds one ProductsBean per item string, so each string needs all five colon-separated
        // fields; with fewer, f[4] throws ArrayIndexOutOfBoundsException. For example,
        // "1:101:White:2:1999.00" gives pid 1, sid 101, colour White, quantity 2 and price
        // 1999.00.
        ArrayList<ProductsBean> list = new ArrayList<ProductsBean>();
        for (String item : items) {
            String[] f = item.split(":");
            ProductsBean bean = new ProductsBean();
            bean.setPid(f[0]);
            // The name "item <pid>" is the text the list assertion in the first test looks for.
            bean.setPname("item " + f[0]);
            bean.setSid(f[1]);
            bean.setColor(f[2]);
            bean.setNum(f[3]);
            bean.setPrices(f[4]);
            // The bean's own ptype is "1" only for an exchange checkout ("2") and "0" otherwise,
            // so it does not copy the screen's ptype.
            bean.setPtype("2".equals(ptype) ? "1" : "0");
            bean.setPimg("http://www.mall-server.example:80/img/grey.png");
            list.add(bean);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class);
        // The list goes in as Serializable because ArrayList is passed whole as one extra. setup()
        // runs create, start and resume, and settle() lets the screen's loads finish before the
        // caller asserts.
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class,
                intent.putExtra("list", (Serializable) list).putExtra("ptype", ptype)).setup();
        settle();
        return controller;
    }

    /** Checks the order screen it opened and returns the server's newest order. */
    private Shop.Order opensOrder(Activity from, String type) {
        // Takes element 0 as the newest order. Comparing oid and type in one joined string makes a
        // failure show both values.
        Shop.Order order = server.orders(TEL).get(0);
        // getNextStartedActivity removes the intent from the queue, so a second call would see the
        // next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.oid + " " + type, next.getStringExtra("oid") + " " + next.getStringExtra("type"));
        return order;
    }

    /** Taps a pay button, which ignores a tap within a second of the last one, in this test or another. */
    static void pay(ShopAppBase test, Activity activity, int id) {
        // The full second of sleep keeps the button's one-second guard from dropping the tap,
        // which makes every pay call at least that slow.
        sleep(1000);
        test.click(activity, id);
    }

    /** Runs the PayPal screen a payment started for result and hands its answer back. */
    static void payPal(Activity payer) {
        // Must follow a pay tap that started PayPal for a result; otherwise there is no pending
        // intent and the next line fails.
        ShadowActivity.IntentForResult pay = shadowOf(payer).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        // Runs the real PaymentActivity through setup and passes whatever result code and intent
        // it set back to the payer's onActivityResult.
        PaymentActivity paypal = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        shadowOf(payer).receiveResult(pay.intent, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
    }

    @Test
    public void purchaseOrderIsCreatedAndPayPalAnswersUnpaid() {
        login();
        // The expected total is 2 × 1999.00 + 1 × 59.00 = 4057.00.
        AccountActivity account = checkout("1", "1:101:White:2:1999.00", "5:501:White:1:59.00").get();
        assertTrue(texts(account.findViewById(R.id.listView)).containsAll(Arrays.asList("item 1", "item 5")));
        assertEquals("4057.00 Zhang San 1 Garden Road, Nanshan, Shenzhen PayPal", text(account, R.id.tv_total) + " "
                + text(account, R.id.tv_contact_name) + " " + text(account, R.id.tv_contact_address) + " "
                + text(account, R.id.tv_way_alipay));
        type(account, R.id.tv_remark_content, "Ring twice");
        pay(this, account, R.id.btn_pay_immediate);
        payPal(account);
        settle();
        // The PayPal answer is handled as a cancel: the cancel toast shows and checkout finishes,
        // yet the order already exists.
        assertEquals(account.getString(R.string.txt_cancel), lastToast());
        assertTrue(account.isFinishing());
        Shop.Order order = opensOrder(account, "1");
        // Type 1 is the purchase and state 0 is unpaid; the total, the typed remark and the
        // "payPal" channel are all stored on the order.
        assertEquals("1 0 4057.00 Ring twice payPal", order.type + " " + order.state + " " + order.totalPrices + " "
                + order.remark + " " + order.pay);
    }

    /**
     * The zh qualifier switches the payment channel from PayPal to Alipay.
     */
    @Test
    @Config(qualifiers = "zh")
    public void inChineseThePurchaseGoesToAlipayWhichAnswersUnpaid() {
        login();
        final AccountActivity account = checkout("1", "2:201:Red:1:999.00").get();
        assertEquals(account.getString(R.string.account_alipay_pay), text(account, R.id.tv_way_alipay));
        pay(this, account, R.id.btn_pay_immediate);
        // The Alipay answer arrives off the main flow, so the test polls until checkout finishes
        // instead of relying on settle().
        waitFor("the payment answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.isFinishing();
            }
        });
        // A failed Alipay payment still leaves an unpaid order (state 0) marked "aliPay".
        assertEquals(account.getString(R.string.account_pay_failure), lastToast());
        Shop.Order order = opensOrder(account, "1");
        assertEquals("aliPay 0 999.00", order.pay + " " + order.state + " " + order.totalPrices);
    }

    @Test
    public void exchangeOrderSpendsPointsAndOpensTheOrder() {
        login();
        // Exchange cost is 2 × 200 = 400 points.
        AccountActivity account = checkout("2", "21:2101:Standard:2:200").get();
        // An exchange hides the payment-channel row and relabels the pay button.
        assertEquals(View.GONE, account.findViewById(R.id.rl_alipay).getVisibility());
        assertEquals(account.getString(R.string.account_btn_exchange), text(account, R.id.btn_pay_immediate));
        pay(this, account, R.id.btn_pay_immediate);
        // An exchange completes on the tap itself, with no payment screen in between.
        assertEquals(account.getString(R.string.account_exchage_success), lastToast());
        assertTrue(account.isFinishing());
        Shop.Order order = opensOrder(account, "2");
        // Order state 1 is settled. Points drop from 1200 to 1200 − 400 = 800.
        assertEquals("2 1 400 800", order.type + " " + order.state + " " + order.totalPrices + " " + server.user(TEL).points);
    }

    @Test
    public void shortOfPointsShowsTheServerMessageAndOpensTheUnpaidOrder() {
        login();
        // 1 × 1500 needs more than the 1200 points the user holds.
        AccountActivity account = checkout("2", "25:2501:Mixed:1:1500").get();
        pay(this, account, R.id.btn_pay_immediate);
        // The toast is the server's refusal message, shown word for word.
        assertEquals("Not enough points: you have 1200, the order needs 1500", lastToast());
        Shop.Order order = opensOrder(account, "2");
        // The order is still created, unpaid (state 0), and the points stay at 1200.
        assertEquals("2 0 1200", order.type + " " + order.state + " " + server.user(TEL).points);
    }

    @Test
    public void shippingAddressFromCheckoutChecksItsFieldsAndTheNewOneShows() {
        login();
        ActivityController<AccountActivity> controller = checkout("1", "4:401:Black:1:199.00");
        click(controller.get(), R.id.rl_to_update);
        MineShippingAddressActivity page = follow(controller.get(), MineShippingAddressActivity.class);
        // The editor opens prefilled from the server's stored address.
        assertEquals("Zhang San 13800138000", text(page, R.id.et_name) + " " + text(page, R.id.et_tel));
        // An empty name is refused first, and then a five-digit phone number is refused, each with
        // its own toast.
        type(page, R.id.et_name, "");
        click(page, R.id.tv_title_right_sure);
        assertEquals(page.getString(R.string.update_address_name_null), lastToast());
        type(page, R.id.et_name, "Wang Wu");
        type(page, R.id.et_tel, "12345");
        click(page, R.id.tv_title_right_sure);
        assertEquals(page.getString(R.string.register_tel_error), lastToast());
        // Neither refused save reached the server.
        assertEquals("Zhang San", server.address(TEL).name);

        type(page, R.id.et_tel, "13900139000");
        type(page, R.id.et_address, "3 Lake Street");
        click(page, R.id.tv_title_right_sure);
        assertTrue(page.isFinishing());
        Shop.Address saved = server.address(TEL);
        assertEquals("Wang Wu 13900139000 3 Lake Street", saved.name + " " + saved.tel + " " + saved.address);
        // Pausing and resuming checkout makes it reload the address, so the new name and address
        // appear without reopening the screen.
        controller.pause().resume();
        settle();
        assertEquals("Wang Wu 3 Lake Street", text(controller.get(), R.id.tv_contact_name) + " "
                + text(controller.get(), R.id.tv_contact_address));
    }

    @Test
    public void shippingAddressEditsStayWhenTheScreenComesBack() {
        login();
        // Opens the editor directly, not through checkout.
        ActivityController<MineShippingAddressActivity> page =
                Robolectric.buildActivity(MineShippingAddressActivity.class).setup();
        settle();
        type(page.get(), R.id.et_name, "Wang Wu");
        type(page.get(), R.id.et_address, "3 Lake Street");
        // Typed but unsaved edits survive the pause and resume; only the untouched phone field
        // still shows the server value.
        page.pause().resume();
        settle();
        assertEquals("Wang Wu 13800138000 3 Lake Street", text(page.get(), R.id.et_name) + " "
                + text(page.get(), R.id.et_tel) + " " + text(page.get(), R.id.et_address));
    }
}
