/*
 * Restores a backup as a foreground service, either from a local zip path or, after a silent
 * Google sign-in, from a Drive file with a given title. onStartCommand starts one worker thread,
 * which posts the ongoing notification and branches on the "type" extra. Both branches end in
 * unzipAndRestore. It extracts into a temp folder under external storage, moves folder contents
 * into the files directory and imports serialized notes and contacts into AppDatabase. It then
 * posts a result notification and stops the service. Each failure listener in the Drive chain
 * calls unzipAndRestore(null), so those paths also post a result and stop.
 */
package com.garnedex.calculator.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.NonNull;

import app.util.AppConstants;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garnedex.calculator.CalculatorActivity;
import com.garnedex.calculator.CalculatorClassBackWord;
import com.garnedex.myapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.AppDatabase;

import net.lingala.zip4j.exception.ZipException;

import zip.ZipArchive;

import contact.Contact;

import note.Note;

public class RestoreService extends Service implements OnFailureListener, OnSuccessListener<GoogleSignInAccount>, Runnable {

    /**
     * Set when the worker thread starts and cleared only by the stop paths in run and
     * unzipAndRestore. While it is true, further onStartCommand calls only replace startIntent and
     * start no new thread.
     */
    private boolean restoreRunning = false;
    /**
     * Filled by onSuccess after silent sign-in; getDriveResourceClient builds its client from it,
     * so Drive calls happen only after that callback.
     */
    private GoogleSignInAccount account;

    /**
     * Drive file title taken from the "file" extra when "type" is not 1; used as the exact-title
     * filter in downloadBackupFromDrive.
     */
    private String backupTitle;
    /**
     * Latest start intent, read by run on the worker thread; it is null when the system re-creates
     * the service under START_STICKY.
     */
    private Intent startIntent;

