/*
 * Stand-in for com.google.android.gms.drive.DriveClient (Android Drive API). The local Drive
 * store needs no sync with a server, so the client does nothing.
 */
package com.google.android.gms.drive;

public class DriveClient {
}
