package com.garnedex.calculator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher would and follows the activities each screen starts. */
public final class AppStart {
    public final List<ActivityController<? extends Activity>> chain = new ArrayList<>();

    /** The launcher entry of this package, resolved from the manifest. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        ActivityInfo info = found.get(0).activityInfo;
        return new Intent(main).setComponent(new ComponentName(info.packageName, info.name));
    }

    /** A device with shared storage, as Environment's storage checks need. */
    public AppStart() {
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("sdcard").toPath());
    }

    /** Starts the intent, then every activity of this app that the newest screen starts. */
    public Activity run(Intent intent) throws Exception {
        Activity current = null;
        String app = RuntimeEnvironment.getApplication().getPackageName();
        for (int step = 0; intent != null && intent.getComponent() != null
                && app.equals(intent.getComponent().getPackageName()) && step < 10; step++) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass(intent), intent).setup();
            chain.add(controller);
            ShadowLooper.idleMainLooper();
            current = controller.get();
            intent = Shadows.shadowOf(current).getNextStartedActivity();
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo info = context.getPackageManager().getActivityInfo(intent.getComponent(),
                PackageManager.MATCH_DISABLED_COMPONENTS);
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        return (Class<? extends Activity>) Class.forName(name);
    }
}