    /**
     * Reached when silent sign-in fails or when opening or copying the Drive file fails; passing
     * null makes unzipAndRestore post the failure notification and stop the service.
     */
    @Override
    public void onFailure(@NonNull Exception e) {
        unzipAndRestore(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * START_STICKY lets the system re-create the service after it is killed, possibly with a null
     * intent, which run treats as nothing to restore.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startIntent = intent;
        if(!restoreRunning) {
            restoreRunning = true;
            Thread thread = new Thread(this);
            thread.start();
        }
        return START_STICKY;
    }

    /**
     * Builds the ongoing notification and enters the foreground, then dispatches on the extras.
     * "type" 1, the default when absent, treats "file" as a local zip path; any other value treats
     * it as a Drive title and starts sign-in. Without extras the service leaves the foreground and
     * stops at once.
     */
    @Override
    public void run() {
        Intent notificationIntent;

        // The tap target depends on API level: CalculatorActivity from M upward,
        // CalculatorClassBackWord below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            notificationIntent = new Intent(this, CalculatorActivity.class);
        else
            notificationIntent = new Intent(this, CalculatorClassBackWord.class);

        PendingIntent pendingIntent;

        Notification.Builder builder;

        // From O a notification needs a channel; the id is the package name plus a suffix, the
        // same one showNotification builds, so both notifications share one channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = getPackageName()+".NotificationChannelID";
            String channelName = "Sync Notification";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);

        } else
            builder = new Notification.Builder(this);


            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle(getString(R.string.vault_restore))
                    .setContentText(getString(R.string.please_wait_restoring))
                    .setSmallIcon(android.R.drawable.ic_popup_sync)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);

        // Id 1337 differs from the id 1 used by showNotification, so stopForeground(true) removes
        // only this progress notification and the result notification stays.
        startForeground(1337, builder.build());
        if(startIntent != null && startIntent.getExtras() != null) {
            if (startIntent.getExtras().getInt("type", 1) == 1) {
                unzipAndRestore(new File(startIntent.getExtras().getString("file")));
            } else {
                // The Drive branch returns right after starting sign-in; the rest continues in the
                // onSuccess or onFailure callbacks, which also end the service.
                backupTitle = startIntent.getExtras().getString("file");
                signInSilently();
            }
        } else {

            stopForeground(true);
            restoreRunning = false;
            stopSelf();
        }
    }

    /**
     * Asks for the Drive app-folder scope and email without showing UI. The service itself is both
     * listener: success leads to onSuccess and then downloadBackupFromDrive, and failure leads to
     * onFailure and a failed-restore notification.
     */
    private void signInSilently() {

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .requestEmail()
                        .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
        googleSignInClient
                .silentSignIn()
                .addOnFailureListener(this)
                .addOnSuccessListener(this);
    }

    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a new client from the stored account on each call, so account must already be set by
     * onSuccess.
     */
    private DriveResourceClient getDriveResourceClient() {
        return Drive.getDriveResourceClient(this, account);

    }

    /**
     * Copies file into dir under the same name in 1 KB chunks, overwriting any existing file
     * there. It deletes the source only when the copy exists afterwards. Exceptions are printed
     * and swallowed, so a failed copy leaves the source in place and the caller carries on.
     */
    void moveFile(File file, File dir){
        try {
            File newFile = new File(dir, file.getName());
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(newFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            if(newFile.exists())
                file.delete();

        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /**
     * Works depth-first, removing children before their directory, because File.delete only
     * removes empty directories.
     */
    void deleteRecursively(File file){
        if(file.isDirectory()){
            File[] files = file.listFiles();
            for (File f : files){
                deleteRecursively(f);
            }
        }
        file.delete();

    }

    /**
     * A null argument means an earlier step failed, so only the failure notification is shown. The
     * password is set only when the archive reports encryption. A ZipException posts the failure
     * notification, and either way the service leaves the foreground, clears restoreRunning and
     * stops.
     */
    private void unzipAndRestore(File finalFile) {
        if(finalFile != null) {
            File unzipFolder = getTempBackupDir();
            try {
                ZipArchive zipArchive = new ZipArchive(finalFile);
                if (zipArchive.isEncrypted()) {
                    zipArchive.setPassword(BackupService.ZIP_PASSWORD);
                }
                zipArchive.extractAll(unzipFolder.getAbsolutePath());
                restoreBackupFolders(unzipFolder);
                showNotification(getString(R.string.data_restored));

            } catch (ZipException e) {
                e.printStackTrace();
                showNotification(getString(R.string.data_restored_failed));
            }
        } else {
            showNotification(getString(R.string.data_restored_failed));
        }

        stopForeground(true);
        restoreRunning = false;
        stopSelf();
    }

    // Moves the extracted folders into the app's files directory and imports the notes and contacts lists
    private void restoreBackupFolders(File tempFolder) {

        // Only top-level entries whose names appear in AppConstants.folderTypes are handled;
        // anything else stays in the temp folder until the final deleteRecursively.
        File[] rootFile = tempFolder.listFiles();

        File dir = getFilesDir();

        List<String> backupFolders = Arrays.asList(AppConstants.folderTypes);

        for(File file : rootFile){
            if(backupFolders.contains(file.getName())){
                File[] temp = file.listFiles();
                // Each matching entry maps to the folder of the same name under getFilesDir(),
                // which is created if missing.
                File parent = new File(dir, file.getName());
                if(!parent.exists()){
                    parent.mkdirs();
                }
                // Inside a type folder, each subdirectory has its files moved into a matching
                // subfolder of parent. The plain files "notes" and "con" are deserialized into the
                // database, and other plain files are left behind.
                for(int i = 0; i < temp.length; i++){
                    if(temp[i].isDirectory()){
                        File oldDir = temp[i];
                        File newDir = new File(parent,temp[i].getName());
                        newDir.mkdirs();
                        File[] children = oldDir.listFiles();
                        for(File file1: children){
                            moveFile(file1, newDir);
                        }
                        // This succeeds only if moveFile emptied the directory; any leftovers are
                        // removed by the deleteRecursively below.
                        oldDir.delete();
                    }else if(temp[i].getName().equals("notes")){
                        restoreNotesFile(temp[i]);
                    }else if(temp[i].getName().equals("con")){
                        restoreConFile(temp[i]);
                    }

                }
            }
        }
        // Removes the whole temp folder, which is also where the Drive download "driveTemp" was
        // written, so the copied archive goes with it.
        deleteRecursively(tempFolder);

    }

    /**
     * Returns an ObjectInputStream that checks each class name before resolving it and throws
     * InvalidClassException for anything outside java.lang, java.util, contact and note. Array
     * names are reduced to their element type. "[I" gives start 1 and element "I" of length 1, a
     * primitive array, so it passes. "[Lcontact.Contact;" is stripped to "contact.Contact", which
     * passes. "java.util.ArrayList" has start 0 and is checked whole.
     */
    private static ObjectInputStream openBackupStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                int start = name.lastIndexOf('[') + 1;
                String element = name.substring(start);
                boolean allowed;
                if (start > 0 && element.length() == 1) {
                    allowed = true;
                } else {
                    if (start > 0 && element.startsWith("L") && element.endsWith(";")) {
                        element = element.substring(1, element.length() - 1);
                    }
                    allowed = element.startsWith("java.lang.") || element.startsWith("java.util.")
                            || element.startsWith("contact.") || element.startsWith("note.");
                }
                if (!allowed) {
                    throw new InvalidClassException(name, "Unexpected class in backup data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Reads a single object from the "con" file and imports it only if it is an ArrayList, passing
     * each element to saveContact. Any other top-level object is ignored. Read or class-check
     * failures are printed and skip this file without stopping the rest of the restore.
     */
    private void restoreConFile(File file) {
        if(file.exists()) {

            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                ObjectInputStream objectInputStream = openBackupStream(fileInputStream);

                Object obj = objectInputStream.readObject();

                if(obj instanceof ArrayList){

                    ArrayList<Contact> list = (ArrayList)obj;

                    AppDatabase appDatabase = new AppDatabase(this);

                    for(Contact contact: list){

                        appDatabase.saveContact(contact);

                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as restoreConFile, but each element goes to AppDatabase.addNote.
     */
    private void restoreNotesFile(File file) {

        if(file.exists()) {

            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                ObjectInputStream objectInputStream = openBackupStream(fileInputStream);

                Object obj = objectInputStream.readObject();

                if(obj instanceof ArrayList){

                    ArrayList<Note> list = (ArrayList)obj;

                    AppDatabase appDatabase = new AppDatabase(this);

                    for(Note note: list){

                        appDatabase.addNote(note);

                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after silent sign-in succeeds; the account is stored first because the client used by
     * downloadBackupFromDrive is built from it.
     */
    @Override
    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
        account = googleSignInAccount;
        downloadBackupFromDrive();
    }

    /**
     * Temp folder ".backup/temp/" under external storage, shared by extraction and the Drive
     * download; it is created on demand and the mkdirs result is not checked.
     */
    File getTempBackupDir() {
        File backup = new File(Environment.getExternalStorageDirectory(), ".backup/temp/");
        if (!backup.exists()) backup.mkdirs();
        return backup;
    }

    // Downloads the last file with the backup title from Drive and restores it
    private void downloadBackupFromDrive() {

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, backupTitle))
                .build();
        getDriveResourceClient().query(query).addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer metadata) {
                // Keeps the last entry the buffer yields, so when several files share the title,
                // the final one in iteration order is restored. No match leaves null and leads to
                // a failed restore.
                Metadata data = null;
                for(Metadata data1 : metadata) {
                    data = data1;
                }
                if (data == null) {
                    unzipAndRestore(null);
                    return;
                }
                getDriveResourceClient().openFile(data.getDriveId().asDriveFile(), DriveFile.MODE_READ_ONLY).continueWith(
                        new Continuation<DriveContents, Void>() {
                            @Override
                            public Void then(@NonNull Task<DriveContents> task) throws IOException {
                                DriveContents contents = task.getResult();
                                InputStream driveContents = contents.getInputStream();

                                // Copies the Drive stream to "driveTemp" in the temp folder so
                                // ZipArchive can read it as a local file.
                                File outFile = new File(getTempBackupDir(), "driveTemp");
                                outFile.deleteOnExit();
                                FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                                byte[] buffer = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = driveContents.read(buffer)) != -1) {
                                    fileOutputStream.write(buffer, 0, bytesRead);
                                }
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                unzipAndRestore(outFile);

                                return null;
                            }
                        }
                ).addOnFailureListener(RestoreService.this);
            }
        }).addOnFailureListener(new OnFailureListener() {
            // A failed query also ends in the failure notification and the service stopping.
            @Override
            public void onFailure(@NonNull Exception e) {
                unzipAndRestore(null);
            }
        });
    }


        /**
         * Posts a dismissible result notification with id 1 on the same channel that run uses.
         * Because its id differs, it survives stopForeground(true) removing the id 1337 progress
         * notification. FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent.
         */
        private void showNotification(String message) {
            Notification.Builder builder;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                builder = new Notification.Builder(this);
            else {
                String NOTIFICATION_CHANNEL_ID = getPackageName()+".NotificationChannelID";
                String channelName = "Sync Notification";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);

            }

            Intent notificationIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            notificationIntent = new Intent(this, CalculatorActivity.class);
        else
            notificationIntent = new Intent(this, CalculatorClassBackWord.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentTitle(getString(R.string.vault_restore))
                    .setContentText(message)
                    .setSmallIcon(getNotificationIcon());
                    builder.setContentIntent(pendingIntent);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
        }

    /**
     * Small icon for result notifications; the progress notification uses the platform sync icon
     * instead.
     */
    private int getNotificationIcon() {
        return R.drawable.notify_trans;
    }

}
