/*
 * Drives calculator screens by clicking, for each typed character, the view that AppStart.press
 * finds with that label under the window's decor view. enter launches the calculator, types the
 * keys, then runs the activity they started.
 */
package com.garnedex.calculator;

import android.app.Activity;
import android.view.View;

import com.garnedex.myapplication.R;

import org.robolectric.Shadows;

/** Presses calculator keys by their tag or label, as a user taps them. */
public final class CalculatorKeys {
    private CalculatorKeys() {
    }

    /** Presses each character as a key; "=" on the simple calculators is the round button. */
    public static void type(Activity calculator, String keys) {
        for (char c : keys.toCharArray()) {
            View key = AppStart.press(calculator.getWindow().getDecorView(), String.valueOf(c));
            // Only '=' falls back to the fav button; every other character must match a labelled
            // view, or performClick is reached on null.
            if (key == null && c == '=') {
                key = calculator.findViewById(R.id.fav);
            }
            key.performClick();
        }
    }

    /** From the launcher: types the keys on the calculator and follows the screen they open. */
    static Activity enter(AppStart start, String keys) throws Exception {
        Activity calculator = start.run(AppStart.launcherIntent());
        type(calculator, keys);
        return start.run(Shadows.shadowOf(calculator).getNextStartedActivity());
    }
}
