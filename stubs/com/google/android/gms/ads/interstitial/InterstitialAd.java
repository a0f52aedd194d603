// Stand-in for play-services-ads (com.google.android.gms.ads.interstitial.InterstitialAd): no ad ever loads; every load reports a failure to its callback on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    /**
     * The context, ad unit ID and request are ignored.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    /** No ad ever loads, so no instance exists to show one. */
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
