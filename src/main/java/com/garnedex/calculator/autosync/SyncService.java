/*
 * Keeps the app's private photo directory in step with folders in the signed-in user's Drive app
 * data folder, running as a foreground service whose notification reports each stage.
 * onStartCommand records the request code and path from the intent and starts one worker thread.
 * run checks sign-in, and startDriveSync builds the Drive client. It then runs either the full
 * sync (syncroize, uploadFiles, downloadNewFiles, deleteNonExistingFiles, in that order) or
 * syncSinglePath for one folder, waiting on every Drive call with Tasks.await on that thread.
 * SyncDatabase rows link local folders and files to Drive ids and parents, and carry deletion
 * marks that later steps act on.
 */
package com.garnedex.calculator.autosync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.FileList;
import androidx.core.app.ServiceCompat;
import com.garnedex.myapplication.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.data.SyncDatabase;

import drive.CreatedDriveFile;
import drive.DriveApi;
import drive.MainActivity2;

import model.FileEntry;
import model.FolderEntry;

/**
 * Serves as its own worker Runnable and as a sign-in task listener; run also calls onFailure
 * directly when no suitable account is found.
 */
public class SyncService extends Service implements Runnable, OnFailureListener, OnSuccessListener<GoogleSignInAccount> {

    /**
     * Created in buildNotification during onCreate and reused by updateNotification, so later
     * status texts keep the title, icon and tap action set there.
     */
    private Notification.Builder builder;
    private NotificationManager notificationManager;
    /**
     * Volatile because the worker thread clears it while onStartCommand reads it on the main
     * thread; it stays true from an accepted start until a sync method's finally block runs.
     */
    private volatile boolean isRunning = false;
    private SyncDatabase db;
    private GoogleSignInAccount account;
    /**
     * Request code from the start intent; 1254, which is also the default, selects the full sync,
     * and any other value selects the single-path sync.
     */
    private int request;
    /**
     * Folder path for the single-path sync; only read when request is not 1254.
     */
    private String paths;
    /**
     * Assigned in startDriveSync; every sync method calls through it, so none of them may run
     * before that.
     */
    private DriveApi driveApi;
    protected DriveResourceClient mDriveResourceClient;
    protected DriveClient mDriveClient;


