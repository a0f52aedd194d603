package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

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
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.util.AppConstants;
import app.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void noPurchase() {
        BillingClient.setOwnedPurchasesForTest("subs", null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity vault(String pin) throws Exception {
        return (MainActivity) new AppStart().unlock(pin);
    }

    /** Picks a drawer item as the user does and returns the screen it shows. */
    private static Fragment open(MainActivity vault, int item) {
        ((NavigationView) vault.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return vault.getSupportFragmentManager().findFragmentById(R.id.activity_main);
    }

    private static MainActivity settings() throws Exception {
        AppStart.setUp("1234");
        MainActivity vault = vault("1234");
        open(vault, R.id.setting);
        return vault;
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void fakeDialog(MainActivity vault, String vaultPassword, String fake) {
        click(vault.findViewById(R.id.fakePasswordParent));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.vaultPassword)).setText(vaultPassword);
        ((EditText) dialog.findViewById(R.id.fakePwd)).setText(fake);
        click(dialog.findViewById(R.id.submit));
    }

    @Test
    public void fakePasswordOpensTheDecoyVaultWhereItsRowIsHidden() throws Exception {
        MainActivity vault = settings();
        fakeDialog(vault, "1234", "5678");
        assertEquals("5678", AppUtils.getStringPref(app, "FAKE_PASSWORD", ""));
        assertTrue(new File(app.getFilesDir(), "fake_dir/photo/My Photos").isDirectory());

        MainActivity decoy = vault("5678");
        assertTrue(decoy.getIntent().getBooleanExtra("fromFake", false));
        open(decoy, R.id.setting);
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
        open(vault, R.id.photolocker);
        open(vault, R.id.setting);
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

        for (int stored : new int[]{9, 50, R.mipmap.ic_launcher_two}) {
            AppUtils.saveInt(app, AppConstants.appIconKey, stored);
            open(vault, R.id.photolocker);
            open(vault, R.id.setting);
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
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity vault = settings();
        assertFalse(((SwitchCompat) vault.findViewById(R.id.switchfinger)).isEnabled());

        ((SwitchCompat) vault.findViewById(R.id.switchsound)).setChecked(true);
        ((SwitchCompat) vault.findViewById(R.id.switchEquals)).setChecked(false);
        ((SwitchCompat) vault.findViewById(R.id.switchFace)).setChecked(true);
        assertTrue(AppUtils.getBooleanPref(app, "audiosettings"));
        assertFalse(AppUtils.getBooleanPref(app, "equlsToEnter"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, -9.8f}).build());
        assertTrue(vault.isFinishing());

        AppStart.setUp("1234");
        AppUtils.saveBoolean(app, "equlsToEnter", false);
        MainActivity again = vault("1234");
        open(again, R.id.photolocker);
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

        SwitchCompat uninstall = vault.findViewById(R.id.switchuninstall);
        uninstall.setChecked(true);
        assertFalse(uninstall.isChecked());
        confirm();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextStarted(vault).getAction());
    }

    @Test
    public void backupRowsStartTheServiceScheduleTheAlarmAndOpenRestore() throws Exception {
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

        AppUtils.saveString(app, "passwordtype", "PASSWORD_TYPE_PIN");
        AppUtils.saveString(app, AppConstants.passwordPatternKey, "1111");
        ((SwitchCompat) vault.findViewById(R.id.randomKeysSwitch)).setChecked(true);
        ((SwitchCompat) vault.findViewById(R.id.intruderSelfieSwitch)).setChecked(true);
        assertTrue(AppUtils.getBooleanPref(app, "randomKeys"));
        assertTrue(AppUtils.getBooleanPref(app, "intruderselfie"));

        click(vault.findViewById(R.id.changeLockPassword));
        ChangePasswordFragment change = (ChangePasswordFragment)
                vault.getSupportFragmentManager().findFragmentById(R.id.activity_main);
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
    public void versionScreenShowsTheFreeRowAndTheUnpaidState() throws Exception {
        MainActivity vault = settings();
        assertEquals("free_forever", AppUtils.getStringPref(app, "pur_key", ""));
        assertEquals(View.VISIBLE, vault.findViewById(R.id.adView).getVisibility());
        assertTrue(open(vault, R.id.version) instanceof PurchhaseFragment);
        idle();
        View root = vault.getWindow().getDecorView();
        assertNotNull(AppStart.press(root, vault.getString(R.string.free_version_head)));
        assertNotNull(AppStart.press(root, vault.getString(R.string.no_active_sub)));
    }

    @Test
    public void testPurchaseIsStoredAndHidesTheAds() throws Exception {
        BillingClient.setOwnedPurchasesForTest("subs", Collections.singletonList(new Purchase(
                "{\"productId\":\"calculator_monthly_sub_1\",\"purchaseState\":0}", "")));
        AppStart.setUp("1234");
        vault("1234");
        assertEquals("calculator_monthly_sub_1", AppUtils.getStringPref(app, "pur_key", ""));
        assertEquals(View.GONE, vault("1234").findViewById(R.id.adView).getVisibility());
    }
}
