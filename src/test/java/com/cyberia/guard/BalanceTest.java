/*
 * Exercises the balance screen, withdrawing, and the cash-back records against the records the
 * shop server seeds for the logged-in user. Each test reaches its screen through a click target on
 * the Mine screen and waits until a pull-to-refresh list holds an exact number of data rows. It
 * then reads rows as lists of their visible texts and compares them with what `server` stores. All
 * row helpers skip the list's header and footer views, and `layout` forces a measure and layout
 * pass so row views exist before they are read. `pullUp` and `confirm` simulate the gesture and
 * the dialog answer that trigger paging and deletion.
 */
package com.cyberia.guard;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cyberia.guard.ui.CashMoneyActivity;
import com.cyberia.guard.ui.CashRecordActivity;
import com.cyberia.guard.ui.MineActivity;
import com.cyberia.guard.ui.MineBalanceActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance with its withdrawal records, withdrawing, and the cash-back records. */
public class BalanceTest extends ShopAppBase {

    @Test
    public void balanceListsWithdrawalsPagedAndDeletesASettledOne() {
        login();
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.ll_mine_balance);
        MineBalanceActivity balance = follow(mine, MineBalanceActivity.class);
        ListView rows = rows(balance);
        // Three withdrawals are seeded for TEL; waiting on that count keeps the test from reading
        // the list before the first page arrives.
        waitForRows(rows, 3);

        assertEquals("358.50", text(balance, R.id.tv_money));
        // Column 4 of a row is its state text, and the three seeded records show three different
        // states.
        assertEquals(Arrays.asList("Under review", "Processing", "Completed"),
                Arrays.asList(row(rows, 0).get(4), row(rows, 1).get(4), row(rows, 2).get(4)));
        assertEquals(Arrays.asList("Zhang San", "6222020200112233445", "2024-04-01 18:30:00", "80.00", "Completed"),
                row(rows, 2));
        // The processing row has no delete button, unlike the completed row that is deleted
        // further down.
        assertEquals(View.GONE, rowView(rows, 1).findViewById(R.id.img_del).getVisibility());