    /**
     * synchronize two collection of file one from the Drive and one from the local storage
     *
     * @param driveFileList the list file containing driver metadata of files
     * @param dirList       the list of local folers
     */
    private void syncroize(List driveFileList, List dirList) throws ExecutionException, InterruptedException {
        //get all drive folders
        List file_names = folderNamesOf(driveFileList);
        // Each local directory is matched by name against the top-level Drive folders in
        // driveFileList; syncAppData passes only the photo directory here.
        updateNotification(getResources().getString(R.string.collection_folders), true);
        for (File file : ((List<File>) dirList)) {
            //file not existing on drive so create it on Drive.
            if (!file_names.contains(file.getName())) {
                // No Drive folder has this name, so one is created at the top level (null parent)
                // and recorded, after which its missing subfolders are created.
                FolderEntry syncFileEntry = new FolderEntry();
                syncFileEntry.setName(file.getName());
                CreatedDriveFile folderOnServer = Tasks.await(driveApi.createFolder(file.getName(), null));
                syncFileEntry.setDriveId(folderOnServer.getId());
                db.insertFolder(syncFileEntry);
                List<com.google.api.services.drive.model.File> files = Tasks.await(driveApi.listFiles(folderOnServer.getId())).getFiles();
                List<File> localFileList = listLocalFiles(file);
                //folder names on server.
                List names = folderNamesOf(files);
                List<FolderEntry> folders = db.getFoldersByParent(syncFileEntry.getRowId(), syncFileEntry.getDriveId());
                for (File fileChild : localFileList) {
                    // Only directories are mirrored in this pass; regular files are left to
                    // uploadFiles.
                    if (!names.contains(fileChild.getName()) && fileChild.isDirectory()) {
                        // indexOfFolderEntry looks up rows by the name of syncFileEntry. With no
                        // match, the child folder is created on Drive under the new folder and
                        // recorded with both parent links; otherwise the matched row is marked
                        // deleted for deleteNonExistingFiles.
                        int idx = indexOfFolderEntry(syncFileEntry, folders);
                        if (idx == -1) {
                            CreatedDriveFile folder_drive = Tasks.await(driveApi.createFolder(fileChild.getName(), folderOnServer.getId()));
                            FolderEntry local_folder_child = new FolderEntry();
                            local_folder_child.setName(fileChild.getName());
                            local_folder_child.setDriveId(folder_drive.getId());
                            local_folder_child.setParentSyncId(String.valueOf(syncFileEntry.getRowId()));
                            local_folder_child.setParentDriveId(syncFileEntry.getDriveId());
                            db.insertFolder(local_folder_child);

                        } else {
                            db.markFolderDeleted(folders.get(idx));
                        }
                    }
                }
            } else {
                // The index from file_names points into driveFileList only because both hold the
                // same folders in the same order, and syncAppData passes a folder-only list. For
                // example, folders [A, B] give names ["A", "B"], so local "B" selects element 1.
                com.google.api.services.drive.model.File folderOnServerMeta = (com.google.api.services.drive.model.File) driveFileList.get(file_names.indexOf(file.getName()));
                FolderEntry localFolderSanity = new FolderEntry();
                localFolderSanity.setDriveId(folderOnServerMeta.getId());
                localFolderSanity.setName(folderOnServerMeta.getName());
                // Makes sure a row exists for this Drive folder; when one already exists, its sync
                // folder id is copied over instead of inserting a second row.
                if (!db.folderExists(folderOnServerMeta.getId())) {
                    db.insertFolder(localFolderSanity);
                } else {
                    localFolderSanity.setSyncFolderId(db.getFolderIdBySyncId(localFolderSanity.getDriveId()));
                }
                //list file in that folder on drive
                List<com.google.api.services.drive.model.File> files = Tasks.await(driveApi.listFiles(folderOnServerMeta.getId())).getFiles();
                List<File> listedFilesFromDevice = listLocalFiles(file);
                List file_names_inner = folderNamesOf(files);
                List<String> local_fils = localFileNames(listedFilesFromDevice);
                // Recorded child rows of this folder, used to tell a never-synced subdirectory
                // from one that has vanished from Drive.
                List<FolderEntry> localFolderFiles = db.getFoldersByParent(localFolderSanity.getRowId(), localFolderSanity.getDriveId());
                for (File fileChild : listedFilesFromDevice) {

                    // The local subdirectory has no Drive folder of that name. A row with that
                    // name and a Drive id means it was synced before and is now gone from Drive,
                    // so the row is marked deleted; otherwise the folder is created on Drive and
                    // recorded.
                    if (!file_names_inner.contains(fileChild.getName()) && fileChild.isDirectory()) {
                        int index = indexOfFolderName(fileChild.getName(), localFolderFiles);
                        if (index == -1) {
                            CreatedDriveFile folder_drive = Tasks.await(driveApi.createFolder(fileChild.getName(), folderOnServerMeta.getId()));
                            FolderEntry local_folder_child = new FolderEntry();
                            local_folder_child.setName(fileChild.getName());
                            local_folder_child.setDriveId(folder_drive.getId());
                            local_folder_child.setParentSyncId(String.valueOf(localFolderSanity.getRowId()));
                            local_folder_child.setParentDriveId(localFolderSanity.getDriveId());
                            db.insertFolder(local_folder_child);
                        } else {
                            db.markFolderDeleted(localFolderFiles.get(index));
                        }
                    } else {
                        // Reached for subdirectories already on Drive and for regular files.
                        // file_names_inner and filterDriveFolders(files) list the same folders in
                        // the same order, so idxFile selects the matching Drive folder. A regular
                        // file whose name is not a folder name gives -1 and is skipped.
                        int idxFile = file_names_inner.indexOf(fileChild.getName());
                        if (idxFile >= 0 && idxFile < files.size()) {
                            com.google.api.services.drive.model.File driveFile = (com.google.api.services.drive.model.File) filterDriveFolders(files).get(idxFile);
                            // Records a Drive folder that already matches a local directory but
                            // has no database row yet.
                            if (!db.folderExists(driveFile.getId())) {
                                FolderEntry tmpFolderEntry = new FolderEntry();
                                tmpFolderEntry.setName(fileChild.getName());
                                tmpFolderEntry.setDriveId(driveFile.getId());
                                tmpFolderEntry.setParentSyncId(String.valueOf(localFolderSanity.getRowId()));
                                tmpFolderEntry.setParentDriveId(localFolderSanity.getDriveId());
                                db.insertFolder(tmpFolderEntry);
                            }
                        }
                    }
                }
                // Reverse pass: Drive subfolders with no local entry of the same name are created
                // on the device and recorded. The comparison runs against all local names, so a
                // local file with a folder's name also counts as present.
                for (com.google.api.services.drive.model.File fileServer : files) {
                    int index = local_fils.indexOf(fileServer.getName());
                    if (index == -1 && fileServer.getMimeType().equals(DriveApi.FOLDER_MIME_TYPE)) {
                        // childOf returns null for names that would resolve outside this
                        // directory; such entries are skipped.
                        File folder = childOf(file, fileServer.getName());
                        if (folder == null) {
                            continue;
                        }
                        folder.mkdirs();
                        FolderEntry localFolderSanity1 = new FolderEntry();
                        localFolderSanity1.setName(folder.getName());
                        localFolderSanity1.setDriveId(fileServer.getId());
                        localFolderSanity1.setParentSyncId(String.valueOf(localFolderSanity.getRowId()));
                        localFolderSanity1.setParentDriveId(localFolderSanity.getDriveId());
                        db.insertFolder(localFolderSanity1);
                    }
                }
            }

        }
    }

