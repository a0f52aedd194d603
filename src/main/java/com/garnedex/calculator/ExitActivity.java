/*
 * Ends itself as soon as it is created: on API levels above Lollipop starting it removes the
 * current task, and otherwise it just finishes this activity.
 */
package com.garnedex.calculator;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExitActivity extends AppCompatActivity {

    public void exitApp() {


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitApp();
    }
}
