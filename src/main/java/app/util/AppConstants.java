/*
 * Holds app-wide static values that other classes share: preference key strings, an external
 * storage root path, and a snapshot file path in the public Downloads directory. It also holds
 * resource id tables for icons and theme colours, and a few mutable slots (a JSON object, a sound
 * id, a pending-items list and a fragment reference) that any class can read or replace. The path
 * fields are computed once, when the class is first loaded.
 */
package app.util;

import android.os.Environment;

import com.garnedex.calculator.fragments.ChangePasswordFragment;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AppConstants {
    public  static String appIconKey = "appicononeaplfa";

    public static String firstRunKey = "frist";
    public static String passwordKey = "password";
    /**
     * PASSWORD_KEY and passwordPatternKey hold the same string, so both name the same stored
     * entry.
     */
    public static final String PASSWORD_KEY = "password_pattern";
    public static String passwordPatternKey = "password_pattern";
    public static String questionKey = "question";
    public static String answerKey = "answer";
    public static String backUpTimeKey = "back_up_time";
    public static String enableSyncKey = "enable_sync";
    public static JSONObject json;
    public static int clickSoundId;

    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String[] folderTypes = {"file", "photo", "audio", "video"};
    /**
     * Sixteen drawable ids, in the order of the named resources.
     */
    public static final int [] iconResIds =  {R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six,
            R.drawable.seven, R.drawable.eight, R.drawable.nine, R.drawable.ten, R.drawable.eleven, R.drawable.twelve, R.drawable.thirteen, R.drawable.fourteen, R.drawable.fifteen, R.drawable.sixteen};
    /**
     * Six colour resource ids, in the order of the named resources.
     */
    public static final int [] themeColors =  { R.color.theme_color_one, R.color.theme_color_two, R.color.theme_color_three, R.color.theme_color_four, R.color.theme_color_five, R.color.theme_color_six};
    /**
     * Raw ArrayList, so no element type is enforced; it is one shared, mutable list for the whole
     * process.
     */
    public static ArrayList pendingItems = new ArrayList();

    public static final String snapPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator+ "snap.jpg";
    public static ChangePasswordFragment changePasswordFragment = null;



    /**
     * Each constant carries an int code from 1 to 4, and its order differs from folderTypes. The
     * code is kept in a private field that this class never reads.
     */
    public enum FolderType {
        FOLDER_IMAGE(1), FOLDER_FILE(2), FOLDER_VIDEO(3), FOLDER_AUDIO(4);

        private int value;

        FolderType(int i) {
            value = i;

        }
    }


}
