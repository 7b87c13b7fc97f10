/*
 * Seeds eleven favourites by posting to the collection module, then opens the favourites list. The
 * tests check paging of ten rows per page, that a pull-up adds the eleventh and that a refused
 * pull-up can be retried. They also check that a tap opens the exchange or the sale detail
 * depending on the product, and that removal needs a confirm dialog. The empty state's button is
 * checked to start the main screen and switch its tab back to home.
 */
package com.cyberia.guard;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.ui.MainActivity;
import com.cyberia.guard.ui.MineCollectionActivity;
import com.cyberia.guard.ui.ProductDetailActivity;
import com.cyberia.guard.ui.ProductDetailExchageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites screen. */
public class FavouritesTest extends ShopAppBase {

    /** Pulls a PullToRefresh view up, as a user's drag past its end does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pullUp(PullToRefreshBase view) {
        // Reads the library's private listener field and calls onPullUpToRefresh directly,
        // skipping touch handling. The field must hold an OnRefreshListener2, and a missing field
        // becomes an AssertionError.
        try {
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in, keeps eleven favourites (two pages) and opens their list. */
    private MineCollectionActivity elevenFavourites() throws Exception {
        login();
        // Eleven pids fill one ten-row page and one more row on the second page. Pid 21 is the
        // exchange product.
        for (String pid : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "21"}) {
            CartTest.post("/collection", "method", "addOrRemove", "pid", pid);
        }
        return open(MineCollectionActivity.class);
    }

    @Test
    public void pagedListOpensByTypeAndRemovesAfterConfirming() throws Exception {
        MineCollectionActivity page = elevenFavourites();
        PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.listView);
        ListView list = pull.getRefreshableView();
        // The count leaves out the header and footer views the pull list adds to the adapter.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        pullUp(pull);
        settle();
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        int first = list.getHeaderViewsCount();
        // The last-added favourite, 21, heads the list, followed by 10.
        assertTrue(texts(list.getChildAt(first)).contains("Coffee Voucher"));
        // Pid 21 opens the exchange detail; the next row, pid 10, opens the sale detail with ptype
        // "0".
        list.performItemClick(list.getChildAt(first), first, 0);
        Intent exchange = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailExchageActivity.class.getName(), exchange.getComponent().getClassName());
        assertEquals("21", exchange.getStringExtra("pid"));
        list.performItemClick(list.getChildAt(first + 1), first + 1, 0);
        Intent sale = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("10 0", sale.getStringExtra("pid") + " " + sale.getStringExtra("ptype"));

        // Removal happens only after the dialog's positive button. The server then drops 21 and
        // keeps 10, and the next row moves up.
        list.getChildAt(first).findViewById(R.id.img_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button1).performClick();
        settle();
        assertFalse(server.favourites(TEL).contains("21"));
        assertEquals(10, server.favourites(TEL).size());
        assertTrue(texts(list.getChildAt(first)).contains("Rice Cooker"));
    }

    @Test
    public void aPullUpTheServerRefusesAsksForThatPageAgainNextTime() throws Exception {
        MineCollectionActivity page = elevenFavourites();
        PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.listView);
        ListView list = pull.getRefreshableView();
        // Changing the stored password makes the server refuse the pull-up, so the list stays at
        // ten. After restoring it, the next pull fetches that same second page, giving eleven rows
        // with no gap or repeat.
        String password = server.user(TEL).password;
        server.user(TEL).password = "changed-elsewhere";
        pullUp(pull);
        settle();
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        server.user(TEL).password = password;
        pullUp(pull);
        settle();
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void emptyStateButtonGoesToTheHomeTab() {
        // The main screen is open and on tab 3 before favourites opens, so the check on tab 0
        // shows the button switched the existing tabs.
        MainActivity main = open(MainActivity.class);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        login();
        MineCollectionActivity page = open(MineCollectionActivity.class);
        // A logged-in user with no favourites gets the empty-state title.
        assertTrue(texts(page.getWindow().getDecorView()).contains(page.getString(R.string.collection_no_data_title)));
        click(page, R.id.btn_loading_data_btn);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, tabs.getCurrentTab());
    }
}
