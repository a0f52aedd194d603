/*
 * Stand-in for com.google.android.gms.drive.DriveResourceClient (Android Drive API): reads and
 * deletes items of the signed-in account's app folder in the local Drive store. Without an
 * account every call fails.
 */
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Drive API, which completes its tasks later, each task here is returned already
 * completed.
 */
public class DriveResourceClient {
    private final LocalDriveStore store;

    DriveResourceClient(LocalDriveStore store) {
        this.store = store;
    }

    private Exception notSignedIn() {
        return new IllegalStateException("Drive: no signed-in account");
    }

    public Task<DriveFolder> getAppFolder() {
        if (store == null) {
            return Tasks.forException(notSignedIn());
        }
        return Tasks.forResult(new DriveFolder(new DriveId(store, LocalDriveStore.APP_FOLDER_ID)));
    }

    public Task<MetadataBuffer> listChildren(DriveFolder folder) {
        if (store == null) {
            return Tasks.forException(notSignedIn());
        }
        String id = folder.getDriveId().getResourceId();
        if (!store.exists(id)) {
            return Tasks.forException(new IOException("Drive: folder not found " + id));
        }
        List<Metadata> result = new ArrayList<>();
        for (LocalDriveStore.Item item : store.children(id)) {
            result.add(new Metadata(store, item));
        }
        return Tasks.forResult(new MetadataBuffer(result));
    }

    public Task<MetadataBuffer> query(Query query) {
        if (store == null) {
            return Tasks.forException(notSignedIn());
        }
        List<Metadata> result = new ArrayList<>();
        for (LocalDriveStore.Item item : store.all()) {
            boolean matches = true;
            for (Filter filter : query.getFilters()) {
                if (!filter.matches(item)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(new Metadata(store, item));
            }
        }
        return Tasks.forResult(new MetadataBuffer(result));
    }

    /**
     * The mode is ignored and contents are always opened for reading, unlike the Drive API, where
     * write modes give writable contents.
     */
    public Task<DriveContents> openFile(DriveFile file, int mode) {
        if (store == null) {
            return Tasks.forException(notSignedIn());
        }
        try {
            return Tasks.forResult(new DriveContents(file.getDriveId()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete(DriveResource resource) {
        if (store == null) {
            return Tasks.forException(notSignedIn());
        }
        if (store.delete(resource.getDriveId().getResourceId())) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new IOException("Drive: could not delete " + resource.getDriveId().getResourceId()));
    }
}
