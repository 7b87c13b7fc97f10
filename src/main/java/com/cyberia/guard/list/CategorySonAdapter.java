/*
 * Adapts the caller's category list, kept by reference and read live, into plain TextView cells
 * built in code. The cell whose position equals currentPosition takes the title colour and the
 * others take gray.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.domain.CategoryNodeBean;

import java.util.List;

/**
 * Second-level category grid: one name per cell. The cell at currentPosition is drawn highlighted.
 */
public class CategorySonAdapter extends BaseList {
    private Context context;
    private List<CategoryNodeBean> nodeList;
    /**
     * -1 matches no position, so no cell is highlighted until setCurrentPosition is called.
     */
    private int currentPosition = -1;

    public CategorySonAdapter(Context context, List<CategoryNodeBean> nodeList) {
        this.context = context;
        this.nodeList = nodeList;
    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return nodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast to TextView, so the parent must only hand back cells this
        // adapter made.
        TextView txt = (TextView) convertView;
        if (txt == null) {
            // 12dp in pixels: at density 2.0 this gives 24px top and bottom and 12px at the sides.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            txt = new TextView(context);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(padding / 2, padding, padding / 2, padding);
            txt.setTextSize(14);
        }
        txt.setText(nodeList.get(position).getTname());
        // Colour is set on every call, because a recycled cell keeps the colour of the row it
        // showed last.
        txt.setTextColor(context.getResources().getColor(
                position == currentPosition ? R.color.title_main_bg : R.color.gray));
        return txt;
    }

    /**
     * Only stores the index; the highlight moves on the next getView pass.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
