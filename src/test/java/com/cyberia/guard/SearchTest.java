/*
 * Drives SearchActivity as a user would: a tab of the freshly opened MainActivity opens search
 * through its title button, a term is typed and submitted with the keyboard's search action, and
 * settle() lets the request answer before the list is read. Results are read as names from the
 * inner ListView of the PullToRefreshListView. In these tests pull(..., false) appends the next
 * page and pull(..., true) starts over from the first. Every test runs against the server that
 * ShopAppBase resets to its seed, so the product counts asserted below come from that seed.
 */
package com.cyberia.guard;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyberia.guard.ui.MainActivity;
import com.cyberia.guard.ui.ProductDetailActivity;
import com.cyberia.guard.ui.ProductDetailExchageActivity;
import com.cyberia.guard.ui.SearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from the three tabs: results of the screen's kind, paging, history, and the empty states. */
public class SearchTest extends ListScreens {

    /** Opens search with the tab's own button, as a user does. */
    private SearchActivity openSearch(int tab, int button) {
        // tab() switches the main screen to the given tab index, whose own title button is then
        // clicked.
        Activity screen = tab(open(MainActivity.class), tab);
        click(screen, button);
        // follow fails the test unless the click started SearchActivity, and opens it with that
        // same intent.
        return follow(screen, SearchActivity.class);
    }

    /**
     * Submits through the editor action, the path the keyboard's search key takes, rather than
     * calling into the activity directly.
     */
    private void search(SearchActivity search, String term) {
        EditText box = (EditText) search.findViewById(R.id.et_search_input);
        box.requestFocus();
        // Robolectric's getCurrentFocus answers only what the test tells it.
        shadowOf(search).setCurrentFocus(box);
        box.setText(term);
        // settle() then waits for the search request to answer and the list to fill.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private static PullToRefreshListView results(SearchActivity search) {
        return (PullToRefreshListView) search.findViewById(R.id.lv_listView_search);
    }

    /**
     * Names come back in list order, so comparisons also check the order the server returns.
     */
    private static List<String> names(SearchActivity search) {
        return names(results(search).getRefreshableView());
    }

    @Test
    public void findsProductsOfTheScreensKindAndOpensThePageForEachKind() {
        // Tab 0's search lists every kind, so "usb" finds three products, while the exchange tab's
        // search (tab 2) finds only two of them.
        SearchActivity fromHome = openSearch(0, R.id.img_title_main1_search_center);
        search(fromHome, "usb");
        assertEquals(Arrays.asList("Fast Charger 30W", "Power Bank", "USB Cable"), names(fromHome));
        tap(results(fromHome).getRefreshableView(), "Fast Charger 30W");
        // Product 5 opens the normal detail page with its type 0, while product 30 opens the
        // exchange page with only its id.
        assertStarted(fromHome, ProductDetailActivity.class, "pid", "5", "ptype", "0");
        tap(results(fromHome).getRefreshableView(), "USB Cable");
        assertStarted(fromHome, ProductDetailExchageActivity.class, "pid", "30");

        SearchActivity fromExchange = openSearch(2, R.id.img_title_main2_center);
        search(fromExchange, "usb");
        assertEquals(Arrays.asList("Power Bank", "USB Cable"), names(fromExchange));
    }

    @Test
    public void resultsComeTenAPage() {
        SearchActivity search = openSearch(1, R.id.img_title_main2_center);
        // "e" matches eleven products: ten arrive first, one more on the next pull, and a third
        // pull finds nothing and toasts.
        search(search, "e");
        assertEquals(10, names(search).size());
        pull(results(search), false);
        List<String> names = names(search);
        assertEquals(11, names.size());
        assertEquals("Cotton Bedding Set", names.get(10));
        pull(results(search), false);
        assertEquals("No more data", lastToast());
        // Pulling down starts over from the first page, so the list drops back to ten rows rather
        // than growing.
        pull(results(search), true);
        assertEquals(10, names(search).size());
    }

    @Test
    public void aFailedPullEndsItsRefreshAndRetryLoadsThePagesAgain() {
        SearchActivity search = openSearch(1, R.id.img_title_main2_center);
        search(search, "e");
        // With the server stopped the pull fails; the list must leave its refreshing state and
        // show the retry button.
        server.stop();
        pull(results(search), false);
        assertTrue(search.findViewById(R.id.btn_loading_data_btn).isShown());
        assertFalse(results(search).isRefreshing());
        server.resume();
        // Retry loads the first page again, and the next pull still appends the eleventh row.
        click(search, R.id.btn_loading_data_btn);
        assertEquals(10, names(search).size());
        pull(results(search), false);
        assertEquals(11, names(search).size());
    }

    @Test
    public void historyKeepsTheLastFiveTermsNewestFirst() {
        SearchActivity search = openSearch(1, R.id.img_title_main2_center);
        // Six searches, so the oldest term, "phone", falls out of the five kept.
        for (String term : new String[]{"phone", "case", "laptop", "tablet", "knife", "rice"}) {
            search(search, term);
        }
        // Clicking the box opens the history popup, which the shadow application records as its
        // latest popup window.
        click(search, R.id.et_search_input);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView history = (ListView) popup.getContentView().findViewById(R.id.history_listView);
        assertEquals(Arrays.asList("rice", "knife", "tablet", "laptop", "case"), names(history));

        // Tapping an entry closes the popup, fills the box with the term and searches for it.
        tap(history, "laptop");
        settle();
        assertFalse(popup.isShowing());
        assertEquals("laptop", text(search, R.id.et_search_input));
        assertEquals(Arrays.asList("Ultrabook 14", "Gaming Laptop 16"), names(search));

        search.findViewById(R.id.et_search_input).performClick();
        // Clearing empties the "history" preferences and closes the popup; a later click in the
        // box shows no popup, as there is no history left.
        popup.getContentView().findViewById(R.id.ll_clear_history).performClick();
        assertFalse(popup.isShowing());
        assertTrue(search.getSharedPreferences("history", 0).getAll().isEmpty());
        search.findViewById(R.id.et_search_input).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void clearedInputGivesTheEmptyTermTipAndNoResultItsState() {
        SearchActivity search = openSearch(1, R.id.img_title_main2_center);
        // Before any search the container already shows the nothing-found text.
        assertTrue(texts(search.findViewById(R.id.ll_container)).contains("Sorry, nothing found"));
        search(search, "phone");
        assertEquals(4, names(search).size());
        assertTrue(search.findViewById(R.id.img_delete).isShown());
        // The delete button empties the box and hides itself.
        click(search, R.id.img_delete);
        assertEquals("", text(search, R.id.et_search_input));
        assertFalse(search.findViewById(R.id.img_delete).isShown());
        // Refreshing with an empty box only toasts and keeps the previous four results.
        pull(results(search), true);
        assertEquals("Please enter a keyword", lastToast());
        assertEquals(4, names(search).size());

        // A term with no matches leaves a single "No data" text in the container and an empty
        // list.
        search(search, "zzz");
        assertEquals(Arrays.asList("No data"), texts(search.findViewById(R.id.ll_container)));
        assertTrue(names(search).isEmpty());
    }
}
