/*
 * Text view whose typeface comes from the application's fonts map, keyed by the customFont XML
 * attribute; only the constructors that take an AttributeSet read the attribute, and setFont can
 * change the font later.
 */
package com.garnedex.calculator.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnedex.calculator.CalculatorApplication;

import com.garnedex.myapplication.R;

@SuppressLint("AppCompatCustomView")
public class TextViewPlus extends TextView {

    public TextViewPlus(Context context) {
        super(context);
    }

    private void applyAttributes(
            Context context,
            AttributeSet attrs) {
        // customFont is a key into the application's fonts map, not a file path.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        setFont(attributes.getString(R.styleable.TextViewPlus_customFont));
        attributes.recycle();
    }

    /**
     * Looks the name up in CalculatorApplication's fonts map and applies the result as the
     * typeface; any exception, such as a value that is not a Typeface, is swallowed, the old
     * typeface stays, and the method returns true in every case.
     */
    public boolean setFont(String assetName) {

        try {
            setTypeface((android.graphics.Typeface) CalculatorApplication.getInstance().fonts.get(assetName));
        } catch (Exception e) {
            // unknown font: keep the current typeface
        }
        return true;
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }
}