    /**
     * Acts on the rows flagged by markFileDeleted and markFolderDeleted, removing each one from
     * Drive, then from local storage, then from the database. A failed Drive delete, such as for
     * an entry already gone from the server, does not stop the local and database removal.
     */
    private void deleteNonExistingFiles() {
        updateNotification(getResources().getString(R.string.deleting_file_if_), true);
        List<FolderEntry> deletedFolders = db.getDeletedFolders();
        List<FileEntry> deletedFiles = db.getDeletedFiles();
        for (FileEntry entry : deletedFiles) {
            try {
                Tasks.await(driveApi.deleteFile(entry.getDriveId()));
            } catch (Exception e) {
            }
            // Local path is photo/<parent folder name>/<name>; a row with parent "Trip" and name
            // "a.jpg" maps to files/photo/Trip/a.jpg.
            File file = new File(getFilesDir().getAbsolutePath() + File.separator + "photo" + File.separator + entry.getParentFolderName() + File.separator + entry.getName());
            if (file.exists()) {
                file.delete();
            }
            db.deleteFile(entry);
        }
        // Folders are handled after files because File.delete removes a directory only when it is
        // empty. Their path is the folder name directly under photo.
        for (FolderEntry entry : deletedFolders) {
            try {
                Tasks.await(driveApi.deleteFile(entry.getDriveId()));
            } catch (Exception e) {
                Log.e("Drive Sync", "file not found on server");

            }
            File file = new File(getFilesDir().getAbsolutePath() + File.separator + "photo" + File.separator + entry.getName());
            if (file.exists())
                file.delete();
            db.deleteFolder(entry);
        }
    }

    /**
     * Deletes from Drive the files marked deleted in each child folder of parent, looked up by the
     * child's Drive id. Unlike deleteNonExistingFiles, it leaves local files and database rows in
     * place, and a failing Drive delete throws out to the caller.
     */
    private void deleteChild(FolderEntry parent) throws ExecutionException, InterruptedException {
        List<FolderEntry> folderEntries = db.getFoldersByParent(parent.getRowId(), parent.getDriveId());
        for (FolderEntry entry : folderEntries) {
            List<FileEntry> fileEntries = db.getDeletedFilesByParentSyncId(entry.getDriveId());
            for (FileEntry entry1 : fileEntries) {
                Tasks.await(driveApi.deleteFile(entry1.getDriveId()));
            }
        }
    }

