/*
 * Checks the vault's main screen after unlocking with PIN 1234: the screen each drawer item opens,
 * the about version text, the welcome dialog shown only once, leaving with a double back press,
 * closing when the app is left, and the photo locker reloading on a sync broadcast. Most tests
 * start from VaultHelper.unlock. The static MainActivity.adAllowed flag is set true before each
 * test because its value carries over from one test to the next.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnedex.calculator.fragments.AboutUs;
import com.garnedex.calculator.fragments.AppLockerFragment;
import com.garnedex.calculator.fragments.ContactLock;
import com.garnedex.calculator.fragments.PhotoLockerFragment;
import com.garnedex.calculator.fragments.PrivacyPolicy;
import com.garnedex.calculator.fragments.PurchhaseFragment;
import com.garnedex.calculator.fragments.SettingMainFragment;
import com.garnedex.calculator.fragments.ThemeFragment;
import com.garnedex.calculator.notes.NoteFragment;
import com.garnedex.calculator.safebrowser.MainBrowserActivity;
import com.garnedex.myapplication.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    @Before
    public void allowAds() {
        // Without this, a value left by an earlier test would change whether leaving the app
        // closes the vault.
        MainActivity.adAllowed = true;
    }

    @Test
    public void vaultOpensOnPhotoLockerAndDrawerOpensEachScreen() throws Exception {
        MainActivity vault = VaultHelper.unlock("1234");
        // Right after unlocking, the photo locker is shown on the photo folder.
        assertEquals("photo", ((PhotoLockerFragment) VaultHelper.shown(vault)).getFolder());
        int[] items = {R.id.filelocker, R.id.videolocker, R.id.audiolocker, R.id.photolocker, R.id.applock,
                R.id.contactLock, R.id.setting, R.id.privacy_policy, R.id.notes, R.id.version, R.id.themes, R.id.about_us};
        // Items and expected screens pair by index; the first four items all open
        // PhotoLockerFragment and differ only in their folder.
        Class<?>[] screens = {PhotoLockerFragment.class, PhotoLockerFragment.class, PhotoLockerFragment.class,
                PhotoLockerFragment.class, AppLockerFragment.class, ContactLock.class, SettingMainFragment.class,
                PrivacyPolicy.class, NoteFragment.class, PurchhaseFragment.class, ThemeFragment.class, AboutUs.class};
        // Only the first four entries are lockers, checked against the folder at the same index.
        String[] lockers = {"file", "video", "audio", "photo"};
        for (int i = 0; i < items.length; i++) {
            Fragment shown = VaultHelper.drawer(vault, items[i]);
            assertEquals(screens[i], shown.getClass());
            assertNotNull(shown.getView());
            if (i < lockers.length) {
                assertEquals(lockers[i], ((PhotoLockerFragment) shown).getFolder());
            }
        }
        // The loop ends on about_us, so the action bar shows the about title.
        assertEquals(vault.getString(R.string.vault_about_us_title), vault.getSupportActionBar().getTitle());
        // The browser item starts an activity instead of swapping the fragment.
        VaultHelper.drawer(vault, R.id.browser);
        Intent browser = shadowOf(vault).getNextStartedActivity();
        assertEquals(MainBrowserActivity.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        Fragment about = VaultHelper.drawer(VaultHelper.unlock("1234"), R.id.about_us);
        assertEquals("Version 2.6.2", ((TextView) about.getView().findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void welcomeDialogShowsOnFirstVisitOnly() throws Exception {
        MainActivity vault = VaultHelper.unlock("1234");
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertNotNull(welcome.findViewById(R.id.warning));
        welcome.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(welcome.isShowing());
        // Counts the dialogs shown so far, so that only those after the second unlock are checked
        // for the warning view.
        int shown = ShadowDialog.getShownDialogs().size();

        vault.finish();
        // On the second unlock, no dialog may contain the welcome's warning view.
        new AppStart().unlock("1234");
        for (Dialog later : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertEquals(null, later.findViewById(R.id.warning));
        }
    }

    @Test
    public void backTwiceLeavesTheVault() throws Exception {
        MainActivity vault = VaultHelper.unlock("1234");
        // The first press only shows a toast; after the looper moves one second on, the second
        // press finishes the vault.
        vault.onBackPressed();
        assertEquals(vault.getString(R.string.press_back_twice), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(vault.isFinishing());
        vault.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(vault.isFinishing());
    }

    @Test
    public void leavingTheAppClosesTheVaultButOwnScreensDoNot() throws Exception {
        AppStart.setUp("1234");
        AppStart start = new AppStart();
        MainActivity vault = (MainActivity) start.unlock("1234");
        VaultHelper.drawer(vault, R.id.browser);
        // Pausing and stopping the newest screen in AppStart's chain, after the browser was opened
        // from the drawer, leaves the vault running.
        start.chain.get(start.chain.size() - 1).pause().stop();
        assertFalse(vault.isFinishing());

        // With adAllowed set true again, starting, resuming and pausing that same screen finishes
        // the vault.
        MainActivity.adAllowed = true;
        start.chain.get(start.chain.size() - 1).start().resume().pause();
        assertTrue(vault.isFinishing());
    }

    @Test
    public void syncCompletedBroadcastRefreshesThePhotoLocker() throws Exception {
        MainActivity vault = VaultHelper.unlock("1234");
        Fragment locker = VaultHelper.shown(vault);
        RecyclerView grid = locker.getView().findViewById(R.id.image_recycler_view);
        int before = grid.getAdapter().getItemCount();
        SwipeRefreshLayout swipe = locker.getView().findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        // A new folder under photo gives the grid one more item once the locker reloads.
        assertTrue(new File(vault.getFilesDir(), "photo/Synced").mkdir());

        // The broadcast reloads the grid and turns off the refresh spinner that was switched on
        // above.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.garnedex.synccompleted"));
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, grid.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
    }
}
