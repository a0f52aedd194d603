/*
 * Stand-in for the Google Drive server: keeps each account's Drive items (the app folder and
 * everything under it) in a folder on this machine, so the Android Drive API stand-ins in this
 * package and the REST transport that AndroidHttp.newCompatibleTransport() returns see the same
 * files. The folder is "drive_stub" under the app's files directory; each account has its own
 * subfolder.
 */
package com.google.android.gms.drive;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Unlike the Drive server, items live only in local files on this device, so clearing the app's
 * data loses them and no other device sees them.
 */
public final class LocalDriveStore {

    public static final String APP_FOLDER_ID = "appDataFolder";
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private static File lastBase;

    private final File accountDir;

    /** One Drive item: a folder or a file with content. */
    public static final class Item {
        public String id;
        public String name;
        public String mimeType;
        public String parentId;
        public long createdTime;
        public long size;

        public boolean isFolder() {
            return FOLDER_MIME_TYPE.equals(mimeType);
        }
    }

    private LocalDriveStore(File accountDir) {
        this.accountDir = accountDir;
        new File(accountDir, "items").mkdirs();
        new File(accountDir, "blobs").mkdirs();
    }

    /** Remembers where the store lives for callers that have no context (the REST transport). */
    public static synchronized File baseDir(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            lastBase = new File(app.getFilesDir(), "drive_stub");
        } else if (lastBase == null) {
            lastBase = new File(System.getProperty("java.io.tmpdir"), "drive_stub");
        }
        return lastBase;
    }

    public static LocalDriveStore forAccount(Context context, String accountName) {
        return new LocalDriveStore(new File(baseDir(context), safeName(accountName)));
    }

    private static String safeName(String accountName) {
        if (accountName == null || accountName.length() == 0) {
            return "_default";
        }
        return accountName.replaceAll("[^A-Za-z0-9@._-]", "_");
    }

    private File metaFile(String id) {
        return new File(new File(accountDir, "items"), id + ".properties");
    }

    public File contentFile(String id) {
        return new File(new File(accountDir, "blobs"), id);
    }

    private static boolean validId(String id) {
        return id != null && id.matches("[A-Za-z0-9_-]+");
    }

    public synchronized boolean exists(String id) {
        return APP_FOLDER_ID.equals(id) || (validId(id) && metaFile(id).exists());
    }

    public synchronized Item get(String id) {
        if (APP_FOLDER_ID.equals(id)) {
            Item root = new Item();
            root.id = APP_FOLDER_ID;
            root.name = "Application Data";
            root.mimeType = FOLDER_MIME_TYPE;
            return root;
        }
        if (!validId(id) || !metaFile(id).exists()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(metaFile(id))) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        Item item = new Item();
        item.id = id;
        item.name = p.getProperty("name");
        item.mimeType = p.getProperty("mimeType");
        item.parentId = p.getProperty("parent");
        item.createdTime = Long.parseLong(p.getProperty("created", "0"));
        item.size = item.isFolder() ? 0 : contentFile(id).length();
        return item;
    }

    /** Creates an item under parentId; content is null for folders. */
    public synchronized Item create(String name, String mimeType, String parentId, InputStream content) throws IOException {
        Item parent = get(parentId);
        if (parent == null || !parent.isFolder()) {
            throw new IOException("File not found: " + parentId);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        if (!FOLDER_MIME_TYPE.equals(mimeType)) {
            try (OutputStream out = new FileOutputStream(contentFile(id))) {
                if (content != null) {
                    copy(content, out);
                }
            }
        }
        Properties p = new Properties();
        p.setProperty("name", name);
        p.setProperty("mimeType", mimeType);
        p.setProperty("parent", parentId);
        p.setProperty("created", String.valueOf(System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(metaFile(id))) {
            p.store(out, null);
        }
        return get(id);
    }

    public synchronized List<Item> all() {
        List<Item> items = new ArrayList<>();
        File[] files = new File(accountDir, "items").listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (n.endsWith(".properties")) {
                    Item item = get(n.substring(0, n.length() - ".properties".length()));
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Long.compare(a.createdTime, b.createdTime);
            }
        });
        return items;
    }

    public synchronized List<Item> children(String parentId) {
        List<Item> result = new ArrayList<>();
        for (Item item : all()) {
            if (parentId.equals(item.parentId)) {
                result.add(item);
            }
        }
        return result;
    }

    public synchronized InputStream open(String id) throws IOException {
        Item item = get(id);
        if (item == null || item.isFolder()) {
            throw new IOException("File not found: " + id);
        }
        return new FileInputStream(contentFile(id));
    }

    /** Deletes the item and, for a folder, everything under it. */
    public synchronized boolean delete(String id) {
        if (APP_FOLDER_ID.equals(id) || get(id) == null) {
            return false;
        }
        for (Item child : children(id)) {
            delete(child.id);
        }
        contentFile(id).delete();
        return metaFile(id).delete();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
