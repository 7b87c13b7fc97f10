package com.cyberia.guard.widget.gridviewadapter.utils;

import android.view.View;

/** Routes clicks on the registered child views of one card, with the event id given at registration. */
public abstract class ChildViewsClickHandler {

    public void registerChildViewForClickEvent(View childView, final int eventId) {
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildViewClicked(v, eventId);
            }
        });
    }

    protected abstract void onChildViewClicked(View childView, int eventId);
}
