// Stand-in for play-services-ads (com.google.android.gms.ads.interstitial.InterstitialAd): no ad ever loads; every load reports "no fill" to its callback on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /** The code the ads SDK uses for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show.", "com.google.android.gms.ads"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_NO_FILL, "The ad can not be shown.", "com.google.android.gms.ads"));
        }
    }
}
