/*
 * Exercises the vault's settings screen under Robolectric and checks what each row changes: the
 * stored preference, the component, alarm or service it switches, the activity or dialog it opens,
 * and what a later unlock through AppStart sees. Most tests open the screen with
 * VaultHelper.settings(), act through clicks, spinner selections and switch toggles, and then run
 * idle() so that posted listeners fire before the assertions. Preferences stay in place for the
 * length of a test, so a test can change a setting and then unlock again with vault(pin) to see it
 * take effect. The @After hook resets the billing fake after every test. CardDocuments answers
 * DocumentsContract queries for the SD-card test by using file paths as document ids.
 */
package com.garnedex.calculator;

import static com.garnedex.calculator.VaultHelper.click;
import static com.garnedex.calculator.VaultHelper.confirm;
import static com.garnedex.calculator.VaultHelper.drawer;
import static com.garnedex.calculator.VaultHelper.idle;
import static com.garnedex.calculator.VaultHelper.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.garnedex.calculator.calculator.CalculatorM;
import com.garnedex.calculator.fragments.BackUpMainFragmnet;
import com.garnedex.calculator.fragments.ChangePasswordFragment;
import com.garnedex.calculator.fragments.PurchhaseFragment;
import com.garnedex.calculator.service.BackupService;
import com.garnedex.calculator.share.ShareReciver;
import com.garnedex.calculator.views.EmptyActivity;
import com.garnedex.myapplication.R;
import com.google.android.material.tabs.TabLayout;

