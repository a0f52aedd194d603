/*
 * Drives the app under Robolectric the way a user would. launcherIntent resolves the manifest's
 * launcher activity, and run builds and sets up each activity in turn, following the next activity
 * it started. unlock types keys into the calculator screen (found by press) and then follows
 * whatever the "=" key opens. setUp is static and touches only the shared application, so it is
 * called before any screen is built. The constructor points external storage at a shadow
 * directory, so an instance is made before run. Every controller built is kept in chain in start
 * order, so a test can reach earlier screens.
 */
package com.garnedex.calculator;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppConstants;
import app.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher would and follows the activities each screen starts. */
public final class AppStart {
    /**
     * Filled in the order run built the controllers, across every call on this instance; it is
     * never cleared, so a second run appends after the first.
     */
    public final List<ActivityController<? extends Activity>> chain = new ArrayList<>();

    /** The launcher entry of this package, resolved from the manifest. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // found.get(0) throws IndexOutOfBoundsException when no launcher activity is declared;
        // when several are declared, only the first is used.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        ActivityInfo info = found.get(0).activityInfo;
        // The explicit component is what lets run's package check and activityClass resolve the
        // target; the copy keeps main's action and category.
        return new Intent(main).setComponent(new ComponentName(info.packageName, info.name));
    }

    /** A device with shared storage, as Environment's storage checks need. */
    public AppStart() {
        // Adds an "sdcard" directory to the shadow environment and makes it what
        // Environment.getExternalStorageDirectory returns, so it points at a real directory during
        // the test.
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("sdcard").toPath());
    }

    /** Starts the intent, then every activity of this app that the newest screen starts. */
    public Activity run(Intent intent) throws Exception {
        // Stays null when the first intent is null, implicit or for another package, and the
        // method then returns null.
        Activity current = null;
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Stops at the first intent that is missing, implicit or aimed at another package, and
        // after ten screens at most, so screens that start each other cannot loop forever;
        // launcher to EmptyActivity to FristLaunchActivity takes two steps.
        for (int step = 0; intent != null && intent.getComponent() != null
                && app.equals(intent.getComponent().getPackageName()) && step < 10; step++) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass(intent), intent).setup();
            chain.add(controller);
            // Runs work posted to the main looper, so activities started from posted tasks are
            // recorded too.
            ShadowLooper.idleMainLooper();
            current = controller.get();
            // getNextStartedActivity removes the intent from the shadow's queue, so a later read
            // on the same activity sees the one after it, or null.
            intent = Shadows.shadowOf(current).getNextStartedActivity();
        }
        return current;
    }

    /** Stores what the first-launch wizard stores, and allows the permissions the start asks for. */
    public static void setUp(String pin) {
        Context app = RuntimeEnvironment.getApplication();
        // Tests pass the same PIN here and to unlock.
        AppUtils.saveString(app, AppConstants.passwordKey, pin);
        AppUtils.saveString(app, AppConstants.firstRunKey, "done");
        AppUtils.saveString(app, AppConstants.questionKey, "Pet?");
        AppUtils.saveString(app, AppConstants.answerKey, "cat");
        AppUtils.saveBoolean(app, "equlsToEnter", true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** From the launcher: types the keys on the calculator, presses "=", follows what opens. */
    public Activity unlock(String keys) throws Exception {
        // The last screen built is treated as the calculator, so the stored state from setUp
        // decides whether the keys reach it.
        Activity calculator = run(launcherIntent());
        for (char key : keys.toCharArray()) {
            // press returns null when no visible view carries that label, and the click then
            // throws NullPointerException.
            press(calculator.getWindow().getDecorView(), String.valueOf(key)).performClick();
        }
        // R comes from the com.garnedex.myapplication package; the fav view is clicked as the "="
        // key.
        calculator.findViewById(com.garnedex.myapplication.R.id.fav).performClick();
        // Returns null if pressing "=" started nothing.
        return run(Shadows.shadowOf(calculator).getNextStartedActivity());
    }

    /** The first visible view whose tag or text (not an input's) is the given label. */
    public static View press(View view, String label) {
        // A hidden or gone view prunes its whole subtree, since nothing inside it could be tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Because && binds tighter than ||, the TextView checks guard only the text comparison; a
        // tag matches only when it equals the label. EditText is excluded so typed input never
        // counts as a key.
        if (label.equals(view.getTag()) || view instanceof TextView && !(view instanceof EditText)
                && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child index order, so with two "1" views the earlier one in the
            // layout wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = press(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The cast cannot be checked at runtime; a class that is not an Activity fails later in
     * buildActivity.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // MATCH_DISABLED_COMPONENTS lets disabled components resolve as well.
        ActivityInfo info = context.getPackageManager().getActivityInfo(intent.getComponent(),
                PackageManager.MATCH_DISABLED_COMPONENTS);
        // For an activity-alias, info.name is the alias and Class.forName would throw
        // ClassNotFoundException, so the real class is taken from targetActivity.
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        return (Class<? extends Activity>) Class.forName(name);
    }
}
