/*
 * Starts the locker service and finishes at once, with no screen of its own. It starts the service
 * only when the boolean pref apin is set, using LockerService on Android M and later and
 * LockerServiceOld below.
 */
package com.garnedex.calculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.ui.styles.BaseActivity;
import app.util.AppUtils;

import com.garnedex.calculator.service.LockerService;
import com.garnedex.calculator.service.LockerServiceOld;

public class ServiceStarter extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppUtils.getBooleanPref(ServiceStarter.this, "apin")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                startService(new Intent(ServiceStarter.this, LockerService.class));
            else
                startService(new Intent(ServiceStarter.this, LockerServiceOld.class));
        }
        finish();
    }
}
