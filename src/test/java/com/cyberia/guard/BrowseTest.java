/*
 * Walks the browsing screens inside the main tab host against the catalogue the shop server seeds.
 * Each test opens MainActivity, switches to a tab with `tab`, and reads banner, grid and list
 * contents as rows of visible texts. Paging is checked by pulling up for the next page and pulling
 * down to reload the first, and a toast reports the end of data. Taps are checked by the intent
 * they start, with `assertStarted` comparing the target class and the named extras, or by
 * following into the started screen. The last two tests take away the server and then the network
 * to check the error states the home tab shows.
 */
package com.cyberia.guard;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.cyberia.guard.ui.CategoryActivity;
import com.cyberia.guard.ui.ExchangeActivity;
import com.cyberia.guard.ui.HomePageBuyList2Activity;
import com.cyberia.guard.ui.HomePageBuyListActivity;
import com.cyberia.guard.ui.MainActivity;
import com.cyberia.guard.ui.ProductDetailActivity;
import com.cyberia.guard.ui.ProductDetailExchageActivity;
import com.cyberia.guard.ui.SearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing: the Home, Buy and Exchange tabs, the category screens and a category's product list. */
public class BrowseTest extends ListScreens {

    @Test
    public void homeShowsBannerCategoriesHotExchangeAndPagedProducts() {
        // Tab 0 is Home; the helper returns the activity shown in that tab, on which the home
        // views are looked up.
        Activity home = tab(open(MainActivity.class), 0);
        // The banner's pager is the first child of the flash view, and its adapter holds one page
        // per banner, three here.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.flashView)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        // The category grid yields five cells: four named categories and a fifth with no text,
        // which the tap test uses to open the full category screen.
        assertEquals(Arrays.asList(Arrays.asList("Phones"), Arrays.asList("Computers"), Arrays.asList("Home"),
                Arrays.asList("Gifts"), Arrays.<String>asList()),
                rows((GridView) home.findViewById(R.id.gv_home_adv_exhibition)));
        assertEquals(Arrays.asList("Coffee Voucher", "200", "Movie Ticket", "500", "Building Blocks", "1500",
                "Bluetooth Speaker", "2500", "More"), texts(home.findViewById(R.id.horizionScrollView)));
        PullToRefreshListView products = (PullToRefreshListView) home.findViewById(R.id.homePageListView);
        List<List<String>> rows = rows(products.getRefreshableView());
        // Each home row holds two products, so five rows show the first ten. The next page adds
        // one row with the remaining two, and the following pull finds no more.
        assertEquals(5, rows.size());
        assertEquals(Arrays.asList("Aurora X1 Smartphone", "1999.00", "Nova Lite Smartphone", "999.00"), rows.get(0));

        pull(products, false);
        rows = rows(products.getRefreshableView());
        assertEquals(6, rows.size());
        assertEquals(Arrays.asList("Chef Knife Set", "189.00", "Cotton Bedding Set", "399.00"), rows.get(5));
        pull(products, false);
        assertEquals("No more data", lastToast());
        // Passing true pulls down, which reloads from the first page and drops the second, so the
        // list is back to five rows.
        pull(products, true);
        assertEquals(5, rows(products.getRefreshableView()).size());
    }

