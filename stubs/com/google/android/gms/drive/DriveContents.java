/*
 * Stand-in for com.google.android.gms.drive.DriveContents (Android Drive API): the content of a
 * file of the local Drive store, opened for reading.
 */
package com.google.android.gms.drive;

import java.io.IOException;
import java.io.InputStream;

public class DriveContents {
    private final InputStream inputStream;

    DriveContents(DriveId driveId) throws IOException {
        this.inputStream = driveId.store.open(driveId.resourceId);
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