import app.util.AppConstants;
import app.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application context. The activities write preferences through this same context, so
     * reading them here sees what the screens stored.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void noPurchase() {
        // Runs after every test and sets the owned "subs" purchases to null. This undoes the list
        // that testPurchaseIsStoredAndHidesTheAds installs before later tests build their
        // activities.
        BillingClient.setOwnedPurchasesForTest("subs", null);
    }

    /**
     * The cast throws ClassCastException for any non-null result that is not a MainActivity. A
     * wrong-PIN check such as assertFalse(vault("1234") instanceof MainActivity) can therefore
     * pass only when unlock returns null.
     */
    private static MainActivity vault(String pin) throws Exception {
        return (MainActivity) new AppStart().unlock(pin);
    }

    /**
     * Takes the newest dialog of any kind. Call it only right after a row that shows an
     * AlertDialog, or the cast fails.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities and returns null
     * once the queue is empty. The hidden-icon test relies on that null to prove that nothing
     * started before the confirmation.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Looks up the newest dialog again on every call, so repeated calls work whether the previous
     * submit closed its dialog or left it open with an error.
     */
    private static void fakeDialog(MainActivity vault, String vaultPassword, String fake) {
        click(vault.findViewById(R.id.fakePasswordParent));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.vaultPassword)).setText(vaultPassword);
        ((EditText) dialog.findViewById(R.id.fakePwd)).setText(fake);
        click(dialog.findViewById(R.id.submit));
    }

    /**
     * The fake PIN is stored as FAKE_PASSWORD and its photo folder is created under fake_dir.
     * Unlocking with 5678 opens a MainActivity flagged fromFake, and that decoy's settings hide
     * the row that sets a fake PIN.
     */
    @Test
    public void fakePasswordOpensTheDecoyVaultWhereItsRowIsHidden() throws Exception {
        MainActivity vault = settings();
        fakeDialog(vault, "1234", "5678");
        assertEquals("5678", AppUtils.getStringPref(app, "FAKE_PASSWORD", ""));
        assertTrue(new File(app.getFilesDir(), "fake_dir/photo/My Photos").isDirectory());

        MainActivity decoy = vault("5678");
        assertTrue(decoy.getIntent().getBooleanExtra("fromFake", false));
        drawer(decoy, R.id.setting);
        assertEquals(View.GONE, decoy.findViewById(R.id.fakePasswordParent).getVisibility());
    }

    @Test
    public void fakePasswordNeedsTheVaultPasswordAndAnotherFourToEightCharacters() throws Exception {
        MainActivity vault = settings();
        fakeDialog(vault, "9999", "5678");
        fakeDialog(vault, "1234", "567");
        fakeDialog(vault, "1234", "1234");
        assertEquals("", AppUtils.getStringPref(app, "FAKE_PASSWORD", ""));
        assertNotNull(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fakePwd)).getError());
    }

    @Test
    public void changedPinAndQuestionAreStoredAndOnlyTheNewPinUnlocks() throws Exception {
        MainActivity vault = settings();
        click(vault.findViewById(R.id.change_password));
        ((EditText) vault.findViewById(R.id.new_password)).setText("12ab");
        click(vault.findViewById(R.id.fab));
        assertEquals(vault.getString(R.string.please_enter_only_number),
                ((TextView) vault.findViewById(R.id.change_password_error)).getText().toString());
        ((EditText) vault.findViewById(R.id.new_password)).setText("9876");
        ((EditText) vault.findViewById(R.id.confirm_new_password)).setText("9875");
        click(vault.findViewById(R.id.fab));
        assertEquals("1234", AppUtils.getStringPref(app, AppConstants.passwordKey, ""));
        ((EditText) vault.findViewById(R.id.confirm_new_password)).setText("9876");
        click(vault.findViewById(R.id.fab));
        assertEquals("9876", AppUtils.getStringPref(app, AppConstants.passwordKey, ""));

        click(vault.findViewById(R.id.change_question));
        ((EditText) vault.findViewById(R.id.new_question)).setText("Town?");
        ((EditText) vault.findViewById(R.id.new_answer)).setText("Rome");
        click(vault.findViewById(R.id.fab));
        assertEquals("Town?", AppUtils.getStringPref(app, AppConstants.questionKey, ""));
        assertEquals("Rome", AppUtils.getStringPref(app, AppConstants.answerKey, ""));

        assertFalse(vault("1234") instanceof MainActivity);
        assertTrue(vault("9876") instanceof MainActivity);
    }

    @Test
    public void scientificCalculatorTypeOpensCalculatorMFromTheLauncher() throws Exception {
        MainActivity vault = settings();
        ((Spinner) vault.findViewById(R.id.calcType)).setSelection(1);
        idle();
        assertEquals("Scientific", AppUtils.getStringPref(app, "type_of_c", ""));
        assertEquals(CalculatorM.class, new AppStart().run(AppStart.launcherIntent()).getClass());
    }

    @Test
    public void appIconChoiceEnablesOnlyItsAlias() throws Exception {
        MainActivity vault = settings();
        ((Spinner) vault.findViewById(R.id.spinner)).setSelection(3);
        idle();
        Intent change = nextStarted(vault);
        assertEquals(EmptyActivity.class.getName(), change.getComponent().getClassName());
        new AppStart().run(change);
        PackageManager pm = app.getPackageManager();
        String base = "com.garnedex.calculator.views.EmptyActivity";
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, base + "three")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, base + "one")));
        assertEquals(3, AppUtils.getIntPref(app, AppConstants.appIconKey, 1));
        // Moving to the photo locker and back rebuilds the settings screen, so the spinner
        // position is read again from the stored preference.
        drawer(vault, R.id.photolocker);
        drawer(vault, R.id.setting);
        assertEquals(3, ((Spinner) vault.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void hiddenIconAsksFirstAndUnknownStoredIconsDoNotCrash() throws Exception {
        MainActivity vault = settings();
        ((Spinner) vault.findViewById(R.id.spinner)).setSelection(0);
        idle();
        assertNull(nextStarted(vault));
        confirm();
        assertEquals(0, nextStarted(vault).getIntExtra("pos", -1));

        // Stored values 9 and 50 fall outside the spinner and show position 1. A stored mipmap
        // resource id of ic_launcher_two maps to position 2, so values saved as resource ids still
        // load.
        for (int stored : new int[]{9, 50, R.mipmap.ic_launcher_two}) {
            AppUtils.saveInt(app, AppConstants.appIconKey, stored);
            drawer(vault, R.id.photolocker);
            drawer(vault, R.id.setting);
            assertEquals(stored == R.mipmap.ic_launcher_two ? 2 : 1,
                    ((Spinner) vault.findViewById(R.id.spinner)).getSelectedItemPosition());
        }
    }

    @Test
    public void chosenLanguageAppliesWhenTheVaultReopens() throws Exception {
        MainActivity vault = settings();
        ((Spinner) vault.findViewById(R.id.languageChooser)).setSelection(1);
        idle();
        confirm();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(vault.isFinishing());
        assertEquals("es", vault("1234").getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void switchesChangeWhatTheirReadersDo() throws Exception {
        // The accelerometer is registered before the settings screen opens, so the face-down
        // listener has a sensor to attach to.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity vault = settings();
        assertFalse(((SwitchCompat) vault.findViewById(R.id.switchfinger)).isEnabled());

        ((SwitchCompat) vault.findViewById(R.id.switchsound)).setChecked(true);
        ((SwitchCompat) vault.findViewById(R.id.switchEquals)).setChecked(false);
        ((SwitchCompat) vault.findViewById(R.id.switchFace)).setChecked(true);
        // Each toggle writes its preference at once, without a save step.
        assertTrue(AppUtils.getBooleanPref(app, "audiosettings"));
        assertFalse(AppUtils.getBooleanPref(app, "equlsToEnter"));
        // A z value of -9.8 with x and y at zero is gravity with the screen facing the ground.
        // With the face-down switch on, this one event finishes the vault.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, -9.8f}).build());
        assertTrue(vault.isFinishing());

        // A fresh setup and unlock follow. Clicking a photo-locker button then has to play
        // click_sound from AppUtils.soundPool, because the sound switch stored audiosettings as
        // true.
        AppStart.setUp("1234");
        AppUtils.saveBoolean(app, "equlsToEnter", false);
        MainActivity again = vault("1234");
        drawer(again, R.id.photolocker);
        click(again.findViewById(R.id.new_folder_photo));
        assertTrue(shadowOf(AppUtils.soundPool).wasResourcePlayed(R.raw.click_sound));
    }

    @Test
    public void shareTargetAndUninstallProtectionFollowTheirSwitches() throws Exception {
        MainActivity vault = settings();
        ((SwitchCompat) vault.findViewById(R.id.swithShare)).setChecked(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ShareReciver.class)));
        assertTrue(AppUtils.getBooleanPref(app, "Share"));
        ((SwitchCompat) vault.findViewById(R.id.swithShare)).setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ShareReciver.class)));

        // Turning uninstall protection on snaps back to unchecked until the dialog is confirmed.
        // Confirming starts the device-admin request, so the switch reflects the real state rather
        // than the tap.
        SwitchCompat uninstall = vault.findViewById(R.id.switchuninstall);
        uninstall.setChecked(true);
        assertFalse(uninstall.isChecked());
        confirm();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextStarted(vault).getAction());
    }

    @Test
    public void backupRowsStartTheServiceScheduleTheAlarmAndOpenRestore() throws Exception {
        // Backing up now starts BackupService with backupnow set.
        MainActivity vault = settings();
        click(vault.findViewById(R.id.backUpNow));
        Intent service = shadowOf(vault).getNextStartedService();
        assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("backupnow", false));

        ((SwitchCompat) vault.findViewById(R.id.switchBackup)).setChecked(true);
        ((Spinner) vault.findViewById(R.id.time)).setSelection(1);
        idle();
        assertTrue(AppUtils.getBooleanPref(app, "do_back_up"));
        assertEquals("Weekly", AppUtils.getStringPref(app, AppConstants.backUpTimeKey, ""));
        assertFalse(AppUtils.getStringPref(app, "bcsh", "").isEmpty());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The restore row swaps BackUpMainFragmnet into the activity_main container.
        click(vault.findViewById(R.id.restoreNow));
        assertTrue(vault.getSupportFragmentManager().findFragmentById(R.id.activity_main)
                instanceof BackUpMainFragmnet);
    }

    @Test
    public void appLockerTabAsksForASecretThenChangesItAndStoresItsSwitches() throws Exception {
        MainActivity vault = settings();
        ((TabLayout) vault.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        assertEquals(LockScreenPattern.class.getName(), nextStarted(vault).getComponent().getClassName());

        // The test stores a PIN-type lock secret of 1111 directly, so the change flow below has a
        // known old value.
        AppUtils.saveString(app, "passwordtype", "PASSWORD_TYPE_PIN");
        AppUtils.saveString(app, AppConstants.passwordPatternKey, "1111");
        ((SwitchCompat) vault.findViewById(R.id.randomKeysSwitch)).setChecked(true);
        ((SwitchCompat) vault.findViewById(R.id.intruderSelfieSwitch)).setChecked(true);
        assertTrue(AppUtils.getBooleanPref(app, "randomKeys"));
        assertTrue(AppUtils.getBooleanPref(app, "intruderselfie"));

        click(vault.findViewById(R.id.changeLockPassword));
        ChangePasswordFragment change = (ChangePasswordFragment)
                vault.getSupportFragmentManager().findFragmentById(R.id.activity_main);
        // The change flow takes the old secret 1111, then after a 2-second pause the new one twice
        // (2222 and 2222). Only the lock secret changes: the vault PIN stays 1234.
        for (char digit : "1111".toCharArray()) {
            change.onPress(String.valueOf(digit));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        for (char digit : "22222222".toCharArray()) {
            change.onPress(String.valueOf(digit));
        }
        assertEquals("2222", AppUtils.getStringPref(app, AppConstants.passwordPatternKey, ""));
        assertEquals("1234", AppUtils.getStringPref(app, AppConstants.passwordKey, ""));
    }

    @Test
    public void aNewPinTypedRightAfterTheOldOneIsTheOneStored() throws Exception {
        MainActivity vault = settings();
        AppUtils.saveString(app, "passwordtype", "PASSWORD_TYPE_PIN");
        AppUtils.saveString(app, AppConstants.passwordPatternKey, "1111");
        ((TabLayout) vault.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        click(vault.findViewById(R.id.changeLockPassword));
        ChangePasswordFragment change = (ChangePasswordFragment)
                vault.getSupportFragmentManager().findFragmentById(R.id.activity_main);
        for (char digit : "111122222222".toCharArray()) {
            change.onPress(String.valueOf(digit));
        }
        assertEquals("2222", AppUtils.getStringPref(app, AppConstants.passwordPatternKey, ""));
    }

    @Test
    public void versionScreenShowsTheFreeRowAndTheUnpaidState() throws Exception {
        MainActivity vault = settings();
        assertEquals("free_forever", AppUtils.getStringPref(app, "pur_key", ""));
        assertEquals(View.VISIBLE, vault.findViewById(R.id.adView).getVisibility());
        assertTrue(drawer(vault, R.id.version) instanceof PurchhaseFragment);
        idle();
        View root = vault.getWindow().getDecorView();
        assertNotNull(AppStart.press(root, vault.getString(R.string.free_version_head)));
        assertNotNull(AppStart.press(root, vault.getString(R.string.no_active_sub)));
    }

    @Test
    public void testPurchaseIsStoredAndHidesTheAds() throws Exception {
        // The purchase JSON has purchaseState 0. The first unlock after setUp records its product
        // id in pur_key, and a second unlock, which starts with that value already stored, hides
        // the ad view.
        BillingClient.setOwnedPurchasesForTest("subs", Collections.singletonList(new Purchase(
                "{\"productId\":\"calculator_monthly_sub_1\",\"purchaseState\":0}", "")));
        AppStart.setUp("1234");
        vault("1234");
        assertEquals("calculator_monthly_sub_1", AppUtils.getStringPref(app, "pur_key", ""));
        assertEquals(View.GONE, vault("1234").findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void recoveryEmailIsStoredOnlyWhenValid() throws Exception {
        MainActivity vault = settings();
        assertEquals(vault.getString(R.string.no_email_address),
                ((TextView) vault.findViewById(R.id.emailr)).getText().toString());
        click(vault.findViewById(R.id.emailOption));
        AlertDialog dialog = dialog();
        EditText email = dialog.findViewById(R.id.folder_name);
        email.setText("me@mail");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(email.getError());
        assertEquals("", AppUtils.getStringPref(app, "remail", ""));
        email.setText("me@mail.example");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertEquals("me@mail.example", AppUtils.getStringPref(app, "remail", ""));

        // After the screen is rebuilt, the row shows the stored address and the dialog opens with
        // it already filled in.
        drawer(vault, R.id.photolocker);
        drawer(vault, R.id.setting);
        assertEquals("me@mail.example", ((TextView) vault.findViewById(R.id.emailr)).getText().toString());
        click(vault.findViewById(R.id.emailOption));
        assertEquals("me@mail.example", ((EditText) dialog().findViewById(R.id.folder_name)).getText().toString());
    }

    @Test
    public void slideshowRowsStoreTheEffectAndSpeedTheViewerReads() throws Exception {
        MainActivity vault = settings();
        ((Spinner) vault.findViewById(R.id.effect)).setSelection(4);
        idle();
        assertEquals(4, AppUtils.getIntPref(app, "slide", 0));

        click(vault.findViewById(R.id.slideshowspeed));
        // The speed dialog's seek bar starts at 2. Moving it to 5 and confirming stores the string
        // "5", and the rebuilt screen shows a summary beginning "5 ".
        SeekBar speed = dialog().findViewById(R.id.seekbartime);
        assertEquals(2, speed.getProgress());
        speed.setProgress(5);
        confirm();
        assertEquals("5", AppUtils.getStringPref(app, "slidespeed", ""));
        drawer(vault, R.id.photolocker);
        drawer(vault, R.id.setting);
        assertEquals(4, ((Spinner) vault.findViewById(R.id.effect)).getSelectedItemPosition());
        assertTrue(((TextView) vault.findViewById(R.id.slideshowvalue)).getText().toString().startsWith("5 "));
    }

    @Test
    public void batteryTipsFacesListAndContactUsRows() throws Exception {
        MainActivity vault = settings();
        // The battery row opens a dialog that contains the Battery settings entry.
        click(vault.findViewById(R.id.battery));
        assertNotNull(AppStart.press(dialog().getWindow().getDecorView(), "Battery settings"));

        // Contact us wraps a SENDTO mail intent in a chooser. The support address is read from the
        // mail intent's scheme-specific part.
        click(vault.findViewById(R.id.contactus));
        Intent chooser = nextStarted(vault);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());

        // With no app answering the faces action, the dialog shows its noData view.
        click(vault.findViewById(R.id.vaultFaces));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.noData).getVisibility());
        dialog().dismiss();
        // The test registers one activity for the faces config action. The list then shows its
        // label, and tapping the row, which is the label's parent, starts that action aimed at the
        // app's package and finishes the vault.
        ResolveInfo face = new ResolveInfo();
        face.activityInfo = new ActivityInfo();
        face.activityInfo.packageName = "com.faces.clock";
        face.activityInfo.name = "com.faces.clock.Config";
        face.activityInfo.applicationInfo = new ApplicationInfo();
        face.activityInfo.applicationInfo.packageName = "com.faces.clock";
        face.nonLocalizedLabel = "Clock face";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.khinfosoft.CONFIG_FACES"), face);
        click(vault.findViewById(R.id.vaultFaces));
        click((View) AppStart.press(dialog().getWindow().getDecorView(), "Clock face").getParent());
        Intent config = nextStarted(vault);
        assertEquals("com.khinfosoft.CONFIG_FACES", config.getAction());
        assertEquals("com.faces.clock", config.getPackage());
        assertTrue(vault.isFinishing());
    }

    @Test
    public void sdCardSwitchOpensTheTreePickerAndWritesIntoThePickedFolder() throws Exception {
        MainActivity vault = settings();
        // With no storage volumes added, the SD-card switch is disabled.
        assertFalse(vault.findViewById(R.id.switchSdCard).isEnabled());

        // A card whose folder is not there yet cannot be written, so the switch starts off.
        File card = new File(Files.createTempDirectory("sd").toFile(), "card");
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // The primary volume and an unmounted-folder card are added, and the screen is rebuilt so
        // the row picks them up.
        shadowOf(storage).addStorageVolume(volume(Environment.getExternalStorageDirectory(), true));
        shadowOf(storage).addStorageVolume(volume(card, false));
        drawer(vault, R.id.photolocker);
        drawer(vault, R.id.setting);
        // With no tree picker installed, confirming shows an "Activity not found" toast instead of
        // crashing.
        click(vault.findViewById(R.id.switchSdCard));
        confirm();
        assertEquals("Activity not found", ShadowToast.getTextOfLatestToast());

        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        // Once a picker resolves ACTION_OPEN_DOCUMENT_TREE, two more clicks and a confirmation
        // start the tree-picker intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, picker);
        click(vault.findViewById(R.id.switchSdCard));
        click(vault.findViewById(R.id.switchSdCard));
        confirm();
        Intent started = nextStarted(vault);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.getAction());

        // The card folder must exist before the provider is built, because CardDocuments creates
        // files inside it.
        card.mkdir();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(CardDocuments.class).create(info);
        // The tree's document id is the card's path, matching CardDocuments, which uses file paths
        // as ids.
        Uri tree = DocumentsContract.buildTreeDocumentUri(info.authority, card.getPath());
        ByteArrayOutputStream novel = new ByteArrayOutputStream();
        // Bytes written to the "My Novel" document URI land in this buffer, since
        // CardDocuments.openDocument cannot open the file itself.
        shadowOf(app.getContentResolver()).registerOutputStream(
                DocumentsContract.buildDocumentUriUsingTree(tree, card.getPath() + "/My Novel"), novel);
        // Returning the tree as the picker result makes the app create "My Novel" in the card,
        // write its text into the buffer and persist access to the tree URI.
        shadowOf(vault).receiveResult(started, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        assertTrue(new File(card, "My Novel").isFile());
        assertEquals("A long time ago...", novel.toString());
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void sdCardRowFindsTheCardWhenTheVolumesListThePrimaryStorageFirst() throws Exception {
        MainActivity vault = settings();
        File primary = Environment.getExternalStorageDirectory();
        File card = null;
        // Tries card0, card1 and so on until a HashMap holding the primary path and the card path
        // iterates the primary path first. If "/storage/card0" comes first, card stays null and
        // i=1 is tried. The volumes then reach the screen in that primary-first order.
        for (int i = 0; card == null; i++) {
            Map<String, Boolean> volumes = new HashMap<>();
            volumes.put(primary.getPath(), true);
            volumes.put("/storage/card" + i, false);
            card = volumes.keySet().iterator().next().equals(primary.getPath()) ? new File("/storage/card" + i) : null;
        }
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(volume(primary, true));
        shadowOf(storage).addStorageVolume(volume(card, false));
        drawer(vault, R.id.photolocker);
        drawer(vault, R.id.setting);
        // Even with the primary volume listed first, the row still finds the card and enables its
        // switch.
        assertTrue(vault.findViewById(R.id.switchSdCard).isEnabled());
    }

    /**
     * Builds a mounted volume that uses the folder's name as its label and ids, with the primary
     * flag as given and !primary passed in the following flag position.
     */
    static StorageVolume volume(File path, boolean primary) {
        return new StorageVolume(path.getName(), path, path, path.getName(), primary, !primary, false, false,
                false, 0, Process.myUserHandle(), null, path.getName(), Environment.MEDIA_MOUNTED);
    }

    /** The device's documents app; a document's id is its file's path. */
    public static class CardDocuments extends DocumentsProvider {
        /**
         * Returning true lets Robolectric finish creating the provider.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Reports no roots; the tree URI is built directly from a path instead.
         */
        @Override
        public Cursor queryRoots(String[] projection) {
            return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
        }

        /**
         * Echoes the requested id back, so any path is treated as an existing document.
         */
        @Override
        public Cursor queryDocument(String id, String[] projection) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
            cursor.addRow(new Object[]{id});
            return cursor;
        }

        /**
         * Lists the folder's entries on disk and gives each one the id parent + "/" + name.
         */
        @Override
        public Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
            for (String name : new File(parent).list()) {
                cursor.addRow(new Object[]{parent + "/" + name});
            }
            return cursor;
        }

        @Override
        public boolean isChildDocument(String parent, String child) {
            return child.startsWith(parent + "/");
        }

        /**
         * Creates an empty file and returns its path as the new id. The MIME type is ignored. An
         * IOException is rethrown as FileNotFoundException because that is the only checked
         * exception this override may throw.
         */
        @Override
        public String createDocument(String parent, String mimeType, String name) throws FileNotFoundException {
            try {
                new File(parent, name).createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return parent + "/" + name;
        }

        /** Writes go to the stream the test registers for the document. */
        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            throw new FileNotFoundException(id);
        }
    }
}
