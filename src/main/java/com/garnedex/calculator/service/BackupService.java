/*
 * Runs one backup on a worker thread while the service is in the foreground. onStartCommand
 * decides whether to run, from the backupNow extra or isScheduledBackupDue, then sets
 * backupRunning and starts the thread. run calls createBackup, then uploadToDrive, then
 * scheduleNext on scheduled runs, and finally replaces the progress notification with a result
 * under the same id. backupRunning is the only guard against overlapping runs: starts that arrive
 * while it is true are ignored, and run clears it in finally before the service stops itself.
 */
package com.garnedex.calculator.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import app.data.AppDatabase;
import app.util.AppConstants;
import app.util.AppUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.garnedex.calculator.CalculatorActivity;
import com.garnedex.calculator.CalculatorClassBackWord;
import com.garnedex.myapplication.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import drive.DriveApi;
import zip.ZipArchive;

/**
 * Writes one backup of the vault: a password-protected zip named "cv" + the creation time
 * (dd_MM_yyyy_HH_mm_ss) under ".backup" on external storage, holding the file, photo, audio and
 * video folders with their albums, and the notes and contacts lists as the "notes" and "con"
 * entries of the file folder, the layout RestoreService reads back. When a Drive account is
 * connected the zip is also put into that account's Drive app folder.
 * <p>
 * Started with the boolean extra "backupnow" it backs up at once. Started by the scheduled alarm
 * (no extra) it backs up only while "do_back_up" is on and the next backup time saved under
 * "bcsh" has come, and then moves that time on by the period saved under back_up_time.
 */
public class BackupService extends Service implements Runnable {

    static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";

    /**
     * The progress and result notifications share this id, so the result replaces the ongoing
     * entry.
     */
    private static final int NOTIFICATION_ID = 1338;

    /**
     * volatile because the worker thread clears the flag while onStartCommand reads it on the main
     * thread.
     */
    private volatile boolean backupRunning = false;

