/*
 * A centred toast built in code: a vertical, semi-transparent black box with 16 dp padding,
 * holding an icon above white text. The private constructor makes makeText the only way in, so
 * icon and text are always set. The icon stays empty until setIcon.
 */
package com.cyberia.guard.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** A toast showing an icon above its text. */
public class TipsToast extends Toast {
    private ImageView icon;
    private TextView text;

    private TipsToast(Context context) {
        super(context);
    }

    public static TipsToast makeText(Context context, CharSequence text, int duration) {
        TipsToast result = new TipsToast(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // 0xcc alpha on black gives the box its partial transparency.
        layout.setBackgroundColor(0xcc000000);

        result.icon = new ImageView(context);
        layout.addView(result.icon);

        result.text = new TextView(context);
        result.text.setTextColor(Color.WHITE);
        result.text.setGravity(Gravity.CENTER);
        result.text.setText(text);
        layout.addView(result.text);

        // The box replaces the toast's standard view, which is why setText below targets this
        // layout's TextView.
        result.setView(layout);
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(duration);
        return result;
    }

    public void setIcon(int iconResId) {
        icon.setImageResource(iconResId);
    }

    @Override
    public void setText(CharSequence s) {
        // Writes into the custom TextView instead of calling Toast's own setText, which works only
        // with the standard toast view.
        text.setText(s);
    }
}
