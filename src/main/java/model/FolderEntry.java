/*
 * Plain mutable holder with no logic beyond its accessors: rowId starts at -1 and deleted at
 * false, and callers fill the rest from the sync database or from Drive.
 */
package model;

/**
 * One row of the sync database for a folder: its local row id, its name, its Drive id and the
 * row and Drive ids of its parent folder. A row without a parent is a root folder.
 */
public class FolderEntry {

    private long rowId = -1;
    private String name;
    private String driveId;
    /**
     * Held as text while rowId is a long, so a parent's row id must go through String.valueOf
     * before it is stored here.
     */
    private String parentSyncId;
    private String parentDriveId;
    private boolean deleted;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Links this entry to the row that already records the same Drive folder.
     */
    public void setSyncFolderId(long rowId) {
        // Writes the same field as setRowId, so the two setters are interchangeable and whichever
        // runs last wins.
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public String getParentSyncId() {
        return parentSyncId;
    }

    public void setParentSyncId(String parentSyncId) {
        this.parentSyncId = parentSyncId;
    }

    public String getParentDriveId() {
        return parentDriveId;
    }

    public void setParentDriveId(String parentDriveId) {
        this.parentDriveId = parentDriveId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
