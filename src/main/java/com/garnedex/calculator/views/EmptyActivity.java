/*
 * Entry activity that prepares the app's private media folders, optionally starts a locker
 * service, and then routes to a calculator screen or switches the launcher icon. With a "pos"
 * extra it enables exactly one launcher alias component, saves the chosen index and finishes with
 * RESULT_OK. With other extras it opens a calculator picked from the "type_of_c" preference and
 * the API level, without any permission checks. With no extras on API 23 and later it first checks
 * runtime permissions and, from API 30, all-files access. The system permission dialog and the
 * settings screen report back through onRequestPermissionsResult and onActivityResult, which reuse
 * the shared dialog listeners and navigateToCalculator.
 */
package com.garnedex.calculator.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.calculator.CalculatorActivity;
import com.garnedex.calculator.CalculatorApplication;
import com.garnedex.calculator.CalculatorClassBackWord;
import com.garnedex.calculator.calculator.CalculatorGB;
import com.garnedex.calculator.calculator.CalculatorL;
import com.garnedex.calculator.calculator.CalculatorM;
import com.garnedex.calculator.calculator.StartActivity;
import com.garnedex.calculator.service.LockerService;
import com.garnedex.calculator.service.LockerServiceOld;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmptyActivity extends AppCompatActivity {
    /**
     * Opens the system all-files-access settings screen for this package under request code 1122,
     * so onActivityResult can recheck the grant when the user returns.
     */
    private DialogInterface.OnClickListener allFilesAccessListener = new DialogInterface.OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(DialogInterface dialog, int arg1) {
            try {
                Uri uri = Uri.parse("package:com.garnedex.myapplication");
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                startActivityForResult(intent, 1122);
            } catch (Exception ex) {
                // If starting the package-specific screen throws, this falls back to the general
                // all-files-access list, which takes no package URI; it still uses request code
                // 1122.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 1122);
            }
        }
    };
    /**
     * Decline path of the storage dialog: it shows a toast and finishes without opening any
     * calculator, so the launch flow ends here.
     */
    private DialogInterface.OnClickListener permissionDeniedListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int arg1) {
            Toast.makeText(EmptyActivity.this, "Unable to continue without permission", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    /**
     * Creates one folder per entry of AppConstants.folderTypes under getFilesDir(), then creates
     * each named subfolder listed for that type in the JSON, for example files/photo/My Photos.
     * Folders that already exist are left alone, so running this on every launch is harmless.
     */
    private void createMediaFolders() {
        try {
            JSONObject folders = new JSONObject("{\"photo\":[{\"name\":\"My Photos\"},{\"name\":\"Camera Snaps\"},{\"name\":\"intruder selfies\"},{\"name\":\"Downloads\"}],\"video\":[{\"name\":\"My Videos\"},{\"name\":\"Cam Recorded\"}],\"audio\":[{\"name\":\"My Files\"},{\"name\":\"New Folder\"}],\"file\":[{\"name\":\"My Files\"},{\"name\":\"New Folder\"}]}");
            File filesdir = this.getFilesDir();


            for (String folderType : AppConstants.folderTypes) {
                File typeFolder = new File(filesdir, folderType);
                if (!typeFolder.exists()) {
                    typeFolder.mkdirs();
                }
                // getJSONArray throws JSONException if a folder type has no key in the JSON; the
                // catch below then stops the loop, so the remaining types are not created.
                JSONArray folderList = folders.getJSONArray(folderType);
                for (int i = 0; i < folderList.length(); i++) {
                    JSONObject object = folderList.getJSONObject(i);
                    File folder = new File(typeFolder, object.getString("name"));
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used after the permission and settings flows. When the saved type is missing, the default
     * "Simple" always opens CalculatorActivity, even below API 23, where onCreate would open
     * CalculatorClassBackWord instead.
     */
    private void navigateToCalculator() {
        String type_of_calculator = AppUtils.getStringPref(this, "type_of_c",
                "Simple");
        if (type_of_calculator.equals("Simple")) {
            startActivity(new Intent(this, CalculatorActivity.class));
            finish();
        } else {
            Intent i;
            // API 23 and later use CalculatorM, API 21 and 22 CalculatorL, older ones CalculatorGB.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                i = new Intent(this, CalculatorM.class);
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    i = new Intent(this, CalculatorL.class);
                else
                    i = new Intent(this, CalculatorGB.class);
            }
            // CLEAR_TOP removes any activities above an existing instance of the target in its
            // task, and NEW_TASK starts the target as the root of a task, so nothing is left
            // behind the calculator.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            // Called after finish() so that neither this activity's exit nor the calculator's
            // entry plays a transition animation.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns false at the first permission not granted. It returns true below API 23, where
     * permissions are granted at install time, and also when context or permissions is null or the
     * array is empty. Example: CAMERA granted but READ_CONTACTS denied gives false at the second
     * check.
     */
    public boolean hasAllPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unlike navigateToCalculator, any type other than "Simple" goes to StartActivity, and no
     * intent flags are set.
     */
    private void openCalculatorByType(String type){
        if (type.equals("Simple")) {
            startActivity(new Intent(this, CalculatorActivity.class));
        } else {
            startActivity(new Intent(this, StartActivity.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the all-files-access request is handled, and only from API 30. If access is still
        // missing, a toast is shown and the dialog is shown again, so the user loops until they
        // grant access or choose the decline button.
        if (requestCode == 1122 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Toast.makeText(EmptyActivity.this, "Unable to continue without permission !!!.", Toast.LENGTH_SHORT).show();
                AppUtils.buildStoragePermissionDialog(this, allFilesAccessListener, permissionDeniedListener).show();
            } else {
                this.navigateToCalculator();
            }
            return;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getExtras() returns null when the launching intent has no extras, and that case selects
        // the permission-checking branch below.
        Bundle bundle = intent.getExtras();



        // Runs before any branching, so the folder tree exists on every launch path, including the
        // icon-switch path.
        createMediaFolders();

        // When the boolean preference "apin" is set, LockerService is started from API 23 and
        // LockerServiceOld is started below it.
        if (AppUtils.getBooleanPref(this, "apin"))
        {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                startService(new Intent(this,LockerService.class));
            else
                startService(new Intent(this,LockerServiceOld.class));
        }

        if (bundle != null) {
            // -1 is the default for a missing "pos", so it selects the plain calculator-routing
            // branch.
            int pos = bundle.getInt("pos", -1);
           if (pos != -1)
            {
                boolean logoFound = false;
                // This path finishes right away without showing a layout, and the transparent
                // theme is applied for that.
                setTheme(R.style.Theme_Transparent);

                // Enables only the alias whose index equals pos and disables every other one;
                // DONT_KILL_APP keeps the process alive while components change. Example: with 3
                // aliases and pos 1, indexes 0 and 2 are disabled, index 1 is enabled, and 1 is
                // saved under appIconKey.
                for (Pair<Integer, String> alias : (ArrayList<Pair<Integer, String>>) CalculatorApplication.getInstance().aliases) {
                    if (pos != CalculatorApplication.getInstance().aliases.indexOf(alias))
                    {

                        PackageManager pm = getPackageManager();
                        //We disable other logos here
                        pm.setComponentEnabledSetting(new ComponentName(this, alias.second),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);

                    }
                    else
                    {
                        PackageManager pm = getPackageManager();
                        //We enable a logo here
                        pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), alias.second),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                        try {
                            AppUtils.saveInt(this, AppConstants.appIconKey, pos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        logoFound = true;
                    }

                }
                // Reached when pos matched no index, for example pos 5 with 3 aliases. The loop
                // has then disabled every alias, so alias 0 is re-enabled and 0 is saved to keep
                // one launcher entry.
                if (!logoFound) {
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), ((Pair<Integer, String>) CalculatorApplication.getInstance().aliases.get(0)).second),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    try {
                        AppUtils.saveInt(this, AppConstants.appIconKey, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reports success to the activity that started this one for a result, then closes
                // without opening a calculator.
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                // Extras without a usable "pos" skip every permission check. Below API 23,
                // "Simple" maps to CalculatorClassBackWord here, not to CalculatorActivity.
                String type_of_calculator = AppUtils.getStringPref(this, "type_of_c",
                        "Simple");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (type_of_calculator.equals("Simple")) {
                        startActivity(new Intent(this, CalculatorActivity.class));
                    } else {
                        startActivity(new Intent(this, CalculatorM.class));
                    }
                    finish();
                } else {
                    if (type_of_calculator.equals("Simple")) {
                        startActivity(new Intent(this, CalculatorClassBackWord.class));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(new Intent(this, CalculatorL.class));
                        } else {
                            startActivity(new Intent(this, CalculatorGB.class));
                        }
                    }
                    finish();
                }
            }
        } else {
            // Only this no-extras branch requests permissions before routing.
            String type_of_calculator = AppUtils.getStringPref(this, "type_of_c",
                    "Simple");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
                // From API 30, runtime permissions alone are not enough; all-files access must
                // also be granted before a calculator opens.
                if (this.hasAllPermissions(this, permissions)) {
                    // All permissions granted; all-files access is still needed on R and later
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            AppUtils.buildStoragePermissionDialog(this, allFilesAccessListener, permissionDeniedListener).show();
                        } else {
                            this.openCalculatorByType(type_of_calculator);
                        }
                    }else {
                        this.openCalculatorByType(type_of_calculator);
                    }
                } else {
                    // Request permissions if not already granted
                    ActivityCompat.requestPermissions(this,
                            permissions, 1);
                }
            } else {
                // Below API 23 no runtime checks apply, so routing happens at once with the same
                // type mapping as the extras branch.
                if (type_of_calculator.equals("Simple")) {
                    startActivity(new Intent(this, CalculatorClassBackWord.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(new Intent(this, CalculatorL.class));
                    } else {
                        startActivity(new Intent(this, CalculatorGB.class));
                    }
                }
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not inspected. Navigation depends only on all-files access from API 30,
        // and below that it proceeds whatever the user chose.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                AppUtils.buildStoragePermissionDialog(this, allFilesAccessListener, permissionDeniedListener).show();
            } else {
                navigateToCalculator();
            }
        } else {
            navigateToCalculator();
        }
    }
}
