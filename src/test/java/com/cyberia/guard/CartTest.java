/*
 * Exercises the shopping-cart screen against the cart the shop server keeps for the logged-in
 * user. Tests fill the server cart first, through `post`, which uses the app's own HTTP client
 * with the seeded phone and a fixed password value. Only after that do they open the cart, so the
 * screen's first load includes those items. Rows are reached as child views of the cart list, and
 * actions are clicks on views inside them. `server()` flattens the stored cart to
 * pid/sid/color/num strings, so the effect of each action is compared as one string.
 */
package com.cyberia.guard;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.ui.AccountActivity;
import com.cyberia.guard.ui.MainActivity;
import com.cyberia.guard.ui.MineShoppingBusActivity;
import com.cyberia.guard.ui.ProducctDeatilInvalid;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart: items on sale and off the shelf, selection and total, editing, removal, checkout. */
public class CartTest extends ShopAppBase {

    /**
     * Set by openCart, so each test calls that before touching the screen.
     */
    private MineShoppingBusActivity cart;

    /** Sends a request to the shop server as the seeded user, through the app's own HTTP client. */
    static String post(String module, String... fields) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("tel", TEL);
        p.put("passWord", "e14fcd72fc01736928c70c08a0328de5");
        // fields must alternate name and value, and each pair adds a request parameter or replaces
        // tel or passWord.
        for (int i = 0; i < fields.length; i += 2) {
            p.put(fields[i], fields[i + 1]);
        }
        // Builds the URL with the app's own Urls and sends the request synchronously, returning
        // the response body as a string.
        return HttpUtils.postByHttpClientNormal(RuntimeEnvironment.getApplication(), Urls.getUrl(module), p);
    }

    /** Rows: 0 Fast Charger (EU plug, White ×2), 1 Aurora X1 (64GB, Black ×1), 2 the off-shelf footer. */
    private void openCart() throws Exception {
        login();
        post("/shoppingCart", "method", "add", "pid", "1", "sid", "101", "color", "Black", "num", "1");
        post("/shoppingCart", "method", "add", "pid", "5", "sid", "501", "color", "White", "num", "2");
        // The items are added before the screen opens, so its first load already shows them.
        cart = open(MineShoppingBusActivity.class);
    }

    private View row(int i) {
        // i is a child view index, which matches the row position only while the list shows its
        // first row at the top.
        return ((ListView) cart.findViewById(R.id.PullToRefreshListView)).getChildAt(i);
    }

    private void tap(View view, int id) {
        view.findViewById(id).performClick();
        settle();
    }

    private void assertTotal(String total) {
        // The total label is the prefix resource followed by the amount, so callers pass only the
        // amount.
        assertEquals(cart.getString(R.string.account_total_money) + total, text(cart, R.id.tv_account_totalMoney));
    }

    /** Scrolls the cart to its end and drags a finger up from there, as a user loads the next page. */
    private void pullUp() {
        final PullToRefreshScrollView view = (PullToRefreshScrollView) cart.findViewById(R.id.scrollView);
        view.getRefreshableView().fullScroll(View.FOCUS_DOWN);
        // Idling the main looper after fullScroll lets the scroll to the bottom settle before the
        // drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Sends twelve events: a down at 95% of the view's height and ten moves each 9% higher.
        // The up comes at the last spot, 5% of the height, because min(i, 10) stays at 10 for i =
        // 11.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, view.getWidth() / 2f,
                    view.getHeight() * (0.95f - 0.09f * Math.min(i, 10)), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // The pull starts an asynchronous page load; the view stops refreshing once the new rows
        // are in.
        waitFor("the pull-up to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !view.isRefreshing();
            }
        });
    }

    private String server() {
        List<String> out = new ArrayList<String>();
        for (Shop.CartRow r : server.cart(TEL)) {
            out.add(r.pid + "/" + r.sid + "/" + r.color + "/" + r.num);
        }
        return out.toString();
    }

    @Test
    public void selectionKeepsTheTotalAndCheckoutNeedsOne() throws Exception {
        openCart();
        assertTrue(texts(row(0)).contains("Fast Charger 30W"));
        assertTrue(texts(row(1)).contains("Aurora X1 Smartphone"));
        assertTrue(texts(row(2)).contains("Classic Phone (discontinued)"));
        // All items start selected. 2117.00 is 1999.00 for the phone plus 2 × 59.00 for the
        // charger pair, and the off-shelf item adds nothing.
        assertTotal("2117.00");
        tap(row(0), R.id.checkBox);
        assertTotal("1999.00");
        click(cart, R.id.checkBoxAll);
        assertTotal("2117.00");
        // Select-all first selects everything again; the second click clears every selection, and
        // the total drops to 0.00.
        click(cart, R.id.checkBoxAll);
        assertTotal("0.00");
        click(cart, R.id.ll_buy);
        assertEquals(cart.getString(R.string.shopping_select_atlastOne), lastToast());
        // With nothing selected, buying shows a toast and starts no activity.
        assertNull(shadowOf(cart).getNextStartedActivity());

        tap(row(1), R.id.checkBox);
        click(cart, R.id.ll_buy);
        Intent next = shadowOf(cart).getNextStartedActivity();
        // Checkout passes ptype 1 and the selected items as a serialized list, which here holds
        // only pid 1 with spec 101, black, one piece.
        assertEquals(AccountActivity.class.getName() + " 1", next.getComponent().getClassName() + " " + next.getStringExtra("ptype"));
        @SuppressWarnings("unchecked")
        ProductsBean item = ((List<ProductsBean>) next.getSerializableExtra("list")).get(0);
        assertEquals("1 101 Black 1", item.getPid() + " " + item.getSid() + " " + item.getColor() + " " + item.getNum());
    }

    @Test
    public void editModeChangesQuantityAndSpecAndSavesThemOnTheServer() throws Exception {
        openCart();
        click(cart, R.id.tv_title_right_edit);
        // In edit mode the plus adds one charger, so the total rises by its 59.00 unit price to
        // 2176.00.
        tap(row(0), R.id.img_add);
        assertTotal("2176.00");
        tap(row(1), R.id.img_sp_item_chose);
        // ProductTest.popup is given the size and colour to pick in the spec popup, whose confirm
        // button applies them to the phone row.
        tap(ProductTest.popup("128GB", "Blue"), R.id.btn_sure);
        assertTrue(texts(row(1)).contains("Colour: Blue"));
        click(cart, R.id.tv_title_right_sure);
        assertEquals("Updated", lastToast());
        // After saving, the server holds three chargers, the phone moved from spec 101 to 102 in
        // blue, and the seeded off-shelf item unchanged.
        assertEquals("[5/501/White/3, 1/102/Blue/1, 13/1301/Grey/1]", server());
        // the cart reloads from the server after saving
        assertFalse(((PullToRefreshScrollView) cart.findViewById(R.id.scrollView)).isRefreshing());
    }

    @Test
    public void deletesSelectedItemsAndClearsOffShelfItems() throws Exception {
        openCart();
        click(cart, R.id.tv_title_right_edit);
        // Every item starts selected, so tapping the phone's box unchecks it, and delete removes
        // only the charger that is still selected.
        tap(row(1), R.id.checkBox);
        click(cart, R.id.ll_del);
        assertEquals("[1/101/Black/1, 13/1301/Grey/1]", server());
        // The list shows the deletion only after the looper is advanced 300 ms; the phone is then
        // row 0 and the off-shelf footer row 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        assertTrue(texts(row(0)).contains("Aurora X1 Smartphone"));
        // The clear button in the off-shelf footer removes off-shelf items from the server, here
        // the pid 13 item.
        tap(row(1), R.id.btn_clear_outTime);
        assertEquals("[1/101/Black/1]", server());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        assertFalse(texts(cart.findViewById(R.id.PullToRefreshListView)).contains("Classic Phone (discontinued)"));
    }

    @Test
    public void offShelfItemOpensInvalidPageWhoseButtonGoesHome() throws Exception {
        TabHost tabs = (TabHost) open(MainActivity.class).findViewById(android.R.id.tabhost);
        // The main screen is left on tab 3, so the final check can show that the invalid page's
        // button brings the host back to tab 0.
        tabs.setCurrentTab(3);
        openCart();
        ListView invalid = (ListView) row(2).findViewById(R.id.listView);
        // Clicks the first entry of the off-shelf list nested inside the footer row.
        invalid.performItemClick(invalid.getChildAt(0), 0, 0);
        ProducctDeatilInvalid page = follow(cart, ProducctDeatilInvalid.class);
        assertTrue(texts(page.getWindow().getDecorView()).contains(page.getString(R.string.goods_pull_off_the_shelves)));
        click(page, R.id.btn_loading_data_btn);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries FLAG_ACTIVITY_CLEAR_TOP, and the tab switch to 0 shows on the
        // host that was already open.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void pullUpAddsTheNextPageShownLikeTheRest() throws Exception {
        // Nine more items, read three values at a time as pid, sid and colour, so the cart holds
        // more than its first page and pulling up has a page to load.
        String[] more = {"2", "201", "Red", "3", "301", "Purple", "4", "401", "White", "6", "601", "Pink", "7", "701",
                "Silver", "8", "801", "Black", "9", "901", "Grey", "10", "1001", "White", "11", "1101", "Brown"};
        for (int i = 0; i < more.length; i += 3) {
            post("/shoppingCart", "method", "add", "pid", more[i], "sid", more[i + 1], "color", more[i + 2], "num", "1");
        }
        openCart();
        pullUp();
        assertTrue(texts(row(10)).contains("Nova Lite Smartphone"));
        // A row added by paging must show in display mode like the first page's rows, with its
        // edit layout hidden.
        assertEquals(View.GONE, row(10).findViewById(R.id.layout_edit).getVisibility());
        assertTrue(row(10).findViewById(R.id.layout_show).isShown());
    }
}
