/*
 * Shows one vault folder under the app's private files directory as a grid and lets the user add
 * content to it. onCreateView resolves the folder from the fragment arguments, lists and sorts its
 * entries into listOfFile, which FolderAdapter shares, and shows one of four floating action menus
 * chosen by folder name. Menu buttons create subfolders, open the camera, or launch
 * FileSelectorActivity, sometimes after an interstitial ad; onActivityResult then hands the picked
 * paths to an import task that writes into a fixed subfolder and calls back reBuildList.
 * MainActivity.adAllowed is cleared before leaving for another activity and set again in
 * onActivityResult.
 */
package com.garnedex.calculator.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.folders.FolderAdapter;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ImportFilesTask;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.autosync.SyncService;
import com.garnedex.calculator.fileselectors.FileSelectorActivity;
import com.garnedex.myapplication.R;

import app.callbacks.DialogHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * getView(int) and update(JSONArray) are its FolderAdapter.FolderHost overrides. The host activity
 * must be a MainActivity that also implements DialogHost, or the casts in onAttach and its delayed
 * runnable throw ClassCastException.
 */
public class PhotoLockerFragment extends Fragment implements FolderAdapter.FolderHost {
    /**
     * Request code for the camera intent; onActivityResult matches it together with RESULT_OK
     * before moving the snapshot into "Camera Snaps".
     */
    static final int REQUEST_TAKE_PHOTO = 12;
    /**
     * Request code for both share choosers; onActivityResult has no branch for it, so returning
     * from a share only sets adAllowed back to true.
     */
    private static final int APK_SHARE = 11222;
    /**
     * Host activity captured in onAttach; used for inflating dialogs, permission checks and layout
     * managers.
     */
    Context context;
    /**
     * Host activity cast to DialogHost in onAttach; each import task in onActivityResult takes its
     * progress dialog from here. onDestroy sets it to null.
     */
    DialogHost dailogSafeInterface;
    /**
     * Folder being shown, recomputed from the arguments by getFileContext in onCreateView and in
     * every reBuildList. sortListOfFile reads its name as the preference key, so it must be set
     * before any listing is sorted.
     */
    File fileContext;
    /**
     * The same list instance is handed to FolderAdapter in onCreateView, which is why reBuildList
     * clears and refills it in place instead of assigning a new list.
     */
    ArrayList<File> listOfFile;
    RecyclerView recyclerView;
    FolderAdapter gridViewAdapter;
    RecyclerView.LayoutManager layoutManager;
    FloatingActionMenu menu;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null whenever no ad is ready; the add buttons test it to decide whether to show an ad before
     * opening the picker.
     */
    private InterstitialAd mInterstitialAd;
    View view;
    /**
     * Copy of the "folder" argument, read by getFileContext only when the fragment has no
     * arguments bundle.
     */
    public String pathCont;
    /**
     * Positive action of the storage permission dialog shown on Android 11 and later. Any
     * exception from the app-specific settings intent falls back to the general all-files-access
     * screen; request 1122 has no branch in onActivityResult.
     */
    private DialogInterface.OnClickListener okListner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                Uri uri = Uri.parse("package:com.example.vaultapp");
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                startActivityForResult(intent, 1122);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 1122);
            }
        }
    };
    /**
     * Declining the storage permission dialog closes the host activity, since the import buttons
     * cannot continue without that access.
     */
    private DialogInterface.OnClickListener cancelListner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(getActivity(), "Unable to continue without permission", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    };
    /**
     * The FAB menu turns white with a black icon while open and returns to the #FA941F orange with
     * a white icon when closed. Both branches skip the change once onDestroy has set menu to null.
     */
    FloatingActionMenu.OnMenuToggleListener onMenuToggleListener = new FloatingActionMenu.OnMenuToggleListener() {
        @Override
        public void onMenuToggle(boolean b) {
            if (b) {
                if (menu != null) {
                    menu.setMenuButtonColorNormal(Color.WHITE);
                    menu.getMenuIconView().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    menu.setMenuButtonColorPressed(Color.WHITE);
                }
            } else {
                if (menu != null) {
                    menu.setMenuButtonColorNormal(Color.parseColor("#FA941F"));
                    menu.setMenuButtonColorPressed(Color.parseColor("#FA941F"));
                    menu.getMenuIconView().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        }
    };
    /**
     * Set by getInstance through setFolder and only returned by getFolder; listing and titles use
     * the arguments bundle instead.
     */
    private String folder;
    /**
     * Read from the arguments in onCreateView; when no arguments exist, getFileContext uses it to
     * choose the fake_dir subtree.
     */
    private boolean fromFake = false;
    /**
     * One click handler for all FAB buttons wired by initPhoto, initVideo, initAudio and initFile;
     * it branches on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // All four new-folder buttons open the same dialog; the new folder is created
                // inside fileContext, whichever menu is showing.
                case R.id.new_folder_photo:
                    makeFolder();
                    break;
                case R.id.new_folder_video:
                    makeFolder();
                    break;
                case R.id.new_folder_audio:
                    makeFolder();
                    break;
                case R.id.new_folder_file:
                    makeFolder();
                    break;
                // When an ad is loaded it is shown first and the picker opens from its dismiss or
                // fail callback; otherwise the permission check and picker launch happen at once.
                case R.id.add_from_gallary_photo:
                    MainActivity.adAllowed = false;
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(getActivity());
                        // Replaces the callback set in loadAdsInt, so this one must clear
                        // mInterstitialAd and request the next ad itself.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Below Android 11 a runtime storage permission is enough; from
                                // Android 11 the app needs all-files access, and without it the
                                // dialog wired to okListner and cancelListner is shown instead of
                                // the picker.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 4);
                                        // select_key 4 with request code 1234: onActivityResult
                                        // sends the returned paths to PhotoImportTask, writing
                                        // into "My Photos".
                                        startActivityForResult(intent, 1234);
                                    } else {
                                        // Request code 1224 is not handled in
                                        // onRequestPermissionsResult, so after granting the user
                                        // must tap the button again to open the picker.
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                                    }
                                } else {
                                    if (Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 4);
                                        startActivityForResult(intent, 1234);
                                    } else {
                                        AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                    }
                                }
                                // The shown ad cannot be reused; the field is cleared before
                                // loadAdsInt, which only loads when the field is null.
                                mInterstitialAd = null;
                                loadAdsInt();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 4);
                                        startActivityForResult(intent, 1234);
                                    } else {
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                                    }
                                } else {
                                    if (Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 4);
                                        startActivityForResult(intent, 1234);
                                    } else {
                                        AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }
                        });
                    } else {
                        // Without a loaded ad only WRITE_EXTERNAL_STORAGE is checked, whatever the
                        // Android version, and the request is skipped when the fragment is
                        // detached.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(getActivity(), FileSelectorActivity.class);
                            intent.putExtra("select_key", 4);
                            MainActivity.adAllowed = false;
                            startActivityForResult(intent, 1234);
                        } else {
                            if (isAdded()) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                            }
                        }
                    }
                    break;
                // The camera writes straight to AppConstants.snapPath through a FileProvider URI;
                // the REQUEST_TAKE_PHOTO branch of onActivityResult later moves that file into the
                // folder.
                case R.id.camera_photo: {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (getActivity() != null) {
                        // If no app handles ACTION_IMAGE_CAPTURE, or the fragment is detached, the
                        // tap does nothing beyond the click sound and closing the menu.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                File file = new File(AppConstants.snapPath);
                                // The authority string must match a FileProvider declared by the
                                // app, or getUriForFile throws IllegalArgumentException; the
                                // camera app gets write access through
                                // FLAG_GRANT_WRITE_URI_PERMISSION.
                                Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.garnedex.calculator.MainActivity", file);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                MainActivity.adAllowed = false;
                                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                            } else {
                                Toast.makeText(context, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }


                    break;
                }
                // Video import: select_key 3 with request code 1237, whose result goes to
                // VideoImportTask writing into "My Videos".
                case R.id.add_from_gallary_video:
                    MainActivity.adAllowed = false;
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(getActivity());
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 3);
                                        startActivityForResult(intent, 1237);
                                    } else {
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                                    }
                                } else {
                                    if (Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 3);
                                        startActivityForResult(intent, 1237);
                                    } else {
                                        AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 3);
                                        startActivityForResult(intent, 1237);
                                    } else {
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                                    }
                                } else {
                                    if (Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 3);
                                        startActivityForResult(intent, 1237);
                                    } else {
                                        AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt(); // Load a new ad
                            }
                        });
                    } else {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(context, FileSelectorActivity.class);
                            intent.putExtra("select_key", 3);
                            MainActivity.adAllowed = false;
                            startActivityForResult(intent, 1237);
                        } else {
                            if (isAdded()) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                            }
                        }
                    }

                    break;
                // Generic file import: select_key 1 with request code 1235, whose result goes to
                // an anonymous ImportFilesTask writing into "My Files" with no media-store step.
                case R.id.hide_file:
                    MainActivity.adAllowed = false;
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(getActivity());
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 1);
                                        startActivityForResult(intent, 1235);
                                    } else {
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                                    }
                                } else {
                                    if (Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 1);
                                        startActivityForResult(intent, 1235);
                                    } else {
                                        AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 1);
                                        startActivityForResult(intent, 1235);
                                    } else {
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                                    }
                                } else {
                                    if (Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 1);
                                        startActivityForResult(intent, 1235);
                                    } else {
                                        AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                    }
                                }
                            }
                        });
                    } else {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(context, FileSelectorActivity.class);
                            intent.putExtra("select_key", 1);
                            startActivityForResult(intent, 1235);
                        } else {
                            if (isAdded()) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                            }
                        }
                    }
                    break;
                // Audio import: select_key 2 with request code 1236, whose result goes to
                // AudioImportTask, also writing into "My Files".
                case R.id.hide_file_audio:
                    MainActivity.adAllowed = false;
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(getActivity());
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 2);
                                        MainActivity.adAllowed = false;
                                        startActivityForResult(intent, 1236);
                                    } else {
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                                    }
                                } else {
                                    if (Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 2);
                                        MainActivity.adAllowed = false;
                                        startActivityForResult(intent, 1236);
                                    } else {
                                        AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 2);
                                        MainActivity.adAllowed = false;
                                        startActivityForResult(intent, 1236);
                                    } else {
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                                    }
                                } else {
                                    if (Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(context, FileSelectorActivity.class);
                                        intent.putExtra("select_key", 2);
                                        MainActivity.adAllowed = false;
                                        startActivityForResult(intent, 1236);
                                    } else {
                                        AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt(); // Load a new ad
                            }
                        });
                    } else {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(context, FileSelectorActivity.class);
                            intent.putExtra("select_key", 2);
                            MainActivity.adAllowed = false;
                            startActivityForResult(intent, 1236);
                        } else {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1224);
                        }
                    }

                    break;
                default:
                    break;
            }
            // Runs after every button, including the new-folder ones; it needs menu to be set,
            // which one of the init methods does in onCreateView.
            SoundPool pool = AppUtils.getSoundPool(getActivity().getAssets());
            pool.play(AppConstants.clickSoundId, 1, 1, 0, 0, 1);
            menu.close(true);
        }
    };

    /**
     * Resolves the theme's actionBarSize into pixels for the sort popup's vertical offset.
     */
    private int getActionBarHeight() {
        try {
            TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                if (actionBarHeight > 0) {
                    return actionBarHeight;
                }
            }

        } catch (Exception e) {
        }
        // Fallback of 100 pixels when the attribute does not resolve, resolves to zero or less, or
        // the lookup throws, for example while detached.
        return 100;
    }

    /**
     * Arguments take precedence over the pathCont and fromFake fields. For folder "photo" the
     * result is <filesDir>/photo, or <filesDir>/fake_dir/photo when fromFake is true.
     */
    private File getFileContext(Bundle argument) {
        File fileContext = null;
        if (argument != null) {
            boolean isFake = argument.getBoolean("fromFake", false);
            if (isFake) {
                fileContext = new File(getActivity().getFilesDir(), "fake_dir/" + argument.getString("folder"));
            } else {
                fileContext = new File(getActivity().getFilesDir(), argument.getString("folder"));
            }
        } else {
            if (fromFake) {
                fileContext = new File(getActivity().getFilesDir(), "fake_dir/" + pathCont);

            } else {
                fileContext = new File(getActivity().getFilesDir(), pathCont);

            }
        }
        return fileContext;
    }

    /**
     * Folder and fake flag go into the arguments so onCreateView and reBuildList can rebuild the
     * path after the fragment is recreated.
     */
    public static Fragment getInstance(String folder, boolean isFromFake) {
        Bundle args = new Bundle();
        args.putString("folder", folder);
        args.putBoolean("fromFake", isFromFake);
        PhotoLockerFragment photoLocker = new PhotoLockerFragment();
        photoLocker.setFolder(folder);
        photoLocker.setArguments(args);
        return photoLocker;
    }


    /**
     * Loads an interstitial only while the "pur_key" preference is "free_forever", which is also
     * its default, and only when no ad is already held, so repeated calls do not stack loads.
     */
    private void loadAdsInt() {
        String pks = AppUtils.getStringPref(context, "pur_key", "free_forever");
        if (pks.equals("free_forever")) {
            if (mInterstitialAd == null) {
                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
                InterstitialAd.load(getContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        super.onAdLoaded(interstitialAd);
                        // From here on mInterstitialAd is non-null and the add buttons will show
                        // it before opening the picker.
                        mInterstitialAd = interstitialAd;
                        // Default callback that drops the ad after one showing; the click listener
                        // replaces it before showing the ad with one that also opens the picker.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                mInterstitialAd = null;

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                mInterstitialAd = null;
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mInterstitialAd = null;
                    }
                });
            }
        }
    }

    /**
     * The sort choice is stored per folder name as the index of the checked radio button. 0 and 1
     * sort by modification time, 2 by name A to Z, 3 by name Z to A; the default is 1. Any other
     * value leaves the order listFiles returned.
     */
    private ArrayList<File> sortListOfFile(ArrayList<File> listOfFile) {
        // The key is the folder name, so each folder keeps its own sort choice; the same key is
        // written by the sort popup in onOptionsItemSelected.
        int itemclick = AppUtils.getIntPref(getActivity(), fileContext.getName(), 1);
        switch (itemclick) {
            case 0:
                Collections.sort(listOfFile, new Comparator() {
                    private int compareByModifiedNewestFirst(final File file, final File other) {
                        return Long.valueOf(other.lastModified()).compareTo(
                                Long.valueOf(file.lastModified()));
                    }

                    @Override
                    public int compare(final Object o1, final Object o2) {
                        return compareByModifiedNewestFirst((File) o1, (File) o2);
                    }
                });
                Collections.reverse(listOfFile);
                break;
            case 1:
                Collections.sort(listOfFile, new Comparator() {
                    private int compareByModifiedOldestFirst(final File file, final File other) {
                        return Long.valueOf(file.lastModified()).compareTo(
                                Long.valueOf(other.lastModified()));
                    }

                    @Override
                    public int compare(final Object o1, final Object o2) {

                        return compareByModifiedOldestFirst((File) o1, (File) o2);
                    }
                });
                break;
            case 2:
                // Case-insensitive name order: "banana", "Apple", "cherry" become Apple, banana,
                // cherry.
                Collections.sort(listOfFile, new Comparator() {
                    private int compareByName(final File file, final File other) {
                        return file.getName().toLowerCase().compareTo(
                                other.getName().toLowerCase());
                    }

                    @Override
                    public int compare(final Object o1, final Object o2) {
                        return compareByName((File) o1, (File) o2);
                    }
                });

                break;
            case 3:
                Collections.sort(listOfFile, new Comparator() {
                    private int compareByName(final File file, final File other) {
                        return file.getName().toLowerCase().compareTo(
                                other.getName().toLowerCase());
                    }

                    @Override
                    public int compare(final Object o1, final Object o2) {
                        return compareByName((File) o1, (File) o2);
                    }
                });
                // Reversing the A to Z result gives cherry, banana, Apple; Collections.sort is
                // stable, so names equal ignoring case also swap relative order.
                Collections.reverse(listOfFile);
                break;
        }
        return listOfFile;
    }


    /**
     * Acts only while the swipe spinner is showing, which onRefresh in the "photo" folder starts;
     * it re-reads the folder and then stops the spinner.
     */
    public void doneSync() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                reBuildList();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * listFiles returns null when dir is not a directory or cannot be read, which here yields an
     * empty list rather than an exception.
     */
    public ArrayList<File> getArrayListOfFile(File dir) {
        ArrayList<File> listOfFile = new ArrayList<File>();
        File filesArray[] = dir.listFiles();
        if (filesArray != null) {
            for (File file : filesArray) {
                listOfFile.add(file);
            }
        }
        return sortListOfFile(listOfFile);
    }

    /**
     * Returns null once the fragment is detached from its activity.
     */
    public Context getContex() {
        return getActivity();
    }

    /**
     * Maps the four root folder names to their locker titles; any other name, such as a subfolder,
     * gives an empty title.
     */
    public String getTitleFromFolderName(String s) {

        if (s.equals("photo")) {

            s = getString(R.string.photo_locker);
        } else if (s.equals("video")) {

            s = getString(R.string.video_locker);
        } else if (s.equals("audio")) {

            s = getString(R.string.audio_locker);
        } else if (s.equals("file")) {
            s = getString(R.string.file_locker);
        } else {
            s = "";
        }
        return s;
    }

    /**
     * The id argument is not used; the four menus are checked in the order video, audio, photo,
     * file, and the first visible one is returned, else the root view.
     */
    @Override
    public View getView(int id) {
        Iterator<Integer> iter = Arrays.asList(R.id.menu_video, R.id.menu_audio, R.id.menu_photo, R.id.menu_file).iterator();
        View view = null;
        while (iter.hasNext()) {
            final View searchInview = (View) this.view.findViewById(iter.next().intValue());
            if (searchInview.getVisibility() == View.VISIBLE) {
                view = searchInview;
                break;

            }
        }
        if (view!=null) {
            return view;
        }
        return this.view;
    }

    /**
     * Shows the audio FAB menu, stores it in menu for the toggle colours, touch interception and
     * closing after clicks, and wires the new-folder and import buttons to listener. It always
     * returns 0.
     */
    public int initAudio(View view) {
        menu = (FloatingActionMenu) view.findViewById(R.id.menu_audio);
        menu.playSoundEffect(AppConstants.clickSoundId);
        menu.setVisibility(View.VISIBLE);
        menu.setOnMenuToggleListener(onMenuToggleListener);

        FloatingActionButton createDirectory = (FloatingActionButton) view.findViewById(R.id.new_folder_audio);
        FloatingActionButton import_from_gallary = (FloatingActionButton) view.findViewById(R.id.hide_file_audio);
        createDirectory.setOnClickListener(listener);
        import_from_gallary.setOnClickListener(listener);

        return 0;
    }

    /**
     * Same wiring for the file menu, whose import button is hide_file (request 1235).
     */
    public int initFile(View view) {
         menu = (FloatingActionMenu) view.findViewById(R.id.menu_file);
        menu.playSoundEffect(AppConstants.clickSoundId);
        menu.setVisibility(View.VISIBLE);
        menu.setOnMenuToggleListener(onMenuToggleListener);

        FloatingActionButton createDirectory = (FloatingActionButton) view.findViewById(R.id.new_folder_file);
        FloatingActionButton import_from_gallary = (FloatingActionButton) view.findViewById(R.id.hide_file);
        createDirectory.setOnClickListener(listener);
        import_from_gallary.setOnClickListener(listener);

        return 0;
    }

    /**
     * Photo menu adds a third button, camera_photo, to the new-folder and gallery buttons.
     */
    public int initPhoto(View view) {
        menu = (FloatingActionMenu) view.findViewById(R.id.menu_photo);
        menu.playSoundEffect(AppConstants.clickSoundId);
        menu.setVisibility(View.VISIBLE);
        menu.setOnMenuToggleListener(onMenuToggleListener);
        FloatingActionButton createDirectory = (FloatingActionButton) view.findViewById(R.id.new_folder_photo);
        FloatingActionButton import_from_gallary = (FloatingActionButton) view.findViewById(R.id.add_from_gallary_photo);
        FloatingActionButton click_snap_btn = (FloatingActionButton) view.findViewById(R.id.camera_photo);
        createDirectory.setOnClickListener(listener);
        import_from_gallary.setOnClickListener(listener);
        click_snap_btn.setOnClickListener(listener);

        return 0;
    }


    /**
     * Video menu: new-folder button plus add_from_gallary_video (request 1237).
     */
    public int initVideo(View view) {
        menu = (FloatingActionMenu) view.findViewById(R.id.menu_video);
        menu.playSoundEffect(AppConstants.clickSoundId);
        menu.setVisibility(View.VISIBLE);
        menu.setOnMenuToggleListener(onMenuToggleListener);

        FloatingActionButton createDirectory = (FloatingActionButton) view.findViewById(R.id.new_folder_video);
        FloatingActionButton import_from_gallary = (FloatingActionButton) view.findViewById(R.id.add_from_gallary_video);
        createDirectory.setOnClickListener(listener);
        import_from_gallary.setOnClickListener(listener);
        return 0;
    }


    /**
     * The OK button gets no listener here; FolderDialogShowListener installs the validating
     * handler when the dialog is shown, while Cancel only closes the dialog.
     */
    public void makeFolder() {

        View content = LayoutInflater.from(context).inflate(R.layout.new_folder_layout, null, false);
        EditText nameField = (EditText) content.findViewById(R.id.folder_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(content)
                // Add action buttons
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog dailog = builder.create();
        dailog.setOnShowListener(new FolderDialogShowListener(this, dailog, nameField));

        dailog.show();

    }

    /**
     * Runs after onCreateView, so it replaces the generic title set there and relies on
     * fileContext already being resolved.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitleFromFolderName(fileContext.getName()));
    }

    /**
     * Every result, including cancelled ones and request codes with no branch, first sets
     * adAllowed back to true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.adAllowed = true;
        // A missing snapshot file means the camera returned without writing it, so an error toast
        // is shown while the fragment is attached.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            File file = new File(AppConstants.snapPath);
            if (file.exists()) {
                try {
                    // Moves the snapshot into "Camera Snaps" under a unique name made by
                    // createTempFile, for example photo1234.jpg; if that folder does not exist
                    // createTempFile throws and the exception is only printed.
                    AppUtils.appendFileAndDelete(file, File.createTempFile("photo", ".jpg", new File(fileContext.getAbsolutePath() + File.separator + "Camera Snaps" + File.separator)));
                    gridViewAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (isAdded()) {
                    Toast.makeText(context, getString(R.string.error_capturing), Toast.LENGTH_SHORT).show();
                }

            }
        } else if (requestCode == 1234 && data != null) {

            // FileSelectorActivity returns the picked paths under "responce_key"; a cancel with
            // null data falls through every branch.
            ArrayList<String> selectedFiles = data.getStringArrayListExtra("responce_key");
            // The same list is passed twice: once as the files to import and once as the paths
            // PhotoMediaRefresher later hands to updateMediaStore.
            PhotoImportTask task = new PhotoImportTask(
                    this, dailogSafeInterface.getProgressDialog(), selectedFiles, selectedFiles, requestCode);
            task.execute(new File(fileContext.getAbsolutePath() + File.separator + "My Photos" + File.separator));
        } else if (requestCode == 1235 && data != null) {
            ArrayList<String> selectedFiles = data.getStringArrayListExtra("responce_key");
            try {

                // Anonymous task with no media-store step; it rebuilds the grid on success and
                // shows a toast on failure, only while attached.
                ImportFilesTask task = new ImportFilesTask(
                        dailogSafeInterface.getProgressDialog(), selectedFiles) {
                    protected void hideProgressDialog(Boolean paths) {
                        // Avoid crash on fragment detach before task complete
                        if (isAdded()) {
                            if (!paths) {
                                Toast.makeText(getActivity(), R.string.error_saving, Toast.LENGTH_SHORT).show();
                                MainActivity.adAllowed = true;
                            } else
                                reBuildList();

                        }
                    }
                };
                task.execute(new File(fileContext.getAbsolutePath() + File.separator + "My Files" + File.separator));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1237 && data != null) {
            ArrayList<String> selectedFiles = data.getStringArrayListExtra("responce_key");
            try {

                // Writes into "My Videos" and, like the photo task, passes the picked paths again
                // for updateMediaStore with request 1237.
                VideoImportTask task = new VideoImportTask(this,
                        dailogSafeInterface.getProgressDialog(), selectedFiles, selectedFiles, requestCode);
                task.execute(new File(fileContext.getAbsolutePath() + File.separator + "My Videos" + File.separator));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1236 && data != null) {
            ArrayList<String> selectedFiles = data.getStringArrayListExtra("responce_key");
            try {

                // Audio goes into "My Files", the same subfolder as the generic import; request
                // 1236 makes updateMediaStore query the audio table.
                AudioImportTask task = new AudioImportTask(
                        this, dailogSafeInterface.getProgressDialog(), selectedFiles, selectedFiles, requestCode);
                task.execute(new File(fileContext.getAbsolutePath() + File.separator + "My Files" + File.separator));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Older overload: stores the host as both Context and DialogHost, then unlocks the drawer and
     * shows the action bar 100 ms later on the main thread.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        context = activity;
        dailogSafeInterface = (DialogHost) activity;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ((MainActivity) activity).UnlockDrawer();
                ((MainActivity) activity).getSupportActionBar().show();
            }
        }, 100);
    }


    /**
     * Four columns in landscape, two otherwise, matching the choice made in onCreateView; the
     * adapter is notified so cells re-layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(context, 4);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.context_menu_image, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // fileContext must be set before getArrayListOfFile, because sortListOfFile reads its name
        // for the sort preference.
        fileContext = getFileContext(bundle);
        listOfFile = getArrayListOfFile(fileContext);
        view = inflater.inflate(R.layout.image_locker_page, null, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.image_recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        // Pull to refresh exists only in the root "photo" folder; elsewhere the swipe layout is
        // disabled.
        if (fileContext.getName().equals("photo")) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // With sync enabled the spinner keeps running until doneSync; with it disabled
                    // the spinner is stopped at once with a toast.
                    boolean enabled = AppUtils.getBooleanPref(getActivity(), AppConstants.enableSyncKey);

                    if (enabled) {
                        Intent intent = new Intent(getActivity(), SyncService.class);
                        // From Android 8 a service started while the app may be in the background
                        // must go through startForegroundService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().startForegroundService(intent);
                        } else {
                            getActivity().startService(intent);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please enable Sync from setting", Toast.LENGTH_LONG).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
            }

            @Override
            public void onTouchEvent(final RecyclerView rv, final MotionEvent e) {
                // Ignore
            }

            // While the FAB menu is open, the first touch on the grid closes it and is consumed,
            // so no grid item receives that touch.
            @Override
            public boolean onInterceptTouchEvent(final RecyclerView view, final MotionEvent e) {
                if (menu.isOpened()) {

                    menu.close(true);
                    return true;
                }
                return false;
            }
        });
        // Temporary title; onActivityCreated replaces it with the one derived from the folder
        // name.
        getActivity().setTitle(R.string.photo_locker);
        // Reads the bundle without a null check, so the fragment must be created with arguments,
        // as getInstance does.
        pathCont = bundle.getString("folder");
        fromFake = bundle.getBoolean("fromFake", false);
        // Starts loading an ad early so it may be ready when the user taps an import button.
        loadAdsInt(); // Load a new ad

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(context, 4);
            recyclerView.setLayoutManager(layoutManager);
        }

        recyclerView.setLayoutManager(layoutManager);
        // folderTypes index 0 shows the file menu, 1 photo, 2 audio, and any other folder name,
        // including subfolders, falls back to the video menu.
        if (fileContext.getName().equals(AppConstants.folderTypes[0])) {
            initFile(view);

        } else if (fileContext.getName().equals(AppConstants.folderTypes[1])) {
            initPhoto(view);
        } else if (fileContext.getName().equals(AppConstants.folderTypes[2])) {
            initAudio(view);
        } else {
            initVideo(view);
        }

        setHasOptionsMenu(true);
        // The adapter keeps a reference to listOfFile, so later changes must go through that same
        // list followed by a notify call.
        gridViewAdapter = new FolderAdapter(getActivity(), listOfFile, this);
        recyclerView.setAdapter(gridViewAdapter);

        return view;
    }


    /**
     * Drops view references; import tasks that finish later check isAdded before touching the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dailogSafeInterface = null;
        listOfFile = null;
        recyclerView = null;
        layoutManager = null;
        menu = null;
        gridViewAdapter = null;
        view = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AlertDialog like;

        switch (item.getItemId()) {
            case R.id.sort:
                final PopupWindow sortPopup = new PopupWindow(getActivity());

                View layout = getLayoutInflater().inflate(R.layout.pop_menu_sort, null);
                // The stored index selects the radio button by child position, so the group's
                // child order must match the cases in sortListOfFile.
                int itemclick = AppUtils.getIntPref(getActivity(), fileContext.getName(), 1);
                AppCompatRadioButton rb = (AppCompatRadioButton) ((RadioGroup) layout.findViewById(R.id.radioGroup1)).getChildAt(itemclick);
                rb.setChecked(true);
                ((RadioGroup) layout.findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The checked button's child index, not its view id, is saved under the
                        // folder name, and the list is re-read and re-sorted at once.
                        View radioButton = group.findViewById(checkedId);
                        int index = group.indexOfChild(radioButton);
                        AppUtils.saveInt(getContext(), fileContext.getName(), index);
                        reBuildList();
                        sortPopup.dismiss();
                    }
                });
                sortPopup.setContentView(layout);
                sortPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                sortPopup.setBackgroundDrawable(new BitmapDrawable());
                sortPopup.setOutsideTouchable(true);
                sortPopup.setFocusable(true);
                sortPopup.setWidth(AppUtils.dpToPx(getActivity(), 150));

                // Anchored at the top right of the screen, pushed down by the action bar height so
                // it does not cover the bar.
                sortPopup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, getActionBarHeight());
                return true;
            case R.id.like_photo_locker:
                View v = LayoutInflater.from(context).inflate(R.layout.like_layout, null, false);
                RatingBar simpleRatingBar = v.findViewById(R.id.stars);
                Drawable d = simpleRatingBar.getProgressDrawable();
                DrawableCompat.setTint(d, Color.rgb(2, 167, 82));
                TextView tv = (TextView) v.findViewById(R.id.support);
                SpannableStringBuilder s1 = new SpannableStringBuilder(getString(R.string.support_us_with));
                // Bolds the last six characters of the localized support text.
                s1.setSpan(new StyleSpan(Typeface.BOLD), s1.length() - 6, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(s1);
               // The positive button opens the store app page, falling back to a browser page when
               // no activity can handle the first intent.
               like = new AlertDialog.Builder(getActivity()).setView(v).setPositiveButton(R.string.rate_five_star, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            MainActivity.adAllowed = false;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.vaultapp")));

                        } catch (ActivityNotFoundException e) {
                            MainActivity.adAllowed = false;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.vaultapp")));

                        }
                    }
                }).setNegativeButton(R.string.not_now, null).create();

                // Button styling must wait for show, since AlertDialog creates its buttons only
                // then.
                like.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        final TextView btnOk = like.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button btnCancel = like.getButton(AlertDialog.BUTTON_NEGATIVE);
                        btnOk.setTextColor(getResources().getColor(R.color.apptheamecolor));
                        SpannableString content = new SpannableString(getString(R.string.rate_five_star));
                        content.setSpan(new StyleSpan(Typeface.BOLD), 0, getString(R.string.rate_five_star).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        btnOk.setText(content);
                        SpannableString content1 = new SpannableString(getString(R.string.not_now));
                        content1.setSpan(new StyleSpan(Typeface.BOLD), 0, getString(R.string.not_now).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        btnCancel.setText(content1);

                        btnCancel.setTextColor(Color.rgb(0, 0, 0));
                    }
                });
                like.show();
                return true;


            case R.id.share_photo_locker:
                AlertDialog share = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.share_as)
                        .setNeutralButton(R.string.not_now, null)
                        .setNegativeButton("APK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // exportApkToStorage is expected to leave "calulator.apk" at the
                                // root of external storage; if it is missing a toast is shown
                                // instead of the chooser.
                                AppUtils.exportApkToStorage(getActivity());
                                Intent share = new Intent(Intent.ACTION_SEND);

                                File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "calulator.apk");
                                if (apkFile.exists()) {
                                    MainActivity.adAllowed = false;
                                    share.setType("application/vnd.android.package-archive");

                                    // Shared through the same FileProvider authority as the
                                    // camera, so the receiving app gets a content URI rather than
                                    // a file path.
                                    Uri apkUri = FileProvider.getUriForFile(getActivity(), "com.garnedex.calculator.MainActivity", apkFile);
                                    share.putExtra(Intent.EXTRA_STREAM, apkUri);
                                    share.putExtra(Intent.EXTRA_SUBJECT, "Calculator Vault Apk");
                                    share.putExtra(Intent.EXTRA_TEXT, "Sharing File.");
                                    Intent createChooser = Intent.createChooser(share, getString(R.string.share_via));
                                    PhotoLockerFragment.this.startActivityForResult(createChooser, APK_SHARE);
                                } else {

                                    Toast.makeText(getActivity(), R.string.error_generating, Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setPositiveButton("LINK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Link sharing sends the localized share text followed by the
                                // store page address as plain text.
                                MainActivity.adAllowed = false;
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                String shareBody = getActivity().getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=com.example.vaultapp";
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivityForResult(Intent.createChooser(shareIntent, getActivity().getString(R.string.share_via)), APK_SHARE);
                            }
                        }).create();
                share.show();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Only forwards to the superclass; no branch reacts to request 1224.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Re-reads fileContext from the arguments, lists it, sorts it with the stored preference and
     * refills the adapter's list in place. Called after imports, folder creation, sort changes,
     * sync and FolderHost updates.
     */
    public void reBuildList() {
        Bundle bundle = getArguments();
        fileContext = getFileContext(bundle);
        if (fileContext != null) {
            File listOfFiles[] = fileContext.listFiles();

            if (listOfFiles != null) {
                ArrayList<File> listOfF = new ArrayList();
                // Cleared only after listFiles succeeds, so a failed listing leaves the old
                // entries on screen with a toast.
                this.listOfFile.clear();
                for (File f : listOfFiles) {
                    listOfF.add(f);
                }
                listOfF = sortListOfFile(listOfF);
                this.listOfFile.addAll(listOfF);
                gridViewAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "Please restart the app some thing went wrong if Problem presesit please contact support", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Please restart the app some thing went wrong if Problem presesit please contact support", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The array is not used; any update simply triggers a full re-read of the folder.
     */
    @Override
    public void update(JSONArray jsonArray) {
        reBuildList();
    }

    /**
     * Runs on the refresher threads after an import: looks up the media-store row whose DATA
     * column equals the source path and deletes it. Request 1234 queries images, 1237 video, and
     * any other code, such as 1236, audio.
     */
    public void updateMediaStore(String s, int requestCode) {
        try {
            // Set up the projection (we only need the ID)
            String[] projection = {MediaStore.Images.Media._ID};

            // Match on the file path
            String clause = MediaStore.Images.Media.DATA + " = ?";

            // Match on the file path
            String[] selectionArgs = {s};

            // Query for the ID of the media matching the file path
            Uri queryUri = requestCode == 1234 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : requestCode == 1237 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = null;
            // Does nothing once the fragment is detached, because the content resolver comes from
            // the activity.
            if (getActivity() != null) {
                contentResolver = getActivity().getContentResolver();
                Cursor cur = contentResolver.query(queryUri, projection, clause, selectionArgs, null);

                // Only the first matching row is deleted; a path with no row leaves the store
                // unchanged, and any exception is printed, not rethrown.
                if (cur.moveToFirst()) {

                    int columnIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    long imageId = cur.getLong(columnIndex);
                    // Construct the uri to the media entry
                    Uri uri = ContentUris.withAppendedId(queryUri, imageId);

                    contentResolver.delete(uri, null, null);
                    cur.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Newer overload with the same setup as onAttach(Activity): the host must be a MainActivity
     * implementing DialogHost for the casts to succeed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dailogSafeInterface = (DialogHost) context;
        final Context ctx = context;
        this.context = context;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ((MainActivity) ctx).UnlockDrawer();
                ((MainActivity) ctx).getSupportActionBar().show();
            }
        }, 100);

    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

}
