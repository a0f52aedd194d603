/*
 * Draws a thin rounded horizontal bar whose filled share is progress divided by max. setMax and
 * setProgress keep progress within 0..max and call invalidate. The next onDraw then paints the
 * track across the padded width and lays the fill over its left part, reusing the same rectangle.
 */
package com.garnedex.calculator.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal bar: a track, with the part up to progress/max filled from the left.
 */
public class StackedHorizontalProgressBar extends View {

    /**
     * Bar height in dp before padding. onMeasure turns it into pixels with the display density,
     * e.g. 6 dp at density 2.0 gives 12 px.
     */
    private static final int DEFAULT_HEIGHT_DP = 6;
    private static final int TRACK_COLOR = 0x33000000;
    private static final int PROGRESS_COLOR = 0xFF2196F3;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public StackedHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public StackedHorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StackedHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    public void setMax(int max) {
        // A negative max becomes 0, and progress is pulled down to the new max so it never exceeds
        // it. With max 0, onDraw paints only the track.
        this.max = Math.max(0, max);
        progress = Math.min(progress, this.max);
        invalidate();
    }

    /** Clamped to 0..max. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the scaled bar plus vertical padding, and resolveSize lets an exact
        // or smaller parent spec override it. The width simply takes what the spec allows.
        int height = Math.round(DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Using half the inner height as the corner radius makes both ends fully round.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (max > 0 && progress > 0) {
            // The fill width is scaled in float: with 300 px inner width, progress 25 and max 100,
            // right = left + 75. The max > 0 check above keeps this free of division by zero.
            rect.right = left + (right - left) * progress / max;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
