/*
 * Fills process-wide static tables once when the application starts: file-extension icons, lock
 * hint strings, launcher icon aliases, and a map of every .ttf font in the asset root. It then
 * initializes the Mobile Ads SDK. Other code reads these through the static fields or through
 * getInstance, which returns null until onCreate runs.
 */
package com.garnedex.calculator;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Pair;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.garnedex.myapplication.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorApplication extends Application {

    private static CalculatorApplication instance;
    public ArrayList items;
    /**
     * Maps a file extension, including its dot, to a drawable id.
     */
    public static final HashMap icons = new HashMap();
    public static final ArrayList lockHints = new ArrayList();

    /**
     * Pairs of launcher icon resource id and activity-alias class name, filled by onCreate.
     */
    public static ArrayList aliases = new ArrayList();

    public static StringBuilder logBuilder = new StringBuilder();
    public static boolean ready = false;

    public HashMap fonts = new HashMap();

    public static CalculatorApplication getInstance() {
        return instance;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Searches aliases in order for the pair whose icon id equals alias and returns its position,
     * so R.mipmap.ic_launcher gives 1. With no match it also returns 1, the same as that entry.
     */
    public static int indexOfAlias(int alias) {
        int counter = 0;
        for (Object obj : aliases) {
            Pair tmp = (Pair) obj;
            if ((int) tmp.first == alias) {
                return counter;
            } else {
                counter++;
            }
        }
        return 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        icons.put(".pdf", R.drawable.pdf);
        icons.put(".docx", R.drawable.word);
        icons.put(".doc", R.drawable.word);
        icons.put(".txt", R.drawable.txt);

        lockHints.add(getString(R.string.recommended_to_lock_unchanged));
        lockHints.add(getString(R.string.switch_lock_unchanged));
        lockHints.add(getString(R.string.general_applocker_setting_unchanged));

        // Launcher icon resource paired with its activity alias
        aliases.clear();
        aliases.add(new Pair(0, "com.garnedex.calculator.views.EmptyActivityzero"));
        aliases.add(new Pair(R.mipmap.ic_launcher, "com.garnedex.calculator.views.EmptyActivityone"));
        aliases.add(new Pair(R.mipmap.ic_launcher_two, "com.garnedex.calculator.views.EmptyActivitytwo"));
        aliases.add(new Pair(R.mipmap.ic_launcher_three, "com.garnedex.calculator.views.EmptyActivitythree"));
        aliases.add(new Pair(R.mipmap.ic_launcher_four, "com.garnedex.calculator.views.EmptyActivityfour"));
        aliases.add(new Pair(R.mipmap.ic_launcher_one, "com.garnedex.calculator.views.EmptyActivityfive"));
        aliases.add(new Pair(R.mipmap.ic_launcher_calculator, "com.garnedex.calculator.views.EmptyActivitysix"));
        aliases.add(new Pair(R.mipmap.ic_launcher_seven, "com.garnedex.calculator.views.EmptyActivityseven"));
        aliases.add(new Pair(R.mipmap.ic_launcher_eight, "com.garnedex.calculator.views.EmptyActivityeight"));

        // Loads every .ttf in the asset root into fonts, keyed by file name; a listing failure is
        // logged and no fonts are added.
        try {
            String[] fontFiles = getAssets().list("");
            fonts.clear();
            for (String font : fontFiles) {
                if (font.endsWith(".ttf")) {
                    fonts.put(font, Typeface.createFromAsset(getAssets(), font));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The completion listener does nothing, so no code here waits on ad initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
