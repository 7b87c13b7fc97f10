/*
 * Shows a product-detail page whose content is the state view set to the invalid-product message,
 * and sends the user to the main activity's first tab. The back button and the state view's click
 * both open MainActivity with FLAG_ACTIVITY_CLEAR_TOP after setting its tab to 0, and any call to
 * finish does the same.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseUi;

/**
 * 产品无效
 */
public class ProducctDeatilInvalid extends BaseUi implements View.OnClickListener
{
	private LinearLayout titleLeft;
	private TextView title;
	private LinearLayout titleRight;
	private LinearLayout container;
	private LinearLayout main;
	@Override
	public int bindLayout()
	{
		return R.layout.product_detail_invalid_layout;
	}

	@Override
	public void initView(View view)
	{
		titleLeft = (LinearLayout) view.findViewById(R.id.ll_title_left);
		title = (TextView) view.findViewById(R.id.ll_title_txt);
		titleRight = (LinearLayout) view.findViewById(R.id.ll_title_right);
		// 数据
		container = (LinearLayout) view.findViewById(R.id.container);
		main = (LinearLayout) view.findViewById(R.id.main);
		// setState and setMsg in initData act on this state view, so initStateView must run first.
		// OnErrClick handles taps on the state view.
		initStateView(container, main, new OnErrClick());
	}

	@Override
	public void initData(Context context)
	{
		title.setText(getResources().getString(R.string.goods_detail));
		titleLeft.setOnClickListener(this);
		// 显示商品失效提示
		setState(3);
		setMsg(6);
	}

	@Override
	public void resume()
	{

	}

	@Override
	public void destroy()
	{

	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.ll_title_left:
			intent = new Intent(this, MainActivity.class);
			// The tab is set before the activity starts, so MainActivity opens on tab 0. This
			// screen is not finished here.
			MainActivity.setTab(0);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void finish()
	{
		// After closing, it also opens MainActivity on tab 0, so any way of finishing lands on the
		// first tab.
		super.finish();
		Intent intent;
		intent = new Intent(this, MainActivity.class);
		MainActivity.setTab(0);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	/**
	 * 监听
	 */
	private class OnErrClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent;
			// Same navigation as the back button, started from the state view's click.
			intent = new Intent(ProducctDeatilInvalid.this, MainActivity.class);
			MainActivity.setTab(0);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ProducctDeatilInvalid.this.startActivity(intent);
		}
	}
	
}
