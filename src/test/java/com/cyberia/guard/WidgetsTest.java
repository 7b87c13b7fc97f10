/*
 * Exercises two widgets on a bare Robolectric activity: TagFlowLayout with a TagAdapter, for
 * single selection and the reset after data changes, and ListGridAdapter, for grouping items into
 * rows of cards and routing card and child clicks to their callbacks. Both tests record callbacks
 * in seen, then compare it with the expected sequence.
 */
package com.cyberia.guard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.guard.widget.flowlayout.FlowLayout;
import com.cyberia.guard.widget.flowlayout.TagAdapter;
import com.cyberia.guard.widget.flowlayout.TagFlowLayout;
import com.cyberia.guard.widget.gridviewadapter.Card;
import com.cyberia.guard.widget.gridviewadapter.ListGridAdapter;
import com.cyberia.guard.widget.gridviewadapter.dataholders.CardDataHolder;
import com.cyberia.guard.widget.gridviewadapter.utils.ChildViewsClickHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The widget rules the product and list screens rest on. */
public class WidgetsTest extends ShopAppBase {

    /**
     * JUnit makes a new instance for each test method, so seen starts empty in each.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> seen = new ArrayList<String>();

    @Test
    public void tagFlowLayoutSelectsOneTagAtATime() {
        final TagFlowLayout layout = new TagFlowLayout(activity, null);
        final List<String> sizes = new ArrayList<String>(Arrays.asList("S", "M", "L"));
        TagAdapter<String> adapter = new TagAdapter<String>(sizes) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tag = new TextView(activity);
                tag.setText(s);
                return tag;
            }
        };
        layout.setAdapter(adapter);
        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Records the position with the selection as it stands when called, so "2[]" shows
                // a second click on tag 2 has already cleared it.
                seen.add(position + layout.getSelectedList().toString());
                return true;
            }
        });
        // Clicking 1 then 2 moves the selection: only one tag is checked at a time.
        layout.getChildAt(1).performClick();
        layout.getChildAt(2).performClick();
        assertFalse(((Checkable) layout.getChildAt(1)).isChecked());
        assertTrue(((Checkable) layout.getChildAt(2)).isChecked());
        // Clicking the selected tag again deselects it; clicking 0 then selects that one.
        layout.getChildAt(2).performClick();
        layout.getChildAt(0).performClick();
        assertEquals(Arrays.asList("1[1]", "2[2]", "2[]", "0[0]"), seen);

        // The adapter sees the added size, so notifying rebuilds four tags and the selection is
        // empty.
        sizes.add("XL");
        adapter.notifyDataChanged();
        assertEquals(4, layout.getChildCount());
        assertTrue(layout.getSelectedList().isEmpty());
        assertEquals("XL", texts(layout.getChildAt(3)).get(0));
    }

    @Test
    public void listGridAdapterLaysCardsOutInRows() {
        // 3 cards per row: seven items give rows a-c, d-f and g, hence a count of three.
        ListGridAdapter<String, TextView> adapter = new ListGridAdapter<String, TextView>(activity, 3) {
            @Override
            protected Card<TextView> getNewCard(int cardWidth) {
                LinearLayout card = new LinearLayout(activity);
                TextView title = new TextView(activity);
                card.addView(title);
                card.setTag(title);
                return new Card<TextView>(card, title);
            }

            @Override
            protected void setCardView(CardDataHolder<String> holder, TextView title) {
                title.setText(holder.getData());
            }

            @Override
            protected void onCardClicked(String data) {
                seen.add("card " + data);
            }

            @Override
            protected void registerChildrenViewClickEvents(TextView title, ChildViewsClickHandler handler) {
                // The card's root is registered with event 0 and the title with event 7.
                handler.registerChildViewForClickEvent((View) title.getParent(), 0);
                handler.registerChildViewForClickEvent(title, 7);
            }

            @Override
            protected void onChildViewClicked(View child, String data, int eventId) {
                seen.add("child " + data + " " + eventId);
            }
        };
        adapter.addItemsInGrid(Arrays.asList("a", "b", "c", "d", "e", "f", "g"));
        assertEquals(3, adapter.getCount());
        ViewGroup row = (ViewGroup) adapter.getView(0, null, null);
        assertEquals(Arrays.asList("a", "b", "c"), texts(row));
        // Reusing the first row's view for the last row rebinds it, so only g shows and the third
        // slot turns invisible.
        row = (ViewGroup) adapter.getView(2, row, null);
        assertEquals(Arrays.asList("g"), texts(row));
        assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
        // Clicking the first slot reports card g; its tag is the title set in getNewCard, whose
        // click reports child g 7.
        row.getChildAt(0).performClick();
        ((View) row.getChildAt(0).getTag()).performClick();
        assertEquals(Arrays.asList("card g", "child g 7"), seen);
    }
}