    /**
     * Written before the thread starts, which makes the value visible to run on that thread.
     */
    private boolean backupNow;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!backupRunning) {
            // A null intent counts as a scheduled start.
            backupNow = intent != null && intent.getBooleanExtra("backupnow", false);
            if (!backupNow && !isScheduledBackupDue()) {
                // stopSelf(startId) stops the service only if no later start has arrived in the
                // meantime.
                stopSelf(startId);
                return START_NOT_STICKY;
            }
            backupRunning = true;
            // The service enters the foreground before the thread starts, so it keeps foreground
            // status for the whole backup.
            startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.backup_in_progress), true));
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    boolean isScheduledBackupDue() {
        if (!AppUtils.getBooleanPref(this, "do_back_up")) {
            return false;
        }
        String next = AppUtils.getStringPref(this, "bcsh", "");
        // No saved time means no schedule has been written yet, so the backup is due now.
        if (next == null || next.equals("")) {
            return true;
        }
        try {
            // Parsed in the default time zone with the same pattern that scheduleNext writes.
            Date due = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(next);
            return System.currentTimeMillis() >= due.getTime();
        } catch (ParseException e) {
            // An unreadable saved time is treated as due, so scheduled backups are not blocked
            // indefinitely.
            return true;
        }
    }

    /**
     * Saves the next backup time, one period of back_up_time after now, in the format SettingFragment uses.
     */
    private void scheduleNext() {
        Calendar calendar = Calendar.getInstance();
        String type = AppUtils.getStringPref(this, AppConstants.backUpTimeKey, "");
        // Any other value, including an empty one, gives a daily period.
        if (type.equals("Weekly")) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        } else if (type.equals("Monthly")) {
            calendar.add(Calendar.MONTH, 1);
        } else if (type.equals("Yearly")) {
            calendar.add(Calendar.YEAR, 1);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        AppUtils.saveString(this, "bcsh", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(calendar.getTime()));
    }

    @Override
    public void run() {
        try {
            File backup = createBackup();
            boolean uploaded = uploadToDrive(backup);
            // A manual backup leaves the schedule untouched, so it does not push back the next
            // scheduled run.
            if (!backupNow) {
                scheduleNext();
            }
            showResult(getString(uploaded ? R.string.backup_saved_drive : R.string.backup_saved));
        } catch (Exception e) {
            e.printStackTrace();
            showResult(getString(R.string.backup_failed));
        } finally {
            backupRunning = false;
            // The result notification was already posted under the same id, and false leaves it
            // shown after the service leaves the foreground.
            stopForeground(false);
            stopSelf();
        }
    }

    static File getBackupDir() {
        File backupDir = new File(Environment.getExternalStorageDirectory(), ".backup/");
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        return backupDir;
    }

    /**
     * Writes the zip and returns it.
     */
    File createBackup() throws IOException {
        // The seconds in the name keep backups made in the same minute apart; two made in the same
        // second would get the same name.
        String name = "cv" + new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(new Date()) + ".zip";
        File backupFile = new File(getBackupDir(), name);
        // A private scratch folder holds the serialized lists only while the zip is written. It is
        // emptied first so leftovers from an earlier run are not picked up.
        File work = new File(getCacheDir(), "backup_work");
        deleteRecursively(work);
        work.mkdirs();
        try {
            AppDatabase appDatabase = new AppDatabase(this);
            // Raw lists are serialized whole by writeList, so their elements must be Serializable.
            ArrayList notes = appDatabase.getNotes();
            SQLiteDatabase db = appDatabase.getReadableDatabase();
            ArrayList contacts = appDatabase.readContacts(db);
            File notesFile = writeList(new File(work, "notes"), notes);
            File conFile = writeList(new File(work, "con"), contacts);

            ZipArchive zipArchive = new ZipArchive(backupFile);
            zipArchive.setPassword(ZIP_PASSWORD);
            // Only folder types that exist as directories in internal storage are added; a missing
            // one is skipped.
            for (String type : AppConstants.folderTypes) {
                File folder = new File(getFilesDir(), type);
                if (folder.isDirectory()) {
                    zipArchive.addFolder(folder);
                }
            }
            // The two lists are stored inside the zip folder of the first folder type, under the
            // names notes and con.
            zipArchive.addFile(notesFile, AppConstants.folderTypes[0] + "/notes");
            zipArchive.addFile(conFile, AppConstants.folderTypes[0] + "/con");
            zipArchive.close();
        } catch (IOException e) {
            // On an IOException the partial zip is deleted before the exception propagates, so no
            // truncated backup is left behind.
            backupFile.delete();
            throw e;
        } finally {
            deleteRecursively(work);
        }
        return backupFile;
    }

    private static File writeList(File target, ArrayList list) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(target))) {
            // A null list is written as an empty one, so both entries always exist in the zip.
            out.writeObject(list == null ? new ArrayList() : list);
        }
        return target;
    }

    /**
     * Puts the backup into the Drive app folder of the signed-in account. Returns false when no
     * account with the app folder scope is connected.
     */
    boolean uploadToDrive(File backup) throws Exception {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null || account.getAccount() == null
                || !account.getGrantedScopes().contains(Drive.SCOPE_APPFOLDER)) {
            return false;
        }
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
        credential.setSelectedAccount(account.getAccount());
        com.google.api.services.drive.Drive driveService =
                new com.google.api.services.drive.Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("AppName")
                        .build();
        // Tasks.await blocks until the upload finishes and rethrows a failure, which run turns
        // into the failure notification. It must not be called on the main thread, so it runs only
        // inside run.
        Tasks.await(new DriveApi(driveService).uploadFile(backup.getName(), DriveApi.APP_DATA_FOLDER, backup));
        return true;
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a missing path, so the same call deletes both
        // files and folders. Children are removed first because delete fails on a non-empty
        // directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private Notification buildNotification(String text, boolean ongoing) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getPackageName() + ".NotificationChannelID";
            // The channel is created on every call; the same id always refers to the same channel.
            NotificationChannel channel = new NotificationChannel(channelId, "Sync Notification", NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent notificationIntent;
        // Android M and later open CalculatorActivity from the notification; older releases open
        // CalculatorClassBackWord.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            notificationIntent = new Intent(this, CalculatorActivity.class);
        else
            notificationIntent = new Intent(this, CalculatorClassBackWord.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(getString(R.string.vault_backup))
                .setContentText(text)
                .setSmallIcon(ongoing ? android.R.drawable.ic_popup_sync : R.drawable.notify_trans)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(ongoing);
        return builder.build();
    }

    private void showResult(String message) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification(message, false));
    }
}