    /**
     * For each child folder of each root row, compares the Drive listing with the local directory
     * and reconciles database rows.
     */
    private void downloadNewFiles(List dirList) throws ExecutionException, InterruptedException {
        updateNotification(getResources().getString(R.string.downloading_files), true);
        //get all parents.
        List<FolderEntry> parent_folders = db.getRootFolders();
        for (FolderEntry folderEntry : parent_folders) {
            List<FolderEntry> child_folders = db.getFoldersByParent(folderEntry.getRowId(), folderEntry.getDriveId());
            for (FolderEntry child : child_folders) {
                // Local path is <files dir>/<root name>/<child name>, for example files/photo/Trip
                // for root "photo" and child "Trip".
                File folder = new File(getFilesDir().getAbsolutePath() + File.separator + folderEntry.getName() + File.separator + child.getName());
                List<com.google.api.services.drive.model.File> server_files = Tasks.await(driveApi.listFiles(child.getDriveId())).getFiles();
                List<File> local_files = listLocalFiles(folder);
                List<String> local_file_names = localFileNameList(local_files);
                List<FileEntry> folderFiles = db.getFilesByParentSyncId(child.getDriveId());
                for (com.google.api.services.drive.model.File file : server_files) {

                    if (!local_file_names.contains(file.getName())) {
                        // A Drive file missing locally but already recorded with the same name and
                        // Drive id was removed on the device, so it is marked deleted rather than
                        // fetched again, and deleteNonExistingFiles later removes it from Drive.
                        // Unrecorded files are downloaded and recorded.
                        int idx = indexOfSyncFile(file, folderFiles);
                        if (idx == -1) {

                            File new_file = childOf(folder, file.getName());
                            if (new_file == null) {
                                continue;
                            }
                            Tasks.await(driveApi.downloadFile(new_file, file.getId()));
                            FileEntry f = new FileEntry();
                            f.setDriveId(file.getId());
                            f.setName(file.getName());
                            f.setParentFolderName(child.getName());
                            f.setParentDriveId(child.getDriveId());
                            f.setParentRowId(child.getRowId());
                            db.insertFile(f);
                        } else {
                            db.markFileDeleted(file.getName(), child.getName());
                        }

                    } else {
                        // The file exists on both sides, so a row is written that gives the
                        // database its Drive id for later deletion checks.
                        FileEntry f = new FileEntry();
                        f.setDriveId(file.getId());
                        f.setParentFolderName(child.getName());
                        f.setParentDriveId(child.getDriveId());
                        f.setParentRowId(child.getRowId());
                        f.setName(file.getName());
                        db.insertFile(f);
                    }
                }

            }

        }
    }

    /**
     * Single-folder variant with no deletion check: every Drive entry whose name is missing
     * locally is downloaded into folder and recorded.
     */
    private void downloadNewFiles(FolderEntry child, File folder) throws ExecutionException, InterruptedException {


        List<com.google.api.services.drive.model.File> server_files = Tasks.await(driveApi.listFiles(child.getDriveId())).getFiles();
        List<File> local_files = listLocalFiles(folder);
        List<String> local_file_names = localFileNameList(local_files);
        for (com.google.api.services.drive.model.File file : server_files) {
            if (!local_file_names.contains(file.getName())) {
                File new_file = childOf(folder, file.getName());
                if (new_file == null) {
                    continue;
                }
                Tasks.await(driveApi.downloadFile(new_file, file.getId()));
                FileEntry f = new FileEntry();
                f.setDriveId(file.getId());
                f.setName(file.getName());
                f.setParentFolderName(child.getName());
                f.setParentDriveId(child.getDriveId());
                f.setParentRowId(child.getRowId());
                db.insertFile(f);
            }
        }

    }


