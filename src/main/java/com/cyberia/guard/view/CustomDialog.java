/*
 * A dialog that shows either a fixed layout with one clickable button area or a caller-supplied
 * view. Clicks on the button area go to this class's onClick, which forwards them to the listener
 * set through setBtn. The static factories build and configure a dialog but leave showing it to
 * the caller.
 */
package com.cyberia.guard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.cyberia.guard.R;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
	private LinearLayout layout;
	private DialogInterface.OnClickListener onClick;
	private Context mContext;

	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		setContentView(R.layout.custom_dialog_layout);
		initView();
	}

	private void initView() {
		layout = (LinearLayout) findViewById(R.id.layout_custom_dialog_btn);
		layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_custom_dialog_btn:
			if (onClick != null) {
				// The callback gets this dialog, with button index 0.
				onClick.onClick(this, 0);
			}
			break;
		}
	}

	public void setBtn(DialogInterface.OnClickListener onClick) {
		this.onClick = onClick;
	}

	public static CustomDialog getDialog(Context  context, DialogInterface.OnClickListener onClick) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setBtn(onClick);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static CustomDialog editTextDialog(Context context, View view) {
		CustomDialog dialog = new CustomDialog(context);
		// Replacing the content view discards the inflated button area, so setBtn has no effect on
		// dialogs from this factory.
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
