// Stand-in for play-services-ads (com.google.android.gms.ads.AdView): a banner container that stays empty, since no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes no request and reports nothing, where the library fetches a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
