/*
 * Stand-in for com.google.android.gms.drive.DriveFolder (Android Drive API).
 */
package com.google.android.gms.drive;

public class DriveFolder extends DriveResource {
    DriveFolder(DriveId driveId) {
        super(driveId);
    }
}
