/*
 * Builds each row in code: an 80dp image on the left and, in a vertical column that takes the
 * remaining width, the name (up to two lines) and the price in the title colour. A ViewHolder tag
 * lets recycled rows be rebound without rebuilding them. Every bind rewrites image, name, price
 * and icon, so no value from the row shown before survives.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.domain.ProductsBean;

import java.util.List;

/**
 * One product a row: image, name, and price with the buy (ptype "0") or exchange ("1") icon. Reads
 * the caller's list, so the caller's changes show after notifyDataSetChanged.
 */
public class SearchAdapter extends BaseList {
    private Context context;
    private List<ProductsBean> arrayList;

    public SearchAdapter(Context context, List<ProductsBean> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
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
            // 10dp in pixels, used for row padding, the gap before the text column and the price's
            // top padding; half of it separates the icon from the price text.
            int padding = (int) (10 * density);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.img = new SimpleDraweeView(context);
            int size = (int) (80 * density);
            row.addView(holder.img, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            holder.title = new TextView(context);
            holder.title.setTextSize(15);
            holder.title.setMaxLines(2);
            texts.addView(holder.title);
            holder.price = new TextView(context);
            holder.price.setTextSize(15);
            holder.price.setTextColor(context.getResources().getColor(R.color.title_main_bg));
            holder.price.setGravity(Gravity.CENTER_VERTICAL);
            holder.price.setCompoundDrawablePadding(padding / 2);
            holder.price.setPadding(0, padding, 0, 0);
            texts.addView(holder.price);
            // Width 0 with weight 1 makes the text column fill what the image leaves, so long
            // names wrap instead of widening the row.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductsBean bean = arrayList.get(position);
        holder.img.setImageURI(Uri.parse(bean.getPimg()));
        holder.title.setText(bean.getPname());
        holder.price.setText(bean.getPrices());
        // Starts null so any ptype other than "0" or "1" shows no icon, and a recycled row loses
        // the icon it had.
        Drawable draw = null;
        if ("0".equals(bean.getPtype())) {
            draw = context.getResources().getDrawable(R.drawable.icon_gm);
        } else if ("1".equals(bean.getPtype())) {
            draw = context.getResources().getDrawable(R.drawable.icon_dh);
        }
        if (draw != null) {
            // setCompoundDrawables draws with the drawable's own bounds, which start empty;
            // without this the icon would take no space and not show.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        }
        holder.price.setCompoundDrawables(draw, null, null, null);
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView img;
        TextView title;
        TextView price;
    }
}
