/*
 * Tests the sale and points product pages: what they show, favouriting, and the spec popup used
 * for adding to the cart, buying now and redeeming. popup reads the latest popup window and clicks
 * chips by their text, and tap clicks and settles. checkout confirms the popup, advances the main
 * looper by 200 ms for the page's delayed start and requires an AccountActivity intent. item
 * flattens the last ProductsBean in that intent into one string, so a single assertEquals covers
 * every field. imageOf reads a drawee's image URL from its controller by reflection.
 */
package com.cyberia.guard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.ui.AccountActivity;
import com.cyberia.guard.ui.LoginActivity;
import com.cyberia.guard.ui.MineShoppingBusActivity;
import com.cyberia.guard.ui.ProductDetailActivity;
import com.cyberia.guard.ui.ProductDetailExchageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product pages, for sale and for points. */
public class ProductTest extends ShopAppBase {

    private ProductDetailActivity product(String pid) {
        // The sale page is opened with ptype "0" next to the product id.
        return open(ProductDetailActivity.class, new Intent().putExtra("pid", pid).putExtra("ptype", "0"));
    }

    /** The popup on show; taps the chips with the given texts in the spec and colour rows. */
    static View popup(String spec, String colour) {
        // Reads the application's most recent popup window, so it must be called right after the
        // click that opens the popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        chip((ViewGroup) popup.findViewById(R.id.flow_layout_model), spec);
        // A null colour leaves the colour row untouched, for checks made before any colour is
        // picked.
        if (colour != null) {
            chip((ViewGroup) popup.findViewById(R.id.flow_layout_color), colour);
        }
        return popup;
    }

