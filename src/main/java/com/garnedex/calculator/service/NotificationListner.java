package com.garnedex.calculator.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.util.AppUtils;
import contact.Contact;
import contact.PhoneNumber;

/**
 * Notification access for the contact lock: while connected it removes the notifications that
 * name a hidden contact or show one of its numbers (a call or an SMS from that contact), so the
 * hidden contacts do not show on the status bar. instance is the connected listener, null while
 * access is not granted; the "NOTIFICATION_LISTENER_ACTIVE" preference follows it.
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

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null || sbn.getNotification() == null || getPackageName().equals(sbn.getPackageName())) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        if (extras == null) {
            return;
        }
        String text = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)) + "\n"
                + String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT));
        if (mentionsHiddenContact(text)) {
            cancelNotification(sbn.getKey());
        }
    }

    private static String digits(String value) {
        return value == null ? "" : value.replaceAll("[^0-9]", "");
    }

    private boolean mentionsHiddenContact(String text) {
        String textDigits = digits(text);
        AppDatabase database = new AppDatabase(this);
        ArrayList<Contact> contacts = database.getFolders();
        database.close();
        for (Contact contact : contacts) {
            if (contact.getName() != null && !contact.getName().trim().isEmpty() && text.contains(contact.getName())) {
                return true;
            }
            for (PhoneNumber number : contact.getNumbers()) {
                String numberDigits = digits(number.getNumber());
                // the last 7 digits match a number written with or without its country code
                if (numberDigits.length() >= 7 && textDigits.contains(numberDigits.substring(numberDigits.length() - 7))) {
                    return true;
                }
            }
        }
        return false;
    }
}
