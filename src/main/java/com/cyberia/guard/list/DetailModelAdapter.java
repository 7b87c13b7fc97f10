/*
 * Turns each String of the list into a TextView inflated from R.layout.tv and shows it as a tag;
 * DetailColorAdapter reuses this unchanged for colour names.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.widget.flowlayout.FlowLayout;
import com.cyberia.guard.widget.flowlayout.TagAdapter;

import java.util.List;

/** Spec (model) tags of the product popup. */
public class DetailModelAdapter extends TagAdapter<String> {
    private LayoutInflater inflater;

    public DetailModelAdapter(List<String> modelList, Context context) {
        super(modelList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, String t) {
        // A fresh view per call with no recycling; passing parent with attachToRoot false applies
        // its layout params without adding the view to it.
        TextView tv = (TextView) inflater.inflate(R.layout.tv, parent, false);
        tv.setText(t);
        return tv;
    }
}
