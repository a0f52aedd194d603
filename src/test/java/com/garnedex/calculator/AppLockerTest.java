/*
 * Runs the app locker the way a user would, under Robolectric. Each test unlocks the vault with
 * AppStart and opens the locker page from the drawer. It then works the toolbar switch, the app
 * rows, the permission dialogs and the lock screens, and checks preferences, started intents and
 * the service's locked set. The helpers depend on order: openLocker sets main, the switch starts
 * ServiceStarter, startedLocker builds the service from that launch, and permissions and a secret
 * must exist before a tap locks an app. Timed waits move the paused main looper forward, and stamp
 * keeps fake usage events in increasing order.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.garnedex.calculator.fragments.AppLockerFragment;
import com.garnedex.calculator.fragments.HintFragment;
import com.garnedex.calculator.service.LockerService;
import com.garnedex.calculator.utils.ConnectPatternView;
import com.garnedex.calculator.views.MaterialLockView;
import com.garnedex.myapplication.R;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.lockscreen.LockView;
import app.lockscreen.PatternLockScreen;
import app.lockscreen.PinLockScreen;
import app.util.AppConstants;
import app.util.AppUtils;

/** The app locker: drawer item "app lock", the locker service and its lock screens. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerTest {
    /**
     * Installed in setUp with these labels: CHAT as "Chat" and MAPS as "Maps". CHAT is the app
     * most tests lock; MAPS stays unlocked.
     */
    static final String CHAT = "com.example.chat";
    static final String MAPS = "com.example.maps";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openLocker; lockerSwitch, startedLocker and the started-activity checks read it, so
     * openLocker must run first.
     */
    MainActivity main;
    /**
     * Time of the last usage event bringToFront made; JUnit builds a new test object per test, so
     * it starts at 0 each time.
     */
    long stamp;

    @Before
    public void setUp() throws Exception {
        // Must use the same code that openLocker later passes to unlock.
        AppStart.setUp("1234");
        // Runs every AsyncTask on the calling thread, so background work the locker starts has
        // finished by the time the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Statics live as long as the process; each test is a fresh start.
        AppLockerFragment.runtask = true;
        // A fresh empty set, so a package locked by one test is not still locked in the next.
        LockerService.lockedApps = new org.json.JSONObject();
        // Three launchable apps: the first falls in the recommended section, and Chat and Maps in
        // the general one, as listShowsSectionsIconsAndFilters checks.
        install("com.example.wa", "WhatsApp");
        install(CHAT, "Chat");
        install(MAPS, "Maps");
    }

    @Test
    public void listShowsSectionsIconsAndFilters() throws Exception {
        AppLockerFragment locker = openLocker();
        View list = locker.getView();
        // The tests read a null from press as no view showing that text, so these three assert
        // that the section headers are present.
        assertNotNull(AppStart.press(list, app.getString(R.string.recommended_to_lock)));
        assertNotNull(AppStart.press(list, app.getString(R.string.switch_lock)));
        assertNotNull(AppStart.press(list, app.getString(R.string.general_applocker_setting)));
        // WhatsApp is a recommended app: its row comes before the general section.
        assertTrue(top(list, "WhatsApp") < top(list, app.getString(R.string.general_applocker_setting)));
        // Chat is a general app, so its row lies below the general header.
        assertTrue(top(list, "Chat") > top(list, app.getString(R.string.general_applocker_setting)));
        // The locker must not list the app itself.
        assertNull(AppStart.press(list, app.getPackageName()));

        // Matching ignores case: "cha" keeps "Chat", drops "Maps" and hides the section headers
        // while a query is set.
        locker.onQueryTextChange("cha");
        // The filtered list shows up only after the looper runs, so the rows are checked after
        // idle.
        idle();
        assertNotNull(AppStart.press(list, "Chat"));
        assertNull(AppStart.press(list, "Maps"));
        assertNull(AppStart.press(list, app.getString(R.string.recommended_to_lock)));
        // An empty query brings every app back, Maps included.
        locker.onQueryTextChange("");
        idle();
        assertNotNull(AppStart.press(list, "Maps"));
    }

    @Test
    public void listComesBackWhenItsViewIsMadeAgain() throws Exception {
        AppLockerFragment locker = openLocker();
        // Detaching destroys the fragment's view and attaching builds a new one; the new list must
        // be filled again, not left empty.
        main.getSupportFragmentManager().beginTransaction().detach(locker).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(locker).commitNow();
        idle();
        assertNotNull(AppStart.press(locker.getView(), "Chat"));
    }

    @Test
    public void switchTurnsTheLockerOnAndOff() throws Exception {
        openLocker();
        // Turning the switch on stores apin as true and starts ServiceStarter, which startedLocker
        // then checks and follows.
        lockerSwitch().setChecked(true);
        assertTrue(AppUtils.getBooleanPref(app, "apin"));
        ServiceController<LockerService> service = startedLocker();
        assertNotNull(service);

        // Turning it off stores false and starts ServiceStarter again.
        lockerSwitch().setChecked(false);
        assertFalse(AppUtils.getBooleanPref(app, "apin"));
        assertEquals(ServiceStarter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // One poll is enough for the running service to see that the locker is off and stop
        // itself.
        ShadowLooper.idleMainLooper(LockerServiceTiming.POLL, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void tappingAnAppLocksAndUnlocksIt() throws Exception {
        AppLockerFragment locker = openLocker();
        lockerSwitch().setChecked(true);
        startedLocker();
        grantLockerPermissions();
        // A stored secret makes a tap lock the app at once; without one the tap opens the pattern
        // setter, as the next test shows.
        AppUtils.saveString(app, AppConstants.passwordPatternKey, "1235");

        // Locking writes the package both to the saved preferences and to the service's in-memory
        // set; the second tap removes it from both.
        row(locker, "Chat").performClick();
        assertTrue(AppUtils.hasJsonKey(app, CHAT));
        assertTrue(LockerService.lockedApps.has(CHAT));
        row(locker, "Chat").performClick();
        assertFalse(AppUtils.hasJsonKey(app, CHAT));
        assertFalse(LockerService.lockedApps.has(CHAT));
    }

    @Test
    public void tapAsksForTheLockerThenEachPermissionThenTheSecret() throws Exception {
        // Usage access starts ungranted, so once the locker is on the tap has to ask for it.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        AppLockerFragment locker = openLocker();
        // With the locker off, the first tap only shows the locker-disabled dialog.
        row(locker, "Chat").performClick();
        androidx.appcompat.app.AlertDialog off = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(off.findViewById(R.id.app_locker_disabled_message));
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(off.isShowing());

        lockerSwitch().setChecked(true);
        // Drops the ServiceStarter launch the switch made, so the next started-activity checks see
        // only what the tap causes.
        shadowOf(main).clearNextStartedActivities();
        row(locker, "Chat").performClick();
        androidx.appcompat.app.AlertDialog usage = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(usage.findViewById(R.id.stats_permission_dialog_message));
        // Agreeing shows the hint page first; the settings screen follows after a delay that 1500
        // ms covers.
        usage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main) instanceof HintFragment);
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // Granting access and returning from settings must bring the locker page back in place of
        // the hint.
        shadowOf(main).receiveResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), Activity.RESULT_OK, null);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main) instanceof AppLockerFragment);

        // Usage access is now granted but overlays are not, so the third tap asks for the
        // draw-over permission.
        row(locker, "Chat").performClick();
        androidx.appcompat.app.AlertDialog draw = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.draw), ((TextView) draw.findViewById(android.R.id.message)).getText().toString());
        draw.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent overlay = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay settings open for this app only, through a package: data Uri.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // With both permissions and no stored secret, the tap opens the pattern setter and leaves
        // Chat unlocked until a secret exists.
        row(locker, "Chat").performClick();
        assertEquals(LockScreenPattern.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(AppUtils.hasJsonKey(app, CHAT));
    }

    @Test
    public void lockScreenPatternSetsTheSecret() throws Exception {
        AppLockerFragment locker = openLocker();
        lockerSwitch().setChecked(true);
        grantLockerPermissions();
        row(locker, "Chat").performClick();
        // Builds the setter from the very intent the tap started, so its extras reach it as they
        // would in the app.
        Activity setter = Robolectric.buildActivity(LockScreenPattern.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        MaterialLockView grid = setter.findViewById(R.id.pattern);
        TextView message = setter.findViewById(com.google.android.material.R.id.message);

        // Three cells are too few; four is the shortest pattern the setter takes.
        draw(grid, 1, 2, 3);
        assertEquals(app.getString(R.string.connect_at_least), message.getText().toString());
        draw(grid, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.confirm_pattern), message.getText().toString());
        // A confirmation that differs from the first pattern sends the setter back to asking for a
        // new one.
        draw(grid, 1, 2, 3, 5);
        assertEquals(app.getString(R.string.please_draw_a_pattern_to_set_password), message.getText().toString());
        draw(grid, 1, 4, 7, 8);
        draw(grid, 1, 4, 7, 8);
        assertTrue(setter.isFinishing());
        // The saved secret is the drawn cell numbers in order, so 1, 4, 7, 8 gives "1478".
        assertEquals("1478", AppUtils.getStringPref(app, AppConstants.passwordPatternKey, ""));
        assertEquals("PASSWORD_TYPE_PATTERN", AppUtils.getStringPref(app, "passwordtype", ""));
        assertEquals(app.getString(R.string.password_set_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedAppAsksForTheSecretUntilAnotherAppComesToTheFront() throws Exception {
        // Locks Chat with the pattern 1478 and returns the running service.
        ServiceController<LockerService> service = lockChatFromTheList();
        AppUtils.saveBoolean(app, "intruderselfie", true);
        // A front camera must exist for the lock screen to take a photo after a wrong try.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, new Camera.CameraInfo());

        // Chat reaching the front makes the service start the lock screen, which learns the
        // package from the pkgname extra.
        Intent lock = bringToFront(CHAT);
        assertEquals(AuthanticationBackWard.class.getName(), lock.getComponent().getClassName());
        assertEquals(CHAT, lock.getStringExtra("pkgname"));
        Activity screen = Robolectric.buildActivity(AuthanticationBackWard.class, lock).setup().get();
        idle();
        MaterialLockView grid = screen.findViewById(R.id.pattern);
        TextView message = screen.findViewById(com.google.android.material.R.id.message);

        draw(grid, 1, 2, 3, 5);
        assertEquals(app.getString(R.string.wrong_password), message.getText().toString());
        assertFalse(screen.isFinishing());
        // Lets the photo be taken and written before the folder is listed.
        idle();
        File[] selfies = new File(app.getFilesDir(), "photo/intruder selfies").listFiles();
        // One wrong try gives exactly one photo in files/photo/intruder selfies.
        assertEquals(1, selfies.length);

        // Gives the wrong-pattern state time to clear before the right pattern is drawn.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        draw(grid, 1, 4, 7, 8);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
        // Right after unlocking, Chat coming back starts nothing. Maps is not locked, so it starts
        // nothing either, but it ends Chat's unlock, and Chat then asks again.
        assertNull(bringToFront(CHAT));
        assertNull(bringToFront(MAPS));
        assertNotNull(bringToFront(CHAT));
        service.destroy();
    }

    @Test
    public void pinLockScreenChecksFourDigits() throws Exception {
        // Stored secret 4321 of type PIN; the screen is built directly, with no service involved.
        AppUtils.saveString(app, AppConstants.passwordPatternKey, "4321");
        AppUtils.saveString(app, "passwordtype", "PASSWORD_TYPE_PIN");
        Activity screen = Robolectric.buildActivity(AuthanticationBackWard.class,
                new Intent(app, AuthanticationBackWard.class).putExtra("pkgname", CHAT)).setup().get();
        idle();
        View root = screen.getWindow().getDecorView();
        TextView message = screen.findViewById(R.id.message_pin);
        for (String key : new String[] {"1", "2", "3", "4"}) {
            AppStart.press(root, key).performClick();
        }
        assertEquals(app.getString(R.string.wrong_password), message.getText().toString());
        // Waits for the wrong-PIN state to clear before the right digits go in.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (String key : new String[] {"4", "3", "2", "1"}) {
            AppStart.press(root, key).performClick();
        }
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
        // After unlocking, the package name is the last text in CalculatorApplication.logBuilder.
        assertTrue(CalculatorApplication.logBuilder.toString().endsWith(CHAT));
    }

    @Test
    public void lockScreenTakesANewAppsIntentAndFreesTheCameraWhenClosed() throws Exception {
        AppUtils.saveString(app, AppConstants.passwordPatternKey, "4321");
        AppUtils.saveString(app, "passwordtype", "PASSWORD_TYPE_PIN");
        AppUtils.saveBoolean(app, "intruderselfie", true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, new Camera.CameraInfo());
        // recreate rebuilds the screen once, as a configuration change would, before the new
        // intent arrives.
        ActivityController<AuthanticationBackWard> lock = Robolectric.buildActivity(AuthanticationBackWard.class,
                new Intent(app, AuthanticationBackWard.class).putExtra("pkgname", CHAT)).setup().recreate();
        // A second locked app while the screen is open reaches the same activity, which must
        // switch to MAPS rather than keep CHAT.
        lock.newIntent(new Intent(app, AuthanticationBackWard.class).putExtra("pkgname", MAPS));
        idle();
        // Reads the lock view held in the first fragment's lockScreenBase field to see which
        // package it shows.
        LockView shown = ReflectionHelpers.getField(lock.get().getSupportFragmentManager().getFragments().get(0), "lockScreenBase");
        assertEquals(MAPS, shown.getPackageName());
        for (String key : new String[] {"4", "3", "2", "1"}) {
            AppStart.press(lock.get().getWindow().getDecorView(), key).performClick();
        }
        assertTrue(CalculatorApplication.logBuilder.toString().endsWith(MAPS));
        Camera camera = ReflectionHelpers.getField(lock.get(), "camera");
        // Closing the screen must release the camera it opened for the selfie.
        lock.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void lockScreensShownAgainRightAfterAResetStayShown() {
        for (LockView screen : new LockView[] {new PinLockScreen(app), new PatternLockScreen(app)}) {
            // The pending reset must not hide a screen shown again after it was scheduled; 600 ms
            // later the view is still visible.
            screen.show(CHAT);
            screen.scheduleReset();
            screen.show(CHAT);
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, screen.getView().getVisibility());
        }
    }

    @Test
    public void patternViewDrawsAMissedTouchAndEachNewPatternAlone() {
        ConnectPatternView view = new ConnectPatternView(app);
        // A 300 by 300 layout gives the view a size, so touches map onto its grid.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view, new ViewGroup.LayoutParams(300, 300));
        idle();
        // Made in code, so without the node drawable; this first touch misses every node.
        touch(view, MotionEvent.ACTION_DOWN, 75, 75);
        // Drawing with only a missed touch must work before any node has been hit.
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The top row, lifted; then the bottom row: only its three nodes are drawn selected.
        for (int y : new int[] {14, 286}) {
            // x values 14, 150 and 286 hit the left, middle and right columns of the 300 px view;
            // y 14 is the top row and 286 the bottom row.
            touch(view, MotionEvent.ACTION_DOWN, 14, y);
            touch(view, MotionEvent.ACTION_MOVE, 150, y);
            touch(view, MotionEvent.ACTION_MOVE, 286, y);
            if (y == 14) {
                touch(view, MotionEvent.ACTION_UP, 286, y);
                // After lifting, 400 ms lets the finished top-row pattern clear before the bottom
                // row starts.
                ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Three circles means only the bottom row's nodes are drawn and none of the top row's
        // remain.
        assertEquals(3, shadowOf(canvas).getCirclePaintHistoryCount());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0; only the action and the position differ between
        // calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void okLocksTheNewInstallAlsoWhenAnAdIsShown() throws Exception {
        ServiceController<LockerService> service = lockChatFromTheList();
        install("com.example.bank", "Bank");
        // The dialog learns the new package from the pkg extra.
        AlertDialogNewInstallLock dialog = Robolectric.buildActivity(AlertDialogNewInstallLock.class,
                new Intent(app, AlertDialogNewInstallLock.class).putExtra("pkg", "com.example.bank")).setup().get();
        // An ad whose show does nothing and never calls back, so the lock must not wait for the ad
        // to be dismissed.
        dialog.interstitialAd = new InterstitialAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            public void show(Activity activity) {
            }
        };
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(LockerService.lockedApps.has("com.example.bank"));
        service.destroy();
    }

    @Test
    public void newInstallIsOfferedForLocking() throws Exception {
        ServiceController<LockerService> service = lockChatFromTheList();
        install("com.example.bank", "Bank");
        // The package-added broadcast is what makes the running service offer the new app for
        // locking.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bank")));
        idle();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogNewInstallLock.class.getName(), ask.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(AlertDialogNewInstallLock.class, ask).setup().get();
        // The offer names the app by its label, "Bank", not by its package.
        assertTrue(((TextView) dialog.findViewById(R.id.msg)).getText().toString().contains("Bank"));
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(AppUtils.hasJsonKey(app, "com.example.bank"));
        assertTrue(LockerService.lockedApps.has("com.example.bank"));
        // Locking from the offer takes effect at once: the new app brought to the front gets the
        // lock screen.
        assertNotNull(bringToFront("com.example.bank"));
        service.destroy();
    }

    @Test
    public void bluetoothSwitchLockKeepsTheStateAtLockTime() throws Exception {
        ServiceController<LockerService> service = lockChatFromTheList();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The BLUTOOTH label, spelt as it stands, sits two levels inside the row that holds its
        // lock icon.
        View lockIcon = ((View) AppStart.press(main.getWindow().getDecorView(), "BLUTOOTH").getParent().getParent())
                .findViewById(R.id.applock_state);
        lockIcon.performClick();
        assertTrue(AppUtils.getBooleanPref(app, "BLUTOOTH"));
        // Locking records that Bluetooth was on at lock time, as ACTIVE, for the service to
        // restore.
        assertEquals("ACTIVE", AppUtils.getStringPref(app, "STATE_ON_BLUE", ""));
        // Turned off behind the locker's back, Bluetooth is on again after one poll.
        shadowOf(adapter).setEnabled(false);
        ShadowLooper.idleMainLooper(LockerServiceTiming.POLL, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(adapter.isEnabled());

        lockIcon.performClick();
        assertFalse(AppUtils.getBooleanPref(app, "BLUTOOTH"));
        // Once unlocked, the same change is left alone and Bluetooth stays off.
        shadowOf(adapter).setEnabled(false);
        ShadowLooper.idleMainLooper(LockerServiceTiming.POLL, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(adapter.isEnabled());
        service.destroy();
    }

    @Test
    public void oldLockScreenPinChangesPinToPatternAndBack() throws Exception {
        // pass is the current PIN, 1234; key 101 asks for a change to a pattern, as the result
        // below shows.
        Activity toPattern = Robolectric.buildActivity(LockScreenPin.class, new Intent(app, LockScreenPin.class)
                .putExtra("pass", "1234").putExtra("change_pass_key", 101)).setup().get();
        View root = toPattern.getWindow().getDecorView();
        for (String key : new String[] {"1", "2", "3", "5"}) {
            AppStart.press(root, key).performClick();
        }
        // A wrong current PIN gives wrong_match, and the screen waits for another try.
        assertEquals(app.getString(R.string.wrong_match),
                ((TextView) toPattern.findViewById(R.id.message_pin)).getText().toString());
        idle();
        // One second clears the error before the right PIN is entered.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (String key : new String[] {"1", "2", "3", "4"}) {
            AppStart.press(root, key).performClick();
        }
        idle();
        MaterialLockView grid = toPattern.findViewById(R.id.pattern);
        // Once the old PIN is right, the pattern grid takes the new pattern, drawn twice with a
        // pause between.
        draw(grid, 3, 5, 7, 8);
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        draw(grid, 3, 5, 7, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(toPattern).getResultCode());
        // The new type and secret come back as result extras, under passwordtype and the pattern
        // key.
        assertEquals("PASSWORD_TYPE_PATTERN", shadowOf(toPattern).getResultIntent().getStringExtra("passwordtype"));
        assertEquals("3578", shadowOf(toPattern).getResultIntent().getStringExtra(AppConstants.passwordPatternKey));

        // Key 100 goes the other way, and the old pattern 3578 must be drawn first.
        Activity toPin = Robolectric.buildActivity(LockScreenPin.class, new Intent(app, LockScreenPin.class)
                .putExtra("pass", "3578").putExtra("change_pass_key", 100)).setup().get();
        idle();
        draw((MaterialLockView) toPin.findViewById(R.id.pattern), 3, 5, 7, 8);
        root = toPin.getWindow().getDecorView();
        // The new PIN 9876 is typed twice, the second time as confirmation.
        for (String key : new String[] {"9", "8", "7", "6", "9", "8", "7", "6"}) {
            AppStart.press(root, key).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(toPin).getResultCode());
        assertEquals("PASSWORD_TYPE_PIN", shadowOf(toPin).getResultIntent().getStringExtra("passwordtype"));
        assertEquals("9876", shadowOf(toPin).getResultIntent().getStringExtra(AppConstants.passwordPatternKey));
    }

    /** Poll period of the locker, and a little more. */
    static final class LockerServiceTiming {
        static final long POLL = 400;
    }

    // --- helpers ---

    private ServiceController<LockerService> lockChatFromTheList() throws Exception {
        AppLockerFragment locker = openLocker();
        lockerSwitch().setChecked(true);
        ServiceController<LockerService> service = startedLocker();
        grantLockerPermissions();
        // A secret exists before the tap, so the tap locks Chat instead of opening the pattern
        // setter.
        AppUtils.saveString(app, AppConstants.passwordPatternKey, "1478");
        AppUtils.saveString(app, "passwordtype", "PASSWORD_TYPE_PATTERN");
        row(locker, "Chat").performClick();
        // Lets the lock reach both the preferences and the service before the test goes on.
        idle();
        return service;
    }

    /** The usage stats report the package moving to the front; returns what the locker starts. */
    private Intent bringToFront(String pkg) {
        // Cleared first, so the value returned is only what this poll started, or null when it
        // started nothing.
        shadowOf(app).clearNextStartedActivities();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The locker asks for the events before the wall clock's now, which idling the looper does
        // not move: stamp each a second back, after the last one.
        stamp = Math.max(stamp + 1, System.currentTimeMillis() - 1000);
        shadowOf(usage).addEvent(pkg, stamp, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // One poll lets the service read the event and react.
        ShadowLooper.idleMainLooper(LockerServiceTiming.POLL, java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    private void grantLockerPermissions() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats app op for this app's own uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private AppLockerFragment openLocker() throws Exception {
        // Unlocks the vault with the code setUp stored and keeps the MainActivity it reaches.
        main = (MainActivity) new AppStart().unlock("1234");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Acts as a tap on the drawer's app lock item.
        nav.getMenu().performIdentifierAction(R.id.applock, 0);
        // A full second lets the fragment load its app list.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return (AppLockerFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_main);
    }

    private SwitchCompat lockerSwitch() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The switch lives in the action view of the toolbar's applockerEnabled item, not in the
        // page.
        return toolbar.getMenu().findItem(R.id.applockerEnabled).getActionView().findViewById(R.id.switchView);
    }

    /** Builds the locker service that the switch's ServiceStarter starts. */
    private ServiceController<LockerService> startedLocker() throws Exception {
        Intent starter = shadowOf(main).getNextStartedActivity();
        // The switch starts the service through ServiceStarter; checking its class here fails
        // early if that chain changes.
        assertEquals(ServiceStarter.class.getName(), starter.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ServiceStarter.class, starter).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(LockerService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds it, creates
        // it and delivers one start command.
        ServiceController<LockerService> service = Robolectric.buildService(LockerService.class, started).create();
        service.startCommand(0, 1);
        idle();
        return service;
    }

    private static View row(AppLockerFragment locker, String label) {
        idle();
        // The label's grandparent is the whole row, which is the view that takes the click.
        return (View) AppStart.press(locker.getView(), label).getParent().getParent();
    }

    private static int top(View root, String label) {
        int[] at = new int[2];
        AppStart.press(root, label).getLocationInWindow(at);
        // Index 1 is the y position in the window; a smaller value means higher on screen.
        return at[1];
    }

    /** Drags across the given cells (1 to 9, row by row) of the pattern grid. */
    static void draw(MaterialLockView grid, int... cells) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Maps a cell to the centre of its third of the grid: cell 5 gives column 1, row 1 and
            // x = width × 3/6, the middle, while cell 1 gives x = width/6.
            float x = grid.getWidth() * (((cells[i] - 1) % 3) * 2 + 1) / 6f;
            float y = grid.getHeight() * (((cells[i] - 1) / 3) * 2 + 1) / 6f;
            // The first cell starts the gesture and the rest extend it; all events share one time.
            MotionEvent event = MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            grid.dispatchTouchEvent(event);
            if (i == cells.length - 1) {
                // Lifting at the last cell ends the gesture.
                grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Gives each app an 8 by 8 icon, so the list has one to show.
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new android.graphics.drawable.BitmapDrawable(app.getResources(),
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        // This local main hides the main field inside install.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN, LAUNCHER activity makes the package look like any app with a home screen icon.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs what is due, and the next frame's layout. */
    private static void idle() {
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
