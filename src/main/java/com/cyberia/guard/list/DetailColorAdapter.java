package com.cyberia.guard.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.widget.flowlayout.FlowLayout;
import com.cyberia.guard.widget.flowlayout.TagAdapter;

import java.util.List;

/** Colour tags of the product popup. */
public class DetailColorAdapter extends TagAdapter<String> {
    private LayoutInflater inflater;

    public DetailColorAdapter(List<String> colorList, Context context) {
        super(colorList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, String t) {
        TextView tv = (TextView) inflater.inflate(R.layout.tv, parent, false);
        tv.setText(t);
        return tv;
    }
}
