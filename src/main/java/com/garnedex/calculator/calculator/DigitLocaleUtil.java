package com.garnedex.calculator.calculator;

import android.os.Build;

/**
 * Platform checks that pick the calculator screen and the way its digits are labelled.
 */
public final class DigitLocaleUtil {

    private DigitLocaleUtil() {
    }

    /**
     * True from API 21 (Lollipop).
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True where the Material (Lollipop) calculator layout is used instead of the plain one.
     */
    public static boolean useMaterialLayout() {
        return isLollipopOrLater();
    }

    /**
     * True when a locale can be given another numbering system through its Unicode "nu" keyword
     * (Locale.Builder.setUnicodeLocaleKeyword, API 21).
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
