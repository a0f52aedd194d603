/*
 * Labels the numeric pad's buttons with the current locale's digits and decimal separator once the
 * layout is inflated. On API 21 and later, digits are forced to Latin when the
 * use_localized_digits resource is false; the decimal separator still follows the locale. Each
 * digit's label is found by adding its value to the locale's zero character.
 */
package com.garnedex.calculator.calculator;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.garnedex.myapplication.R;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Pad layout that labels its digit and decimal point buttons with the locale's symbols.
 */
public class CalculatorNumericPadLayout extends CalculatorPadLayout {

    public CalculatorNumericPadLayout(Context context) {
        this(context, null);
    }

    public CalculatorNumericPadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalculatorNumericPadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @TargetApi(21)
    public void onFinishInflate() {
        super.onFinishInflate();

        // Only the configuration's primary locale is used.
        final Locale locale = getResources().getConfiguration().locale;
        final DecimalFormatSymbols symbols;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !getResources().getBoolean(R.bool.use_localized_digits)) {
            // Force Latin digits while keeping the rest of the locale
            symbols = DecimalFormatSymbols.getInstance(
                    new Locale.Builder().setLocale(locale).setUnicodeLocaleKeyword("nu", "latn").build());
        } else {
            symbols = DecimalFormatSymbols.getInstance(locale);
        }

        // Digits in each numbering system come in a row of characters, so zero plus n gives digit
        // n; with Arabic-Indic digits, zero is U+0660 and seven is U+0667.
        final char zero = symbols.getZeroDigit();
        // Only direct children that are Buttons are relabeled, and the order doesn't matter;
        // buttons with other ids keep their text.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child instanceof Button) {
                final Button button = (Button) child;
                final int id = button.getId();
                if (id == R.id.digit_0) {
                    button.setText(String.valueOf(zero));
                } else if (id == R.id.digit_1) {
                    button.setText(String.valueOf((char) (zero + 1)));
                } else if (id == R.id.digit_2) {
                    button.setText(String.valueOf((char) (zero + 2)));
                } else if (id == R.id.digit_3) {
                    button.setText(String.valueOf((char) (zero + 3)));
                } else if (id == R.id.digit_4) {
                    button.setText(String.valueOf((char) (zero + 4)));
                } else if (id == R.id.digit_5) {
                    button.setText(String.valueOf((char) (zero + 5)));
                } else if (id == R.id.digit_6) {
                    button.setText(String.valueOf((char) (zero + 6)));
                } else if (id == R.id.digit_7) {
                    button.setText(String.valueOf((char) (zero + 7)));
                } else if (id == R.id.digit_8) {
                    button.setText(String.valueOf((char) (zero + 8)));
                } else if (id == R.id.digit_9) {
                    button.setText(String.valueOf((char) (zero + 9)));
                } else if (id == R.id.dec_point) {
                    button.setText(String.valueOf(symbols.getDecimalSeparator()));
                }
            }
        }
    }
}
