/*
 * Keeps a local SQLite copy of the folder and file tree mirrored to Drive, in two tables that are
 * not linked by any constraint. A file points to its folder three ways, by the folder's row id,
 * name and Drive id, and the lookups use whichever one they need. Every query goes through
 * queryFolders or queryFiles, which turn cursor rows into entries in ascending row-id order. A
 * deletion is first recorded with the deleted flag, and a later deleteFile or deleteFolder removes
 * the row outright. Nothing runs in a transaction, so each call commits separately.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.FileEntry;
import model.FolderEntry;

/**
 * Records which vault folders and files are synced with Google Drive: each folder and file with
 * its Drive id and its parent, and a deleted mark for entries removed on the device that the next
 * sync removes from Drive too. Root folders (the vault's types) have no parent.
 */
public class SyncDatabase extends SQLiteOpenHelper {

    /**
     * The database file name; DB_VERSION is the schema version, and raising it triggers onUpgrade,
     * which wipes both tables.
     */
    private static final String DB_NAME = "sync_data";
    private static final int DB_VERSION = 1;

    /**
     * FOLDERS and FILES name the two tables, and every query and update uses these names.
     */
    private static final String FOLDERS = "sync_folders";
    private static final String FILES = "sync_files";

    public SyncDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // parent_sync_id is TEXT even though it holds a row id, so getFoldersByParent compares it
        // as a string.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FOLDERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "name TEXT,drive_id TEXT,parent_sync_id TEXT,parent_drive_id TEXT,deleted INTEGER DEFAULT 0)");
        // deleted defaults to 0, and the mark* methods set it to 1, which is the value getDeleted*
        // queries match.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FILES + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "name TEXT,drive_id TEXT,parent_row_id INTEGER,parent_folder_name TEXT,parent_drive_id TEXT,deleted INTEGER DEFAULT 0)");
    }

    /**
     * Any version change drops both tables with all their sync records and recreates them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FOLDERS);
        db.execSQL("DROP TABLE IF EXISTS " + FILES);
        onCreate(db);
    }

    /**
     * Maps the current cursor row to a FolderEntry by column name, so the column order of the
     * table does not matter; deleted becomes true for any non-zero value.
     */
    private FolderEntry readFolder(Cursor cursor) {
        FolderEntry entry = new FolderEntry();
        entry.setRowId(cursor.getLong(cursor.getColumnIndex("id")));
        entry.setName(cursor.getString(cursor.getColumnIndex("name")));
        entry.setDriveId(cursor.getString(cursor.getColumnIndex("drive_id")));
        entry.setParentSyncId(cursor.getString(cursor.getColumnIndex("parent_sync_id")));
        entry.setParentDriveId(cursor.getString(cursor.getColumnIndex("parent_drive_id")));
        entry.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
        return entry;
    }

    /**
     * Same mapping for the files table, which adds the parent row id and the parent folder name.
     */
    private FileEntry readFile(Cursor cursor) {
        FileEntry entry = new FileEntry();
        entry.setRowId(cursor.getLong(cursor.getColumnIndex("id")));
        entry.setName(cursor.getString(cursor.getColumnIndex("name")));
        entry.setDriveId(cursor.getString(cursor.getColumnIndex("drive_id")));
        entry.setParentRowId(cursor.getLong(cursor.getColumnIndex("parent_row_id")));
        entry.setParentFolderName(cursor.getString(cursor.getColumnIndex("parent_folder_name")));
        entry.setParentDriveId(cursor.getString(cursor.getColumnIndex("parent_drive_id")));
        entry.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
        return entry;
    }

    /**
     * A null selection returns every row; the cursor is read to the end and closed before the list
     * is returned, and an empty match gives an empty list.
     */
    private List<FolderEntry> queryFolders(String selection, String[] args) {
        List<FolderEntry> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(FOLDERS, null, selection, args, null, null, "id ASC");
        while (cursor.moveToNext()) {
            result.add(readFolder(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Same as queryFolders for the files table, ordered by id, so the oldest record comes first.
     */
    private List<FileEntry> queryFiles(String selection, String[] args) {
        List<FileEntry> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(FILES, null, selection, args, null, null, "id ASC");
        while (cursor.moveToNext()) {
            result.add(readFile(cursor));
        }
        cursor.close();
        return result;
    }

    /** Stores the folder and gives the entry its new row id. */
    public void insertFolder(FolderEntry entry) {
        // The row id is not put in the values, so SQLite assigns the next AUTOINCREMENT id.
        ContentValues values = new ContentValues();
        values.put("name", entry.getName());
        values.put("drive_id", entry.getDriveId());
        values.put("parent_sync_id", entry.getParentSyncId());
        values.put("parent_drive_id", entry.getParentDriveId());
        values.put("deleted", entry.isDeleted() ? 1 : 0);
        // SQLiteDatabase.insert returns -1 on failure, and the entry then carries -1 as its row
        // id.
        long rowId = getWritableDatabase().insert(FOLDERS, null, values);
        entry.setRowId(rowId);
    }

    /** Stores the file and gives the entry its new row id. */
    public void insertFile(FileEntry entry) {
        // Mirrors insertFolder for the files table, copying all three parent references.
        ContentValues values = new ContentValues();
        values.put("name", entry.getName());
        values.put("drive_id", entry.getDriveId());
        values.put("parent_row_id", entry.getParentRowId());
        values.put("parent_folder_name", entry.getParentFolderName());
        values.put("parent_drive_id", entry.getParentDriveId());
        values.put("deleted", entry.isDeleted() ? 1 : 0);
        long rowId = getWritableDatabase().insert(FILES, null, values);
        entry.setRowId(rowId);
    }

    /** Records a file put into the named folder on the device, not yet known to Drive. */
    public void insertFileRecord(String fileName, String folderName) {
        // The folder name is always stored, so markFolderDeletedByName can find this file even
        // when no folder record exists yet.
        FileEntry entry = new FileEntry();
        entry.setName(fileName);
        entry.setParentFolderName(folderName);
        // When several folders share the name, the one with the lowest row id supplies the parent
        // ids; with none, the entry keeps whatever parent ids a new FileEntry starts with.
        FolderEntry folder = getFolderByName(folderName);
        if (folder != null) {
            entry.setParentRowId(folder.getRowId());
            entry.setParentDriveId(folder.getDriveId());
        }
        insertFile(entry);
    }

    /** The child folders of a folder, found by its row id or its Drive id. */
    public List<FolderEntry> getFoldersByParent(long parentRowId, String parentDriveId) {
        // Without a Drive id only the row-id link is used; for example, row id 3 matches
        // parent_sync_id '3'.
        if (parentDriveId == null) {
            return queryFolders("parent_sync_id = ?", new String[]{String.valueOf(parentRowId)});
        }
        // With a Drive id, a child matches on either link; for example, (3, "abc") returns folders
        // with parent_sync_id '3' or parent_drive_id 'abc'.
        return queryFolders("parent_sync_id = ? OR parent_drive_id = ?",
                new String[]{String.valueOf(parentRowId), parentDriveId});
    }

    /** The top folders, those recorded without a parent. */
    public List<FolderEntry> getRootFolders() {
        // A folder counts as a root only when both parent links are NULL.
        return queryFolders("parent_sync_id IS NULL AND parent_drive_id IS NULL", null);
    }

    /** The first top folder, or null when none is recorded. */
    public FolderEntry getRootFolder() {
        // Because rows come in ascending id order, this is the earliest recorded root.
        List<FolderEntry> roots = getRootFolders();
        return roots.isEmpty() ? null : roots.get(0);
    }

    /** The first folder with this name, or null. */
    public FolderEntry getFolderByName(String name) {
        // Returns the folder with the lowest row id among those with this name.
        List<FolderEntry> folders = queryFolders("name = ?", new String[]{name});
        return folders.isEmpty() ? null : folders.get(0);
    }

    /**
     * A null id returns false without a query.
     */
    public boolean folderExists(String driveId) {
        if (driveId == null) {
            return false;
        }
        return !queryFolders("drive_id = ?", new String[]{driveId}).isEmpty();
    }

    /** The row id of the folder with this Drive id, -1 when there is none. */
    public long getFolderIdBySyncId(String driveId) {
        // Despite its name, this looks up the drive_id column, and returns -1 for a null id as
        // well as for no match.
        if (driveId == null) {
            return -1;
        }
        List<FolderEntry> folders = queryFolders("drive_id = ?", new String[]{driveId});
        return folders.isEmpty() ? -1 : folders.get(0).getRowId();
    }

    /**
     * Lists the folders whose deleted mark is set, in id order.
     */
    public List<FolderEntry> getDeletedFolders() {
        return queryFolders("deleted = 1", null);
    }

    /**
     * Lists the files whose deleted mark is set, in id order.
     */
    public List<FileEntry> getDeletedFiles() {
        return queryFiles("deleted = 1", null);
    }

    /** The files recorded in the folder with this Drive id. */
    public List<FileEntry> getFilesByParentSyncId(String parentDriveId) {
        // A null id yields a new empty list rather than a query, so callers can iterate without a
        // null check.
        if (parentDriveId == null) {
            return new ArrayList<>();
        }
        return queryFiles("parent_drive_id = ?", new String[]{parentDriveId});
    }

    /** The files of the folder with this Drive id that are marked deleted. */
    public List<FileEntry> getDeletedFilesByParentSyncId(String parentDriveId) {
        // Unlike getDeletedFiles, this limits the result to the files of one folder, and a null id
        // gives an empty list.
        if (parentDriveId == null) {
            return new ArrayList<>();
        }
        return queryFiles("deleted = 1 AND parent_drive_id = ?", new String[]{parentDriveId});
    }

    /**
     * A non-negative row id selects the row; otherwise the Drive id does. With neither, no row
     * changes, yet the entry is still marked deleted in memory.
     */
    public void markFolderDeleted(FolderEntry entry) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        if (entry.getRowId() >= 0) {
            getWritableDatabase().update(FOLDERS, values, "id = ?", new String[]{String.valueOf(entry.getRowId())});
        } else if (entry.getDriveId() != null) {
            getWritableDatabase().update(FOLDERS, values, "drive_id = ?", new String[]{entry.getDriveId()});
        }
        entry.setDeleted(true);
    }

    /** Marks the folder with this name and every file recorded in it as deleted. */
    public void markFolderDeletedByName(String folderName) {
        // Marks every folder with this name, not just the first, plus every file whose
        // parent_folder_name matches. Child folders are not marked.
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        getWritableDatabase().update(FOLDERS, values, "name = ?", new String[]{folderName});
        getWritableDatabase().update(FILES, values, "parent_folder_name = ?", new String[]{folderName});
    }

    /** Marks the file with this name in the named folder as deleted. */
    public void markFileDeleted(String fileName, String folderName) {
        // Every row that matches both the name and the folder is marked.
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        getWritableDatabase().update(FILES, values, "name = ? AND parent_folder_name = ?",
                new String[]{fileName, folderName});
    }

    /**
     * Removes the row itself, unlike markFileDeleted, which keeps the row with its mark; rows are
     * matched the same way as in markFolderDeleted.
     */
    public void deleteFile(FileEntry entry) {
        if (entry.getRowId() >= 0) {
            getWritableDatabase().delete(FILES, "id = ?", new String[]{String.valueOf(entry.getRowId())});
        } else if (entry.getDriveId() != null) {
            getWritableDatabase().delete(FILES, "drive_id = ?", new String[]{entry.getDriveId()});
        }
    }

    /**
     * Deletes only this folder's row; its files and child folders stay in their tables.
     */
    public void deleteFolder(FolderEntry entry) {
        if (entry.getRowId() >= 0) {
            getWritableDatabase().delete(FOLDERS, "id = ?", new String[]{String.valueOf(entry.getRowId())});
        } else if (entry.getDriveId() != null) {
            getWritableDatabase().delete(FOLDERS, "drive_id = ?", new String[]{entry.getDriveId()});
        }
    }

    /** Forgets every recorded folder and file, as after signing out of Drive. */
    public void clearAll() {
        // Empties both tables; because the ids use AUTOINCREMENT, new rows do not reuse the
        // removed ids.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(FILES, null, null);
        db.delete(FOLDERS, null, null);
    }
}
