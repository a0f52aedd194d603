package com.garnedex.calculator.share.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.garnedex.calculator.AppStart;
import com.garnedex.calculator.share.ShareReciver;
import com.google.android.material.navigation.NavigationView;
import com.garnedex.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        AppStart.setUp("1234");
        Activity vault = new AppStart().unlock("1234");
        NavigationView nav = vault.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.setting, 0);
        ShadowLooper.idleMainLooper();
        vault.findViewById(R.id.swithShare).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Another app shares: the intent goes to whatever of this app takes it. */
    private static FragmentActivity share(Intent intent) throws Exception {
        Activity any = new AppStart().run(AppStart.launcherIntent());
        intent.setPackage(any.getPackageName());
        ResolveInfo target = any.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no share target", target);
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        return (FragmentActivity) new AppStart().run(intent);
    }

    private static Intent send(String type, Uri stream) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
    }

    private static Uri sharedFile(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), content.getBytes());
        return Uri.fromFile(file);
    }

    private static void keys(Activity share, String keys) {
        for (char key : keys.toCharArray()) {
            AppStart.press(share.getWindow().getDecorView(), String.valueOf(key)).performClick();
        }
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

    /** Confirms saving into the card whose label starts with folder, and lets the save finish. */
    private static void saveInto(FragmentActivity share, String folder) {
        FolderSelector selector = folders(share);
        View list = selector.getView();
        TextView label = null;
        for (String count : new String[]{"0", "1", "2"}) {
            label = label != null ? label : (TextView) AppStart.press(list, folder + " | " + count);
        }
        View card = label;
        while (card.getId() != R.id.card_view) {
            card = (View) card.getParent();
        }
        card.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(selector.handlerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sharedOpensOnThePinPadAndOnlyTheStoredPinMovesOn() throws Exception {
        enableSharing();
        FragmentActivity share = share(send("image/png", sharedFile("cat.png", "meow")));
        assertTrue(share instanceof ShareReciver);
        keys(share, "9");
        assertEquals(0, pager(share).getCurrentItem());
        AppStart.press(share.getWindow().getDecorView(), "C").performClick();
        keys(share, "1234");
        assertEquals(1, pager(share).getCurrentItem());
    }

    @Test
    public void pickedFolderGetsEverySharedFileAndTheWindowCloses() throws Exception {
        enableSharing();
        FragmentActivity share = share(send("image/png", sharedFile("cat.png", "meow")));
        keys(share, "1234");
        saveInto(share, "My Photos");
        File saved = new File(share.getFilesDir(), "photo/My Photos/cat.png");
        assertEquals("meow", new String(Files.readAllBytes(saved.toPath())));
        assertEquals("File hidden1Failed0", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
