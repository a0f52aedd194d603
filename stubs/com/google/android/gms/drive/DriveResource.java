/*
 * Stand-in for com.google.android.gms.drive.DriveResource (Android Drive API): a file or folder
 * of the local Drive store.
 */
package com.google.android.gms.drive;

public class DriveResource {
    final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
