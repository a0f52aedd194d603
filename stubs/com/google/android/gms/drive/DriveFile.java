/*
 * Stand-in for com.google.android.gms.drive.DriveFile (Android Drive API).
 */
package com.google.android.gms.drive;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;
    public static final int MODE_READ_WRITE = 805306368;

    DriveFile(DriveId driveId) {
        super(driveId);
    }
}
