/*
 * Each ListView row is a horizontal LinearLayout of totalCardsInRow cards, built once by newRow
 * and reused through convertView; the row's tag holds one CardSlot per card. getView rebinds each
 * slot to the item at row * totalCardsInRow + i and hides slots past the end. Click handlers read
 * slot.data at tap time, so a recycled row reports the items it currently shows. Subclasses supply
 * card views, binding and click handling through the abstract hooks.
 */
package com.cyberia.guard.widget.gridviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyberia.guard.widget.gridviewadapter.dataholders.CardDataHolder;
import com.cyberia.guard.widget.gridviewadapter.utils.ChildViewsClickHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter laying its own list of items out as rows of totalCardsInRow equal-width cards.
 * A tap on a card calls onCardClicked; the card's root click listener is set after its children
 * are registered, so it wins when a registered child is the root itself.
 */
public abstract class ListGridAdapter<T, CVH> extends BaseAdapter {
    private Context context;
    /**
     * Must be at least 1, because getCount and newRow divide by it.
     */
    private int totalCardsInRow;
    private List<T> items = new ArrayList<T>();

    public ListGridAdapter(Context context, int totalCardsInRow) {
        this.context = context;
        this.totalCardsInRow = totalCardsInRow;
    }

    public Context getContext() {
        return context;
    }

    public void addItemsInGrid(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 items in rows of 3 give (7 + 2) / 3 = 3 rows, the last holding one
        // card.
        return (items.size() + totalCardsInRow - 1) / totalCardsInRow;
    }

    @Override
    public Object getItem(int position) {
        int start = position * totalCardsInRow;
        // Returns a copy of the row's items, which is shorter on the last row: with 7 items in
        // threes, row 2 holds only index 6.
        return new ArrayList<T>(items.subList(start, Math.min(start + totalCardsInRow, items.size())));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has its cards and slots, so only their data is rebound below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = newRow();
        }
        List<CardSlot> slots = (List<CardSlot>) row.getTag();
        for (int i = 0; i < totalCardsInRow; i++) {
            CardSlot slot = slots.get(i);
            int index = position * totalCardsInRow + i;
            if (index < items.size()) {
                slot.data = items.get(index);
                slot.card.cardView.setVisibility(View.VISIBLE);
                // A new holder wraps the item on every bind before it is passed to setCardView.
                setCardView(new CardDataHolder<T>(slot.data), slot.card.viewHolder);
            } else {
                slot.data = null;
                // INVISIBLE rather than GONE keeps the empty slot's width, so cards on the last
                // row line up with the rows above.
                slot.card.cardView.setVisibility(View.INVISIBLE);
            }
        }
        // Hook called after all cards in the row are bound.
        setRowView(row, position);
        return row;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int spacing = getCardSpacing();
        // Row padding of half the spacing plus each card's half-spacing margins gives a full
        // spacing between cards and at the edges.
        row.setPadding(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
        // Uses the screen width, not the list's width, minus totalCardsInRow + 1 gaps: at 1080 px
        // with 3 cards and 24 px spacing, (1080 - 96) / 3 = 328 px.
        int cardWidth = (context.getResources().getDisplayMetrics().widthPixels - spacing * (totalCardsInRow + 1))
                / totalCardsInRow;
        List<CardSlot> slots = new ArrayList<CardSlot>();
        for (int i = 0; i < totalCardsInRow; i++) {
            final CardSlot slot = new CardSlot();
            slot.card = getNewCard(cardWidth);
            // The slot is captured, not its data, so a click uses whichever item getView bound
            // last.
            registerChildrenViewClickEvents(slot.card.viewHolder, new ChildViewsClickHandler() {
                @Override
                protected void onChildViewClicked(View childView, int eventId) {
                    ListGridAdapter.this.onChildViewClicked(childView, slot.data, eventId);
                }
            });
            slot.card.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClicked(slot.data);
                }
            });
            // Zero width with weight 1 splits the row equally, whatever width getNewCard gave the
            // card.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
            row.addView(slot.card.cardView, params);
            slots.add(slot);
        }
        row.setTag(slots);
        return row;
    }

    /**
     * Space in px around each card.
     */
    protected int getCardSpacing() {
        // 8 dp converted to px; newRow reads this once per new row.
        return (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    protected void setRowView(View rowView, int rowPosition) {
    }

    protected abstract Card<CVH> getNewCard(int cardWidth);

    protected abstract void setCardView(CardDataHolder<T> cardDataHolder, CVH cardViewHolder);

    protected abstract void onCardClicked(T cardData);

    protected abstract void registerChildrenViewClickEvents(CVH cardViewHolder,
            ChildViewsClickHandler childViewsClickHandler);

    protected abstract void onChildViewClicked(View clickedChildView, T cardData, int eventId);

    private class CardSlot {
        Card<CVH> card;
        T data;
    }
}
