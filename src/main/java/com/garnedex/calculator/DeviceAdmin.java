package com.garnedex.calculator;

import android.app.admin.DeviceAdminReceiver;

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
    }
}
