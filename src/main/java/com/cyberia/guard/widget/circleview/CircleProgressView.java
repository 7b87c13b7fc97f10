/*
 * Draws a grey ring and a red arc that fills clockwise from the top as value approaches maxValue,
 * with the percentage in the centre. When maxValue is 0 or less there is no arc and the centre
 * shows value in KB. The setters store into volatile fields and call postInvalidate, so a worker
 * thread can drive the view. onDraw reads each field once.
 */
package com.cyberia.guard.widget.circleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Circle whose arc shows value out of max, with the percentage in the middle (the size in KB when
 * max is unknown). The setters may be called from any thread.
 */
public class CircleProgressView extends View {
    private volatile int maxValue;
    private volatile int value;
    private Paint circlePaint;
    private Paint arcPaint;
    private Paint textPaint;
    private RectF oval = new RectF();

    public CircleProgressView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6 * density);
        circlePaint.setColor(Color.LTGRAY);
        arcPaint = new Paint(circlePaint);
        arcPaint.setColor(0xFFE8380D);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        postInvalidate();
    }

    public void setValue(int value) {
        this.value = value;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = circlePaint.getStrokeWidth();
        // Insetting by the stroke width keeps the stroke inside the view's bounds.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, circlePaint);
        int max = maxValue;
        int current = value;
        String text;
        if (max > 0) {
            // Computed in long because current * 100 overflows int above about 21 million. A value
            // of 512000 out of 2048000 gives 25, which draws a 90-degree arc starting at -90, the
            // 12 o'clock position. Values above max are capped at 100.
            int percent = (int) Math.min(100, current * 100L / max);
            canvas.drawArc(oval, -90, percent * 360 / 100f, false, arcPaint);
            text = percent + "%";
        } else {
            // Integer division, so 5000 bytes show as "4 KB".
            text = current / 1024 + " KB";
        }
        // ascent is negative, so subtracting ascent and descent from the height and halving it
        // centres the text vertically.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
