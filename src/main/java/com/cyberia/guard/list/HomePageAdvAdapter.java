/*
 * Builds each grid cell in code: a vertical LinearLayout with a 48dp SimpleDraweeView above a
 * one-line name. A ViewHolder tag lets recycled cells be rebound without rebuilding, and every
 * bind sets background, image and name again, so nothing from the previous row remains.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.base.C;
import com.cyberia.guard.domain.CategoryTreeBean;

import java.util.List;

/**
 * Home page category grid: icon and name per category, on the home item colours in turn. The
 * trailing "more" entry (cid "-1") shows the img_more drawable.
 */
public class HomePageAdvAdapter extends BaseList {
    private Context context;
    private List<CategoryTreeBean> list;

    public HomePageAdvAdapter(Context context, List<CategoryTreeBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            // 8dp in pixels: at density 3.0 this is 24px on each side.
            int padding = (int) (8 * density);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.img = new SimpleDraweeView(context);
            int size = (int) (48 * density);
            cell.addView(holder.img, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(context);
            holder.name.setTextSize(13);
            holder.name.setGravity(Gravity.CENTER);
            holder.name.setSingleLine(true);
            cell.addView(holder.name);
            convertView = cell;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryTreeBean bean = list.get(position);
        // Cycles through the colour array by position: with three colours, positions 0, 3 and 6
        // share the first.
        convertView.setBackgroundResource(C.ShouYeItemBg.bgColor[position % C.ShouYeItemBg.bgColor.length]);
        if ("-1".equals(bean.getCid())) {
            // The placeholder shows img_more, and the null URI clears any image left from a
            // recycled cell.
            holder.img.getHierarchy().setPlaceholderImage(R.drawable.img_more);
            holder.img.setImageURI(null);
        } else {
            // Removes a more-icon placeholder a recycled cell may still carry before loading the
            // category image.
            holder.img.getHierarchy().setPlaceholderImage(null);
            holder.img.setImageURI(Uri.parse(bean.getImg()));
        }
        holder.name.setText(bean.getCname());
        return convertView;
    }

    /**
     * Caches the cell's two children so getView reaches them through the tag instead of rebuilding
     * or searching the layout.
     */
    static class ViewHolder {
        SimpleDraweeView img;
        TextView name;
    }
}
