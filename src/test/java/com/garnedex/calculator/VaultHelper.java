package com.garnedex.calculator;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.garnedex.myapplication.R;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;

/** Reaches the vault's screens and taps what a user taps. */
final class VaultHelper {
    private VaultHelper() {
    }

    /**
     * Background tasks run at once, their results on the next idle of the main looper. The file
     * provider forgets the roots an earlier test's storage gave it.
     */
    static MainActivity unlock(String pin) throws Exception {
        AppStart.setUp("1234");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return (MainActivity) new AppStart().unlock(pin);
    }

    static Fragment shown(Activity vault) {
        ShadowLooper.idleMainLooper();
        return ((MainActivity) vault).getSupportFragmentManager().findFragmentById(R.id.activity_main);
    }

    static Fragment drawer(Activity vault, int item) {
        NavigationView nav = vault.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        return shown(vault);
    }

    /** Taps the view with that text in the topmost window (a dialog, popup or the activity) showing it. */
    static void tap(String text) throws Exception {
        View found = find(text);
        ViewParent parent = found.getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            found = (View) parent;
            parent = found.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(found);
            list.performItemClick(found, position, list.getItemIdAtPosition(position));
        } else {
            find(text).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    static View find(String text) throws Exception {
        ShadowLooper.idleMainLooper();
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        String[] names = (String[]) global.getClass().getMethod("getViewRootNames").invoke(global);
        for (int i = names.length - 1; i >= 0; i--) {
            View root = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, names[i]);
            View found = AppStart.press(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
