/*
 * Robolectric tests for tapping a file hidden in the vault: the tap should offer it to another app
 * through an ACTION_VIEW intent with a content URI. installViewer registers a fake activity that
 * handles the given MIME types. tap sets and enters PIN 1234 and taps a row in a locker's "My
 * Files" folder. assertOffered checks the intent's action, type and read-permission flag, and what
 * VaultHelper.served reports for its URI. When no installed activity handles the type, no activity
 * is started and a toast is shown.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.garnedex.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class OpenFilesTest {

    /** Another app on the device that views content URIs of the given types. */
    private static void installViewer(String... types) throws Exception {
        // The same component is reused on each call, and addActivityIfNotPresent keeps it from
        // being added twice within a test.
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter only accepts the content scheme, so the intent has to carry a content URI for
        // the viewer to match it.
        filter.addDataScheme("content");
        for (String type : types) {
            filter.addDataType(type);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Unlocks the vault, opens the locker's "My Files" folder and taps its item at position. */
    private static Activity tap(int locker, int position) throws Exception {
        AppStart.setUp("1234");
        Activity vault = new AppStart().unlock("1234");
        // The row tapped is a laid-out child view, so position 0 is the first visible item in the
        // folder.
        ImageViewerTest.openFolder(vault, locker, "My Files").getChildAt(position)
                .findViewById(R.id.image_holder).performClick();
        return vault;
    }

    private static void assertOffered(Intent view, String type, String served) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // FLAG_GRANT_READ_URI_PERMISSION must be set so that the receiving app is allowed to read
        // the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(served, VaultHelper.served(view.getData()));
    }

    @Test
    public void tappingAnAudioOffersItsProviderUriToAPlayer() throws Exception {
        installViewer("audio/*");
        ImageViewerTest.hide("audio/My Files", "song.mp3", 1000);
        Activity vault = tap(R.id.audiolocker, 0);
        assertOffered(shadowOf(vault).getNextStartedActivity(), "audio/mp3", "song.mp3 8");
    }

    @Test
    public void tappingAFileOffersItWithTheTypeOfItsExtension() throws Exception {
        // The type comes from the ".pdf" extension, and it must equal the viewer's filter exactly.
        installViewer("application/pdf");
        ImageViewerTest.hide("file/My Files", "report.pdf", 1000);
        Activity vault = tap(R.id.filelocker, 0);
        assertOffered(shadowOf(vault).getNextStartedActivity(), "application/pdf", "report.pdf 10");
    }

    @Test
    public void withoutAnAppForTheTypeTheUserIsToldInstead() throws Exception {
        installViewer("application/pdf");
        // An extension like ".qqq" gives no type that the PDF viewer accepts, so nothing is
        // started and the unknow_file text is shown.
        ImageViewerTest.hide("file/My Files", "notes.qqq", 1000);
        Activity vault = tap(R.id.filelocker, 0);
        assertNull(shadowOf(vault).getNextStartedActivity());
        assertEquals(vault.getString(R.string.unknow_file), ShadowToast.getTextOfLatestToast());

        // The only viewer installed handles PDFs, so an audio file finds no player and gets the
        // audio-specific toast.
        ImageViewerTest.hide("audio/My Files", "song.mp3", 1000);
        ImageViewerTest.openFolder(vault, R.id.audiolocker, "My Files").getChildAt(0)
                .findViewById(R.id.image_holder).performClick();
        assertNull(shadowOf(vault).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Audio Players Installed"));
    }
}
