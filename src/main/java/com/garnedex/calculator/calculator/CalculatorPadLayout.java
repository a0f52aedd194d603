/*
 * Even grid for the calculator keys. Row and column counts come from the XML attributes, clamped
 * to at least 1. onMeasure gives every visible child an exact cell-sized spec, and onLayout places
 * the children in order, skipping GONE ones so they leave no hole and mirroring the columns in
 * right-to-left layouts.
 */
package com.garnedex.calculator.calculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its visible children out as an even grid, row by row, with android:rowCount rows and
 * android:columnCount columns. Every cell has the same size.
 */
public class CalculatorPadLayout extends ViewGroup {

    private int rowCount;
    private int columnCount;

    public CalculatorPadLayout(Context context) {
        this(context, null);
    }

    public CalculatorPadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalculatorPadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rowCount = readInt(context, attrs, android.R.attr.rowCount, 1);
        columnCount = readInt(context, attrs, android.R.attr.columnCount, 1);
    }

    private static int readInt(Context context, AttributeSet attrs, int attr, int defValue) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            // Clamping to 1 keeps cellWidth, cellHeight and onLayout from dividing by zero when
            // the attribute is 0 or negative.
            return Math.max(1, a.getInt(0, defValue));
        } finally {
            // Recycled in finally, so the TypedArray is released even if getInt throws.
            a.recycle();
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // The pad does not scroll, so pressed feedback shows at once instead of after the
        // scroll-detection delay.
        return false;
    }

    private int cellWidth(int width) {
        // Integer division drops the remainder: 1000 px with no padding and 3 columns gives cells
        // of 333, leaving 1 px unused at the end edge.
        return (width - getPaddingLeft() - getPaddingRight()) / columnCount;
    }

    private int cellHeight(int height) {
        return (height - getPaddingTop() - getPaddingBottom()) / rowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Math.max(0) keeps the spec size from going negative when the padding is larger than the
        // view.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth(width)), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight(height)), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cellWidth = cellWidth(right - left);
        int cellHeight = cellHeight(bottom - top);
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // Counts visible children only, so a GONE child takes no cell. Children beyond
        // rowCount*columnCount are given rows below the last one.
        int cell = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int row = cell / columnCount;
            int column = cell % columnCount;
            if (rtl) {
                // In right-to-left layouts column 0 goes to the right: with 4 columns, cell 0
                // lands in column 3.
                column = columnCount - 1 - column;
            }
            int childLeft = getPaddingLeft() + column * cellWidth;
            int childTop = getPaddingTop() + row * cellHeight;
            child.layout(childLeft, childTop, childLeft + cellWidth, childTop + cellHeight);
            cell++;
        }
    }
}
