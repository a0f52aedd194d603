package com.garnedex.calculator.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lockscreen.LockView;
import app.lockscreen.PatternLockScreen;
import app.lockscreen.PinLockScreen;
import app.util.AppUtils;

import com.garnedex.myapplication.R;

import org.json.JSONObject;

/**
 * App-lock watcher for API 23 and above. While the "apin" preference is set it polls the
 * foreground app through UsageStatsManager; when a package from the locked set (the "json"
 * preference, kept in lockedApps) comes to the front, the PIN or pattern lock screen is laid over
 * it until the app-lock secret is entered. The switch locks ("BLUTOOTH", "WIFI") keep the radio
 * in the state saved when they were turned on.
 */
public class LockerService extends Service {

    static final long POLL_INTERVAL = 300;
    /** Hides the overlay after the lock view's own reset delay has run. */
    static final long REMOVE_DELAY = 600;

    /** The locked set: package name keys. AppUtils.setJsonFlag replaces it directly. */
    public static JSONObject lockedApps = new JSONObject();

    Handler handler;
    WindowManager windowManager;
    LockView lockView;
    String lockViewType;
    boolean overlayAttached = false;
    /** Package shown behind the lock screen, or null when none is shown. */
    String lockingPackage;
    /** Package unlocked by the user; it stays open until another app comes to the front. */
    String unlockedPackage;
    String lastForeground;

    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    if ("json".equals(key)) {
                        reloadLockedApps();
                    }
                }
            };

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadLockedApps();
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!AppUtils.getBooleanPref(LockerService.this, "apin")) {
                stopSelf();
                return;
            }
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
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        reloadLockedApps();
        getSharedPreferences("myapp", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(prefListener);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("update_package"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!AppUtils.getBooleanPref(this, "apin")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        reloadLockedApps();
        handler.removeCallbacks(poll);
        handler.post(poll);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        getSharedPreferences("myapp", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(prefListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        removeOverlay();
        super.onDestroy();
    }

    /**
     * Reads the locked set again from the "json" preference. A missing or broken value is an
     * empty set.
     */
    void reloadLockedApps() {
        JSONObject object;
        try {
            object = new JSONObject(AppUtils.getStringPref(this, "json", "{}"));
        } catch (Exception e) {
            object = new JSONObject();
        }
        lockedApps = object;
    }

    static boolean isLocked(String packageName) {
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
        UsageEvents events = usageStatsManager.queryEvents(now - 60 * 1000, now);
        String foreground = lastForeground;
        if (events != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foreground = event.getPackageName();
                }
            }
        }
        return foreground;
    }

    void checkForeground(String foreground) {
        if (foreground == null) {
            return;
        }
        lastForeground = foreground;
        if (foreground.equals(getPackageName())) {
            return;
        }
        if (!foreground.equals(unlockedPackage)) {
            unlockedPackage = null;
        }
        if (isLocked(foreground) && !foreground.equals(unlockedPackage)) {
            if (!foreground.equals(lockingPackage)) {
                showLock(foreground);
            }
        } else if (lockingPackage != null) {
            // The locked app left the front (home, another app) or was unlocked in the list.
            hideLock(0);
        }
    }

    private LockView getLockView() {
        String type = AppUtils.getStringPref(this, "passwordtype", "PASSWORD_TYPE_PATTERN");
        if (lockView == null || !type.equals(lockViewType)) {
            removeOverlay();
            Context themed = new ContextThemeWrapper(this, R.style.AppTheme);
            if ("PASSWORD_TYPE_PIN".equals(type)) {
                lockView = new PinLockScreen(themed);
            } else {
                lockView = new PatternLockScreen(themed);
            }
            lockViewType = type;
            lockView.setListener(new LockView.Listener() {
                @Override
                public void onSuccess(String packageName) {
                    unlockedPackage = packageName;
                    lockingPackage = null;
                    lockView.scheduleReset();
                    hideLock(REMOVE_DELAY);
                }

                @Override
                public void onFailed() {
                }
            });
        }
        return lockView;
    }

    void showLock(String packageName) {
        LockView view = getLockView();
        handler.removeCallbacks(removeOverlayTask);
        lockingPackage = packageName;
        if (!overlayAttached) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(view.getView(), params);
            overlayAttached = true;
        }
        view.show(packageName);
    }

    private final Runnable removeOverlayTask = new Runnable() {
        @Override
        public void run() {
            removeOverlay();
        }
    };

    void hideLock(long delay) {
        lockingPackage = null;
        handler.removeCallbacks(removeOverlayTask);
        if (delay > 0) {
            handler.postDelayed(removeOverlayTask, delay);
        } else {
            removeOverlay();
        }
    }

    void removeOverlay() {
        if (lockView != null) {
            if (overlayAttached) {
                try {
                    windowManager.removeView(lockView.getView());
                } catch (Exception ignored) {
                }
            }
            lockView.getView().setVisibility(View.INVISIBLE);
            lockView.reset();
        }
        overlayAttached = false;
    }

    /**
     * A switch lock holds the radio in the state saved when the lock was turned on
     * ("STATE_ON_BLUE" / "STATE_ON_WIFI": "ACTIVE" or "INACTIVE").
     */
    @SuppressWarnings({"MissingPermission", "deprecation"})
    void keepSwitchLocks() {
        if (AppUtils.getBooleanPref(this, "BLUTOOTH")) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String state = AppUtils.getStringPref(this, "STATE_ON_BLUE", "");
            if (adapter != null) {
                if ("ACTIVE".equals(state) && !adapter.isEnabled()) {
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
