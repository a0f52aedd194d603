/*
 * The system calls onListenerConnected and onListenerDisconnected as notification access is bound
 * and lost; each callback sets the static instance and the saved flag in the same step, so after
 * either one the two agree.
 */
package com.garnedex.calculator.service;

import android.service.notification.NotificationListenerService;

import app.util.AppUtils;

/**
 * Notification access for the contact lock. instance is the connected listener, null while access
 * is not granted; the "NOTIFICATION_LISTENER_ACTIVE" preference follows it.
 */
public class NotificationListner extends NotificationListenerService {

    public static NotificationListner instance;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
        AppUtils.saveBoolean(this, "NOTIFICATION_LISTENER_ACTIVE", true);
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        instance = null;
        AppUtils.saveBoolean(this, "NOTIFICATION_LISTENER_ACTIVE", false);
    }
}
