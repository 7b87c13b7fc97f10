/*
 * Binds each product in the supplied list to a row showing image, title, spec, color, quantity and
 * price. Inflated rows are reused: the child views are looked up once and cached in a ViewHolder
 * stored in the row's tag. The price label also gets a leading icon chosen by the product's type
 * code.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.domain.ProductsBean;

import java.util.List;

public class AccountAdapter extends BaseList {
	private Context context;
	private List<ProductsBean> list;

	public AccountAdapter(Context context, List<ProductsBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows; otherwise the row count is the list size.
		return list == null ? 0 : (list.size() > 0 ? list.size() : 0);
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
		ViewHolder handle = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children are found once; later binds read them back from the tag and skip findViewById.
		if (convertView == null) {
			handle = new ViewHolder();
			// Passing parent with attachToRoot false applies the parent's layout params while
			// leaving attachment to the list itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_account_item_layout, parent, false);
			handle.title = (TextView) convertView.findViewById(R.id.tv_title);
			handle.model = (TextView) convertView
					.findViewById(R.id.tv_marchine_model);
			handle.color = (TextView) convertView
					.findViewById(R.id.tv_marchine_color);
			handle.num = (TextView) convertView.findViewById(R.id.tv_marchine_num);
			handle.price = (TextView) convertView.findViewById(R.id.tv_price);
			handle.img = (SimpleDraweeView) convertView.findViewById(R.id.img);
			convertView.setTag(handle);
		} else {
			handle = (ViewHolder) convertView.getTag();
		}

		ProductsBean bean = list.get(position);

		handle.img.setImageURI(Uri.parse(bean.getPimg()));
		// The quantity is prefixed with "X ", so a num of 3 is shown as "X 3".
		handle.num.setText("X " + bean.getNum());
		handle.color.setText(bean.getColor());
		handle.model.setText(bean.getSpec());
		handle.price.setText(bean.getPrices());
		handle.title.setText(bean.getPname());
		

		// Type "0" selects one icon and "1" another; for any other code no icon is set here.
		if (bean.getPtype().equals("0")) {
			Drawable draw = context.getResources().getDrawable(
					R.drawable.icon_gm);
			// setCompoundDrawables draws with the drawable's current bounds, so bounds are set to
			// its minimum size first or nothing visible would be drawn.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			handle.price.setCompoundDrawables(draw, null, null, null);
		} else if (bean.getPtype().equals("1")) {
			Drawable draw = context.getResources().getDrawable(
					R.drawable.icon_dh);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			handle.price.setCompoundDrawables(draw, null, null, null);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so rebinding only updates their contents.
	 */
	static class ViewHolder {
		SimpleDraweeView img;
		TextView title, model, color, price, num;
	}

}
