/*
 * Tests the order list screen's purchase and exchange tabs and the order detail screen, with
 * orders placed straight through the server's HTTP API by order. The helpers find a tab's ListView
 * through the fragment manager, map each order's oid to its header row's adapter position, build
 * the header view for one oid, and confirm the latest dialog. Lists show the newest orders first,
 * so the expected lists are built by inserting at the front. Ten placed orders fill the first
 * page, and the seeded orders appear only after pulling up for more.
 */
package com.cyberia.guard;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.domain.OrderBean;
import com.cyberia.guard.fragment.MineOrderExchangeRecordFragment;
import com.cyberia.guard.fragment.MineOrderPurchaseRecordFragment;
import com.cyberia.guard.ui.MyOrderActivity;
import com.cyberia.guard.ui.MyOrderDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders (both tabs) and the order detail. Seed: finished purchase order 8, shipped exchange order 11. */
public class OrdersTest extends ShopAppBase {

    /** Places an order through the server's API and returns its oid. */
    private String order(String type, String pid, String sid, String color) throws Exception {
        // Type "1" orders go to the purchase tab and type "2" to the exchange tab. items is a JSON
        // array with one line of quantity 1, and the reply's data.oid is the new order's id.
        String reply = CartTest.post("/orders", "method", "submitOrders", "type", type, "pay", "payPal",
                "name", "Zhang San", "tels", TEL, "address", "1 Garden Road", "items",
                "[{\"pid\":\"" + pid + "\",\"sid\":\"" + sid + "\",\"color\":\"" + color + "\",\"num\":\"1\"}]");
        return new JSONObject(reply).getJSONObject("data").getString("oid");
    }

    private ListView list(MyOrderActivity activity, Class<? extends Fragment> tab) {
        // Returns the refreshable ListView of the first fragment that is an instance of the given
        // class, and fails the test if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.PinnedListView)).getRefreshableView();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The orders a list shows, in order: oid to the position of its header row. */
    private Map<String, Integer> orders(ListView list) {
        Map<String, Integer> out = new LinkedHashMap<String, Integer>();
        // Header and footer views are skipped, and among the items only rows whose getTYPE() is 0,
        // the order header rows, are kept. LinkedHashMap preserves display order, so oids lists
        // orders top to bottom.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            OrderBean row = (OrderBean) list.getAdapter().getItem(i);
            if (row.getTYPE() == 0) {
                out.put(row.getOid(), i);
            }
        }
        return out;
    }

    private List<String> oids(ListView list) {
        return new ArrayList<String>(orders(list).keySet());
    }

    private View header(ListView list, String oid) {
        // Builds a fresh view for that header's position through the adapter, so its click
        // listeners are the adapter's. An oid that is not listed gives a null position and fails
        // on unboxing.
        return list.getAdapter().getView(orders(list).get(oid), null, list);
    }

    private void confirm() {
        // Clicks button1 of the latest dialog and settles, so the confirmed action has run before
        // the caller asserts.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
    }

    private MyOrderDetailActivity detail(String oid, String type) {
        return open(MyOrderDetailActivity.class, new Intent().putExtra("oid", oid).putExtra("type", type));
    }

    @Test
    public void purchaseAndExchangeTabsPageAndOpenAnOrder() throws Exception {
        login();
        List<String> placed = new ArrayList<String>();
        List<String> redeemed = new ArrayList<String>();
        // Each list shows the newest order first, so every new oid is inserted at index 0 of its
        // expected list.
        for (int i = 0; i < 10; i++) {
            placed.add(0, order("1", "10", "1001", "White"));
            redeemed.add(0, order("2", "25", "2501", "Mixed"));
        }
        MyOrderActivity orders = open(MyOrderActivity.class);
        ListView purchases = list(orders, MineOrderPurchaseRecordFragment.class);
        // Before paging, the purchases list holds exactly the ten new orders; seeded order 8 is
        // not among them.
        assertEquals(placed, oids(purchases));
        // The PullToRefreshListView is two parents above its refreshable ListView. Pulling up
        // loads the next page, where order 8 follows at index 10.
        FavouritesTest.pullUp((PullToRefreshListView) purchases.getParent().getParent());
        settle();
        assertEquals("8", oids(purchases).get(10));
        assertTrue(texts(header(purchases, "8")).contains(orders.getString(R.string.order_state_finish)));

        ListView exchanges = list(orders, MineOrderExchangeRecordFragment.class);
        assertEquals(redeemed, oids(exchanges));
        FavouritesTest.pullUp((PullToRefreshListView) exchanges.getParent().getParent());
        settle();
        assertEquals("11", oids(exchanges).get(10));
        View shipped = header(exchanges, "11");
        assertTrue(texts(shipped).contains(orders.getString(R.string.order_state_Delivered)));
        // A shipped exchange order shows no delete icon.
        assertEquals(View.GONE, shipped.findViewById(R.id.img_ordrer_list_del).getVisibility());

        // Clicking adapter position 31 of the exchange list must open the detail of order 11 with
        // type "2".
        exchanges.performItemClick(null, 31, 31);
        Intent open = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11 2", open.getStringExtra("oid") + " " + open.getStringExtra("type"));
    }

