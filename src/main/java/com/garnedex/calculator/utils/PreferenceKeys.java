/*
 * Each field takes its value from AppConstants, so the older and newer keys never point at
 * different entries. foldByTypes is the same array object as AppConstants.folderTypes, not a copy,
 * so writing into one changes the other.
 */
package com.garnedex.calculator.utils;

import app.util.AppConstants;

/**
 * Preference keys of the older setup code. The credentials and the first-run marker name the same
 * entries as AppConstants, so both versions read the same settings. The older code stores the
 * icon's resource id under the icon's entry; the settings map a value past the alias count to its
 * alias index.
 */
public class PreferenceKeys {
    public static final String passApp = AppConstants.passwordKey;
    public static final String SecutityQuestion = AppConstants.questionKey;
    public static final String SecutityQuestionanswer = AppConstants.answerKey;
    public static final String isFristLaunch = AppConstants.firstRunKey;
    public static final String IconChanged = AppConstants.appIconKey;
    public static final String[] foldByTypes = AppConstants.folderTypes;
}
