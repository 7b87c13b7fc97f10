/*
 * A quantity stepper whose plus and minus images and numeric field come from an inflated layout,
 * looked up in onFinishInflate. Image taps only rewrite the field's text. The text watcher then
 * toggles the two images around 1 and maxNum, rewrites 0 or over-limit text, and reports the
 * clamped count to the NumChangedListener.
 */
package com.cyberia.guard.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyberia.guard.R;
import com.cyberia.guard.inter.NumChangedListener;

public class NumEditView extends LinearLayout {
	private ImageView numadd = null;
	private ImageView numdes = null;
	private EditText numedit = null;
	private NumChangedListener numChangedListener = null;
	int maxNum = 9999;

	public NumEditView(Context context) {
		super(context);
	}

	public NumEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		numadd = (ImageView) findViewById(R.id.img_product_num_add);
		numdes = (ImageView) findViewById(R.id.img_product_num_des);
		numedit = (EditText) findViewById(R.id.et_product_num);
		numadd.setOnClickListener(clickListener);
		numdes.setOnClickListener(clickListener);
		// The minus image starts disabled; the watcher enables it only once the text parses to
		// more than 1.
		numdes.setEnabled(false);
		numedit.addTextChangedListener(textWatcher);
		numedit.setSelection(numedit.length());
	}

	public NumChangedListener getNumChangedListener() {
		return numChangedListener;
	}

	public void setNumChangedListener(NumChangedListener numChangedListener) {
		this.numChangedListener = numChangedListener;
	}

	public boolean isEmpty() {
		return "".equals(numedit.getText().toString().trim())
				|| numedit.getText().toString().trim().length() == 0;
	}

	public void setmaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	/**
	 * An empty field reads as 1, matching the minimum that setNum and the watcher enforce.
	 */
	public int getNum() {

		String num = numedit.getText().toString().trim();

		if ("".equals(num) || num.length() == 0) {
			return 1;
		} else {
			return Integer.parseInt(num);
		}
	}

	/**
	 * Clamps into 1..maxNum before writing, e.g. 0 gives 1 and 12000 gives 9999 with the default
	 * limit; writing the text triggers the watcher and its listener call.
	 */
	public void setNum(int number) {
		if (number <= 0) {
			number = 1;
		} else if (number > maxNum) {
			number = maxNum;
		}
		numedit.setText(String.valueOf(number));
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String numstr = numedit.getText().toString().trim();
			int num = 0;
			// Here an empty field counts as 0, so tapping plus on an empty field writes 1.
			if ("".equals(numstr) || numstr.length() == 0) {
				num = 0;
			} else {
				num = Integer.parseInt(numstr);
			}

			numedit.clearFocus();

			// Either tap only rewrites the text; enabling the images, capping and notifying all
			// happen in the watcher's afterTextChanged.
			if (v == numadd) {
				numadd.requestFocus();
				numedit.setText(String.valueOf(num + 1));
			} else if (v == numdes) {
				numadd.requestFocus();
				numedit.setText(String.valueOf(num - 1));
			}

		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			String num = s.toString().trim();

			if ("1".equals(num)) {
				numedit.setSelection(numedit.length());
				numdes.setEnabled(false);
			}

			if ("".equals(num) || num.length() == 0) {
				numdes.setEnabled(false);
			} else {
				numedit.setSelection(numedit.length());

				// Setting "1" re-enters afterTextChanged, which reports 1; this outer call then
				// also reports 1, so typing 0 notifies the listener twice.
				if (Integer.parseInt(num) == 0) {
					numdes.setEnabled(false);
					numedit.setText("1");
				}

				if (Integer.parseInt(num) > 1) {
					numdes.setEnabled(true);
				}
				if (Integer.parseInt(num) == maxNum) {
					numadd.setEnabled(false);
				} else if (Integer.parseInt(num) < maxNum) {
					numadd.setEnabled(true);
				} else if (Integer.parseInt(num) > maxNum) {
					numadd.setEnabled(false);
					numedit.setText(String.valueOf(maxNum));
				}
			}

			if (numChangedListener != null) {
				if ("".equals(num) || num.length() == 0) {
					numChangedListener.numchanged(1);
				} else {
					if (Integer.parseInt(num) == 0) {
						numChangedListener.numchanged(1);
					} else if (Integer.parseInt(num) > maxNum) {
						numChangedListener.numchanged(maxNum);
					} else {
						numChangedListener.numchanged(Integer.parseInt(num));
					}
				}
			}
		}
	};
}
