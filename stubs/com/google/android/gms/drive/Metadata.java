/*
 * Stand-in for com.google.android.gms.drive.Metadata (Android Drive API): the title, size and
 * creation date of an item of the local Drive store.
 */
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {
    private final DriveId driveId;
    private final LocalDriveStore.Item item;

    Metadata(LocalDriveStore store, LocalDriveStore.Item item) {
        this.driveId = new DriveId(store, item.id);
        this.item = item;
    }

    /** Stays valid after its buffer is released; these items hold no buffer, so it is its own copy. */
    public Metadata freeze() {
        return this;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return item.name;
    }

    public long getFileSize() {
        return item.size;
    }

    public Date getCreatedDate() {
        return new Date(item.createdTime);
    }
}