    /**
     * Returns folder/name only when its canonical path lies strictly inside folder, which stops
     * names taken from Drive from writing elsewhere. For folder /x/photo, "../other" resolves to
     * /x/other and "." to /x/photo itself; neither starts with "/x/photo/", so both give null.
     * Null or empty names and canonicalisation errors also give null.
     */
    private File childOf(File folder, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File child = new File(folder.getAbsolutePath() + File.separator + name);
        try {
            String base = folder.getCanonicalPath() + File.separator;
            if (child.getCanonicalPath().startsWith(base)) {
                return child;
            }
        } catch (IOException e) {
            Log.e("Drive Sync", "invalid file name");
        }
        return null;
    }

    /**
     * Names of the entries whose MIME type is the Drive folder type, kept in list order, so
     * positions line up with filterDriveFolders on the same list. An entry with a null MIME type
     * throws NullPointerException.
     */
    private List folderNamesOf(List collection) {
        List ret_collection = new ArrayList<>();
        for (Object obj : ((List<Object>) collection)) {
            com.google.api.services.drive.model.File driveFile = (com.google.api.services.drive.model.File) obj;
            if (driveFile.getMimeType().equals(DriveApi.FOLDER_MIME_TYPE)) {
                ret_collection.add(driveFile.getName());
            }
        }
        return ret_collection;
    }

    /**
     * Names of local files in input order, used for presence checks against Drive names.
     */
    private List localFileNames(List localColl) {
        List ret_list = new ArrayList();
        for (Object obj : ((List<Object>) localColl)) {
            ret_list.add(((File) obj).getName());
        }
        return ret_list;
    }

    /**
     * Names of all Drive entries, folders and files alike; upload only checks whether a name is
     * present.
     */
    private List driveFileNames(List drive_files) {
        List entries = new ArrayList<>();
        for (Object obj : (List<Object>) drive_files) {

            com.google.api.services.drive.model.File fitem = (com.google.api.services.drive.model.File) obj;

            entries.add(fitem.getName());

        }
        return entries;
    }

