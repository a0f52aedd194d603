/*
 * Stand-in for com.google.android.gms.drive.DriveClient (Android Drive API). The local Drive
 * store needs no sync with a server, so the client holds only the account it was made for.
 */
package com.google.android.gms.drive;

public class DriveClient {
    final LocalDriveStore store;

    DriveClient(LocalDriveStore store) {
        this.store = store;
    }
}
