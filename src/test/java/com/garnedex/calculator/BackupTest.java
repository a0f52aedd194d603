/*
 * Walks a backup round trip through the vault's settings. After unlocking, it seeds one photo file
 * and one note, then starts BackupService by hand from the intent that the Backup now button
 * queued, and checks that exactly one backup with the expected name appears under .backup on
 * shared storage. It then deletes the photo and the database and restores twice through one
 * RestoreService instance, checking that the photo bytes return and the note count rises by one
 * each round. Last, it deletes the backup from the list and expects the empty state. VaultHelper
 * supplies drawer, idle and start.
 */
package com.garnedex.calculator;

import static com.garnedex.calculator.VaultHelper.drawer;
import static com.garnedex.calculator.VaultHelper.idle;
import static com.garnedex.calculator.VaultHelper.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.garnedex.calculator.service.BackupService;
import com.garnedex.calculator.service.RestoreService;
import com.garnedex.myapplication.R;

import app.data.AppDatabase;
import note.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Clicks a button on the newest AlertDialog, then idles so the work its listener posted
     * finishes before the next assertion; it fails if no dialog has been shown.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void backupNowThenRestoreAndDeleteFromTheLocalList() throws Exception {
        AppStart.setUp("1234");
        MainActivity vault = (MainActivity) new AppStart().unlock("1234");
        // listFiles returns null when the folder does not exist yet, hence the empty-array
        // fallback.
        File[] earlier = new File(Environment.getExternalStorageDirectory(), ".backup").listFiles();
        for (File old : earlier == null ? new File[0] : earlier) {
            old.delete(); // shared storage outlives a test
        }
        // A subfolder is used so a restore must recreate a directory, which is removed along with
        // the file below.
        File photo = new File(app.getFilesDir(), "photo/Trip/a.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Note note = new Note();
        note.setTitle("Keys");
        note.setMessage("in the drawer");
        new AppDatabase(app).addNote(note);

        drawer(vault, R.id.setting);
        vault.findViewById(R.id.backUpNow).performClick();
        // The click only queues the service intent under Robolectric; the test builds and starts
        // BackupService itself.
        Intent backupNow = shadowOf(vault).getNextStartedService();
        start(Robolectric.buildService(BackupService.class, backupNow).create(), backupNow);
        File[] backups = new File(Environment.getExternalStorageDirectory(), ".backup").listFiles();
        assertEquals(1, backups.length);
        // The name is cv, then six digit groups of sizes 2, 2, 4, 2, 2, 2 joined by underscores,
        // then anything.
        assertTrue(backups[0].getName().matches("cv\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d.*"));

        photo.delete();
        photo.getParentFile().delete();
        // Deleting "my_data" makes the note count start from zero, so round 0 expects 1.
        app.deleteDatabase("my_data");
        vault.findViewById(R.id.restoreNow).performClick();
        idle();
        ServiceController<RestoreService> restore = null;
        // A note count of 1 and then 2 shows that restore adds notes rather than replacing them.
        // The photo is deleted before each round, so its bytes must come from the backup.
        for (int round = 0; round < 2; round++) {
            vault.findViewById(R.id.restore).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            Intent intent = shadowOf(vault).getNextStartedService();
            // getIntExtra defaults to 0 when "type" is absent, so 1 shows the restore action set
            // it.
            assertEquals(1, intent.getIntExtra("type", 0));
            // Created only once; the second round delivers another start command to the same,
            // already created service.
            if (restore == null) {
                restore = Robolectric.buildService(RestoreService.class, intent).create();
            }
            photo.delete();
            start(restore, intent);
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(photo.toPath()));
            assertEquals(round + 1, new AppDatabase(app).getNotes().size());
            // The restore service called stopSelf after finishing.
            assertTrue(shadowOf(restore.get()).isStoppedBySelf());
        }

        vault.findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // backups[0] was read before the restores and still names that same backup file.
        assertFalse(backups[0].exists());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.emptyState).getVisibility());
    }
}
