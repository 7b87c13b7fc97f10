/*
 * Binds ProductsBean items to rows of activity_buy_item_layout showing image, name and price with
 * a type icon, recycling views through a ViewHolder kept as the row tag. The caller supplies one
 * LayoutParams object that sizes every row's image.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.domain.ProductsBean;

import java.util.List;

public class ProductsAdapter extends BaseList {
    private Context context;
    private LayoutInflater inflater;
    private List<ProductsBean> arrayList;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * arrayList is kept by reference, and layoutParams is a single object reused for all images,
     * so changing it after construction affects rows bound later.
     */
    public ProductsAdapter(Context context, List<ProductsBean> arrayList,LinearLayout.LayoutParams layoutParams) {
        this.context = context;
        this.arrayList = arrayList;
        this.inflater = LayoutInflater.from(context);
        this.layoutParams=layoutParams;
    }
    @Override
    public int getCount() {
        return arrayList.size() > 0 ? arrayList.size() : 0;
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
            holder = new ViewHolder();
            // Inflating with a null parent leaves the root's XML layout params unapplied by the
            // inflater; the holder caches the children once.
            convertView = inflater.inflate(R.layout.activity_buy_item_layout, null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img_item);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title_item);
            holder.price = (TextView) convertView.findViewById(R.id.tv_but_item_price_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ProductsBean bean = arrayList.get(position);
        // Set on every bind, including recycled rows, so each image gets the caller's size
        // regardless of what the layout declares.
        holder.img.setLayoutParams(layoutParams);
        holder.img.setImageURI(Uri.parse(bean.getPimg()));
        holder.title.setText(bean.getPname());
        holder.price.setText(bean.getPrices());
        // A ptype of "0" shows icon_gm and "1" shows icon_dh left of the price. setBounds is
        // required for setCompoundDrawables to draw, and other values keep the recycled row's
        // icon.
        if (bean.getPtype().equals("0")) {
            Drawable draw = context.getResources().getDrawable(R.drawable.icon_gm);
            draw.setBounds(0, 0,draw.getMinimumWidth(),draw.getMinimumHeight());
            holder.price.setCompoundDrawables(draw, null, null, null);
        } else if (bean.getPtype().equals("1")) {
            Drawable draw = context.getResources().getDrawable(R.drawable.icon_dh);
            draw.setBounds(0, 0,draw.getMinimumWidth(),draw.getMinimumHeight());
            holder.price.setCompoundDrawables(draw, null, null, null);
        }
        return convertView;
    }

    /**
     * Unlike the other adapters' holders this is an inner class, so each instance keeps a
     * reference to its adapter.
     */
    class ViewHolder {
        SimpleDraweeView img;
        TextView title;
        TextView price;
        LinearLayout itemLayout;
    }
}
