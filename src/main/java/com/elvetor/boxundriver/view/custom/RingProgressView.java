/*
 * Draws a circular progress ring sized to the padded content area. setMax and setProgress clamp
 * and store their values, then redraw through postInvalidate, so they may be called from any
 * thread. onDraw recomputes the stroke width and geometry on every pass from the current size.
 */
package com.elvetor.boxundriver.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: a light full circle with an arc over it from twelve o'clock, clockwise, covering
 * progress / max of the circle.
 */
public class RingProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setColor(Color.parseColor("#66FFFFFF"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.WHITE);
    }

    public int getMax() {
        return max;
    }

    /**
     * Values below 1 are taken as 1.
     */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamped to 0..max.
     */
    public void setProgress(int progress) {
        // Clamping uses the current max, so set max before progress.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn when padding leaves no room.
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 12f);
        backPaint.setStrokeWidth(stroke);
        ringPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Subtracting the stroke keeps it inside the view: size 120 gives stroke 10 and radius 55,
        // so the stroke's outer edge lands exactly at 60.
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(oval, backPaint);
        // -90 degrees is twelve o'clock; progress 25 of max 100 sweeps 90 degrees clockwise to
        // three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / max, false, ringPaint);
    }
}
