/*
 * Plain mutable holder with no logic: each field is read and written only through its own getter
 * and setter, and callers copy values between it and the sync database. rowId and parentRowId
 * start at -1 and deleted at false until set.
 */
package model;

/**
 * One row of the sync database for a file: its name, its Drive id, and the row id, name and
 * Drive id of the folder that holds it.
 */
public class FileEntry {

    /**
     * A fresh entry keeps -1 until setRowId runs, so it never shows a stored-looking id such as 0
     * or 1.
     */
    private long rowId = -1;
    private String name;
    private String driveId;
    private long parentRowId = -1;
    private String parentFolderName;
    private String parentDriveId;
    /**
     * Starts false, so an entry counts as present unless setDeleted(true) is called.
     */
    private boolean deleted;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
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

    public long getParentRowId() {
        return parentRowId;
    }

    public void setParentRowId(long parentRowId) {
        this.parentRowId = parentRowId;
    }

    public String getParentFolderName() {
        return parentFolderName;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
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
