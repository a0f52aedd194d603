/*
 * Helpers that bring tests to the vault's screens and act on them as a user would. After each
 * action they run the main looper, so posted work has settled before the caller checks anything.
 * unlock resets process-wide state first: the file provider's cached roots and the AsyncTask
 * executor, both static, so they can outlive a single test. Other helpers run a service until its
 * workers end, write a database file that looks like an older version, read what the file provider
 * serves, and find views by their text in any open window, newest first.
 */
package com.garnedex.calculator;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.garnedex.myapplication.R;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Reaches the vault's screens and taps what a user taps. */
public final class VaultHelper {
    private VaultHelper() {
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The file provider forgets the roots an earlier test's storage gave it. */
    private static void forgetProviderRoots() {
        // sCache is a private static map inside FileProvider; clearing it makes the provider build
        // its roots again from the current storage directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Background tasks run at once, their results on the next idle of the main looper. */
    static MainActivity unlock(String pin) throws Exception {
        AppStart.setUp("1234");
        // Tasks now run on the calling thread, so their background work is done when execute
        // returns; their result callbacks still wait for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        forgetProviderRoots();
        return (MainActivity) new AppStart().unlock(pin);
    }

    /** The vault of PIN 1234 on its settings screen. */
    public static MainActivity settings() throws Exception {
        AppStart.setUp("1234");
        // Unlike unlock, this leaves the AsyncTask executor and the provider cache as they are.
        MainActivity vault = (MainActivity) new AppStart().unlock("1234");
        drawer(vault, R.id.setting);
        return vault;
    }

    public static Fragment shown(Activity vault) {
        idle();
        // Runs the looper first so a pending fragment transaction is committed before the
        // container is read.
        return ((MainActivity) vault).getSupportFragmentManager().findFragmentById(R.id.activity_main);
    }

    public static Fragment drawer(Activity vault, int item) {
        NavigationView nav = vault.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        return shown(vault);
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Presses the positive button of the newest dialog. */
    static void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Runs one start of the service and waits for the worker threads (not daemons) it starts. */
    static void start(ServiceController<? extends Service> service, Intent intent) throws Exception {
        // Threads alive before the call are noted, so any new thread afterwards was started by
        // this command.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Passes flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                // Daemon threads are not waited for, and each join gives up after 30 seconds, so a
                // stuck worker slows the test but cannot hang it.
                thread.join(30000);
            }
        }
        idle();
    }

    /** The store's file as an older version left it (today's tables), with the rows each statement adds. */
    public static void olderStore(SQLiteOpenHelper store, int version, String... rows) {
        File path = RuntimeEnvironment.getApplication().getDatabasePath(store.getDatabaseName());
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The tables come from today's onCreate. setVersion then labels the file with the older
        // number, so the next open through the helper runs onUpgrade from that version.
        store.onCreate(db);
        for (String row : rows) {
            db.execSQL(row);
        }
        db.setVersion(version);
        db.close();
    }

    /** The name and size that the app's provider serves for the URI, as a receiving app sees them. */
    static String served(Uri uri) {
        // Roots are cleared first so the URI is resolved against this test's storage.
        forgetProviderRoots();
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // Reads only the first row and joins the name and size with a space, for example
            // "a.jpg 1024".
            row.moveToFirst();
            return row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) + " "
                    + row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE));
        }
    }

    /** Taps the view with that text in the topmost window (a dialog, popup or the activity) showing it. */
    static void tap(String text) throws Exception {
        View found = find(text);
        ViewParent parent = found.getParent();
        // Climbs until it reaches an AdapterView or the window root. A row in a list is clicked
        // through the list, so the list's item listener fires.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            found = (View) parent;
            parent = found.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(found);
            list.performItemClick(found, position, list.getItemIdAtPosition(position));
        } else {
            // found has climbed to the window root by now, so the view with the text is looked up
            // again and clicked directly.
            find(text).performClick();
        }
        idle();
    }

    static View find(String text) throws Exception {
        idle();
        // WindowManagerGlobal is hidden API and is reached by reflection. Its root names are
        // walked from the last one back, so a newer window such as a dialog is searched before the
        // activity.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        String[] names = (String[]) global.getClass().getMethod("getViewRootNames").invoke(global);
        for (int i = names.length - 1; i >= 0; i--) {
            View root = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, names[i]);
            View found = AppStart.press(root, text);
            if (found != null) {
                return found;
            }
        }
        // If no window shows the text the result is null, and tap then throws a
        // NullPointerException on it.
        return null;
    }
}
