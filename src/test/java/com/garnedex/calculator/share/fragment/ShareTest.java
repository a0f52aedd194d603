/*
 * Robolectric tests of the path another app's share takes into the vault. share launches the app
 * once, resolves the incoming intent to one of its own activities and runs that activity through
 * AppStart. In the resulting window the calculator pad sits on page 0 of a ViewPager and must take
 * the stored PIN before page 1, the FolderSelector, is reached. saveInto taps a folder card,
 * confirms the dialog, waits for the selector's handlerThread and returns the confirmed question.
 * Tests check the pad, folder offers by MIME type, copying by path or by stream, failure counts
 * and saving shared text to a file.
 */
package com.garnedex.calculator.share.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.garnedex.calculator.AppStart;
import com.garnedex.calculator.CalculatorKeys;
import com.garnedex.calculator.VaultHelper;
import com.garnedex.calculator.share.ShareReciver;
import com.garnedex.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Unlocks the vault and turns sharing on with the settings switch. */
    private static void enableSharing() throws Exception {
        VaultHelper.click(VaultHelper.settings().findViewById(R.id.swithShare));
    }

    /** Another app shares: the intent goes to whatever of this app takes it. */
    private static FragmentActivity share(Intent intent) throws Exception {
        // The launcher run gives a context for the package manager; the package is set so that
        // only this app's activities can take the intent.
        Activity any = new AppStart().run(AppStart.launcherIntent());
        intent.setPackage(any.getPackageName());
        ResolveInfo target = any.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no share target", target);
        // An explicit component lets AppStart run exactly the activity that resolution chose.
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        return (FragmentActivity) new AppStart().run(intent);
    }

    private static File shareDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    private static Intent send(String type, Uri stream) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
    }

    private static Uri sharedFile(String name, String content) throws Exception {
        // The file is written at the root of external storage and shared as a file: URI, so the
        // copy works from a path.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), content.getBytes());
        return Uri.fromFile(file);
    }

    private static String input(Activity share) {
        return ((TextView) share.findViewById(R.id.inputText)).getText().toString();
    }

    private static ViewPager pager(Activity share) {
        return share.findViewById(R.id.viewPager);
    }

    private static FolderSelector folders(FragmentActivity share) {
        for (Fragment fragment : share.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderSelector) {
                return (FolderSelector) fragment;
            }
        }
        return null;
    }

    /** The folder card whose label ("name | count") starts with the folder's name. */
    private static View card(View view, String folder) {
        // A label matches only as "name | …", so "My Photos" does not match a card labelled "My
        // Photos 2 | 3". On a match the search climbs parents to the enclosing card_view.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(folder + " | ")) {
            while (view.getId() != R.id.card_view) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Depth-first through every child; null when no label in the tree matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = card(((ViewGroup) view).getChildAt(i), folder);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the folder's card, confirms, and lets the save on the worker thread finish. Gives the
     * question that was confirmed.
     */
    private static String saveInto(FragmentActivity share, String folder) throws Exception {
        FolderSelector selector = folders(share);
        // The card's click is expected to raise a confirm dialog, which appears only after the
        // looper idles.
        card(selector.getView(), folder).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String question = ((TextView) dialog.findViewById(R.id.folder_name)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The save runs on handlerThread, which is joined for up to ten seconds. The idle after it
        // runs the main-thread work queued meanwhile, before callers check the toast and whether
        // the window finished.
        selector.handlerThread.join(10000);
        ShadowLooper.idleMainLooper();
        return question;
    }

    @Test
    public void sharedOpensOnThePinPadAndOnlyTheStoredPinMovesOn() throws Exception {
        enableSharing();
        FragmentActivity share = share(send("image/png", sharedFile("cat.png", "meow")));
        assertTrue(share instanceof ShareReciver);
        // A wrong digit leaves the pager on page 0; after C clears it, the stored PIN moves it to
        // page 1.
        CalculatorKeys.type(share, "9");
        assertEquals(0, pager(share).getCurrentItem());
        AppStart.press(share.getWindow().getDecorView(), "C").performClick();
        CalculatorKeys.type(share, "1234");
        assertEquals(1, pager(share).getCurrentItem());
    }

    @Test
    public void pickedFolderGetsEverySharedFileAndTheWindowAndItsWorkerClose() throws Exception {
        enableSharing();
        FragmentActivity share = share(send("image/png", sharedFile("cat.png", "meow")));
        CalculatorKeys.type(share, "1234");
        // One shared image gives "Hide 1 file", and the copy keeps its name under photo/My Photos
        // in the files directory. The window then finishes and its worker thread ends.
        assertEquals("Hide 1 file into My Photos", saveInto(share, "My Photos"));
        File saved = new File(share.getFilesDir(), "photo/My Photos/cat.png");
        assertEquals("meow", new String(Files.readAllBytes(saved.toPath())));
        assertEquals("Files hidden: 1, failed: 0", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        assertFalse(folders(share).handlerThread.isAlive());
    }

    @Test
    public void pinPadIsADialogThatRefusesSwipesAndItsKeysEditTheInput() throws Exception {
        enableSharing();
        FragmentActivity share = share(send("image/png", sharedFile("cat.png", "meow")));
        assertTrue(share.getWindow().isFloating());
        int screenWidth = share.getResources().getDisplayMetrics().widthPixels;
        // The window floats, and cont is 80% of the screen width: a 1000-pixel-wide screen gives
        // 800.
        assertEquals((int) (screenWidth * .8f), share.findViewById(R.id.cont).getLayoutParams().width);

        long now = SystemClock.uptimeMillis();
        ViewPager pager = pager(share);
        // A 390-pixel fling left within 100 ms must leave the pager on the pad page.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 100, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());

        View root = share.getWindow().getDecorView();
        CalculatorKeys.type(share, "12");
        // The key labelled with this character deletes the last digit and does nothing on empty
        // input. After four digits a fifth is ignored.
        AppStart.press(root, "\u232B").performClick();
        assertEquals("1", input(share));
        AppStart.press(root, "\u232B").performClick();
        AppStart.press(root, "\u232B").performClick();
        assertEquals("", input(share));
        CalculatorKeys.type(share, "1234");
        CalculatorKeys.type(share, "5");
        assertEquals("1234", input(share));

        AppStart.press(root, share.getString(R.string.cancel)).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void foldersOfTheSharedTypeAreOffered() throws Exception {
        enableSharing();
        // Creating audio/Songs makes Songs the audio folder. Each case pairs a MIME type with a
        // folder that must be offered, while My Photos must not be offered for these non-image
        // types.
        new File(shareDir(), "audio/Songs").mkdirs();
        String[][] cases = {{"video/mp4", "My Videos"}, {"audio/mpeg", "Songs"}, {"application/pdf", "New Folder"}};
        for (String[] c : cases) {
            FragmentActivity share = share(send(c[0], sharedFile("a.bin", "x")));
            CalculatorKeys.type(share, "1234");
            assertNotNull(c[0], card(folders(share).getView(), c[1]));
            assertNull(c[0], card(folders(share).getView(), "My Photos"));
        }
    }

    @Test
    public void multipleFilesAreCopiedByPathOrStreamAndFailuresCounted() throws Exception {
        enableSharing();
        Uri media = Uri.parse("content://media/external/images/media/42");
        Uri gone = Uri.parse("content://media/external/images/media/43");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Only media has a registered stream; gone has none, so reading it fails and is counted.
        // All three URIs make the question "Hide 3 files".
        shadowOf(resolver).registerInputStream(media, new ByteArrayInputStream("purr".getBytes()));
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(sharedFile("cat.png", "meow"), media, gone));
        FragmentActivity share = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        CalculatorKeys.type(share, "1234");
        assertEquals("Hide 3 files into Camera Snaps", saveInto(share, "Camera Snaps"));
        File folder = new File(shareDir(), "photo/Camera Snaps");
        // The file: URI keeps its file name, while the content URI is saved under its last path
        // segment, 42.
        assertEquals("meow", new String(Files.readAllBytes(new File(folder, "cat.png").toPath())));
        assertEquals("purr", new String(Files.readAllBytes(new File(folder, "42").toPath())));
        assertEquals("Files hidden: 2, failed: 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedTextIsWrittenToATextFileAndASharedTextFileIsCopied() throws Exception {
        enableSharing();
        // A text share with no stream is expected to become a single text_….txt file in file/My
        // Files and to show "Text saved".
        FragmentActivity share = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "secret note"));
        CalculatorKeys.type(share, "1234");
        saveInto(share, "My Files");
        File[] texts = new File(shareDir(), "file/My Files").listFiles();
        assertEquals(1, texts.length);
        assertTrue(texts[0].getName().startsWith("text_") && texts[0].getName().endsWith(".txt"));
        assertEquals("secret note", new String(Files.readAllBytes(texts[0].toPath())));
        assertEquals("Text saved", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        // A text/plain share that carries a file stream is copied under the file's own name
        // instead.
        share = share(send("text/plain", sharedFile("list.txt", "milk")));
        CalculatorKeys.type(share, "1234");
        saveInto(share, "New Folder");
        assertEquals("milk", new String(Files.readAllBytes(new File(shareDir(), "file/New Folder/list.txt").toPath())));
        assertEquals("Files hidden: 1, failed: 0", ShadowToast.getTextOfLatestToast());
    }
}
