// Stand-in for play-services-ads (com.google.android.gms.ads.admanager.AdManagerAdRequest): a request carries nothing, since no ad ever loads.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {

    private AdManagerAdRequest(AdRequest.Builder builder) {
        super(builder);
    }

    public static class Builder extends AdRequest.Builder {
        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
