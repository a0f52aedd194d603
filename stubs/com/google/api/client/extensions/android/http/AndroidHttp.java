/*
 * Stand-in for com.google.api.client.extensions.android.http.AndroidHttp (google-http-client-android):
 * the transport it returns answers the Drive v3 REST requests from the local Drive store
 * (com.google.android.gms.drive.LocalDriveStore) instead of the network.
 */
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public class AndroidHttp {
    private AndroidHttp() {
    }

    public static HttpTransport newCompatibleTransport() {
        return new LocalDriveTransport();
    }
}