    private static void chip(ViewGroup chips, String text) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            // The first chip whose texts include the text is clicked; if none matches, the failure
            // lists the row's texts.
            if (texts(chips.getChildAt(i)).contains(text)) {
                chips.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(chips));
    }

    private void tap(View popup, int id) {
        popup.findViewById(id).performClick();
        settle();
    }

    /** The address a SimpleDraweeView was last given: its controller's image request. */
    private static String imageOf(View drawee) throws Exception {
        // The controller's private mDataSourceSupplier is scanned for the first field holding an
        // ImageRequest, and its source URI is returned, or null if there is none.
        Field f = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
        f.setAccessible(true);
        Object supplier = f.get(((SimpleDraweeView) drawee).getController());
        for (Field g : supplier.getClass().getDeclaredFields()) {
            g.setAccessible(true);
            if (g.get(supplier) instanceof ImageRequest) {
                return ((ImageRequest) g.get(supplier)).getSourceUri().toString();
            }
        }
        return null;
    }

    /** Confirms the popup, waits out the page's 200 ms delay and returns the checkout it starts. */
    private Intent checkout(Activity page, View popup) {
        popup.findViewById(R.id.btn_sure).performClick();
        // idleFor runs main-looper tasks due within 200 ms, which covers the page's delay before
        // it starts checkout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String item(Intent checkout) {
        @SuppressWarnings("unchecked")
        List<ProductsBean> list = (List<ProductsBean>) checkout.getSerializableExtra("list");
        // Only the last item is described, prefixed with the list size. For example, "1: 1 2 101
        // White 64GB 1999.00 …" means one item: pid 1, quantity 2, sid 101.
        ProductsBean b = list.get(list.size() - 1);
        return list.size() + ": " + b.getPid() + " " + b.getNum() + " " + b.getSid() + " " + b.getColor() + " "
                + b.getSpec() + " " + b.getPrices() + " " + b.getPimg();
    }

    private static String html(Activity page) {
        // The description is loaded with loadDataWithBaseURL, and this returns the HTML data
        // passed to it.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    private static boolean collected(Activity page) {
        return ((CheckBox) page.findViewById(R.id.cb_product_detail_collect)).isChecked();
    }

    @Test
    public void showsProductAndChoosingASpecShowsItsColoursPriceAndImage() throws Exception {
        login();
        ProductDetailActivity page = product("1");
        assertEquals("Aurora X1 Smartphone 1999.00", text(page, R.id.txt_product_detail_name) + " "
                + text(page, R.id.txt_product_detail_price));
        ViewGroup flash = (ViewGroup) page.findViewById(R.id.flashView);
        // The flash view's first child is a ViewPager, expected to hold two pages.
        assertEquals(2, ((ViewPager) flash.getChildAt(0)).getAdapter().getCount());
        assertTrue(html(page), html(page).contains("a day-long battery") && html(page).contains("/img/black.png"));

        click(page, R.id.btn_add_shoppingbus);
        View popup = popup("128GB", null);
        assertEquals(Arrays.asList("64GB", "128GB"), texts(popup.findViewById(R.id.flow_layout_model)));
        assertEquals(Arrays.asList("Black", "Blue"), texts(popup.findViewById(R.id.flow_layout_color)));
        // Picking 128GB alone changes the price from the page's 1999.00 to 2299.00 and the image
        // to blue.png, before any colour is chosen.
        assertEquals("2299.00", ((TextView) popup.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("http://www.mall-server.example:80/img/blue.png", imageOf(popup.findViewById(R.id.img)));
        click(page, R.id.ll_title_left);
        assertTrue(page.isFinishing());
    }

    @Test
    public void favouriteAndUnfavouriteOrLoginPromptWhenLoggedOut() {
        ProductDetailActivity page = product("2");
        // Logged out, the favourite box opens the not-logged-in prompt, and its button1 leads to
        // login.
        click(page, R.id.cb_product_detail_collect);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(page.getString(R.string.txt_not_login)));
        prompt.findViewById(android.R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        login();
        page = product("2");
        assertFalse(collected(page));
        click(page, R.id.cb_product_detail_collect);
        assertEquals(Arrays.asList("2"), server.favourites(TEL));
        assertEquals("Added to favourites", lastToast());
        // A freshly opened page of the same product reads the favourite back as checked; the
        // second click on the first page removes it.
        assertTrue(collected(product("2")));
        click(page, R.id.cb_product_detail_collect);
        assertTrue(server.favourites(TEL).isEmpty());
        assertFalse(collected(page));
    }

    @Test
    public void addToCartWithSpecColourAndQuantity() {
        login();
        ProductDetailActivity page = product("1");
        click(page, R.id.btn_add_shoppingbus);
        View popup = popup("128GB", "Blue");
        // From a quantity of 1, two adds and one minus give 2, the num the server stores with sid
        // 102 for 128GB Blue.
        tap(popup, R.id.img_add);
        tap(popup, R.id.img_add);
        tap(popup, R.id.img_min);
        tap(popup, R.id.btn_sure);
        Shop.CartRow row = server.cart(TEL).get(0);
        assertEquals("1 102 Blue 2", row.pid + " " + row.sid + " " + row.color + " " + row.num);
    }

    @Test
    public void addToCartThatFailsLeavesTheFavouriteAsItWas() {
        login();
        ProductDetailActivity page = product("1");
        click(page, R.id.btn_add_shoppingbus);
        View popup = popup("64GB", "Black");
        // The server is stopped only after the popup is filled in, so only the add request fails,
        // and the favourite box must stay unchecked.
        server.stop();
        tap(popup, R.id.btn_sure);
        assertFalse(collected(page));
    }

    @Test
    public void buyNowOpensCheckoutWithThatItem() {
        login();
        ProductDetailActivity page = product("1");
        click(page, R.id.btn_immed_buy);
        View popup = popup("64GB", "White");
        // One add gives quantity 2; buy now must send ptype "1" with this single item.
        tap(popup, R.id.img_add);
        Intent next = checkout(page, popup);
        assertEquals("1", next.getStringExtra("ptype"));
        assertEquals("1: 1 2 101 White 64GB 1999.00 http://www.mall-server.example:80/img/black.png", item(next));
    }

    @Test
    public void pointsProductRedeemsIntoExchangeCheckoutAndOpensCart() {
        login();
        // The points page is opened with only a pid.
        ProductDetailExchageActivity page = open(ProductDetailExchageActivity.class, new Intent().putExtra("pid", "22"));
        assertEquals("Movie Ticket 500", text(page, R.id.txt_product_detail_name) + " "
                + text(page, R.id.txt_product_detail_price));
        assertTrue(html(page).contains("One cinema ticket."));
        click(page, R.id.cb_product_detail_collect);
        assertEquals(Arrays.asList("22"), server.favourites(TEL));

        click(page, R.id.btn_exchange_imediate);
        Intent next = checkout(page, popup("3D", "Standard"));
        assertEquals("2", next.getStringExtra("ptype"));
        // The redeemed item is pid 22, quantity 1, sid 2202, at 700 points, while the page shows
        // 500. startsWith leaves the image part unchecked.
        assertTrue(item(next), item(next).startsWith("1: 22 1 2202 Standard 3D 700 "));
        // The title's right button opens the cart.
        click(page, R.id.ll_title_right);
        assertEquals(MineShoppingBusActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
