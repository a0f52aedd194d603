package com.garnedex.calculator;

import android.app.Activity;
import android.view.View;

import com.garnedex.myapplication.R;

/** Presses calculator keys by their tag or label, as a user taps them. */
final class CalculatorKeys {
    private CalculatorKeys() {
    }

    /** Presses each character as a key; "=" on the simple calculators is the round button. */
    static void type(Activity calculator, String keys) {
        for (char c : keys.toCharArray()) {
            View key = AppStart.press(calculator.getWindow().getDecorView(), String.valueOf(c));
            if (key == null && c == '=') {
                key = calculator.findViewById(R.id.fav);
            }
            key.performClick();
        }
    }
}
