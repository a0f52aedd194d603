// Stand-in for play-services-ads (com.google.android.gms.ads.initialization.InitializationStatus): the status handed to the completion listener.
package com.google.android.gms.ads.initialization;

/**
 * Declares no getAdapterStatusMap, which the library's status offers.
 */
public interface InitializationStatus {
}
