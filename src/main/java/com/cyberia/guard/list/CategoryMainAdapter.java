/*
 * Shows top-level category names in a list and highlights the entry at currentPosition. The
 * selected entry gets the title color on a white background; every other entry is gray on the
 * activity background. setCurrentPosition only stores the index, so rows change color only when
 * getView runs again for them.
 */
package com.cyberia.guard.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.domain.CategoryTreeBean;

import java.util.List;

public class CategoryMainAdapter extends BaseList {
	private LayoutInflater inflater;
	private List<CategoryTreeBean> mainList;
	private Context context;
	/**
	 * Defaults to the first row, so the first category starts out highlighted.
	 */
	private int currentPosition = 0;

	public CategoryMainAdapter(Context context, List<CategoryTreeBean> mainList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mainList = mainList;
	}

	@Override
	public int getCount() {
		// Assumes a non-null list; an empty list gives zero rows.
		return mainList.size() > 0? mainList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder pattern avoids repeating findViewById; the holder is stored in the view tag
		// when a row is first inflated.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classify_main_item_layout,
					parent, false);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.ll_layout);
			holder.txt = (TextView) convertView
					.findViewById(R.id.txt_classify_main_item);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryTreeBean bean = mainList.get(position);

		holder.txt.setText(bean.getCname());

		// highlight the selected category
		if (position == currentPosition) {
			holder.txt.setTextColor(context.getResources().getColor(
					R.color.title_main_bg));
			holder.layout.setBackgroundResource(R.color.white);
		} else {
			holder.txt.setTextColor(context.getResources().getColor(
					R.color.gray));
			holder.layout.setBackgroundResource(R.color.gray_avtivity_bg);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView txt;
		LinearLayout layout;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * No range check is made; an index outside the list leaves every row unhighlighted.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

}
