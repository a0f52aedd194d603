/*
 * Stand-in for com.google.android.gms.drive.DriveFolder (Android Drive API).
 */
package com.google.android.gms.drive;

public class DriveFolder extends DriveResource {
    public static final String MIME_TYPE = LocalDriveStore.FOLDER_MIME_TYPE;

    DriveFolder(DriveId driveId) {
        super(driveId);
    }
}
