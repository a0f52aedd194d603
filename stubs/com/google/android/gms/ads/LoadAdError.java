// Stand-in for play-services-ads (com.google.android.gms.ads.LoadAdError): the failure every load reports here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
