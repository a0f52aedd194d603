/*
 * Checks both launch paths from the launcher. On a fresh install with nothing stored, the app must
 * land on EmptyActivity, create the four media folders plus photo/My Photos under the files
 * directory, and ask for four runtime permissions. Once those are granted and the result is
 * delivered, it moves on to the first-launch wizard. An install with a password and the "frist"
 * marker stored, and with permissions granted, ends on CalculatorActivity instead.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.garnedex.calculator.views.EmptyActivity;

import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Listed in the order the first screen requests them, since assertArrayEquals compares order.
     * MANAGE_EXTERNAL_STORAGE is not among them and is granted separately.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    @Test
    public void freshInstallCreatesFoldersAsksPermissionsAndOpensTheWizard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart start = new AppStart();
        Activity first = start.run(AppStart.launcherIntent());
        assertTrue(first instanceof EmptyActivity);
        for (String type : new String[]{"file", "photo", "audio", "video"}) {
            assertTrue(type, new File(app.getFilesDir(), type).isDirectory());
        }
        assertTrue(new File(app.getFilesDir(), "photo/My Photos").isDirectory());
        assertArrayEquals(ASKED, Shadows.shadowOf(first).getLastRequestedPermission().requestedPermissions);

        // Grants come before the callback, so the activity sees them if it rechecks the
        // permissions.
        Shadows.shadowOf(app).grantPermissions(ASKED);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Request code 1 with four PERMISSION_GRANTED (0) results, one per asked permission.
        first.onRequestPermissionsResult(1, ASKED, new int[]{0, 0, 0, 0});
        // The same AppStart is reused, so chain holds both the first screen and the wizard.
        Activity last = start.run(Shadows.shadowOf(first).getNextStartedActivity());
        assertEquals(com.garnedex.calculator.fristsetup.FristLaunchActivity.class, last.getClass());
    }

    @Test
    public void setUpInstallOpensTheCalculatorThatTheSettingPicks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Literal keys here, where setUp uses AppConstants; only these two values and the
        // permissions are set up.
        AppUtils.saveString(app, "password", "1234");
        AppUtils.saveString(app, "frist", "done");
        Shadows.shadowOf(app).grantPermissions(ASKED);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Activity last = new AppStart().run(AppStart.launcherIntent());
        assertEquals(CalculatorActivity.class, last.getClass());
    }
}
