package com.cyberia.guard.widget.circleview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.cyberia.guard.widget.circleview.CircleProgressView;

/** Download progress dialog: a circle filling up with the bytes received so far. */
public class DownLoadDialog extends Dialog {
    private CircleProgressView view;

    private DownLoadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = new CircleProgressView(context);
        int size = (int) (160 * context.getResources().getDisplayMetrics().density);
        setContentView(view, new ViewGroup.LayoutParams(size, size));
    }

    public static DownLoadDialog getDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        DownLoadDialog dialog = new DownLoadDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    public CircleProgressView getView() {
        return view;
    }

    /**
     * Bytes received so far; may be called from a worker thread.
     */
    public void setTxt(int value) {
        view.setValue(value);
    }
}
