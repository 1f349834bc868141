/*
 * Draws two arcs on the same oval: a full background ring, then a progress arc sweeping progress
 * percent of 360 degrees. progress is volatile and setProgress uses postInvalidate, so it may be
 * called off the main thread.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise from the top with the progress, 0..100. */
public class RoundProgressBar extends View {
    private static final int RING_COLOR = 0x4DFFFFFF;
    private static final int PROGRESS_COLOR = 0xFF007DFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is 3dp converted to pixels with the display density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Values outside 0..100 are clamped; safe from any thread. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke so the stroke stays inside the padding; for
        // example, 3dp at density 2 is a 6px stroke, inset 3px.
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(RING_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(PROGRESS_COLOR);
        // Angle -90 is the top of the ring. For example, progress 25 sweeps 90 degrees, ending at
        // the right side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
