package com.garnedex.calculator;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garnedex.myapplication.R;

/** Presses calculator keys by their tag or label, as a user taps them. */
final class Issue3Keys {
    private Issue3Keys() {
    }

    /** Presses each character as a key; "=" on the simple calculators is the round button. */
    static void type(Activity calculator, String keys) {
        for (char c : keys.toCharArray()) {
            View key = key(calculator.getWindow().getDecorView(), String.valueOf(c));
            if (key == null && c == '=') {
                key = calculator.findViewById(R.id.fav);
            }
            key.performClick();
        }
    }

    /** The first visible key (not a text field) whose tag or button text is the label. */
    static View key(View view, String label) {
        if (view.getVisibility() != View.VISIBLE || view instanceof EditText) {
            return null;
        }
        if (label.equals(view.getTag())
                || view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
