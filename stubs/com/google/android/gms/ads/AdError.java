// Stand-in for play-services-ads (com.google.android.gms.ads.AdError): the error handed to the failure callbacks.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
