/*
 * A full-width popup that shows a product's image, name and spec text, with one tag row of models
 * and one of colors. Models come from every spec entry. Colors start as the first spec's colors
 * and are refilled in place whenever a model is tapped, after which the caller's tag listener gets
 * the tap.
 */
package com.cyberia.guard.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyberia.guard.R;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.list.DetailColorAdapter;
import com.cyberia.guard.list.DetailModelAdapter;
import com.cyberia.guard.utils.T;
import com.cyberia.guard.widget.flowlayout.FlowLayout;
import com.cyberia.guard.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

// 商品详情弹出框，选择型号和颜色
public class ProductDetailPopwindow extends PopupWindow {
	private Context context;
	private List<String> coloList;
	private List<String> modelList;
	private DetailModelAdapter modelAdapter;
	private DetailColorAdapter colorAdapter;
	private ProductsBean dataBean;

	public ProductDetailPopwindow(Context context,
								  View.OnClickListener onClick, TagFlowLayout.OnTagClickListener tagClick,ProductsBean dataBean) {
		super(context);
		this.context = context;
		this.dataBean = dataBean;
		initView(onClick,tagClick);
		initData();
	}

	private void initView(View.OnClickListener onClick, final TagFlowLayout.OnTagClickListener tagClick) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.product_property_layout, null);
		SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.img);
		ImageView imgClose = (ImageView) view.findViewById(R.id.img_close);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView price = (TextView) view.findViewById(R.id.tv_price);
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		final TagFlowLayout modelLayout = (TagFlowLayout) view
				.findViewById(R.id.flow_layout_model);
		final TagFlowLayout colorLayout = (TagFlowLayout) view
				.findViewById(R.id.flow_layout_color);
		setContentView(view);
		// 宽度
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 高度
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置是否可获取焦点
		setFocusable(true);
		// 设置动画
		setAnimationStyle(R.style.product_property_anim);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		coloList = new ArrayList<String>();
		modelList = new ArrayList<String>();
		// One model tag per spec, in specs-list order, so a tag position is also the index of its
		// spec.
		for (int i = 0; i < dataBean.getSpecsList().size(); i++) {
			modelList.add(dataBean.getSpecsList().get(i).getSpec());
		}

		// Requires at least one spec: the first spec's colors fill the color row before any model
		// is tapped.
		coloList.addAll(dataBean.getSpecsList().get(0).getColors());
		modelAdapter = new DetailModelAdapter(modelList, context);
		colorAdapter = new DetailColorAdapter(coloList, context);
		modelLayout.setAdapter(modelAdapter);
		colorLayout.setAdapter(colorAdapter);

		// The same listener serves confirm and close, so it must tell the two apart by the clicked
		// view.
		btnSure.setOnClickListener(onClick);
		modelLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {

				// Both branches end with the tapped spec's colors; clearing first drops the
				// previous model's colors, e.g. switching from spec 0 to spec 2 shows only spec
				// 2's colors.
				if(coloList.size()==0){
					coloList.addAll(dataBean.getSpecsList().get(position).getColors());
				}else {
					coloList.clear();
					coloList.addAll(dataBean.getSpecsList().get(position).getColors());
				}
				colorAdapter.notifyDataChanged();
				// The color listener is set only once a model has been tapped and is replaced on
				// every model tap; it reads coloList at click time, so positions match the current
				// model's colors.
				colorLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
					@Override
					public boolean onTagClick(View view, int position, FlowLayout parent) {
						T.showLong(context,coloList.get(position));
						return true;
					}
				});
				tagClick.onTagClick(view, position, parent);
				return true;
			}
		});
		imgClose.setOnClickListener(onClick);

		img.setImageURI(Uri.parse(dataBean.getPimg()));
		title.setText(dataBean.getPname());
		price.setText(dataBean.getSpec());
	}

	private void initData() {

	}
}
