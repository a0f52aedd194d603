/*
 * Stand-in for com.google.android.gms.drive.DriveContents (Android Drive API): the content of a
 * file of the local Drive store, opened for reading.
 */
package com.google.android.gms.drive;

import java.io.IOException;
import java.io.InputStream;

public class DriveContents {
    private final DriveId driveId;
    private final InputStream inputStream;

    DriveContents(DriveId driveId) throws IOException {
        this.driveId = driveId;
        this.inputStream = driveId.store.open(driveId.resourceId);
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
