/*
 * Binds OrderBean items to rows of my_order_record_item_layout showing image, name, quantity,
 * color, spec and price. Views are recycled through a ViewHolder stored as each row's tag, and
 * getView reads the bean at the position and fills the cached views.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.domain.OrderBean;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailAdapter extends BaseList {
	private Context context;

	/**
	 * Field initializers run before this body, so the empty ArrayList at the list declaration is
	 * built first and then replaced by the caller's list.
	 */
	public MyOrderDetailAdapter(Context context,List<OrderBean> list){
		this.context=context;
		this.list=list;
	}
	List<OrderBean> list=new ArrayList<OrderBean>();
	@Override
	public int getCount() {
		return list.size()>0?list.size():0;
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
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_order_record_item_layout, parent, false);
            holder.title=(TextView) convertView.findViewById(R.id.tv_title);
            holder.model=(TextView) convertView.findViewById(R.id.tv_marchine_model);
            holder.color=(TextView) convertView.findViewById(R.id.tv_marchine_color);
            holder.num=(TextView) convertView.findViewById(R.id.tv_marchine_num);
            holder.price=(TextView) convertView.findViewById(R.id.tv_price);
            holder.img=(SimpleDraweeView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderBean bean=list.get(position);
        holder.img.setImageURI(Uri.parse(bean.getPimg()));
        holder.num.setText(bean.getNum());
        // An empty or null color or spec shows the txt_default string instead of a blank field.
        holder.color.setText(TextUtils.isEmpty(bean.getColor())?context.getResources().getString(R.string.txt_default):bean.getColor());
        holder.model.setText(TextUtils.isEmpty(bean.getSpec())?context.getResources().getString(R.string.txt_default):bean.getSpec());
        holder.price.setText(bean.getPrices());
        holder.title.setText(bean.getPname());
		// Here a type of "1" picks icon_gm and "2" picks icon_dh, unlike the ptype codes "0" and
		// "1" in the product adapters. Bounds must be set for setCompoundDrawables to draw, and
		// any other type keeps the icon left by the recycled row.
		if (bean.getType().equals("1")){
			Drawable draw = context.getResources().getDrawable(R.drawable.icon_gm);
			draw.setBounds(0, 0,draw.getMinimumWidth(), draw.getMinimumHeight());
			holder.price.setCompoundDrawables(draw, null, null, null);
		}else if (bean.getType().equals("2")){
			Drawable draw = context.getResources().getDrawable(R.drawable.icon_dh);
			draw.setBounds(0, 0,draw.getMinimumWidth(), draw.getMinimumHeight());
			holder.price.setCompoundDrawables(draw, null, null, null);
		}
		return convertView;
	}

	/**
	 * Caches the six child views found when the row was inflated.
	 */
	static class ViewHolder {
        SimpleDraweeView img ;
        TextView title;
        TextView price;
        TextView model;
        TextView color;
        TextView num;
	}

}
