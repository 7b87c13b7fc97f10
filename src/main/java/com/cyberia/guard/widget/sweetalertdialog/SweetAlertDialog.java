/*
 * Builds the whole layout in code in the constructor: a vertical column holding an optional
 * warning mark, the title, the message, and a row with cancel then confirm. Title, message and
 * cancel start out GONE. The setters return this for chaining, and the title or message is shown
 * only for non-null text. Button taps go only to the stored OnSweetClickListener; the click
 * handlers here do not dismiss the dialog, so a listener that wants it closed must dismiss it
 * itself.
 */
package com.cyberia.guard.widget.sweetalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert with a title, a message and confirm/cancel buttons (android.R.id.button1 / button2). The
 * warning type adds a "!" mark above the title.
 */
public class SweetAlertDialog extends Dialog {
    /**
     * Only WARNING_TYPE changes the layout; any other type, NORMAL_TYPE included, gives the plain
     * form.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int WARNING_TYPE = 3;

    private TextView titleText;
    private TextView contentText;
    private Button confirmButton;
    private Button cancelButton;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in px, e.g. 48 at density 3; half of it separates the title and the message from
        // what is above them.
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        if (alertType == WARNING_TYPE) {
            TextView mark = new TextView(context);
            mark.setText("!");
            mark.setTextSize(32);
            mark.setTypeface(Typeface.DEFAULT_BOLD);
            // The mark text and its ring use the same colour, so they read as one badge.
            mark.setTextColor(0xFFF8BB86);
            mark.setGravity(Gravity.CENTER);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // A 3 dp ring; the oval fills the square size × size box the mark is given, so it
            // draws as a circle.
            circle.setStroke((int) (3 * density), 0xFFF8BB86);
            mark.setBackgroundDrawable(circle);
            int size = (int) (64 * density);
            root.addView(mark, new LinearLayout.LayoutParams(size, size));
        }
        titleText = new TextView(context);
        // Framework ids let callers find the title and message with findViewById.
        titleText.setId(android.R.id.title);
        titleText.setTextSize(19);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(0, padding / 2, 0, 0);
        // Hidden until setTitleText gets non-null text, so an unset title takes no space.
        titleText.setVisibility(View.GONE);
        root.addView(titleText);
        contentText = new TextView(context);
        contentText.setId(android.R.id.message);
        contentText.setTextSize(15);
        contentText.setGravity(Gravity.CENTER);
        contentText.setPadding(0, padding / 2, 0, 0);
        contentText.setVisibility(View.GONE);
        root.addView(contentText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, padding, 0, 0);
        // Cancel is added before confirm, so it sits on the left; it stays hidden until
        // showCancelButton(true).
        cancelButton = new Button(context);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing and the dialog stays open.
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(SweetAlertDialog.this);
                }
            }
        });
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setId(android.R.id.button1);
        // Starts with the platform OK string, which setConfirmText replaces.
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(SweetAlertDialog.this);
                }
            }
        });
        buttons.addView(confirmButton);
        root.addView(buttons);
        // The built view tree becomes the dialog's content.
        setContentView(root);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText.setText(text);
        // An empty string still shows the view; only null hides it.
        titleText.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText.setText(text);
        // Same rule as the title: null hides the message and any other text shows it.
        contentText.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        // Changes only the label; the button stays visible whatever text is set.
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        // GONE takes the button out of the row, so confirm sits centred on its own.
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        // Replaces any earlier listener; null makes the confirm tap do nothing.
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
