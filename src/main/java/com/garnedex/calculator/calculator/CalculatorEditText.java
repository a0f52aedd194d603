/*
 * Shrinks the display's text so a formula fits on one line. The size from the layout becomes the
 * maximum, half of it the minimum, and 2sp the step. onMeasure records the usable width, and both
 * onMeasure and onTextChanged pass the current text to getVariableTextSize and apply its result in
 * pixels.
 */
package com.garnedex.calculator.calculator;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Display line of the calculator. Its text shrinks, down to half of the size given in the layout,
 * so that a long formula still fits on one line.
 */
public class CalculatorEditText extends AppCompatEditText {

    private final float maximumTextSize;
    private final float minimumTextSize;
    private final float stepTextSize;
    private final Paint measurePaint = new TextPaint();
    private int widthConstraint = -1;

    public CalculatorEditText(Context context) {
        this(context, null);
    }

    public CalculatorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CalculatorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once, from the size the layout gave. Later setTextSize calls change getTextSize but
        // never these bounds.
        maximumTextSize = getTextSize();
        minimumTextSize = maximumTextSize / 2f;
        stepTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2,
                getResources().getDisplayMetrics());
        // The soft keyboard stays hidden when this field gains focus.
        setShowSoftInputOnFocus(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width left for text: the spec's size less the horizontal padding. Until this first runs,
        // the -1 makes getVariableTextSize keep the current size.
        widthConstraint = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(getText().toString()));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the super constructor too, before the sizes are known.
        if (maximumTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(text.toString()));
        }
    }

    /**
     * The largest size, between the minimum and maximum in steps, at which the text fits the
     * width. Before the first measure the current size is returned.
     */
    public float getVariableTextSize(String text) {
        if (widthConstraint < 0 || maximumTextSize <= minimumTextSize) {
            return getTextSize();
        }
        // Copies the drawing paint so the measured width uses the same typeface and settings,
        // without touching the paint that draws the text.
        measurePaint.set(getPaint());
        float size = maximumTextSize;
        // Example: max 48px, min 24px and a 4px step try 48, 44 and so on down to 28. If none
        // fits, the loop ends once size reaches 24 and returns it unmeasured, so the minimum is
        // used even when the text still overflows.
        while (size > minimumTextSize) {
            measurePaint.setTextSize(size);
            if (measurePaint.measureText(text) <= widthConstraint) {
                break;
            }
            // The clamp makes the last step land exactly on the minimum: 26 - 4 becomes 24, not
            // 22.
            size = Math.max(minimumTextSize, size - stepTextSize);
        }
        return size;
    }
}
