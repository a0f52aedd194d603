/*
 * Each helper opens the file through the application context in private mode and writes with
 * commit, which finishes the disk write before it returns and blocks the caller while it runs; its
 * success result is dropped. getString gives the default when the key is absent.
 */
package com.garnedex.calculator.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in the same preference file ("myapp") that AppUtils uses.
 */
public class PreferenceHelper {
    private static final String PREFERENCE_FILE = "myapp";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).commit();
    }
}
