/*
 * Stand-in for com.google.android.gms.drive.DriveId (Android Drive API): the id of an item in
 * the local Drive store (see LocalDriveStore).
 */
package com.google.android.gms.drive;

public class DriveId {
    final LocalDriveStore store;
    final String resourceId;

    DriveId(LocalDriveStore store, String resourceId) {
        this.store = store;
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public DriveResource asDriveResource() {
        return new DriveResource(this);
    }
}