    @Test
    public void aReloadThatFailsStopsTheRefreshOnBothTabs() {
        login();
        MyOrderActivity orders = open(MyOrderActivity.class);
        // With the server stopped every reload fails, and each tab must still leave the refreshing
        // state.
        server.stop();
        PullToRefreshListView purchases = (PullToRefreshListView) list(orders, MineOrderPurchaseRecordFragment.class).getParent().getParent();
        purchases.setRefreshing();
        settle();
        assertFalse(purchases.isRefreshing());
        PullToRefreshListView exchanges = (PullToRefreshListView) list(orders, MineOrderExchangeRecordFragment.class).getParent().getParent();
        exchanges.setRefreshing();
        settle();
        assertFalse(exchanges.isRefreshing());
    }

    @Test
    public void deletesFinishedOrderAfterConfirmingWhileAPaidOneIsRefused() throws Exception {
        login();
        // The server starts with orders 8 and 11, and one more is placed here. Deleting 8
        // therefore leaves 3 - 1 = 2 orders and an empty purchases list, since the new order is an
        // exchange.
        String unpaid = order("2", "25", "2501", "Mixed");
        MyOrderActivity orders = open(MyOrderActivity.class);
        ListView purchases = list(orders, MineOrderPurchaseRecordFragment.class);
        header(purchases, "8").findViewById(R.id.img_ordrer_list_del).performClick();
        confirm();
        assertEquals(2, server.orders(TEL).size());
        assertTrue(oids(purchases).isEmpty());

        ListView exchanges = list(orders, MineOrderExchangeRecordFragment.class);
        // The header is built while the order is still unpaid; the order is then paid through the
        // API with 2000 points, so the delete sent from the stale header is refused and the
        // server's message is shown.
        View header = header(exchanges, unpaid);
        server.user(TEL).points = 2000;
        CartTest.post("/orders", "method", "payNow", "oid", unpaid, "pay", "payPal");
        header.findViewById(R.id.img_ordrer_list_del).performClick();
        confirm();
        assertEquals("Only unpaid or finished orders can be removed", lastToast());
        // The unpaid order is still first in the server's list, so nothing was removed.
        assertEquals(unpaid, server.orders(TEL).get(0).oid);
    }

    @Test
    public void detailShowsTheOrderAndDeletesIt() {
        login();
        // Seeded order 8 is finished, so its detail shows both products, the total 2117.00 and no
        // pay-again button.
        MyOrderDetailActivity page = detail("8", "1");
        assertEquals("Zhang San 13800138000 1 Garden Road, Nanshan, Shenzhen", text(page, R.id.tv_name) + " "
                + text(page, R.id.tv_tel) + " " + text(page, R.id.tv_address));
        assertTrue(texts(page.findViewById(R.id.listView)).containsAll(Arrays.asList("Aurora X1 Smartphone", "Fast Charger 30W")));
        assertEquals("2117.00", text(page, R.id.tv_account_total));
        assertEquals(page.getString(R.string.order_state_finish), text(page, R.id.tv_order_state));
        assertEquals(View.GONE, page.findViewById(R.id.btn_pay_again).getVisibility());
        // On the detail page btn_cancel deletes: after confirming, order 8 is no longer first on
        // the server, the success toast shows and the page finishes.
        click(page, R.id.btn_cancel);
        confirm();
        assertFalse(server.orders(TEL).get(0).oid.equals("8"));
        assertEquals(page.getString(R.string.success), lastToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void payAgainGoesToPaymentWhichAnswersUnpaid() throws Exception {
        login();
        String oid = order("1", "4", "401", "Black");
        MyOrderDetailActivity page = detail(oid, "1");
        assertEquals(page.getString(R.string.order_state_non), text(page, R.id.tv_order_state));
        assertEquals(page.getString(R.string.order_detail_pay_again), text(page, R.id.btn_pay_again));
        // The shared payment steps from CheckoutTest run here; when payment answers unpaid, the
        // toast reads txt_cancel and the order stays in state 0 with payPal recorded.
        CheckoutTest.pay(this, page, R.id.btn_pay_again);
        CheckoutTest.payPal(page);
        settle();
        assertEquals(page.getString(R.string.txt_cancel), lastToast());
        Shop.Order order = server.orders(TEL).get(0);
        assertEquals(oid + " 0 payPal", order.oid + " " + order.state + " " + order.pay);
    }

    @Test
    public void redeemAgainPaysAnUnpaidExchangeOrderWithPoints() throws Exception {
        login();
        String oid = order("2", "25", "2501", "Mixed");
        // The user starts with 2000 points and must end with 500, so redeeming this order costs
        // 1500 and sets its state to "1".
        server.user(TEL).points = 2000;
        MyOrderDetailActivity page = detail(oid, "2");
        assertEquals(page.getString(R.string.my_order_detail_exchangeAgain), text(page, R.id.btn_pay_again));
        CheckoutTest.pay(this, page, R.id.btn_pay_again);
        assertEquals(page.getString(R.string.account_exchage_success), lastToast());
        assertTrue(page.isFinishing());
        assertEquals("1", server.orders(TEL).get(0).state);
        assertEquals(500, server.user(TEL).points);
    }
}