    /**
     * File.listFiles returns null when the folder does not exist or cannot be read; that case
     * becomes an empty list, so a missing directory behaves as empty instead of failing.
     */
    private List listLocalFiles(File folder) {
        List<File> contents = new ArrayList<>();
        File files[] = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                contents.add(file);
            }
        }
        return contents;
    }

    /**
     * Keeps only folder entries, in their original order, so indexes agree with folderNamesOf.
     */
    private List filterDriveFolders(List<com.google.api.services.drive.model.File> src) {
        List<com.google.api.services.drive.model.File> folders = new ArrayList<com.google.api.services.drive.model.File>();
        for (com.google.api.services.drive.model.File file : src) {
            if (file.getMimeType().equals(DriveApi.FOLDER_MIME_TYPE)) {
                folders.add(file);
            }
        }
        return folders;
    }

    private List localFileNameList(List<File> localFileList) {
        List<String> local_file_names = new ArrayList<String>();

        for (File file : localFileList) {
            local_file_names.add(file.getName());
        }
        return local_file_names;
    }

    /**
     * First row whose name equals the file's last path segment, or null when none does.
     */
    private FolderEntry findFolderByName(File name, List<FolderEntry> listEntr) {
        for (FolderEntry entry : listEntr) {
            if (name.getName().equals(entry.getName())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Only the photo directory under the app's files dir, returned whether or not it exists yet.
     */
    private List getPhotoDirs() {
        File photoFolder = new File(getFilesDir().getAbsolutePath() + File.separator + "photo");
        List dirList = new ArrayList();
        dirList.add(photoFolder);
        return dirList;
    }

    /**
     * Position of the first row matching both the name and the Drive id, or -1; a name match alone
     * is not enough.
     */
    private int indexOfSyncFile(com.google.api.services.drive.model.File file, List<FileEntry> entry) {
        int result = -1;
        for (FileEntry en : entry) {
            if (en.getName().equals(file.getName()) && en.getDriveId().equals(file.getId())) {
                result = entry.indexOf(en);
                break;
            }
        }
        return result;
    }

    /**
     * Rows without a Drive id never match, so a folder recorded without one counts as unknown.
     */
    private int indexOfFolderName(String name, List<FolderEntry> entries) {
        int result = -1;
        for (FolderEntry folder : entries) {
            if (folder.getDriveId() != null && name.equals(folder.getName())) {
                result = entries.indexOf(folder);
                break;
            }
        }
        return result;
    }

    /**
     * Same rule as indexOfFolderName, but the name comes from entry.
     */
    private int indexOfFolderEntry(FolderEntry entry, List<FolderEntry> entries) {
        int result = -1;
        for (FolderEntry folder : entries) {
            if (folder.getDriveId() != null && entry.getName().equals(folder.getName())) {
                result = entries.indexOf(folder);
                break;
            }
        }
        return result;
    }


    /**
     * Uses the same id as startForeground in onCreate, so it replaces the foreground notification
     * instead of adding a second one. builder must already exist, which means onCreate must have
     * run.
     */
    private void updateNotification(String text, boolean ongoing) {
        builder.setContentText(text);
        builder.setOngoing(ongoing);
        notificationManager.notify(125444, builder.build());
    }

    /**
     * Tapping the notification opens MainActivity2. From API 26 a notification needs a channel, so
     * one is created with IMPORTANCE_NONE; older versions use the channel-less builder.
     */
    private Notification buildNotification() {
        Intent mainIntent = new Intent(this, MainActivity2.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            builder = new Notification.Builder(this);
        } else {
            String NOTIFICATION_CHANNEL_ID = this.getPackageName() + ".NotificationChannelID";
            String channelName = "Sync Notification";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        }
        builder.setContentTitle(getApplicationContext().getString(R.string.google_drive_photo_sync))
                .setContentText(getResources().getString(R.string.logging_into_google)).setSmallIcon(android.R.drawable.ic_popup_sync)
                .setWhen(System.currentTimeMillis()).setOngoing(true).setContentIntent(contentIntent);

        return builder.build();
    }

    private void syncSinglePath(String path) {
        try {
            // Folder name is the text after the last separator, so "/a/photo/Trip" gives "Trip"; a
            // path with no separator gives index -1 + 1 = 0 and is used whole.
            String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
            File folder = new File(path);
            // The row is found by name alone; if there is none, a Drive folder is created under
            // the root row's Drive id and recorded.
            FolderEntry selectedFolder = db.getFolderByName(fileName);
            FolderEntry parentFolder = db.getRootFolder();
            if (selectedFolder == null) {
                CreatedDriveFile createdDriveFile = Tasks.await(driveApi.createFolder(fileName, parentFolder.getDriveId()));
                selectedFolder = new FolderEntry();
                selectedFolder.setParentDriveId(parentFolder.getDriveId());
                selectedFolder.setParentSyncId(String.valueOf(parentFolder.getRowId()));
                selectedFolder.setDriveId(createdDriveFile.getId());
                selectedFolder.setName(fileName);
                db.insertFolder(selectedFolder);
            }
            // Upload, then download, then Drive deletions in the child folders, followed by a
            // completion broadcast limited to this package.
            uploadFolderFiles(selectedFolder, folder);
            downloadNewFiles(selectedFolder, folder);
            deleteChild(selectedFolder);
            Intent completed = new Intent();
            completed.setPackage(getPackageName());
            completed.setAction("com.garnedex.synccompleted");
            sendBroadcast(completed);

        } catch (Exception ex) {
            // Any failure, including a missing root row, ends foreground state and stops the
            // service; either way finally resets isRunning so a new start is accepted.
            stopForeground(true);
            stopSelf();
        } finally {
            isRunning = false;
        }
    }

    /**
     * Full sync. The folder structure is reconciled first so that the rows uploadFiles and
     * downloadNewFiles walk already exist. Downloads run before deletion so that files marked
     * deleted there are removed from Drive in the same run.
     */
    private void syncAppData() {
        updateNotification(getResources().getString(R.string.preparing_files), true);
        Task fileListTask = driveApi.listFiles("appDataFolder");
        // Only ExecutionException and InterruptedException are caught below; any other exception
        // skips the failure text but still passes through finally before ending the thread.
        try {

            List<com.google.api.services.drive.model.File> files = ((FileList) Tasks.await(fileListTask)).getFiles();
            List dirs = getPhotoDirs();

            List<com.google.api.services.drive.model.File> folders = filterDriveFolders(files);
            syncroize(folders, dirs);
            uploadFiles(folders, dirs);
            downloadNewFiles(dirs);
            deleteNonExistingFiles();
            // On success the done icon is set and the notification becomes non-ongoing, so it can
            // be dismissed.
            builder.setSmallIcon(R.drawable.ic_sync_done);
            updateNotification(getResources().getString(R.string.sync_completed), false);
        } catch (ExecutionException e) {
            e.printStackTrace();
            updateNotification(getResources().getString(R.string.sync_failed), false);
        } catch (InterruptedException e) {
            e.printStackTrace();
            updateNotification(getResources().getString(R.string.sync_failed), false);
        } finally {
            isRunning = false;
            // STOP_FOREGROUND_DETACH keeps the final notification visible after the service is
            // destroyed (from API 24; before that, the destroy removes it). It was set non-ongoing
            // above, on success or failure, so the user can dismiss it.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
            stopSelf();
        }

    }

    /**
     * upload new local files to their matching folders on drive.
     * @param folders the list of folders on drive.
     * @param dirs the list of local directories
     */
    private void uploadFiles(List folders, List dirs) throws ExecutionException, InterruptedException {
        updateNotification(getResources().getString(R.string.uploading_files), true);
        List<FolderEntry> overalFolders = db.getRootFolders();
        // Each local directory is paired by name with a root row, then each local child with a
        // recorded child row. Only children already recorded receive uploads, which is why
        // syncroize runs first.
        for (File file : (List<File>) dirs) {
            FolderEntry folderEntry = findFolderByName(file, overalFolders);
            if (folderEntry != null) {
                Tasks.await(driveApi.listFiles(folderEntry.getDriveId())).getFiles();
                List<File> localFileList = listLocalFiles(file);
                List<FolderEntry> childFolder = db.getFoldersByParent(folderEntry.getRowId(), folderEntry.getDriveId());
                //list child folder local
                for (File child : localFileList) {
                    FolderEntry childFolderEntry = findFolderByName(child, childFolder);
                    if (childFolderEntry != null) {
                        List<com.google.api.services.drive.model.File> server_file_child = Tasks.await(driveApi.listFiles(childFolderEntry.getDriveId())).getFiles();
                        List<File> local_files = listLocalFiles(child);
                        List<String> server_file_names = driveFileNames(server_file_child);
                        List<FileEntry> files = db.getFilesByParentSyncId(childFolderEntry.getDriveId());
                        for (File local_file : local_files) {
                            // Only regular files are sent, and only when no Drive entry in the
                            // folder has the same name; a file changed under an existing name is
                            // not uploaded again.
                            if (local_file.isFile() && local_file.exists()) {
                                if (!server_file_names.contains(local_file.getName())) {

                                    com.google.api.services.drive.model.File file1 = Tasks.await(driveApi.uploadFile(local_file.getName(), childFolderEntry.getDriveId(), local_file));
                                    FileEntry fileEntry = new FileEntry();
                                    fileEntry.setName(local_file.getName());
                                    fileEntry.setDriveId(file1.getId());
                                    fileEntry.setParentRowId(childFolderEntry.getRowId());
                                    fileEntry.setParentFolderName(childFolderEntry.getName());
                                    fileEntry.setParentDriveId(childFolderEntry.getDriveId());
                                    db.insertFile(fileEntry);

                                }
                            }
                        }
                    }

                }

            }

        }

    }

    /**
     * Single-folder upload using the same rule: local regular files whose names are absent on
     * Drive are uploaded into entry's Drive folder and recorded.
     */
    private void uploadFolderFiles(FolderEntry entry, File folder) throws ExecutionException, InterruptedException {

        List<com.google.api.services.drive.model.File> server_file_child = Tasks.await(driveApi.listFiles(entry.getDriveId())).getFiles();
        List<File> local_files = listLocalFiles(folder);
        List<String> server_file_names = driveFileNames(server_file_child);
        List<FileEntry> files = db.getFilesByParentSyncId(entry.getDriveId());
        for (File local_file : local_files) {
            if (local_file.isFile() && local_file.exists()) {
                if (!server_file_names.contains(local_file.getName())) {

                    com.google.api.services.drive.model.File file1 = Tasks.await(driveApi.uploadFile(local_file.getName(), entry.getDriveId(), local_file));
                    FileEntry fileEntry = new FileEntry();
                    fileEntry.setName(local_file.getName());
                    fileEntry.setDriveId(file1.getId());
                    fileEntry.setParentRowId(entry.getRowId());
                    fileEntry.setParentFolderName(entry.getName());
                    fileEntry.setParentDriveId(entry.getDriveId());
                    db.insertFile(fileEntry);


                }
            }
        }
    }

    /**
     * Returns null, so the service cannot be bound and only runs through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Enters the foreground at once with the notification that buildNotification creates;
     * updateNotification depends on the builder and notificationManager set here.
     */
    public void onCreate() {
        super.onCreate();
        db = new SyncDatabase(getApplicationContext());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = buildNotification();
        startForeground(125444, note);
    }

    /**
     * Sends the completion broadcast whenever the service is destroyed, whether the sync succeeded
     * or failed.
     */
    public void onDestroy() {
        super.onDestroy();
        Intent broadcastIntent = new Intent("com.garnedex.synccompleted");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }

    /**
     * A start that arrives while a sync is running is ignored, including its extras; the extras
     * are stored before the thread starts, so run sees them.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isRunning) {
            isRunning = true;
            request = intent.getIntExtra("syncrequest", 1254);
            paths = intent.getStringExtra("paths");
            new Thread(this).start();
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Counts as signed in only when the last account was granted the app-folder scope.
     */
    public boolean isSignedIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        return account != null && account.getGrantedScopes().contains(Drive.SCOPE_APPFOLDER);

    }

    /**
     * Body of the worker thread started in onStartCommand, so all the blocking Drive calls below
     * stay off the main thread.
     */
    public void run() {

        updateNotification(getResources().getString(R.string.checking_user), true);

        if (isSignedIn()) {
            // The field must be set before startDriveSync, because its credential reads
            // this.account rather than its parameter.
            account = GoogleSignIn.getLastSignedInAccount(this);
            startDriveSync(account);
        } else {
            onFailure(new Exception("Not Logged in"));
        }
    }

    /**
     * Shows the failure text, then stopForeground(true) removes the notification along with the
     * foreground state, and the service stops.
     */
    public void onFailure(Exception exception) {
        updateNotification(getResources().getString(R.string.sync_failed), false);

        stopForeground(true);
        stopSelf();
    }

    /**
     * Stores the account and reports a successful login in the notification.
     */
    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
        account = googleSignInAccount;
        updateNotification(getResources().getString(R.string.login_sucess), true);
    }

    /**
     * Builds a Drive REST client limited to the drive.appdata scope for the chosen account and
     * wraps it in DriveApi, then dispatches on request: 1254 runs the full sync, any other value
     * syncs the single stored path.
     */
    public void startDriveSync(GoogleSignInAccount account) {
        mDriveClient = Drive.getDriveClient(getApplicationContext(), account);
        mDriveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), account);
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
        credential.setSelectedAccount(this.account.getAccount());
        com.google.api.services.drive.Drive googleDriveService =
                new com.google.api.services.drive.Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("AppName")
                        .build();
        driveApi = new DriveApi(googleDriveService);
        if (request == 1254) {
            syncAppData();
        } else {
            syncSinglePath(paths);
        }
    }


}
