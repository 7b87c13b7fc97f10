/*
 * Checks the tabbed main screen and its embedded tab activities. ICONS, ICONS_ON and SCREENS are
 * parallel arrays indexed by tab position, and assertSelected checks every tab against them at
 * once, so one selected index verifies the whole bar. The first test clicks through the tabs and
 * ends back on the first. The second switches tabs with MainActivity.setTab and sends Back on each
 * one, expecting an exit dialog that leaves nothing finishing, then dismisses it.
 */
package com.cyberia.guard;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyberia.guard.ui.BuyActivity;
import com.cyberia.guard.ui.ExchangeActivity;
import com.cyberia.guard.ui.HomePageActivity;
import com.cyberia.guard.ui.MainActivity;
import com.cyberia.guard.ui.MineActivity;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its four tabs, switching between them, and Back asking to leave. */
public class MainTabsTest extends ShopAppBase {

    /**
     * Unselected icons in bar order; ICONS_ON and SCREENS use the same order, so index i means the
     * same tab in all three arrays.
     */
    private static final int[] ICONS = {R.drawable.icon_tab_h, R.drawable.icon_tab_gm, R.drawable.icon_tab_dh,
            R.drawable.icon_tab_u};
    private static final int[] ICONS_ON = {R.drawable.icon_tab_h_on, R.drawable.icon_tab_gm_on,
            R.drawable.icon_tab_dh_on, R.drawable.icon_tab_u_on};
    private static final Class<?>[] SCREENS = {HomePageActivity.class, BuyActivity.class, ExchangeActivity.class,
            MineActivity.class};

    /**
     * The selected index must show its _on icon and the selected text colour, and every other tab
     * its plain icon and white. getCreatedFromResId names the drawable resource each icon was
     * loaded from.
     */
    private void assertSelected(MainActivity main, int selected) {
        TabWidget tabs = main.getTabHost().getTabWidget();
        for (int i = 0; i < 4; i++) {
            ImageView icon = (ImageView) tabs.getChildAt(i).findViewById(R.id.imageView);
            TextView title = (TextView) tabs.getChildAt(i).findViewById(R.id.tabText);
            // The message "tab i" identifies which tab failed.
            assertEquals("tab " + i, i == selected ? ICONS_ON[i] : ICONS[i],
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("tab " + i, main.getResources().getColor(i == selected
                    ? R.color.main_bottom_txt_selected_bg : android.R.color.white), title.getCurrentTextColor());
        }
        // The manager's current activity must be the selected tab's screen, so this checks that
        // the content switched and not just the highlight.
        assertEquals(SCREENS[selected], main.getLocalActivityManager().getCurrentActivity().getClass());
    }

    @Test
    public void fourTabsShowTheirScreensAndTheSelectedOneIsLit() {
        MainActivity main = open(MainActivity.class);
        TabWidget tabs = main.getTabHost().getTabWidget();
        assertEquals(Arrays.asList("Home", "Buy", "Exchange", "Me"), texts(tabs));
        assertSelected(main, 0);
        // The order 1, 2, 3, 0 visits every tab and then returns to the first, so switching back
        // to an already started tab is covered too.
        for (int i : new int[]{1, 2, 3, 0}) {
            tabs.getChildAt(i).performClick();
            settle();
            assertSelected(main, i);
        }
    }

    @Test
    public void backOnEveryTabAsksWhetherToLeave() {
        MainActivity main = open(MainActivity.class);
        for (int i = 0; i < 4; i++) {
            // The tab is switched through the static setTab rather than a click; the
            // current-activity lookup below shows which tab activity resulted.
            MainActivity.setTab(i);
            settle();
            Activity tab = main.getLocalActivityManager().getCurrentActivity();
            // Both the down and up events go to the main screen rather than the tab activity,
            // since the tab's view lives inside the main screen's content.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle();
            Dialog ask = ShadowDialog.getLatestDialog();
            // The tab's class name is the failure message, so a failing tab is named.
            assertTrue(tab.getClass().getSimpleName(), ask instanceof SweetAlertDialog && ask.isShowing());
            assertTrue(texts(ask.getWindow().getDecorView()).contains("Exit the app?"));
            // The Back press alone must not start finishing either activity; leaving needs the
            // dialog's answer.
            assertFalse(main.isFinishing() || tab.isFinishing());
            // After clicking the view with id button2 the dialog must be closed, so the next
            // iteration starts with nothing showing.
            ask.findViewById(android.R.id.button2).performClick();
            settle();
            assertFalse(ask.isShowing());
        }
    }
}
