package com.garnedex.calculator;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garnedex.myapplication.R;

/**
 * Holder of the device administrator receiver that backs the "uninstall prevention" setting:
 * while the admin is active Android refuses to uninstall the app.
 */
public class DeviceAdmin {

    /**
     * The receiver that SettingFragment activates and removes. Android must know it from the
     * manifest (android.permission.BIND_DEVICE_ADMIN, the DEVICE_ADMIN_ENABLED action and the
     * xml/device_admin policies).
     */
    public static class DemoDeviceAdmin extends DeviceAdminReceiver {

        @Override
        public void onEnabled(Context context, Intent intent) {
            super.onEnabled(context, intent);
            Toast.makeText(context, R.string.uninstall_prevention_on, Toast.LENGTH_SHORT).show();
        }

        @Override
        public CharSequence onDisableRequested(Context context, Intent intent) {
            return context.getString(R.string.uninstall_prevention_disable_warning);
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            super.onDisabled(context, intent);
            Toast.makeText(context, R.string.uninstall_prevention_off, Toast.LENGTH_SHORT).show();
        }
    }
}
