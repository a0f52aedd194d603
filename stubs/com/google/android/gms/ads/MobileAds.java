// Stand-in for play-services-ads (com.google.android.gms.ads.MobileAds): initialization completes at once with no ad network; volume settings are only kept.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static float appVolume = 1f;
    private static boolean appMuted = false;
    private static boolean initialized = false;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        initialized = true;
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationComplete(new InitializationStatus() {
                    });
                }
            });
        }
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
