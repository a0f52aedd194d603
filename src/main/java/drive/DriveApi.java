/*
 * Wraps Drive REST v3 file calls (create folder, list, upload, download, delete) for the app data
 * space. Each method builds a Callable that makes the blocking request and hands it to one daemon
 * executor. Requests therefore run one at a time in submission order, and a failure reaches the
 * caller as a failed Task carrying the IOException. Folder and upload calls use the app data
 * folder as parent when given null, and listing follows page tokens until the whole folder has
 * been read.
 */
package drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Drive REST v3 calls used by the sync and backup services. Every call runs on a single
 * background thread and is returned as a Task, so callers on a worker thread can wait on it with
 * Tasks.await. All files live in the application's hidden data folder ("appDataFolder").
 */
public class DriveApi {

    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    public static final String APP_DATA_FOLDER = "appDataFolder";

    /**
     * The fields asked for on every created or listed file. Only these are filled in on the
     * returned File objects, so reading any other field gives null.
     */
    private static final String FILE_FIELDS = "id, name, mimeType, parents, size, createdTime";

    /**
     * With one thread, calls never overlap: a call queued behind another starts only after that
     * one ends. Daemon threads don't keep the process alive.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "drive-api");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Drive driveService;

    public DriveApi(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * Creates a folder under parentId, or directly in the app data folder when parentId is null.
     */
    public Task<CreatedDriveFile> createFolder(final String name, final String parentId) {
        return Tasks.call(executor, new Callable<CreatedDriveFile>() {
            @Override
            public CreatedDriveFile call() throws IOException {
                // A null parentId puts the folder at the top of the app data folder.
                File metadata = new File()
                        .setParents(Collections.singletonList(parentId == null ? APP_DATA_FOLDER : parentId))
                        .setMimeType(FOLDER_MIME_TYPE)
                        .setName(name);
                File folder = driveService.files().create(metadata).setFields(FILE_FIELDS).execute();
                // A null result is turned into an IOException, so the Task fails instead of
                // completing with nothing.
                if (folder == null) {
                    throw new IOException("Null result when requesting folder creation.");
                }
                return new CreatedDriveFile(folder.getId(), folder.getName());
            }
        });
    }

    /**
     * Lists the files and folders directly inside folderId ("appDataFolder" for the top level).
     * The result always has a (possibly empty) file list.
     */
    public Task<FileList> listFiles(final String folderId) {
        return Tasks.call(executor, new Callable<FileList>() {
            @Override
            public FileList call() throws IOException {
                List<File> all = new ArrayList<>();
                String pageToken = null;
                // Loops over pages. The first request goes out with a null token, and each
                // response's nextPageToken is sent with the next request until it comes back null,
                // so a folder of any size is read in full.
                do {
                    // Backslashes are escaped before quotes, so an id a'b becomes a\'b in the
                    // query; escaping quotes first would have their added backslash doubled.
                    // Trashed files are left out.
                    FileList page = driveService.files().list()
                            .setSpaces(APP_DATA_FOLDER)
                            .setQ("'" + folderId.replace("\\", "\\\\").replace("'", "\\'") + "' in parents and trashed = false")
                            .setFields("nextPageToken, files(" + FILE_FIELDS + ")")
                            .setPageToken(pageToken)
                            .execute();
                    // A page may come back without a files list; it is skipped, so the result is
                    // never null.
                    if (page.getFiles() != null) {
                        all.addAll(page.getFiles());
                    }
                    pageToken = page.getNextPageToken();
                } while (pageToken != null);
                // A fresh FileList carries only the merged files, without any page token.
                return new FileList().setFiles(all);
            }
        });
    }

    /**
     * Uploads the local file under the given name into folder parentId.
     */
    public Task<File> uploadFile(final String name, final String parentId, final java.io.File localFile) {
        return Tasks.call(executor, new Callable<File>() {
            @Override
            public File call() throws IOException {
                // The MIME type is guessed from the local file name's extension, e.g. a .jpg gives
                // image/jpeg. Unknown names fall back to generic binary.
                String mimeType = URLConnection.guessContentTypeFromName(localFile.getName());
                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }
                File metadata = new File()
                        .setParents(Collections.singletonList(parentId == null ? APP_DATA_FOLDER : parentId))
                        .setMimeType(mimeType)
                        .setName(name);
                Drive.Files.Create create = driveService.files().create(metadata, new FileContent(mimeType, localFile));
                // Sends the metadata and content in one request instead of a resumable upload
                // session.
                create.getMediaHttpUploader().setDirectUploadEnabled(true);
                File created = create.setFields(FILE_FIELDS).execute();
                if (created == null) {
                    throw new IOException("Null result when uploading " + name);
                }
                return created;
            }
        });
    }

    /**
     * Writes the content of Drive file fileId into target.
     */
    public Task<Void> downloadFile(final java.io.File target, final String fileId) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                // Missing parent folders of target are made first so that FileOutputStream can
                // create the file.
                java.io.File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // The stream is opened, which empties target, before the request is made. It is
                // closed afterwards, including when the download throws.
                try (OutputStream out = new FileOutputStream(target)) {
                    driveService.files().get(fileId).executeMediaAndDownloadTo(out);
                }
                return null;
            }
        });
    }

    /**
     * Deletes fileId through the Drive delete call rather than moving it to trash. The Task fails
     * with the IOException if the request fails.
     */
    public Task<Void> deleteFile(final String fileId) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                driveService.files().delete(fileId).execute();
                return null;
            }
        });
    }
}
