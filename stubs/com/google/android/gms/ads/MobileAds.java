// Stand-in for play-services-ads (com.google.android.gms.ads.MobileAds): initialization completes at once with no ad network; volume settings have nothing to act on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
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

    /**
     * Accepts any value, where the library rejects a volume outside 0 to 1.
     */
    public static void setAppVolume(float volume) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
