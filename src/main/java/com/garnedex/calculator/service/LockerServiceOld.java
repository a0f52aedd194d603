/*
 * Overrides only how the front package is found; the polling, the lock decision and the switch
 * locks run as in LockerService, which calls this method on every pass.
 */
package com.garnedex.calculator.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * App-lock watcher for API levels below 23, where the app in front is the top activity of the
 * running task list. It shares the locked set (lockedApps) and the lock screen handling of
 * LockerService.
 */
public class LockerServiceOld extends LockerService {

    @Override
    @SuppressWarnings("deprecation")
    String getForegroundPackage() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return lastForeground;
        }
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        // An empty list, or a task with no top activity, keeps the previous answer.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return lastForeground;
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
