/*
 * Static helpers shared across the app, built around one private preferences file named "myapp".
 * Strings, ints and booleans are stored there, along with a JSON object under the key "json" whose
 * keys are set as true flags; each JSON change is also pushed into a locker service's static
 * lockedApps field. Storage volumes are found through StorageManager (reflectively on older
 * releases) as a path-to-primary map, which getStorageDirs and getWritableStatus then filter.
 * Other helpers copy files, downscale images and check package and accessibility settings. They
 * also keep a lazily built SoundPool with the click sound loaded into it.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.garnedex.calculator.CalculatorApplication;
import com.garnedex.calculator.service.LockerService;
import com.garnedex.calculator.service.LockerServiceOld;
import com.garnedex.myapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class AppUtils {
    /**
     * Writes synchronously with commit, so the value is on disk when the method returns; a null
     * value removes the key, which clearStoredData relies on.
     */
    public static void saveString(Context oContext, String sKey, String sValue) {
        SharedPreferences oPreference = oContext.getApplicationContext().getSharedPreferences("myapp", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor oEditor = oPreference.edit();
        oEditor.putString(sKey, sValue);
        oEditor.commit();
    }

    public static void saveInt(Context oContext, String sKey, int iValue) {
        SharedPreferences oPreference = oContext.getApplicationContext().getSharedPreferences("myapp", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor oEditor = oPreference.edit();
        oEditor.putInt(sKey, iValue);
        oEditor.commit();
    }


    /**
     * Copies the installed APK of the fixed package name to calulator.apk at the root of external
     * storage and returns that path, or null when any step throws, such as a missing package or an
     * unwritable target.
     */
    public static String exportApkToStorage(Context oContext) {
        PackageManager packageManager = oContext.getPackageManager();
        // The dialog is built but not shown here, so the finally block dismisses it only when
        // something else has shown it.
        ProgressDialog oProgressDialog = new ProgressDialog(oContext);
        oProgressDialog.setMessage(oContext.getString(R.string.please_wait));
        oProgressDialog.setCancelable(false);

        File oFileToWrite;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.garnedex.myapplication",
                    0);
            File oFileToRead = new File(applicationInfo.publicSourceDir);
            oFileToWrite = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "calulator.apk");
            // An existing file at this path is returned as is when it has the installed APK's
            // length and was written after it; a cut-short or older copy is written again.
            if (oFileToWrite.exists() && oFileToWrite.length() == oFileToRead.length()
                    && oFileToWrite.lastModified() >= oFileToRead.lastModified()) {
                return oFileToWrite.getAbsolutePath();
            }

            FileOutputStream outputStream = new FileOutputStream(oFileToWrite);
            FileInputStream inputStream = new FileInputStream(oFileToRead);

            int length;
            byte[] buffer = new byte[1024];

            // Copies in 1024-byte chunks until read reports end of stream with -1.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return oFileToWrite.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oProgressDialog.isShowing())
                oProgressDialog.dismiss();
        }
        return null;
    }

    /**
     * Each null write removes its key, so later reads fall back to their defaults; for "json" that
     * default is an empty object.
     */
    public static void clearStoredData(Context context) {
        AppUtils.saveString(context, "json", null);
        AppUtils.saveString(context, "passwordtype", null);
        saveString(context, AppConstants.passwordPatternKey, null);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (((float) dp) * metrics.density + 0.5f);
    }


    // Replaces every second character of the part before '@' with '*'
    public static String maskEmail(String sValue) {
        if (sValue.equals(""))
            return "";
        String[] sValues = sValue.split("@");
        if (sValues.length < 2)
            return "";
        StringBuilder sBuilder = new StringBuilder();
        int i = 1;
        for (Character oChar : sValues[0].toCharArray()) {
            if (i % 2 == 0)
                sBuilder.append("*");
            else
                sBuilder.append(oChar);
            i++;
        }
        return sBuilder.toString() + "@" + sValues[1];
    }


    /**
     * Null becomes ""; any other value, empty or not, is returned unchanged.
     */
    public static String emptyIfNull(String sValue) {
        if (sValue == null)
            return "";
        if (sValue.equals(""))
            return sValue;
        return sValue;
    }

    public static String nullToEmpty(String sValue) {
        return (sValue == null)?"":sValue;
    }

    public static boolean isPackageInstalled(String packagename, Context oContext) {
        try {
            // getApplicationInfo throws when the package is absent, and that throw is what makes
            // the result false.
            oContext.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports whether the stored JSON object has the key; stored JSON that cannot be parsed also
     * gives false.
     */
    public static boolean hasJsonKey(Context mContext, String sKey) {
        try {
            JSONObject oMainObject = new JSONObject(AppUtils.getStringPref(mContext, "json", "{}"));
            return oMainObject.has(sKey) ? true : false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the same "myapp" file the save methods write, returning the default when the key is
     * absent.
     */
    public static String getStringPref(Context oContext, String sKey, String sDefaultVale) {
        SharedPreferences oPreference = oContext.getApplicationContext().getSharedPreferences("myapp", Context.MODE_PRIVATE);
        String sValue = oPreference.getString(sKey, sDefaultVale);
        return sValue;
    }

    public static String getString(Context oContext, String sKey, String sDefaultVale) {
        return getStringPref(oContext, sKey, sDefaultVale);
    }

    public static boolean getBoolean(Context oContext, String sKey) {
        return getBooleanPref(oContext, sKey);
    }

    public static int getIntPref(Context oContext, String sKey, int iDefaultVale) {
        // A null context gives the default instead of reading preferences.
        if(oContext!=null) {
            SharedPreferences oPreference = oContext.getApplicationContext().getSharedPreferences("myapp", Context.MODE_PRIVATE);
            int iValue = oPreference.getInt(sKey, iDefaultVale);
            return iValue;
        }
        return iDefaultVale;
    }

    public static void setJsonFlag(Context oContext, String sKey) {
        try {
            // An absent "json" preference reads as an empty object.
            JSONObject mJsonObject = new JSONObject(AppUtils.getStringPref(oContext.getApplicationContext(), "json", "{}"));
            mJsonObject.put(sKey, true);
            saveString(oContext, "json", mJsonObject.toString());
            // On M and above the object goes to LockerService, below it to LockerServiceOld, so
            // whichever service runs sees the new flag without reading preferences again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LockerService.lockedApps = mJsonObject;
            } else {
                LockerServiceOld.lockedApps = mJsonObject;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shared pool created on first getSoundPool call; it stays null until then.
     */
    public static SoundPool soundPool;

    protected static void initSoundPool() {
        AudioAttributes mAudioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(mAudioAttributes)
                .build();
    }

    /**
     * initSoundPool must assign the field before loadClickSound runs, because loadClickSound calls
     * back into this method and would otherwise re-enter the null branch.
     */
    public static SoundPool getSoundPool(AssetManager oAssetManager) {
        if (soundPool == null) {
            initSoundPool();
            loadClickSound(oAssetManager);
        }
        return soundPool;
    }

    public static boolean compressAndMoveImage(File oFileToRead, File createPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image size without allocating pixels; the stream is
            // then closed and reopened because decoding consumed it.
            options.inJustDecodeBounds = true;
            FileInputStream oTempInput = new FileInputStream(oFileToRead);
            BitmapFactory.decodeStream(oTempInput, null, options);
            oTempInput.close();
            final int REQUIRED_SIZE = 1024;
            int scale = 1;
            // Power-of-two sample size that brings the larger side down to about REQUIRED_SIZE
            if (options.outHeight > REQUIRED_SIZE || options.outWidth > REQUIRED_SIZE) {
                // Example: a 4000x3000 image gives 1024/4000 = 0.256, log(0.256)/log(0.5) ≈ 1.97,
                // ceil 2, so scale 4 and a 1000x750 bitmap; images within 1024 on both sides keep
                // scale 1.
                scale = (int) Math.pow(2, (int) Math.ceil(Math.log(REQUIRED_SIZE /
                        (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            oTempInput = new FileInputStream(oFileToRead);
            Bitmap mImageAsBitMap = BitmapFactory.decodeStream(oTempInput, null, options2);
            oTempInput.close();

            new StringBuilder().append("Width :").append(mImageAsBitMap.getWidth()).append(" Height :").append(mImageAsBitMap.getHeight());

             // The file name carries the current time in milliseconds, so names differ between
             // calls made at least a millisecond apart.
             File oArtImage = new File(createPath, "img_" +
                        Calendar.getInstance().getTime().getTime() + ".jpg");


            FileOutputStream fos = new FileOutputStream(oArtImage);
            mImageAsBitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The source is deleted only after the new file is written and closed; an exception
            // before this point leaves it in place and returns false.
            if (oFileToRead.exists())
                oFileToRead.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Primary volumes (value true) are put at the front of the list; other volumes are kept only
     * if they are writable, in map iteration order.
     */
    private static ArrayList filterWritableDirs(Map oMountedVolumes) {
        ArrayList oFiles = new ArrayList();
        Iterator oIterator = oMountedVolumes.keySet().iterator();
        while (oIterator.hasNext()) {
            String oPath = (String) oIterator.next();
            if ((boolean) (oMountedVolumes.get(oPath))) {
                if (oFiles.size() > 0)
                    oFiles.add(0, new File(oPath));
                else
                    oFiles.add(new File(oPath));
            } else {
                File file = new File(oPath);
                if (file.canWrite()) {
                    oFiles.add(file);
                }
            }
        }
        return oFiles;
    }

    public static ArrayList listFilesExcept(File dir, String sFileToIgnore) {
        ArrayList fileList = new ArrayList();
        // listFiles returns null when dir is not a readable directory, so dir must be one; names
        // are compared exactly, case included.
        for (File file : dir.listFiles()) {
            if (!file.getName().equals(sFileToIgnore))
                fileList.add(file);
        }
        return fileList;
    }

    /**
     * Reads from the same "myapp" file through the given context; an absent key gives false.
     */
    public static boolean getBooleanPref(Context oContext, String sKey) {
        SharedPreferences oPreference = oContext.getSharedPreferences("myapp", Context.MODE_PRIVATE);
        return oPreference.getBoolean(sKey, false);
    }


    /**
     * Maps each volume path to whether it is the primary storage; any exception outside the
     * per-volume loop returns the entries gathered so far, possibly none.
     */
    public static Map getMountedVolumes(Context context) {
        Map mountedVolume = new HashMap();
        int buildVersion = Build.VERSION.SDK_INT;
        try{
            if  (buildVersion >= Build.VERSION_CODES.N)
            {
                StorageManager oStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);

                List<StorageVolume> volumes = oStorageManager.getStorageVolumes();
                // getPath is not public on StorageVolume, so it is looked up by reflection.
                Method getPath = Class.forName("android.os.storage.StorageVolume").getDeclaredMethod("getPath");
                // On N and above every returned volume is recorded, with no mounted-state check.
                for(StorageVolume volume : volumes)
                    mountedVolume.put((String) getPath.invoke(volume),volume.isPrimary());
            }
            else
            {
                // Hidden StorageManager API, reached through reflection on older releases
                final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                final Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
                final Method getVolumeList = storageManager.getClass().getDeclaredMethod("getVolumeList");
                final Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                final Method isRemovable = storageVolumeClazz.getDeclaredMethod("isRemovable");
                final Object result = getVolumeList.invoke(storageManager);
                final Method getPath = storageVolumeClazz.getDeclaredMethod("getPath");
                final int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    final Object storageVolumeElement = Array.get(result, i);
                    try {
                        final String path = (String) getPath.invoke(storageVolumeElement);
                        final boolean removable = ((boolean) isRemovable.invoke(storageVolumeElement));
                        String status = null;
                        if(getVolumeState!=null)
                            status = (String) getVolumeState.invoke(storageManager, path);

                        // Only volumes whose state is MEDIA_MOUNTED are kept, stored as on N and
                        // above: true for the primary (non-removable) volume. An exception for one
                        // volume skips just that volume.
                        if (!TextUtils.isEmpty(status) && Environment.MEDIA_MOUNTED.equalsIgnoreCase(status))
                            mountedVolume.put(path,!removable);

                    } catch (Exception e) {
                    }
                }
            }
        }catch (Exception e){}
        return mountedVolume;
    }

    public static String getDefaultSmsPackage(Context context)
    {
       // Asks the system which app is the default SMS handler and returns its package name.
       return Telephony.Sms.getDefaultSmsPackage(context);
    }

    public static Pair getWritableStatus(FragmentActivity oActivity) {
        Map oMountedVolumes = getMountedVolumes(oActivity);
        // A result is given only when more than one volume is found; the first volume other than
        // the primary storage is examined. The pair is (a non-default volume was found, it is
        // writable). Otherwise the pair is (false, false).
        if (oMountedVolumes.size() > 1) {
            // HashMap order is not defined, so with several non-primary volumes the one examined
            // is not fixed.
            Iterator i = oMountedVolumes.keySet().iterator();
            while (i.hasNext()) {
                String sFilePath = (String) i.next();
                File mFile = new File(sFilePath);
                // File.equals compares abstract paths, so a volume counts as primary only when its
                // path string matches the external storage directory exactly.
                if (mFile.equals(Environment.getExternalStorageDirectory())==false) {
                    boolean canWrite = mFile.canWrite();
                    Pair<Boolean, Boolean> oPair = new Pair<>(true, canWrite);
                    return oPair;
                }
            }
        }
        Pair<Boolean, Boolean> oPair = new Pair<>(false, false);
        return oPair;
    }

    /**
     * Puts the primary volume first and never returns an empty list: the external storage
     * directory is added when no volume qualifies.
     */
    public static ArrayList getStorageDirs(Context context) {
        ArrayList<File> fileArrayList = filterWritableDirs(getMountedVolumes(context));
        if (fileArrayList == null)
            fileArrayList = new ArrayList<>();
        if (fileArrayList.size() < 1)
            fileArrayList.add(Environment.getExternalStorageDirectory());
        return fileArrayList;
    }

    /**
     * Any value other than the audio, file and video types, null included, maps to "Photos".
     */
    public static String getFolderName(AppConstants.FolderType folderType) {
        if(folderType == AppConstants.FolderType.FOLDER_AUDIO)
            return "Audios";
        else if(folderType == AppConstants.FolderType.FOLDER_FILE)
            return "Files";
        else if(folderType == AppConstants.FolderType.FOLDER_VIDEO)
            return "Videos";
        else
            return "Photos";
    }


    /**
     * Returns the dialog without showing it; the caller shows it and handles the OK and Cancel
     * listeners.
     */
    public static AlertDialog buildStoragePermissionDialog(Context context, DialogInterface.OnClickListener oListener, DialogInterface.OnClickListener oClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("On android 11 and above for app to run need properly need MANAGE EXTERNAL STORE permission. " +
                "Please click on ok grant the permission or CANCEL to close the app");
        builder.setPositiveButton(R.string.ok,oListener);
        builder.setNegativeButton(R.string.cancel,oClickListener);
        return builder.create();
    }


    /**
     * Commits synchronously to the "myapp" file through the given context rather than the
     * application context.
     */
    public static void saveBoolean(Context oContext, String sKey, boolean bValue) {
        SharedPreferences oPreference = oContext.getSharedPreferences("myapp", Context.MODE_PRIVATE);
        SharedPreferences.Editor oEditor = oPreference.edit();
        oEditor.putBoolean(sKey, bValue);
        oEditor.commit();
    }

    public static void loadClickSound(AssetManager oAssetManager){
        try {
            // Loads the click sound and stores the pool's id for it in AppConstants.clickSoundId.
            // The AssetManager argument is not used.
            AppConstants.clickSoundId = getSoundPool(oAssetManager).load(com.garnedex.calculator.CalculatorApplication.getInstance(), R.raw.click_sound, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeJsonKey(Context oContext, String sKey) {
        try {
            // As in setJsonFlag, an absent "json" preference reads as an empty object.
            JSONObject mJsonObject = new JSONObject(AppUtils.getStringPref(oContext.getApplicationContext(), "json", "{}"));
            mJsonObject.remove(sKey);
            saveString(oContext, "json", mJsonObject.toString());
            // Only LockerService receives the updated object here, on every SDK level.
            LockerService.lockedApps = mJsonObject;
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Writes f1 into f2, replacing what f2 held, and deletes f1 once all of it is copied. When the
     * transfer throws, f1 stays, the partial f2 is deleted, and the error is then rethrown.
     */
    public static void appendFileAndDelete(File f1, File f2) throws IOException {
        // Opening f2 for output truncates it, so its earlier contents are lost even if the copy
        // later fails.
        FileChannel in = new FileInputStream(f1).getChannel();
        FileChannel out = new FileOutputStream(f2).getChannel();
        try {
            // transferTo may move fewer bytes than asked, so it is called until all are copied.
            long copied = 0;
            while (copied < in.size())
                copied += in.transferTo(copied, in.size() - copied, out);
        } catch (Throwable tr) {
            if(in!=null)in.close();
            if(out!=null)out.close();
            if (f2.exists())
                f2.delete();
            throw tr;
        }
        // f1 is removed only if f2 still exists after both channels are closed.
        in.close();
        if(out!=null)out.close();
        if (f2.exists())
            f1.delete();

    }

    /**
     * Returns true only when accessibility is switched on system-wide and this app's service
     * component is in the enabled list; a missing ACCESSIBILITY_ENABLED setting leaves the flag at
     * 0 and gives false.
     */
    public static boolean isAccessibilityServiceEnabled() {
        int accessibilityEnabled = 0;
        final String service = "com.garnedex.myapplication" + "/" + "com.garnedex.calculator.service.CustomAccessibilityService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(CalculatorApplication.getInstance().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of package/class component
        // names, so it is split on ':' and each entry is compared without regard to case.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(CalculatorApplication.getInstance().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
