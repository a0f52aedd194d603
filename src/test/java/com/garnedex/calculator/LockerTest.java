/*
 * Covers the vault's lockers, the file selector activity and the decoy vault. files resolves paths
 * under the app's files directory, where each locker keeps "<type>/<folder>" directories. put
 * creates a file whose content is its own name. card finds a folder card by its "name | count"
 * label. MediaRows is registered under the "media" authority; it answers queries with one row for
 * a chosen file and signals deletions through a latch. The selector helpers start
 * FileSelectorActivity in a given select_key mode, tap grid cells or list rows, and read the
 * returned paths under "responce_key". Many tests deliver an activity result to the vault by hand
 * and idle the main looper before checking files.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.calculator.fileselectors.FileSelectorActivity;
import com.garnedex.calculator.fileselectors.fragments.FileManagerFragment;
import com.garnedex.calculator.fragments.FolderViewFragmentPhoto;
import com.garnedex.myapplication.R;

import app.util.AppConstants;
import app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockerTest {

    @Before
    public void allowAds() {
        // Launching a selector clears this static flag (see
        // addMenuOpensTheSelectorInTheTypesMode), so it is set again before every test.
        MainActivity.adAllowed = true;
    }

    static File files(String path) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    static File put(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Writing the name as the content gives each file a size equal to its name's length, which
        // the share checks rely on; an existing file is overwritten.
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    static RecyclerView grid(Fragment locker) {
        return locker.getView().findViewById(R.id.image_recycler_view);
    }

    static View card(Fragment locker, String label) {
        return card(grid(locker), label);
    }

    /** The folder card whose label reads "name | count". */
    static View card(View root, String label) {
        // Idling lets the grid bind its cards before the label is searched for.
        ShadowLooper.idleMainLooper();
        View found = AppStart.press(root, label);
        // Climbs from the view showing the label up to the card root, the first ancestor tagged
        // with a File; the result is null when the label is not found.
        while (found != null && !(found.getTag() instanceof File)) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * The media store: one row (id 7) for the file at path; records what is deleted. Without a
     * path it gives no cursor, as when media storage is unavailable.
     */
    public static class MediaRows extends ContentProvider {
        /**
         * A count of one makes the first delete release any waiting test.
         */
        final CountDownLatch deleted = new CountDownLatch(1);
        final List<Uri> deletedUris = new ArrayList<>();
        /**
         * Set after the provider is created; while it is null, query returns no cursor at all.
         */
        String path;

        static MediaRows of(File file) {
            // MediaStore URIs use the "media" authority, so registering under it sends the app's
            // media queries and deletes to this provider.
            MediaRows media = Robolectric.setupContentProvider(MediaRows.class, "media");
            media.path = file.getAbsolutePath();
            return media;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (path == null) {
                return null;
            }
            List<String> columns = Arrays.asList(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DISPLAY_NAME);
            // Id 7 is the value tests look for in the deleted URI; the bucket name is the parent
            // folder's name (DCIM, say), which is how the selector groups pictures into gallery
            // folders.
            Object[] values = {7L, path, new File(path).getParentFile().getName(), new File(path).getName()};
            MatrixCursor rows = new MatrixCursor(projection);
            // A query without arguments always gets the row; with arguments it gets the row only
            // when the first one equals the path, so a lookup by any other path finds nothing.
            if (args == null || args[0].equals(path)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Requested columns other than these four are filled with null.
                    row[i] = columns.contains(projection[i]) ? values[columns.indexOf(projection[i])] : null;
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Every deleted URI is recorded, though only the first one releases the latch.
            deletedUris.add(uri);
            deleted.countDown();
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void lockerShowsFolderCountsAndNewFolderRefusesEmptyOrExistingName() throws Exception {
        put(files("file/My Files"), "a.txt");
        MainActivity vault = VaultHelper.unlock("1234");
        Fragment locker = VaultHelper.drawer(vault, R.id.filelocker);
        assertNotNull(card(locker, "My Files | 1"));
        assertNotNull(card(locker, "New Folder | 0"));

        locker.getView().findViewById(R.id.new_folder_file).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.folder_name);
        // Confirming with an empty name sets an error on the field instead of creating a folder.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(vault.getString(R.string.enter_a_name), String.valueOf(name.getError()));
        name.setText("New Folder");
        // An existing name also sets an error, and the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(vault.getString(R.string.folder_already_exists), String.valueOf(name.getError()));
        assertTrue(dialog.isShowing());
        name.setText("Trip");
        // A new name closes the dialog, creates files/file/Trip and adds a "Trip | 0" card.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(files("file/Trip").isDirectory());
        assertNotNull(card(locker, "Trip | 0"));
    }

    @Test
    public void lockerListsFoldersOldestFirstUntilASortIsChosen() throws Exception {
        String[] names = {"My Files", "New Folder", "Trip"};
        // Times of 3, 1 and 2 million ms make New Folder the oldest, then Trip, then My Files,
        // which is the expected order below.
        long[] times = {3_000_000L, 1_000_000L, 2_000_000L};
        for (int i = 0; i < names.length; i++) {
            assertTrue(files("file/" + names[i]).mkdirs());
            files("file/" + names[i]).setLastModified(times[i]);
        }
        MainActivity vault = VaultHelper.unlock("1234");
        RecyclerView grid = grid(VaultHelper.drawer(vault, R.id.filelocker));
        String[] expected = {"New Folder | 0", "Trip | 0", "My Files | 0"};
        for (int i = 0; i < expected.length; i++) {
            // Reading by adapter position rather than by child index ties each label to its place
            // in the sorted list.
            View card = grid.findViewHolderForAdapterPosition(i).itemView;
            assertNotNull(expected[i], AppStart.press(card, expected[i]));
        }
    }

    @Test
    public void folderMenuDeletesUnhidesAndSaysRenameIsDisabled() throws Exception {
        put(files("file/Gone"), "g.txt");
        put(files("file/Trip"), "t.txt");
        MainActivity vault = VaultHelper.unlock("1234");
        Fragment locker = VaultHelper.drawer(vault, R.id.filelocker);

        // Clicking the card itself, not its icon, opens the folder menu.
        card(locker, "Gone | 1").performClick();
        VaultHelper.tap(vault.getString(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(files("file/Gone").exists());
        assertNull(card(locker, "Gone | 1"));

        card(locker, "Trip | 1").performClick();
        VaultHelper.tap(vault.getString(R.string.vault_unhide));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        File storage = (File) AppUtils.getStorageDirs(vault).get(0);
        // The file moves to calculator/Trip under the first storage directory, while the folder
        // stays in the locker with a count of 0.
        assertTrue(new File(storage, "calculator/Trip/t.txt").exists());
        assertFalse(files("file/Trip/t.txt").exists());
        assertNotNull(card(locker, "Trip | 0"));

        card(locker, "Trip | 0").performClick();
        VaultHelper.tap(vault.getString(R.string.vault_rename));
        // Rename only shows a toast; the folder keeps its name.
        assertEquals("Rename disabbled please wait for next update", ShadowToast.getTextOfLatestToast());
        assertTrue(files("file/Trip").exists());
    }

    @Test
    public void unhideWaitsForAStorageWithRoom() throws Exception {
        put(files("file/Trip"), "t.txt");
        MainActivity vault = VaultHelper.unlock("1234");
        Fragment locker = VaultHelper.drawer(vault, R.id.filelocker);
        // The phone's storage has no usable space left; the card has room.
        File card = Files.createTempDirectory("card").toFile();
        StorageManager storage = (StorageManager) vault.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(SettingsTest.volume(new File(Files.createTempDirectory("phone").toFile(), "0"), true));
        shadowOf(storage).addStorageVolume(SettingsTest.volume(card, false));

        card(locker, "Trip | 1").performClick();
        VaultHelper.tap(vault.getString(R.string.vault_unhide));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first press moves nothing: with no room on the phone's storage, the dialog asks for
        // a location.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(vault.getString(R.string.please_select_a_location), ((TextView) dialog.findViewById(R.id.unhideMsg)).getText().toString());
        ((ListView) dialog.findViewById(R.id.list_item)).getChildAt(1).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(card, "calculator/Trip/t.txt").exists());
    }

    @Test
    public void apkShareSendsTheInstalledApkRatherThanAnOlderCopy() throws Exception {
        MainActivity vault = VaultHelper.unlock("1234");
        File apk = put(files("app"), "base.apk");
        // Makes base.apk the installed package's source file.
        shadowOf(vault.getPackageManager()).getInternalMutablePackageInfo(vault.getPackageName()).applicationInfo.publicSourceDir = apk.getPath();
        // A copy one minute older than base.apk, under the name that is shared; its stale content
        // must not be what is sent.
        put(Environment.getExternalStorageDirectory(), "calulator.apk").setLastModified(apk.lastModified() - 60_000);
        shadowOf(vault).clickMenuItem(R.id.share_photo_locker);
        VaultHelper.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent share = shadowOf(vault).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The older copy holds its 13-byte name while base.apk holds 8 bytes, so a served size of
        // 8 shows that the stream carries the installed APK's bytes under the shared name.
        assertEquals("calulator.apk 8", VaultHelper.served(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void addMenuOpensTheSelectorInTheTypesMode() throws Exception {
        MainActivity vault = VaultHelper.unlock("1234");
        int[] lockers = {R.id.photolocker, R.id.videolocker, R.id.audiolocker, R.id.filelocker};
        int[] buttons = {R.id.add_from_gallary_photo, R.id.add_from_gallary_video, R.id.hide_file_audio, R.id.hide_file};
        // Select modes for the photo, video, audio and file lockers, in that order.
        int[] modes = {4, 3, 2, 1};
        for (int i = 0; i < lockers.length; i++) {
            Fragment locker = VaultHelper.drawer(vault, lockers[i]);
            locker.getView().findViewById(buttons[i]).performClick();
            Intent pick = shadowOf(vault).getNextStartedActivity();
            assertEquals(FileSelectorActivity.class.getName(), pick.getComponent().getClassName());
            assertEquals(modes[i], pick.getIntExtra("select_key", 0));
            // Opening the selector clears adAllowed; it is set again so the next locker's check
            // starts from true.
            assertFalse(MainActivity.adAllowed);
            MainActivity.adAllowed = true;
        }
    }

    @Test
    public void galleryPicksMoveIntoTheDefaultFolderAndLeaveTheMediaStore() throws Exception {
        MainActivity vault = VaultHelper.unlock("1234");
        Fragment locker = VaultHelper.shown(vault);
        // With MediaRows holding this one file, DCIM is the only gallery folder, at position 0.
        File picked = put(new File(Environment.getExternalStorageDirectory(), "DCIM"), "p.jpg");
        MediaRows media = MediaRows.of(picked);
        locker.getView().findViewById(R.id.add_from_gallary_photo).performClick();
        Intent pick = shadowOf(vault).getNextStartedActivity();

        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView folders = selector.findViewById(R.id.mainRecycler);
        ((View) folders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_holder).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView pictures = selector.findViewById(R.id.folderFile);
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_holder).performClick();
        selector.findViewById(R.id.selectfab).performClick();
        assertTrue(selector.isFinishing());
        // The selector's result is handed to the vault by hand, because the test built the
        // selector directly.
        shadowOf(vault).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Gallery photos go into "My Photos", and the original leaves shared storage.
        assertTrue(files("photo/My Photos/p.jpg").exists());
        assertFalse(picked.exists());
        assertNotNull(card(locker, "My Photos | 1"));
        assertTrue(media.deleted.await(10, TimeUnit.SECONDS));
        // Photo imports delete their media row through the Images URI with id 7.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), media.deletedUris.get(0));
    }

    @Test
    public void importReplacesAVaultFileOfTheSameName() throws Exception {
        // The vault's p.jpg holds "older"; after the import it holds "p.jpg", so the picked file
        // replaced it.
        Files.write(put(files("photo/My Photos"), "p.jpg").toPath(), "older".getBytes());
        MainActivity vault = VaultHelper.unlock("1234");
        VaultHelper.shown(vault).getView().findViewById(R.id.add_from_gallary_photo).performClick();
        Intent pick = shadowOf(vault).getNextStartedActivity();
        File picked = put(new File(Environment.getExternalStorageDirectory(), "DCIM"), "p.jpg");
        shadowOf(vault).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("responce_key", new ArrayList<>(Arrays.asList(picked.getAbsolutePath()))));
        ShadowLooper.idleMainLooper();
        assertEquals("p.jpg", new String(Files.readAllBytes(files("photo/My Photos/p.jpg").toPath())));
        assertFalse(picked.exists());
    }

    static FileSelectorActivity selector(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity.class).putExtra("select_key", mode);
        // Built straight from an intent carrying the mode, then idled so the selector's lists load
        // before they are tapped.
        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return selector;
    }

    /** Taps the first cell of the grid, as the user picks a gallery folder or a picture. */
    static void tapFirst(Activity selector, int grid) {
        View image = ((RecyclerView) selector.findViewById(grid)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.image_holder);
        (grid == R.id.mainRecycler ? (View) image.getParent() : image).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the list row that shows the label. */
    static void tapRow(Activity selector, String label) {
        ((View) AppStart.press(selector.getWindow().getDecorView(), label).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    static ArrayList<String> done(Activity selector) {
        selector.findViewById(R.id.selectfab).performClick();
        // Confirming must finish with RESULT_OK before the path list is read.
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        return shadowOf(selector).getResultIntent().getStringArrayListExtra("responce_key");
    }

    @Test
    public void selectorPicksVideosByFolderAudioFromTheListAndFilesFromStorage() throws Exception {
        AppStart.setUp("1234");
        new AppStart();
        File clip = put(new File(Environment.getExternalStorageDirectory(), "Movies"), "clip.mp4");
        // MediaRows answers queries without arguments with its one row, so clip.mp4 serves both
        // the video and the audio selector.
        MediaRows.of(clip);
        FileSelectorActivity videos = selector(3);
        tapFirst(videos, R.id.mainRecycler);
        tapFirst(videos, R.id.folderFile);
        assertEquals(Arrays.asList(clip.getAbsolutePath()), done(videos));

        FileSelectorActivity audio = selector(2);
        tapRow(audio, "clip.mp4");
        assertEquals(Arrays.asList(clip.getAbsolutePath()), done(audio));

        // The file manager lists the volumes that hold the app's external files folders.
        String volume = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0].getAbsolutePath()
                .replace("/Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files", "");
        // Placed at the volume's root so it shows among the first rows after "internal memory" is
        // opened.
        File doc = put(new File(volume), "doc.txt");
        FileSelectorActivity storage = selector(1);
        tapRow(storage, storage.getString(R.string.internal_memory));
        tapRow(storage, "doc.txt");
        assertEquals(Arrays.asList(doc.getAbsolutePath()), done(storage));
    }

    @Test
    public void selectorsWithoutMediaStorageShowAnErrorOrAnEmptyList() throws Exception {
        AppStart.setUp("1234");
        new AppStart();
        // Registered with no path, so every media query gets no cursor. The video selector then
        // shows a dialog whose positive button finishes it, and the audio selector's title ends in
        // "(0/0)".
        Robolectric.setupContentProvider(MediaRows.class, "media");
        FileSelectorActivity videos = selector(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(videos.isFinishing());
        assertTrue(selector(2).getTitle().toString().endsWith("(0/0)"));
    }

    @Test
    public void singlePickMovesTheMarkToTheNewPick() throws Exception {
        AppStart.setUp("1234");
        new AppStart();
        File a = put(new File(Environment.getExternalStorageDirectory(), "DCIM"), "a.jpg");
        File b = put(a.getParentFile(), "b.jpg");
        MediaRows.of(a);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity.class)
                .putExtra("select_key", 4).putExtra("single_selection", true);
        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((List<String>) selector.getFolderMap().get("DCIM")).add(b.getAbsolutePath());
        tapFirst(selector, R.id.mainRecycler);
        RecyclerView pictures = selector.findViewById(R.id.folderFile);
        for (int i = 0; i < 2; i++) {
            // a.jpg is tapped first, then b.jpg; in single-selection mode the second tap moves the
            // overlay mark from position 0 to position 1, and only b is returned.
            pictures.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image_holder).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlayview).getVisibility());
        assertEquals(View.VISIBLE, pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.overlayview).getVisibility());
        assertEquals(Arrays.asList(b.getAbsolutePath()), done(selector));
    }

    @Test
    public void fileManagerListsEachVolumeOnceAndAnUnreadableFolderAsEmpty() throws Exception {
        AppStart.setUp("1234");
        new AppStart();
        FileSelectorActivity storage = selector(1);
        FileManagerFragment manager = (FileManagerFragment) storage.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof FileManagerFragment).findFirst().get();
        RecyclerView rows = manager.getView().findViewById(R.id.folderFile);
        int volumes = rows.getAdapter().getItemCount();
        // Detaching and attaching rebuilds the fragment's view; the row count must stay the same,
        // so the volume list is not appended to a second time.
        storage.getSupportFragmentManager().beginTransaction().detach(manager).commitNow();
        storage.getSupportFragmentManager().beginTransaction().attach(manager).commitNow();
        rows = manager.getView().findViewById(R.id.folderFile);
        assertEquals(volumes, rows.getAdapter().getItemCount());

        // listFiles returning null makes this directory behave as one that cannot be read; opening
        // it must leave exactly one row.
        File unreadable = new File(Environment.getExternalStorageDirectory().getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        manager.goInside(manager.new FileItem(unreadable));
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /** A camera app on the device; returns where it writes the snap. */
    static File camera() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Snap");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The component, an ACTION_IMAGE_CAPTURE filter with the DEFAULT category and the camera
        // feature flag together let the app find a camera activity for its capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The camera writes to the shared storage that AppConstants.snapPath was fixed in.
        File snapped = new File(AppConstants.snapPath);
        // Two levels up from the snap file is set as external storage, so the snap path lies
        // inside it.
        ShadowEnvironment.setExternalStorageDirectory(snapped.getParentFile().getParentFile().toPath());
        return snapped;
    }

    @Test
    public void cameraSnapIsSavedIntoCameraSnaps() throws Exception {
        MainActivity vault = VaultHelper.unlock("1234");
        Fragment locker = VaultHelper.shown(vault);
        File snapped = camera();

        locker.getView().findViewById(R.id.camera_photo).performClick();
        Intent snap = shadowOf(vault).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, snap.getAction());
        // The capture intent names an output location; the test then writes the file at the snap
        // path, as the camera would, before returning RESULT_OK.
        Uri output = snap.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        put(snapped.getParentFile(), snapped.getName());
        shadowOf(vault).receiveResult(snap, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(1, files("photo/Camera Snaps").list().length);
        // The snap ends up inside Camera Snaps and is gone from shared storage.
        assertFalse(snapped.exists());
    }

    @Test
    public void decoyVaultKeepsItsFilesUnderFakeDir() throws Exception {
        // Unlocking with this second passcode opens the decoy vault, marked by a true "fromFake"
        // extra.
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "FAKE_PASSWORD", "5678");
        for (String folder : new String[]{"photo/My Photos", "photo/Camera Snaps", "file/My Files"}) {
            files("fake_dir/" + folder).mkdirs();
        }
        MainActivity vault = VaultHelper.unlock("5678");
        assertTrue(vault.getIntent().getBooleanExtra("fromFake", false));
        Fragment locker = VaultHelper.shown(vault);
        assertNotNull(card(locker, "My Photos | 0"));
        // Only the folders created under fake_dir show up; Downloads, which the real photo locker
        // shows without being created, is absent here.
        assertNull(card(locker, "Downloads | 0"));

        locker.getView().findViewById(R.id.add_from_gallary_photo).performClick();
        Intent pick = shadowOf(vault).getNextStartedActivity();
        File picked = put(new File(Environment.getExternalStorageDirectory(), "DCIM"), "d.jpg");
        shadowOf(vault).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("responce_key", new ArrayList<>(Arrays.asList(picked.getAbsolutePath()))));
        ShadowLooper.idleMainLooper();
        assertTrue(files("fake_dir/photo/My Photos/d.jpg").exists());
        // The import lands under fake_dir while the real My Photos folder stays empty.
        assertEquals(0, files("photo/My Photos").list().length);

        locker.getView().findViewById(R.id.new_folder_photo).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("Decoy");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(files("fake_dir/photo/Decoy").isDirectory());
        assertFalse(files("photo/Decoy").exists());

        File snapped = camera();
        // In the decoy vault, the add button of Camera Snaps starts the camera, and its snap is
        // saved under fake_dir.
        FolderViewFragmentPhoto snaps = FolderViewTest.open(vault, locker, "Camera Snaps | 0");
        snaps.getView().findViewById(R.id.fab).performClick();
        Intent snap = shadowOf(vault).getNextStartedActivity();
        put(snapped.getParentFile(), snapped.getName());
        shadowOf(vault).receiveResult(snap, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, files("fake_dir/photo/Camera Snaps").list().length);
        assertEquals(0, files("photo/Camera Snaps").list().length);

        Fragment fileLocker = VaultHelper.drawer(vault, R.id.filelocker);
        assertNotNull(card(fileLocker, "My Files | 0"));
        // The decoy file locker shows only its own My Files, without the "New Folder" card the
        // real locker has.
        assertNull(card(fileLocker, "New Folder | 0"));
    }
}
