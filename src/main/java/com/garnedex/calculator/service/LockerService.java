/*
 * A started service that keeps one poll loop on the main thread: each pass reads the front
 * package, decides whether to start the lock screen, re-applies the switch locks, and then posts
 * itself again. onStartCommand starts or restarts the loop, and the loop stops the service as soon
 * as the "apin" preference is off. Three receivers run beside it: one reloads the locked set, one
 * offers newly installed packages for locking, and one adds the package chosen there. The lock
 * state lives in lockingPackage, unlockedPackage and logMark, which only checkForeground and
 * showLock change.
 */
package com.garnedex.calculator.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils;

import com.garnedex.calculator.AlertDialogNewInstallLock;
import com.garnedex.calculator.AuthanticationBackWard;
import com.garnedex.calculator.CalculatorApplication;

import org.json.JSONObject;

/**
 * App-lock watcher for API 23 and above. While the "apin" preference is set it polls the
 * foreground app through UsageStatsManager; when a package from the locked set (the "json"
 * preference, kept in lockedApps) comes to the front, it starts AuthanticationBackWard, which lets
 * the app through once the app-lock secret is entered. A package installed meanwhile is offered
 * for locking (AlertDialogNewInstallLock, answered by the "com.garnedex.LOCK_APP" broadcast). The switch locks ("BLUTOOTH", "WIFI") keep the radio
 * in the state saved when they were turned on.
 */
public class LockerService extends Service {

    /**
     * Delay in milliseconds between polls, so a locked app can be visible for roughly this long
     * before the lock screen is started.
     */
    static final long POLL_INTERVAL = 300;

    /** The locked set: package name keys. AppUtils.setJsonFlag replaces it directly. */
    public static JSONObject lockedApps = new JSONObject();