        pullUp(balance);
        // All three records fit on the first page, so pulling up brings only the end-of-data toast
        // and an unchanged row count.
        assertEquals("No more data", lastToast());
        // The adapter count includes header and footer views, so data rows are the count minus
        // both; with one header and one footer around three records, for example, 5 - 1 - 1 = 3.
        assertEquals(3, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        rowView(rows, 2).findViewById(R.id.img_del).performClick();
        confirm();
        waitForRows(rows, 2);
        List<Shop.Draw> left = server.withdrawals(TEL);
        // Only ids 1 and 2 remain, so the completed row at index 2 is the one the server removed.
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(left.get(0).did, left.get(1).did));
    }

    @Test
    public void aPullUpTheServerRefusesAsksForThatPageAgainNextTime() throws Exception {
        login();
        for (int i = 0; i < 8; i++) {
            // Eight more withdrawals on top of the three seeded make eleven, so a first page of
            // ten leaves exactly one record for the next page.
            CartTest.post("/user", "method", "drawCash", "name", "Li Si", "bankCard", "6222020200112233446", "money", "1");
        }
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.ll_mine_balance);
        MineBalanceActivity balance = follow(mine, MineBalanceActivity.class);
        ListView rows = rows(balance);
        waitForRows(rows, 10);
        String password = server.user(TEL).password;
        // Changing the stored password makes the server refuse requests sent with the app's saved
        // credentials, so the next pull-up fails.
        server.user(TEL).password = "changed-elsewhere";
        pullUp(balance);
        // The refused page adds nothing and must not advance the page counter: once the password
        // is restored, the same pull-up fetches the eleventh record.
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        server.user(TEL).password = password;
        pullUp(balance);
        assertEquals(11, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void withdrawalIsStoredLowersTheBalanceAndShowsInTheRecords() {
        login();
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.ll_mine_balance);
        Intent next = shadowOf(mine).getNextStartedActivity();
        // The balance screen is built from the started intent with a kept controller instead of
        // through `follow`, so it can be paused and resumed later to reload its data.
        ActivityController<MineBalanceActivity> records = Robolectric.buildActivity(MineBalanceActivity.class, next).setup();
        MineBalanceActivity balance = records.get();
        waitForRows(rows(balance), 3);

        click(balance, R.id.btn_get_Money_out);
        final CashMoneyActivity cash = follow(balance, CashMoneyActivity.class);
        assertEquals("358.50", text(cash, R.id.tv_usableMoney));

        // A seven-digit card number is rejected on the device with a toast, and the server still
        // holds only the three seeded withdrawals.
        type(cash, R.id.et_card_num, "1234567");
        type(cash, R.id.et_card_name, "Li Si");
        type(cash, R.id.et_card_usable_input, "100");
        click(cash, R.id.btn_immediate);
        assertEquals("Invalid bank card number", lastToast());
        assertEquals(3, server.withdrawals(TEL).size());

        type(cash, R.id.et_card_num, "6222020200112233446");
        cash.findViewById(R.id.btn_immediate).performClick();
        // The submission completes asynchronously, so the test polls until the page finishes
        // before it reads the toast and the server.
        waitFor("withdrawal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cash.isFinishing();
            }
        });
        assertEquals("Submitted successfully", lastToast());
        // Index 0 is the newest withdrawal. It is stored with state 0, and the records list shows
        // that new row as Under review.
        Shop.Draw stored = server.withdrawals(TEL).get(0);
        assertEquals(Arrays.asList("Li Si", "6222020200112233446", "100.00", "0"),
                Arrays.asList(stored.name, stored.bankCard, stored.money, stored.state));
        // The starting 358.50 minus the 100 withdrawn leaves the 258.50 the server now holds.
        assertEquals("258.50", server.user(TEL).balance.toPlainString());

        // Pausing and resuming the kept controller makes the balance screen load its balance and
        // records again, now four rows.
        records.pause().resume();
        ListView rows = rows(balance);
        waitForRows(rows, 4);
        assertEquals("258.50", text(balance, R.id.tv_money));
        List<String> added = row(rows, 0);
        assertEquals(Arrays.asList("Li Si", "6222020200112233446", "100.00", "Under review"),
                Arrays.asList(added.get(0), added.get(1), added.get(3), added.get(4)));
    }

    @Test
    public void cashBackRecordsArePagedAndOneIsDeleted() {
        login();
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.rl_mine_backMoney_record);
        CashRecordActivity cashBack = follow(mine, CashRecordActivity.class);
        ListView rows = rows(cashBack);
        waitForRows(rows, 3);
        // Phone numbers show masked, keeping only their first three and last four digits.
        assertEquals(Arrays.asList("139****0001", "1", "2024-05-02 11:00:00", "12.50"), row(rows, 0));
        assertEquals(Arrays.asList("139****0002", "2", "2024-04-28 16:45:00", "3.20"), row(rows, 1));

        pullUp(cashBack);
        assertEquals("No more data", lastToast());

        // Deleting row 1 moves the next record up into index 1, and the server keeps ids 4 and 6.
        rowView(rows, 1).findViewById(R.id.img_del).performClick();
        confirm();
        waitForRows(rows, 2);
        assertEquals("2024-04-10 10:10:00", row(rows, 1).get(2));
        List<Shop.Rebate> left = server.cashBacks(TEL);
        assertEquals(Arrays.asList("4", "6"), Arrays.asList(left.get(0).mid, left.get(1).mid));
    }

    private static ListView rows(android.app.Activity activity) {
        // The id names the pull-to-refresh wrapper; header, footer and child counts all refer to
        // the ListView that it wraps.
        return ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
    }

    private static List<String> row(ListView rows, int i) {
        // A row's columns are whatever `texts` gathers from that row view, in the order it gathers
        // them.
        return texts(rowView(rows, i));
    }

    private static View rowView(ListView rows, int i) {
        // Maps a data-row index to a child view: header count plus i gives the adapter position,
        // and subtracting the first visible position gives the child index. With one header and
        // the list scrolled to position 3, data row 4 is child 1 + 4 - 3 = 2. Rows off screen give
        // null.
        return rows.getChildAt(rows.getHeaderViewsCount() + i - rows.getFirstVisiblePosition());
    }

    private void waitForRows(final ListView rows, final int n) {
        waitFor(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays the list out on each poll because child views for new adapter data exist
                // only after a layout pass; the check also needs at least one child so that `row`
                // has something to read.
                layout(rows);
                return rows.getAdapter() != null
                        && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == n
                        && rows.getChildCount() > 0;
            }
        });
    }

    private static void layout(ListView rows) {
        // Measures with EXACTLY specs at the list's current size, so the pass keeps its dimensions
        // and only fills in the child views.
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
    }

    /** Confirms the app's delete dialog. */
    private void confirm() {
        // Settling first lets the delete click show its dialog. button1 is the dialog's positive
        // button, and the second settle lets the delete request finish.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(android.R.id.button1).performClick();
        settle();
    }

    /** Scrolls to the end of the list, then drags it up past its end, which asks for the next page. */
    private void pullUp(android.app.Activity activity) {
        ListView rows = rows(activity);
        // Selecting the last position and laying out puts the list at its end, so the drag below
        // pulls past it.
        rows.setSelection(rows.getCount() - 1);
        layout(rows);
        View list = activity.findViewById(R.id.listView);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 pixels drag the finger 600 pixels up from 10 pixels above the bottom
        // edge, and the up event lands there 120 ms after the down.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
        settle();
    }
}
