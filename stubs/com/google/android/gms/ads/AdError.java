// Stand-in for play-services-ads (com.google.android.gms.ads.AdError): the error handed to the failure callbacks.
package com.google.android.gms.ads;

/**
 * Carries no code, message or domain, unlike the play-services-ads class.
 */
public class AdError {
}