    /**
     * Bound to the main looper, so the poll and every receiver run on one thread and the fields
     * below need no locking.
     */
    Handler handler;
    /** Length of the unlock log when the lock screen was started. */
    int logMark;
    /** Package shown behind the lock screen, or null when none is shown. */
    String lockingPackage;
    /** Package unlocked by the user; it stays open until another app comes to the front. */
    String unlockedPackage;
    /**
     * Last front package seen; it is returned again when no newer foreground event is found, so a
     * quiet minute does not read as no app in front.
     */
    String lastForeground;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadLockedApps();
        }
    };

    /** A package installed while the locker runs: AlertDialogNewInstallLock asks whether to lock it. */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no package URI, or an update of an app already installed
            // (EXTRA_REPLACING), asks nothing.
            if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            Intent ask = new Intent(context, AlertDialogNewInstallLock.class);
            // For a "package:" URI the scheme-specific part is the bare package name.
            ask.putExtra("pkg", intent.getData().getSchemeSpecificPart());
            // Started from a service rather than an activity, so the new-task flag is required;
            // showLock does the same.
            ask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(ask);
        }
    };

    /** OK in AlertDialogNewInstallLock: the package joins the locked set. */
    private final BroadcastReceiver lockAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.setJsonFlag(context, intent.getStringExtra("pkg"));
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // Checked on every pass, so turning the preference off ends the loop and the service
            // within one interval.
            if (!AppUtils.getBooleanPref(LockerService.this, "apin")) {
                stopSelf();
                return;
            }
            // A failure in one pass is logged and swallowed so the next pass is still posted;
            // otherwise the loop would stay stopped until the service is started again.
            try {
                checkForeground(getForegroundPackage());
                keepSwitchLocks();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        // lockedApps starts out empty, so it is read here and again on every start command.
        reloadLockedApps();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("update_package"));
        IntentFilter installs = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries a package: URI, and a filter with no data scheme would not
        // match it.
        installs.addDataScheme("package");
        register(installReceiver, installs);
        register(lockAppReceiver, new IntentFilter("com.garnedex.LOCK_APP"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while the lock is off ends at once and asks the system not to recreate the
        // service.
        if (!AppUtils.getBooleanPref(this, "apin")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        reloadLockedApps();
        // Removing first keeps a repeated start command from running two loops side by side.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // START_STICKY lets the system restart the service after killing it; the intent may then
        // be null, and this method never reads it.
        return START_STICKY;
    }

    /** From API 33 a receiver of the app's own broadcasts must say that it is not exported. */
    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        unregisterReceiver(installReceiver);
        unregisterReceiver(lockAppReceiver);
        super.onDestroy();
    }

    /**
     * Reads the locked set again from the "json" preference. A missing or broken value is an
     * empty set.
     */
    void reloadLockedApps() {
        JSONObject object;
        try {
            // With nothing saved, the default "{}" parses to an empty set.
            object = new JSONObject(AppUtils.getStringPref(this, "json", "{}"));
        } catch (Exception e) {
            object = new JSONObject();
        }
        // The set is swapped in one assignment, so a reader never sees a half-filled object; being
        // static, it is shared with LockerServiceOld.
        lockedApps = object;
    }

    static boolean isLocked(String packageName) {
        // Read once into a local, so both checks and has() work on the same object even if the
        // field is replaced meanwhile.
        JSONObject apps = lockedApps;
        return packageName != null && apps != null && apps.has(packageName);
    }

    /**
     * The package of the app in front: the last one moved to the foreground in the recent usage
     * events, or the previous answer when nothing changed lately.
     */
    String getForegroundPackage() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return lastForeground;
        }
        long now = System.currentTimeMillis();
        // Only the last minute of events is read; an app that came to the front earlier and never
        // left keeps its answer through lastForeground.
        UsageEvents events = usageStatsManager.queryEvents(now - 60 * 1000, now);
        String foreground = lastForeground;
        if (events != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            // Events are read in time order, so the last MOVE_TO_FOREGROUND wins: A at 10 s and B
            // at 40 s gives B.
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foreground = event.getPackageName();
                }
            }
        }
        return foreground;
    }

    /**
     * Example: locked A comes to the front, so showLock(A) runs; the lock screen, in this app's
     * own package, is skipped; once A is logged as let through, unlockedPackage becomes A; with A
     * in front again, lockingPackage is cleared; when B comes to the front, unlockedPackage is
     * cleared.
     */
    void checkForeground(String foreground) {
        if (foreground == null) {
            return;
        }
        lastForeground = foreground;
        // Skipping this app's own package covers the lock screen itself; lockingPackage is kept so
        // the check below can see the unlock when the locked app returns.
        if (foreground.equals(getPackageName())) {
            return;
        }
        // AuthanticationBackWard appends the package it let through to the app-wide log.
        if (lockingPackage != null
                && CalculatorApplication.logBuilder.indexOf(lockingPackage, logMark) >= 0) {
            unlockedPackage = lockingPackage;
        }
        // Moving to any other package (apart from this app) drops the unlock, so coming back to
        // the app locks it again.
        if (!foreground.equals(unlockedPackage)) {
            unlockedPackage = null;
        }
        if (isLocked(foreground) && !foreground.equals(unlockedPackage)) {
            // While the lock screen is already up for this package, it is not started again on
            // every pass.
            if (!foreground.equals(lockingPackage)) {
                showLock(foreground);
            }
        } else {
            // The locked app left the front (home, another app) or was let through.
            lockingPackage = null;
        }
    }

    /** Starts the lock screen over the package that came to the front. */
    void showLock(String packageName) {
        lockingPackage = packageName;
        // The mark is the log length at this moment, so only text appended after the lock screen
        // starts counts as its answer.
        logMark = CalculatorApplication.logBuilder.length();
        Intent intent = new Intent(this, AuthanticationBackWard.class);
        intent.putExtra("pkgname", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * A switch lock holds the radio in the state saved when the lock was turned on
     * ("STATE_ON_BLUE" / "STATE_ON_WIFI": "ACTIVE" or "INACTIVE").
     */
    @SuppressWarnings({"MissingPermission", "deprecation"})
    void keepSwitchLocks() {
        if (AppUtils.getBooleanPref(this, "BLUTOOTH")) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Any saved value other than "ACTIVE" or "INACTIVE", including the empty default,
            // leaves the radio as it is.
            String state = AppUtils.getStringPref(this, "STATE_ON_BLUE", "");
            if (adapter != null) {
                if ("ACTIVE".equals(state) && !adapter.isEnabled()) {
                    // Example: the lock is on with "ACTIVE" saved and the user turns Bluetooth
                    // off, so it is turned back on at the next pass.
                    adapter.enable();
                } else if ("INACTIVE".equals(state) && adapter.isEnabled()) {
                    adapter.disable();
                }
            }
        }
        if (AppUtils.getBooleanPref(this, "WIFI")) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String state = AppUtils.getStringPref(this, "STATE_ON_WIFI", "");
            if (wifiManager != null) {
                if ("ACTIVE".equals(state) && !wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                } else if ("INACTIVE".equals(state) && wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }
            }
        }
    }
}
