package com.cyberia.guard.widget.gridviewadapter;

import android.view.View;

/** A card's root view together with its view holder. */
public class Card<CVH> {
    final View cardView;
    final CVH viewHolder;

    public Card(View cardView, CVH viewHolder) {
        this.cardView = cardView;
        this.viewHolder = viewHolder;
    }
}
