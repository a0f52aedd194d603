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

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    public DriveResource asDriveResource() {
        return new DriveResource(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).resourceId.equals(resourceId);
    }

    @Override
    public int hashCode() {
        return resourceId.hashCode();
    }

    @Override
    public String toString() {
        return "DriveId:" + resourceId;
    }
}
