/*
 * Exercises the vault's Drive features end to end under Robolectric. Each test opens settings,
 * turns Drive on by flipping the switch and replaying the sign-in activity's result, then builds
 * the backup, restore or sync service from the intent the screen recorded and runs it to
 * completion. Outcomes are checked on screen (switches, messages, toasts, list rows), in the app's
 * files directory and the external .backup folder, and in the LocalDriveStore for the test
 * account, which onDrive searches by name path. Order matters: connect comes before anything
 * touching Drive, and each click or pull must precede the getNextStartedService call that reads
 * the intent it started.
 */
package com.garnedex.calculator;

import static com.garnedex.calculator.VaultHelper.confirm;
import static com.garnedex.calculator.VaultHelper.drawer;
import static com.garnedex.calculator.VaultHelper.idle;
import static com.garnedex.calculator.VaultHelper.settings;
import static com.garnedex.calculator.VaultHelper.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnedex.calculator.autosync.SyncService;
import com.garnedex.calculator.fragments.DriveBackUpFragment;
import com.garnedex.calculator.service.BackupService;
import com.garnedex.calculator.service.RestoreService;
import com.garnedex.myapplication.R;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.drive.LocalDriveStore;
import com.google.android.material.tabs.TabLayout;

import app.data.SyncDatabase;
import app.util.AppConstants;
import app.util.AppUtils;
import drive.MainActivity2;
import model.FolderEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Drive: connecting it, the Drive backups tab, photo sync, scheduled backups, the sync target. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    /**
     * Registered with the shadow AccountManager and also used to open the LocalDriveStore the app
     * writes to, so every Drive lookup here depends on the two names matching.
     */
    private static final String ACCOUNT = "ann@example.com";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Shared storage outlives a test here: no backup of one test is seen by another. */
    @Before
    @After
    public void clearBackups() {
        // listFiles returns null when the .backup folder does not exist yet, which is the case
        // before any backup has been made; the next line falls back to an empty array for that
        // case.
        File[] backups = new File(ShadowEnvironment.addExternalDir("sdcard"), ".backup").listFiles();
        for (File backup : backups == null ? new File[0] : backups) {
            // Only files directly under .backup are removed; the boolean result of delete is
            // ignored.
            backup.delete();
        }
    }

    private void addAccount() {
        // Only registers the account with the shadow AccountManager; nothing is signed in until
        // signIn hands the hub's answer back to the vault.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    /** The user turns Drive on in the settings and signs in with the device's account. */
    private void connect(MainActivity vault) {
        // The account is needed for sign-in to succeed. The first test flips the switch with no
        // account registered and finds it unchecked afterwards.
        addAccount();
        ((SwitchCompat) vault.findViewById(R.id.switcDrive)).setChecked(true);
        confirm();
        signIn(vault);
    }

    /** Runs the sign-in screen the vault started and hands its answer back. */
    private static void signIn(MainActivity vault) {
        // Takes the oldest started activity not yet consumed. It must be the sign-in request,
        // because any other activity started in between would be passed to the hub instead.
        Intent request = shadowOf(vault).getNextStartedActivity();
        // The hub is built from the vault's own request and taken through setup, so by the time it
        // is returned it has set its result code and intent.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request).setup().get();
        // Delivers that result to the vault as the answer to the same request; idle then lets any
        // work the vault posted in response run before the caller asserts.
        shadowOf(vault).receiveResult(request, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        idle();
    }

    @Test
    public void driveSwitchSignsInShowsTheAccountAndOffSignsOutAndClearsTheSyncRecords() throws Exception {
        // The first pass has no account, so sign-in fails and the switch must fall back to off
        // with the not-connected text. The second pass, through connect, adds the account and
        // succeeds.
        MainActivity vault = settings();
        SwitchCompat drive = vault.findViewById(R.id.switcDrive);
        TextView message = vault.findViewById(R.id.driveMsg);
        drive.setChecked(true);
        confirm();
        signIn(vault);
        assertFalse(drive.isChecked());
        assertEquals(vault.getString(R.string.drive_not_connected), message.getText().toString());

        connect(vault);
        assertTrue(drive.isChecked());
        assertEquals("ann@example.com", message.getText().toString());
        // A root folder record is stored so that switching Drive off has sync records to clear;
        // getRootFolder returning null at the end shows they were removed.
        FolderEntry root = new FolderEntry();
        root.setName("photo");
        new SyncDatabase(app).insertFolder(root);

        drive.setChecked(false);
        confirm();
        assertFalse(vault.isConnected());
        assertEquals(vault.getString(R.string.drive_not_connected), message.getText().toString());
        assertNull(new SyncDatabase(app).getRootFolder());
    }

    @Test
    public void driveSwitchFollowsTheSignInAfterTheVaultIsMadeAgain() throws Exception {
        AppStart.setUp("1234");
        AppStart start = new AppStart();
        drawer(start.unlock("1234"), R.id.setting);
        // The last activity in start.chain is the vault opened from the drawer. recreate replaces
        // it with a new instance, and the rest of the test runs on that new instance.
        MainActivity vault = (MainActivity) start.chain.get(start.chain.size() - 1).recreate().get();
        SwitchCompat drive = vault.findViewById(R.id.switcDrive);
        drive.setChecked(true);
        confirm();
        signIn(vault);
        // With no account added, the failed sign-in must still turn the switch off on the
        // recreated vault.
        assertFalse(drive.isChecked());
    }

    private static void backUpNow(MainActivity vault) throws Exception {
        vault.findViewById(R.id.backUpNow).performClick();
        // The service is built from the exact intent the click started, so the backup has finished
        // by the time backUpNow returns.
        Intent intent = shadowOf(vault).getNextStartedService();
        start(Robolectric.buildService(BackupService.class, intent).create(), intent);
    }

    /** Opens the backups screen from settings and its Drive tab; returns that tab's view. */
    private static View driveTab(MainActivity vault) {
        vault.findViewById(R.id.restoreNow).performClick();
        idle();
        // The backups screen is the fragment in the activity_main container, and its tab at index
        // 1 is selected.
        Fragment backups = vault.getSupportFragmentManager().findFragmentById(R.id.activity_main);
        ((TabLayout) backups.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // The Drive tab is found by type among the child fragments rather than by position. If no
        // DriveBackUpFragment is attached, this returns null.
        for (Fragment tab : backups.getChildFragmentManager().getFragments()) {
            if (tab instanceof DriveBackUpFragment) {
                return tab.getView();
            }
        }
        return null;
    }

    private static int rows(View tab) {
        // Counts the backup entries held by the tab's list adapter, which is what the tests
        // compare after restore and delete.
        return ((RecyclerView) tab.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void backupGoesToDriveAndTheDriveTabRestoresAndDeletesIt() throws Exception {
        MainActivity vault = settings();
        connect(vault);
        File photo = new File(app.getFilesDir(), "photo/Trip/a.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{4, 5});
        backUpNow(vault);
        // clearBackups emptied the folder, so this is the one backup just made. Deleting the local
        // copy means the restore that follows can only draw on the copy on Drive.
        File local = new File(Environment.getExternalStorageDirectory(), ".backup").listFiles()[0];
        local.delete();

        View tab = driveTab(vault);
        assertEquals(1, rows(tab));
        tab.findViewById(R.id.restore).performClick();
        idle();
        confirm();
        Intent restore = shadowOf(vault).getNextStartedService();
        // The intent must carry type 2 and the backup's file name.
        // driveRestoreWithoutASignedInAccount builds the same pair by hand.
        assertEquals(2, restore.getIntExtra("type", 0));
        assertEquals(local.getName(), restore.getStringExtra("file"));
        // The photo and its album folder are removed before the service runs, so the bytes read
        // afterwards can only have come from the restored backup.
        photo.delete();
        photo.getParentFile().delete();
        start(Robolectric.buildService(RestoreService.class, restore).create(), restore);
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(photo.toPath()));

        tab.findViewById(R.id.delete).performClick();
        idle();
        confirm();
        assertEquals(0, rows(tab));
        // The delete must remove both the list row and the file in the Drive app folder.
        assertNull(onDrive(local.getName()));
    }

    /** The Drive item at this path under the app folder, or null. */
    private LocalDriveStore.Item onDrive(String... path) {
        // Walks the path one name at a time, starting from the app folder. At each level the last
        // child with a matching name is kept, and a level with no match returns null at once. For
        // example, ("photo", "Trip", "a.jpg") finds photo under the app folder, then Trip under
        // photo, then a.jpg under Trip. Called with no names, it returns null.
        LocalDriveStore store = LocalDriveStore.forAccount(app, ACCOUNT);
        LocalDriveStore.Item found = null;
        String parent = LocalDriveStore.APP_FOLDER_ID;
        for (String name : path) {
            // Reset for each level, so a miss is never hidden by the item found one level up.
            found = null;
            for (LocalDriveStore.Item item : store.children(parent)) {
                if (item.name.equals(name)) {
                    found = item;
                }
            }
            if (found == null) {
                return null;
            }
            parent = found.id;
        }
        return found;
    }

    private File local(String path, int... content) throws Exception {
        // Creates any missing parent folders and writes each int narrowed to one byte. Values
        // outside -128 to 127 wrap, so 200 would be stored as -56.
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            bytes[i] = (byte) content[i];
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Opens the photo locker and pulls it down as the user does. */
    private static SwipeRefreshLayout pull(MainActivity vault) throws Exception {
        View locker = drawer(vault, R.id.photolocker).getView();
        SwipeRefreshLayout swipe = locker.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout offers no public getter for its listener, so the private mListener
        // field is read by reflection. Calling setRefreshing(true) does not invoke the listener,
        // which is why onRefresh is called directly after the spinner state is set the way a real
        // pull leaves it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /** Pulls the photo locker down and runs the sync it starts to its end. */
    private static SwipeRefreshLayout pullAndSync(MainActivity vault) throws Exception {
        SwipeRefreshLayout swipe = pull(vault);
        Intent intent = shadowOf(vault).getNextStartedService();
        ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class, intent).create();
        start(sync, intent);
        // Right after the service runs, the spinner must still be showing and the service must
        // have stopped itself. The spinner is only expected to clear after destroy and idle, which
        // is what callers check.
        assertTrue(swipe.isRefreshing());
        assertTrue(shadowOf(sync.get()).isStoppedBySelf());
        sync.destroy();
        idle();
        return swipe;
    }

    @Test
    public void pullingDownThePhotoLockerUploadsNewAlbumsAndFilesToDrive() throws Exception {
        MainActivity vault = settings();
        connect(vault);
        ((SwitchCompat) vault.findViewById(R.id.SyncPhotos)).setChecked(true);
        local("photo/Trip/a.jpg", 7);
        SwipeRefreshLayout swipe = pullAndSync(vault);
        assertFalse(swipe.isRefreshing());
        // a.jpg must arrive with its one byte. The Drive tree must also hold a My Photos folder,
        // even though no file was written to that album here.
        assertEquals(1, onDrive("photo", "Trip", "a.jpg").size);
        assertTrue(onDrive("photo", "My Photos").isFolder());
    }

    @Test
    public void syncSwitchNeedsDriveAndOffKeepsThePullFromSyncing() throws Exception {
        MainActivity vault = settings();
        SwitchCompat sync = vault.findViewById(R.id.SyncPhotos);
        sync.setChecked(true);
        // Without Drive connected, the switch refuses to turn on and a toast explains why.
        assertFalse(sync.isChecked());
        assertEquals(vault.getString(R.string.enable_drive_first), ShadowToast.getTextOfLatestToast());
        connect(vault);
        sync.setChecked(true);
        assertTrue(AppUtils.getBooleanPref(app, AppConstants.enableSyncKey));
        sync.setChecked(false);
        assertFalse(AppUtils.getBooleanPref(app, AppConstants.enableSyncKey));

        // With sync off, a pull stops refreshing at once and starts no service.
        assertFalse(pull(vault).isRefreshing());
        assertNull(shadowOf(vault).getNextStartedService());
    }

    @Test
    public void syncDeletesWhatTheLockersDeletedDownloadsWhatOnlyDriveHasAndSkipsPlainFiles() throws Exception {
        MainActivity vault = settings();
        connect(vault);
        ((SwitchCompat) vault.findViewById(R.id.SyncPhotos)).setChecked(true);
        File kept = local("photo/Trip/a.jpg", 1);
        File gone = local("photo/Trip/b.jpg", 2);
        File album = local("photo/Old/c.jpg", 3).getParentFile();
        pullAndSync(vault);
        // The first sync uploads every album and file, giving the second sync something on Drive
        // to delete.
        assertTrue(onDrive("photo", "Trip", "b.jpg") != null && onDrive("photo", "Old", "c.jpg") != null);

        SyncDatabase records = new SyncDatabase(app);
        gone.delete();
        // The deletions are recorded in the sync database by file and album name, next to deleting
        // the local files. The second sync must then remove b.jpg and the Old album from Drive.
        records.markFileDeleted("b.jpg", "Trip");
        new File(album, "c.jpg").delete();
        album.delete();
        records.markFolderDeletedByName("Old");
        // d.jpg is written straight into Trip on Drive, so only Drive has it; the second sync must
        // download it into the local Trip folder.
        LocalDriveStore.forAccount(app, ACCOUNT).create("d.jpg", "image/jpeg", onDrive("photo", "Trip").id,
                new ByteArrayInputStream(new byte[]{4}));
        local("photo/stray.txt", 9);
        local("photo/New/e.jpg", 5);
        pullAndSync(vault);

        assertNull(onDrive("photo", "Trip", "b.jpg"));
        assertNull(onDrive("photo", "Old"));
        // The locally deleted album must not be brought back from Drive.
        assertFalse(album.exists());
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File(kept.getParentFile(), "d.jpg").toPath()));
        assertEquals(1, onDrive("photo", "New", "e.jpg").size);
        assertTrue(kept.exists() && onDrive("photo", "Trip", "a.jpg") != null);
    }

    private Notification notice(int id) {
        // Looks up a posted notification by its id through the shadow NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** A Drive folder that lists a plain file before an album still takes the album's new files. */
    @Test
    public void syncFindsAnAlbumOnDriveListedAfterAPlainFile() throws Exception {
        MainActivity vault = settings();
        connect(vault);
        ((SwitchCompat) vault.findViewById(R.id.SyncPhotos)).setChecked(true);
        LocalDriveStore store = LocalDriveStore.forAccount(app, ACCOUNT);
        // Folders are created with a null content stream; only plain files get bytes.
        String photo = store.create("photo", LocalDriveStore.FOLDER_MIME_TYPE, LocalDriveStore.APP_FOLDER_ID, null).id;
        store.create("readme.txt", "text/plain", photo, new ByteArrayInputStream(new byte[]{1}));
        // The pause makes readme.txt's creation strictly earlier than Trip's, matching the
        // plain-file-first case named in the test's comment.
        Thread.sleep(5);
        store.create("Trip", LocalDriveStore.FOLDER_MIME_TYPE, photo, null);
        local("photo/Trip/a.jpg", 7);
        pullAndSync(vault);
        // The new file must land in the Trip folder that already exists on Drive.
        assertEquals(1, onDrive("photo", "Trip", "a.jpg").size);
    }

    /** An album removed from Drive elsewhere makes the upload fail: the sync says so and can be dismissed. */
    @Test
    public void aFailedDriveCallEndsTheSyncWithAFailureNotice() throws Exception {
        MainActivity vault = settings();
        connect(vault);
        ((SwitchCompat) vault.findViewById(R.id.SyncPhotos)).setChecked(true);
        local("photo/Trip/a.jpg", 1);
        pullAndSync(vault);
        // Trip is deleted on Drive directly, outside the app, so uploading b.jpg into it must
        // fail.
        LocalDriveStore.forAccount(app, ACCOUNT).delete(onDrive("photo", "Trip").id);
        local("photo/Trip/b.jpg", 2);
        pull(vault);
        // The service is run by hand because pullAndSync's checks on the spinner and on the
        // service stopping itself do not apply on this failure path.
        Intent intent = shadowOf(vault).getNextStartedService();
        ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class, intent).create();
        start(sync, intent);
        sync.destroy(); // the notice outlives its service
        Notification notice = notice(125444);
        assertEquals(app.getString(R.string.sync_failed), notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The failure notice must not be an ongoing event, so the user can dismiss it.
        assertEquals(0, notice.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void driveRestoreWithoutASignedInAccountStopsWithAFailureNotice() throws Exception {
        // No account is added and nothing is connected, so the Drive restore has no one to sign in
        // as.
        Intent restore = new Intent(app, RestoreService.class).putExtra("type", 2).putExtra("file", "cv01.zip");
        ServiceController<RestoreService> service = Robolectric.buildService(RestoreService.class, restore).create();
        start(service, restore);
        // The service must leave the foreground and stop itself, posting its failure text under
        // notification id 1.
        assertTrue(shadowOf(service.get()).isForegroundStopped() && shadowOf(service.get()).isStoppedBySelf());
        assertEquals(app.getString(R.string.data_restored_failed), notice(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void driveRestoreOfAVanishedBackupLeavesTheServiceReadyAndAFailedDeleteToasts() throws Exception {
        MainActivity vault = settings();
        connect(vault);
        backUpNow(vault);
        File backup = new File(Environment.getExternalStorageDirectory(), ".backup").listFiles()[0];
        // The test expects restoring the backup to recreate this folder, which makes it the marker
        // for whether a restore took effect.
        File photo = new File(app.getFilesDir(), "photo/My Photos");
        View tab = driveTab(vault);
        tab.findViewById(R.id.restore).performClick();
        idle();
        confirm();
        Intent restore = shadowOf(vault).getNextStartedService();
        LocalDriveStore store = LocalDriveStore.forAccount(app, ACCOUNT);
        // The Drive copy is removed after the restore intent was made but before the service runs.
        store.delete(onDrive(backup.getName()).id);
        ServiceController<RestoreService> service = Robolectric.buildService(RestoreService.class, restore).create();
        photo.delete();
        start(service, restore);
        // The failed restore must not recreate the folder.
        assertFalse(photo.exists());

        tab.findViewById(R.id.delete).performClick();
        idle();
        confirm();
        // Deleting a backup that is already gone from Drive must show a toast and leave the row in
        // the list.
        assertEquals(vault.getString(R.string.unable_to_delete_file), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(tab));

        // The same backup is uploaded again under the same name. The same service instance then
        // runs the same intent, which shows the earlier failure did not stop it from taking more
        // work.
        store.create(backup.getName(), "application/zip", LocalDriveStore.APP_FOLDER_ID, new FileInputStream(backup));
        start(service, restore);
        assertTrue(photo.isDirectory());
    }

    @Test
    public void weeklyBackupRunsFromTheAlarmOnlyOnceItsTimeHasCome() throws Exception {
        MainActivity vault = settings();
        ((SwitchCompat) vault.findViewById(R.id.switchBackup)).setChecked(true);
        ((Spinner) vault.findViewById(R.id.time)).setSelection(1);
        idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        File backups = new File(Environment.getExternalStorageDirectory(), ".backup");
        // The bcsh preference holds the next due time as day, month, year, hour and minute, so any
        // seconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // In run 0 the alarm fires before the backup is due, so no backup is made. Run 1 sets bcsh
        // to one minute ago, so one backup is made. Run 2 fires again right away, and the count
        // must stay at one.
        for (int run = 0; run < 3; run++) {
            if (run == 1) {
                AppUtils.saveString(app, "bcsh", format.format(new Date(System.currentTimeMillis() - 60000)));
            }
            // Fires the first scheduled alarm's PendingIntent directly instead of waiting for its
            // trigger time.
            shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
            Intent intent = shadowOf(vault).getNextStartedService();
            start(Robolectric.buildService(BackupService.class, intent).create(), intent);
            String[] made = backups.list();
            assertEquals(run == 0 ? 0 : 1, made == null ? 0 : made.length);
        }
        long next = format.parse(AppUtils.getStringPref(app, "bcsh", "")).getTime();
        // After a backup runs, the next due time must be more than six days ahead.
        assertTrue(next > System.currentTimeMillis() + Duration.ofDays(6).toMillis());
    }

    @Test
    public void driveStaysOffUntilTheUserSignsInAndAfterSwitchingItOff() throws Exception {
        addAccount();
        MainActivity vault = settings();
        assertFalse(vault.isConnected());
        // The account exists, but no one has signed in, so a backup must put nothing in the Drive
        // app folder.
        backUpNow(vault);
        assertTrue(LocalDriveStore.forAccount(app, ACCOUNT).children(LocalDriveStore.APP_FOLDER_ID).isEmpty());

        connect(vault);
        ((SwitchCompat) vault.findViewById(R.id.switcDrive)).setChecked(false);
        confirm();
        // A fresh settings screen must also report Drive as disconnected after it was switched
        // off.
        assertFalse(settings().isConnected());
    }

    @Test
    public void syncNotificationOpensItsTargetAndThatOpensTheCalculator() throws Exception {
        AppStart.setUp("1234");
        SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        // The service is only created, not started, yet it already holds a foreground notification
        // whose content intent is read here.
        Intent target = shadowOf(shadowOf(sync).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity2.class.getName(), target.getComponent().getClassName());
        // Given the notification's target intent, AppStart must open the calculator.
        assertTrue(new AppStart().run(target) instanceof CalculatorActivity);
    }
}
