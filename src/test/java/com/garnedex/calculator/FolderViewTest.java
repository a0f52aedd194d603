/*
 * Drives a locker folder through its UI and checks the results on disk, in preferences and in the
 * intents that were started. The steps are opening a folder from its card, tapping and
 * long-pressing grid items, and running actions from the selection menu. The static helpers are
 * reused by LockerTest. open clicks a folder card's icon and returns the fragment now shown. item
 * idles the main looper before reading a laid-out grid cell. names reads fileList in display
 * order. act long-presses an item and fires a menu action through the private contextMenu action
 * mode. Files are placed under the app's files directory before the vault is unlocked, so the
 * folder lists them when it first opens.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.calculator.fileselectors.FileSelectorActivity;
import com.garnedex.calculator.fragments.FolderViewFragmentPhoto;
import com.garnedex.calculator.fragments.MoveFragmentAll;
import com.garnedex.myapplication.R;

import app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FolderViewTest {

    @Before
    public void allowAds() {
        // adAllowed is static, and launching a file selector clears it (LockerTest asserts this),
        // so it is set again before each test to stop one test's value from reaching the next.
        MainActivity.adAllowed = true;
    }

    /** Opens the folder from its card in the locker, as the user taps its icon. */
    static FolderViewFragmentPhoto open(MainActivity vault, Fragment locker, String label) {
        // LockerTest.card climbs to the card view tagged with a File. Clicking that card's icon
        // opens the folder, whereas clicking the card itself opens the folder menu, as
        // LockerTest's menu test shows.
        LockerTest.card(locker.getView(), label).findViewById(R.id.icon).performClick();
        return (FolderViewFragmentPhoto) VaultHelper.shown(vault);
    }

    static View item(FolderViewFragmentPhoto view, int position) {
        // Idling first lets pending adapter updates and layout run; otherwise
        // findViewHolderForAdapterPosition can return null and the chained call throws.
        ShadowLooper.idleMainLooper();
        RecyclerView list = view.getView().findViewById(R.id.icon_list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_holder);
    }

    static List<String> names(FolderViewFragmentPhoto view) {
        List<String> names = new ArrayList<>();
        // fileList holds the files in the order the grid shows them, which is why the sort checks
        // compare against this list.
        for (FolderViewFragmentPhoto.SelectableFile file : view.fileList) {
            names.add(file.getFile().getName());
        }
        return names;
    }

    /** Long-presses the item, then picks the selection menu's action. */
    static void act(FolderViewFragmentPhoto view, int position, int action) throws Exception {
        item(view, position).performLongClick();
        // The action mode, and with it this menu, exists only once the long press has started a
        // selection; performIdentifierAction runs the same handler a tap on the menu item would.
        mode(view).getMenu().performIdentifierAction(action, 0);
        ShadowLooper.idleMainLooper();
    }

    static ActionMode mode(FolderViewFragmentPhoto view) throws Exception {
        // Read by reflection because the test has no other access to the fragment's action mode.
        Field field = FolderViewFragmentPhoto.class.getDeclaredField("contextMenu");
        field.setAccessible(true);
        return (ActionMode) field.get(view);
    }

    @Test
    public void folderViewSortsSelectsSharesSetsArtMovesDeletesAndUnhides() throws Exception {
        String[] names = {"a.jpg", "b.jpg", "c.jpg"};
        for (int i = 0; i < names.length; i++) {
            // Times of 1,000,000, 2,000,000 and 3,000,000 ms make a.jpg the oldest and c.jpg the
            // newest, so the default order (a, b, c) and the newest-first order (c, b, a) differ
            // at every position.
            LockerTest.put(LockerTest.files("photo/My Photos"), names[i]).setLastModified(1_000_000L * (i + 1));
        }
        MainActivity vault = VaultHelper.unlock("1234");
        FolderViewFragmentPhoto view = open(vault, VaultHelper.shown(vault), "My Photos | 3");
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), names(view));
        view.getView().findViewById(R.id.sort).performClick();
        VaultHelper.tap(vault.getString(R.string.vault_sort_newest));
        assertEquals(Arrays.asList("c.jpg", "b.jpg", "a.jpg"), names(view));

        // After the newest-first sort, position 0 is c.jpg, so the viewer must receive c.jpg's
        // path as "imageAddress".
        item(view, 0).performClick();
        Intent image = shadowOf(vault).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(LockerTest.files("photo/My Photos/c.jpg").getAbsolutePath(), image.getStringExtra("imageAddress"));

        // The long press selects item 0, then select-all widens the selection to all three files.
        act(view, 0, R.id.select_all_context_image);
        assertEquals(3, view.getSelectedFile().size());
        mode(view).getMenu().performIdentifierAction(R.id.share_context_image, 0);
        // The share goes through a chooser, so the real send intent is nested under EXTRA_INTENT;
        // it carries one stream per selected file and grants read permission on them.
        Intent share = shadowOf(vault).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, streams.size());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // put wrote each file's own name as its content, so c.jpg holds 5 bytes; the first stream
        // is the newest file.
        assertEquals("c.jpg 5", VaultHelper.served(streams.get(0)));
        // Select-all with everything already selected clears the selection, so the same menu item
        // toggles.
        mode(view).getMenu().performIdentifierAction(R.id.select_all_context_image, 0);
        assertEquals(0, view.getSelectedFile().size());
        // Ending the mode here makes the next act start a fresh single selection.
        mode(view).finish();

        act(view, 0, R.id.setAsFolder);
        // The chosen file's path is stored under "photo" followed by the folder name, here
        // "photoMy Photos".
        assertEquals(LockerTest.files("photo/My Photos/c.jpg").getAbsolutePath(),
                AppUtils.getStringPref(vault, "photoMy Photos", ""));

        act(view, 0, R.id.move_context_image);
        Fragment move = VaultHelper.shown(vault);
        assertTrue(move instanceof MoveFragmentAll);
        // "Downloads | 0" appears even though no Downloads folder was created, and the dialog's
        // positive button confirms the move.
        LockerTest.card(move.getView(), "Downloads | 0").findViewById(R.id.icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the move a new folder fragment is shown, so the reference is refreshed before its
        // list is read.
        view = (FolderViewFragmentPhoto) VaultHelper.shown(vault);
        assertTrue(LockerTest.files("photo/Downloads/c.jpg").exists());
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(view));

        // With c.jpg gone, position 0 is now b.jpg, which is the file deleted here.
        act(view, 0, R.id.delete_context_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("a.jpg"), names(view));
        assertFalse(LockerTest.files("photo/My Photos/b.jpg").exists());

        act(view, 0, R.id.unlock_context_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        File storage = (File) AppUtils.getStorageDirs(vault).get(0);
        // Unhidden files land in calculator/<folder name> under the first storage directory, and
        // the folder list is left empty.
        assertTrue(new File(storage, "calculator/My Photos/a.jpg").exists());
        assertEquals(0, names(view).size());
    }

    @Test
    public void moveReplacesAFileOfTheSameNameInTheTargetFolder() throws Exception {
        LockerTest.put(LockerTest.files("photo/My Photos"), "a.jpg");
        // The target already holds an a.jpg containing "older". Reading "a.jpg" back afterwards
        // shows that the moved file replaced it.
        Files.write(LockerTest.put(LockerTest.files("photo/Downloads"), "a.jpg").toPath(), "older".getBytes());
        MainActivity vault = VaultHelper.unlock("1234");
        FolderViewFragmentPhoto view = open(vault, VaultHelper.shown(vault), "My Photos | 1");
        act(view, 0, R.id.move_context_image);
        LockerTest.card(VaultHelper.shown(vault).getView(), "Downloads | 1").findViewById(R.id.icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("a.jpg", new String(Files.readAllBytes(LockerTest.files("photo/Downloads/a.jpg").toPath())));
    }

    @Test
    public void addButtonHidesPickedFilesInTheOpenFolderAndLeavesTheFilesTable() throws Exception {
        MainActivity vault = VaultHelper.unlock("1234");
        // The file locker starts with an empty "New Folder" card even though none was created.
        FolderViewFragmentPhoto view = open(vault, VaultHelper.drawer(vault, R.id.filelocker), "New Folder | 0");
        view.getView().findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(vault).getNextStartedActivity();
        assertEquals(FileSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // Mode 1 is the file locker's mode; LockerTest maps photo, video, audio and file to 4, 3,
        // 2 and 1.
        assertEquals(1, pick.getIntExtra("select_key", 0));

        File picked = LockerTest.put(new File(Environment.getExternalStorageDirectory(), "Documents"), "p.txt");
        // Registers a media provider holding one row, id 7, for the picked file, so the import has
        // a media row to delete.
        LockerTest.MediaRows media = LockerTest.MediaRows.of(picked);
        shadowOf(vault).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("responce_key", new ArrayList<>(Arrays.asList(picked.getAbsolutePath()))));
        ShadowLooper.idleMainLooper();
        assertTrue(LockerTest.files("file/New Folder/p.txt").exists());
        assertFalse(picked.exists());
        assertEquals(Arrays.asList("p.txt"), names(view));
        // The wait is on the latch, with a limit, rather than on the looper, so a delete that
        // arrives after the idle still counts.
        assertTrue(media.deleted.await(10, TimeUnit.SECONDS));
        // File-locker imports delete through the generic Files table URI, whereas photo imports in
        // LockerTest use the Images URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 7), media.deletedUris.get(0));
    }

    @Test
    public void intruderSelfiesHaveNoAddButtonEvenAfterSelection() throws Exception {
        LockerTest.put(LockerTest.files("photo/intruder selfies"), "intr1.jpg");
        MainActivity vault = VaultHelper.unlock("1234");
        FolderViewFragmentPhoto view = open(vault, VaultHelper.shown(vault), "intruder selfies | 1");
        View add = view.getView().findViewById(R.id.fab);
        assertEquals(View.GONE, add.getVisibility());
        item(view, 0).performLongClick();
        mode(view).finish();
        ShadowLooper.idleMainLooper();
        // Only checks that the button is not VISIBLE, so ending the selection mode must not bring
        // the add button back for this folder.
        assertFalse(add.getVisibility() == View.VISIBLE);
    }
}
