package com.cyberia.guard.list;

import android.content.Context;

import java.util.List;

/** Colour tags of the product popup: the same text chips as the spec tags. */
public class DetailColorAdapter extends DetailModelAdapter {

    public DetailColorAdapter(List<String> colorList, Context context) {
        super(colorList, context);
    }
}
