/*
 * Routing activity with no layout. It reads the calculator type preference, picks the activity
 * class for that type and the running API level, starts that activity and finishes itself.
 */
package com.garnedex.calculator.calculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garnedex.calculator.CalculatorActivity;
import com.garnedex.calculator.CalculatorClassBackWord;

import app.util.AppUtils;

/**
 * Screenless step that opens the calculator chosen by the "type_of_c" preference: the simple one
 * for "Simple", otherwise the pad calculator suited to the platform. It then finishes.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unset preference reads as "Simple", so the simple calculator opens.
        String type = AppUtils.getStringPref(this, "type_of_c", "Simple");
        Class<?> target;
        if (type.equals("Simple")) {
            // Marshmallow (API 23) or later gets CalculatorActivity, and older releases get
            // CalculatorClassBackWord.
            target = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? CalculatorActivity.class : CalculatorClassBackWord.class;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            target = CalculatorM.class;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            target = CalculatorL.class;
        } else {
            target = CalculatorGB.class;
        }
        Intent intent = new Intent(this, target);
        // CLEAR_TOP brings an existing instance of the target forward and closes the activities
        // above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        // Turns off the transition animation, so this step is never seen.
        overridePendingTransition(0, 0);
    }
}
