/*
 * Draws passwordLength dots in a centred row, the first filled of them with dot_on and the rest
 * with dot_off. The owner drives it: setPasswordLength sets the row and empties it, and add and
 * delete move the filled count one step at a time within 0 to passwordLength. Each change only
 * redraws, except a new length, which also re-measures.
 */
package com.garnedex.calculator.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garnedex.myapplication.R;

/**
 * The row of dots above a PIN pad: one dot per digit of the PIN, filled for each digit entered.
 */
public class Indicator extends View {

    private static final int DEFAULT_LENGTH = 4;
    private static final int DOT_SIZE_DP = 16;
    private static final int DOT_GAP_DP = 16;

    private final Drawable dotOn;
    private final Drawable dotOff;
    private final int dotSize;
    private final int dotGap;
    /**
     * Number of dots; at 0 nothing is drawn and the width is the padding alone.
     */
    private int passwordLength = DEFAULT_LENGTH;
    /**
     * Number of dots shown filled; add and delete keep it within 0 to passwordLength, and
     * setPasswordLength and clear reset it.
     */
    private int filled;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are fixed in dp and turned into pixels once: at density 2.0, 16 dp gives 32 px.
        dotSize = Math.round(DOT_SIZE_DP * density);
        dotGap = Math.round(DOT_GAP_DP * density);
        dotOn = ContextCompat.getDrawable(context, R.drawable.dot_on);
        dotOff = ContextCompat.getDrawable(context, R.drawable.dot_off);
    }

    /** Sets how many dots are shown; the entered count is cleared. */
    public void setPasswordLength(int length) {
        passwordLength = length;
        filled = 0;
        requestLayout();
        invalidate();
    }

    /** Fills the next dot. */
    public void add() {
        // Digits entered past the length are ignored rather than counted.
        if (filled < passwordLength) {
            filled++;
            invalidate();
        }
    }

    /** Empties the last filled dot. */
    public void delete() {
        if (filled > 0) {
            filled--;
            invalidate();
        }
    }

    /** Empties every dot. */
    public void clear() {
        filled = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 4 dots of 32 px with 32 px gaps and no padding give 4*32 + 3*32 = 224 px wide
        // and 32 px high.
        int width = getPaddingLeft() + getPaddingRight() + passwordLength * dotSize
                + Math.max(0, passwordLength - 1) * dotGap;
        int height = getPaddingTop() + getPaddingBottom() + dotSize;
        // resolveSize keeps this size unless the parent's spec sets an exact size or a smaller
        // limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // If the view got less height than one dot, the dots shrink to fit while the gap stays as
        // it is.
        int size = Math.min(dotSize, contentHeight);
        int rowWidth = passwordLength * size + Math.max(0, passwordLength - 1) * dotGap;
        // The row is centred in the content area; a row wider than the view gets a negative offset
        // and spills equally past both sides.
        int left = getPaddingLeft() + (contentWidth - rowWidth) / 2;
        int top = getPaddingTop() + (contentHeight - size) / 2;
        for (int i = 0; i < passwordLength; i++) {
            Drawable dot = i < filled ? dotOn : dotOff;
            int x = left + i * (size + dotGap);
            dot.setBounds(x, top, x + size, top + size);
            dot.draw(canvas);
        }
    }
}
