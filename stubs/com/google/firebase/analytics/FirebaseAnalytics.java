// Stand-in for firebase-analytics (com.google.firebase.analytics.FirebaseAnalytics): there is no analytics service; user properties are only kept in memory and nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<String, String>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        synchronized (userProperties) {
            userProperties.put(name, value);
        }
    }
}
