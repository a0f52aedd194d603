// Stand-in for firebase-analytics (com.google.firebase.analytics.FirebaseAnalytics): there is no analytics service, so nothing is recorded or sent.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * setUserProperty records nothing in this stub, unlike Firebase Analytics.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
    }
}
