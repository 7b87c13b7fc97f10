/*
 * Builds a modal dialog showing only an indeterminate ProgressBar, with no title and a transparent
 * window background. Callers set both cancel flags through getDialog.
 */
package com.cyberia.guard.widget.circleview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** Modal loading dialog: a spinning circle on a transparent window. */
public class CircleDialog extends Dialog {

    private CircleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent, so only the spinner is visible and no dialog frame shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
    }

    public static CircleDialog getDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        CircleDialog dialog = new CircleDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