    @Test
    public void homeTapsOpenTheScreensTheyName() {
        MainActivity main = open(MainActivity.class);
        Activity home = tab(main, 0);
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.flashView)).getChildAt(0);
        // The two banner pages open different screens, a category list and a product detail, each
        // given its ids as string extras.
        banner.getChildAt(0).performClick();
        assertStarted(home, HomePageBuyListActivity.class, "cid", "1", "cname", "Phones");
        banner.getChildAt(1).performClick();
        assertStarted(home, ProductDetailActivity.class, "pid", "3", "ptype", "2");
        GridView categories = (GridView) home.findViewById(R.id.gv_home_adv_exhibition);
        tap(categories, "Computers");
        assertStarted(home, HomePageBuyListActivity.class, "cid", "2", "cname", "Computers");
        // A null name taps the untitled fifth cell, which opens the category screen for type 0,
        // the same type the Buy tab passes.
        tap(categories, null);
        assertStarted(home, CategoryActivity.class, "type", "0");
        click(home, R.id.ll_border_view);
        assertStarted(home, ProductDetailExchageActivity.class, "pid", "21");
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.homePageListView)).getRefreshableView();
        ((ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).getChildAt(1).performClick();
        assertStarted(home, ProductDetailActivity.class, "pid", "2");
        click(home, R.id.img_title_main1_search_center);
        // Search from Home passes an empty ptype, while the Buy and Exchange tabs pass 0 and 1.
        assertStarted(home, SearchActivity.class, "ptype", "");
        click(home, R.id.ll_txt);
        // This target switches tabs inside the host instead of starting an activity, so the check
        // is the class of the host's current activity.
        assertEquals(ExchangeActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
    }

    @Test
    public void buyTabPagesProductsForSaleAndOpensThem() {
        Activity buy = tab(open(MainActivity.class), 1);
        PullToRefreshGridView grid = (PullToRefreshGridView) buy.findViewById(R.id.buyGridView);
        // The buy grid shows one product per cell: ten on the first page and twelve after the
        // second.
        assertEquals(10, rows(grid.getRefreshableView()).size());
        pull(grid, false);
        List<List<String>> cells = rows(grid.getRefreshableView());
        assertEquals(12, cells.size());
        assertEquals(Arrays.asList("Cotton Bedding Set", "399.00"), cells.get(11));
        pull(grid, false);
        assertEquals("No more data", lastToast());
        pull(grid, true);
        assertEquals(10, rows(grid.getRefreshableView()).size());

        tap(grid.getRefreshableView(), "Nova Lite Smartphone");
        assertStarted(buy, ProductDetailActivity.class, "pid", "2");
        click(buy, R.id.img_title_main2_center);
        assertStarted(buy, SearchActivity.class, "ptype", "0");
        click(buy, R.id.rl_category);
        assertStarted(buy, CategoryActivity.class, "type", "0");
    }

    @Test
    public void exchangeTabPagesProductsForPointsAndOpensThem() {
        Activity exchange = tab(open(MainActivity.class), 2);
        PullToRefreshGridView grid = (PullToRefreshGridView) exchange.findViewById(R.id.gv_main_exchange);
        assertEquals(Arrays.asList("Coffee Voucher", "200"), rows(grid.getRefreshableView()).get(0));
        pull(grid, false);
        List<List<String>> cells = rows(grid.getRefreshableView());
        assertEquals(12, cells.size());
        assertEquals(Arrays.asList("Travel Pillow", "600"), cells.get(11));

        // The tapped product is one whose cell is in the grid after the pull above, and it opens
        // the exchange detail with pid 29.
        tap(grid.getRefreshableView(), "Power Bank");
        assertStarted(exchange, ProductDetailExchageActivity.class, "pid", "29");
        click(exchange, R.id.img_title_main2_center);
        assertStarted(exchange, SearchActivity.class, "ptype", "1");
        click(exchange, R.id.rl_category);
        assertStarted(exchange, CategoryActivity.class, "type", "1");
    }

    @Test
    public void categoriesLeadToASubCategoryListOfTheScreensKind() {
        Activity exchange = tab(open(MainActivity.class), 2);
        click(exchange, R.id.rl_category);
        CategoryActivity categories = follow(exchange, CategoryActivity.class);
        ListView top = (ListView) categories.findViewById(R.id.lv_left_view);
        GridView sub = (GridView) categories.findViewById(R.id.lv_right_view);
        assertEquals(Arrays.asList("Phones", "Computers", "Home", "Gifts"), names(top));
        // Advances the main looper 300 ms so that posted work filling the first category's
        // subcategories has run before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        assertEquals(Arrays.asList("Smartphones", "Accessories"), names(sub));
        tap(top, "Gifts");
        settle();
        assertEquals(Arrays.asList("Vouchers", "Toys"), names(sub));
        tap(sub, "Toys");

        // Tapping a subcategory opens the second kind of product list, titled with the
        // subcategory's name.
        HomePageBuyList2Activity toys = follow(categories, HomePageBuyList2Activity.class);
        assertEquals("Toys", text(toys, R.id.title));
        PullToRefreshListView list = (PullToRefreshListView) toys.findViewById(R.id.gridView);
        assertEquals(Arrays.asList("Plush Bear", "Building Blocks", "Notebook and Pen Set"),
                names(list.getRefreshableView()));
        // All three products fit on the first page, so pulling up only brings the end-of-data
        // toast, and pulling down keeps the three rows.
        pull(list, false);
        assertEquals("No more data", lastToast());
        pull(list, true);
        assertEquals(3, rows(list.getRefreshableView()).size());
        tap(list.getRefreshableView(), "Building Blocks");
        assertStarted(toys, ProductDetailExchageActivity.class, "pid", "25");
        // The title bar's back button finishes each screen in turn.
        click(toys, R.id.ll_title_back);
        assertTrue(toys.isFinishing());
        click(categories, R.id.ll_title_back);
        assertTrue(categories.isFinishing());
    }

    @Test
    public void homeCategoryListsItsProductsForSale() {
        Activity home = tab(open(MainActivity.class), 0);
        GridView categories = (GridView) home.findViewById(R.id.gv_home_adv_exhibition);
        tap(categories, "Phones");
        HomePageBuyListActivity phones = follow(home, HomePageBuyListActivity.class);
        assertEquals("Phones", text(phones, R.id.title));
        PullToRefreshListView list = (PullToRefreshListView) phones.findViewById(R.id.gridView);
        assertEquals(Arrays.asList("Aurora X1 Smartphone", "Nova Lite Smartphone", "Pulse Pro Smartphone",
                "Wireless Earbuds", "Fast Charger 30W", "Phone Case"), names(list.getRefreshableView()));
        pull(list, false);
        assertEquals("No more data", lastToast());
        pull(list, true);
        assertEquals(6, rows(list.getRefreshableView()).size());
        tap(list.getRefreshableView(), "Aurora X1 Smartphone");
        // A product reached through a home category opens the buy detail with ptype 0.
        assertStarted(phones, ProductDetailActivity.class, "pid", "1", "ptype", "0");
        click(phones, R.id.ll_title_back);
        assertTrue(phones.isFinishing());
    }

    @Test
    public void withoutTheServerAListShowsTheNetworkStateAndRetryReloads() {
        // With the server stopped, requests fail while a network is still reported, so the
        // container shows the load-failure texts and a retry button.
        server.stop();
        Activity home = tab(open(MainActivity.class), 0);
        assertEquals(Arrays.asList("Failed to load data", "Please check your network and try again", "Retry"),
                texts(home.findViewById(R.id.ll_container)));
        click(home, R.id.btn_loading_data_btn);
        // Retrying while the server is still stopped leaves the error view showing.
        assertTrue(home.findViewById(R.id.btn_loading_data_btn).isShown());
        server.resume();
        click(home, R.id.btn_loading_data_btn);
        // Once the server resumes, a retry hides the error view and shows the product list with
        // its first page of five rows.
        assertFalse(home.findViewById(R.id.btn_loading_data_btn).isShown());
        PullToRefreshListView products = (PullToRefreshListView) home.findViewById(R.id.homePageListView);
        assertTrue(products.isShown());
        assertEquals(5, rows(products.getRefreshableView()).size());
    }

    @Test
    public void withoutANetworkTheHomeTabShowsNetworkUnavailable() {
        server.stop();
        // A null active network makes the device look offline, so the message changes to network
        // unavailable even though the server is also stopped.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity home = tab(open(MainActivity.class), 0);
        assertEquals(Arrays.asList("Network unavailable", "Please check your network and try again", "Retry"),
                texts(home.findViewById(R.id.ll_container)));
    }
}
