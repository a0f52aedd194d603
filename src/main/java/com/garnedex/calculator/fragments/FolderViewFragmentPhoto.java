/*
 * Shows the contents of one folder as a three-column grid and lets the user add, open, share,
 * move, delete or unhide its items. For image folders, a header image changes every ten seconds.
 * getInstance stores the folder path and type in preferences, and onCreateView reads them back,
 * lists the folder through getArrayListOfFile and hands that same ArrayList to FileAdapter.
 * Because the adapter holds that list, reBuildList can refill it in place after any change. A long
 * press starts an ActionMode whose callback acts on the selected flags of SelectableFile objects,
 * with selectCount and isMenuActive shared by the fragment, the adapter and its listeners. The add
 * button picks a file selector, camera or permission path by folder type, sometimes after an
 * interstitial ad, and the results return through onActivityResult.
 */
package com.garnedex.calculator.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.folders.MemoryAdapter;
import app.data.SyncDatabase;
import app.callbacks.DialogHost;
import app.callbacks.FragmentChanger;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ExportFilesTask;
import utils.MimeUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnedex.calculator.CalculatorApplication;
import com.garnedex.calculator.ImageViewActivity;
import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.VideoPlayerActivity;
import com.garnedex.calculator.fileselectors.FileSelectorActivity;
import com.garnedex.calculator.fileselectors.fragments.FileManagerFragment;
import com.garnedex.calculator.service.DownloaderService;
import com.garnedex.myapplication.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

public class FolderViewFragmentPhoto extends Fragment {

    /**
     * Request code for ImageViewActivity. onActivityResult rebuilds the list for this code only
     * when no result Intent comes back, because a non-null Intent sends every non-camera code to
     * the import branch instead.
     */
    private static final int VIEW_IMAGE_REQUEST = 1222;
    private static final int SELECT_FOLDER = 2354;
    /**
     * Request code for the camera capture. onActivityResult tests it before any other code, so a
     * camera result never reaches the import task even when it carries an Intent.
     */
    public static final int GET_CAMERA_PIC = 1345;
    FloatingActionButton button;
    /**
     * The list the grid shows. FileAdapter keeps a reference to this same object as items, so
     * reBuildList clears and refills it instead of replacing it, and the adapter sees the new
     * contents after notifyDataSetChanged.
     */
    public ArrayList<SelectableFile> fileList;
    /**
     * Read from preferences in onCreateView. It decides the options menu, the add-button action,
     * whether the header rotates, and how FileAdapter draws each cell.
     */
    private AppConstants.FolderType folder_type;
    /**
     * Header image that StatusChecker fills with a random picture; reBuildList empties it for an
     * empty folder and onDestroy clears its Glide request.
     */
    ImageView imageView;
    FragmentChanger changer;
    DialogHost dailogSafeInterface;
    RecyclerView listView;
    RecyclerView.LayoutManager layoutManager;
    FileAdapter adapter;
    /**
     * The folder being shown, also read from preferences in onCreateView. Its name is the
     * preference key for the sort order and the marker for the "Camera Snaps" and "intruder
     * selfies" folders. Together with its parent's name, it forms the key written by the
     * setAsFolder action.
     */
    File file;
    SyncDatabase syncDatabase;
    ImageView editButton;
    /**
     * Shows either the item count followed by the folder type's name, or, while selection runs,
     * the number of selected items.
     */
    TextView count;
    /**
     * Custom header bar, hidden while the selection ActionMode is on screen and shown again in
     * onDestroyActionMode.
     */
    RelativeLayout custToolBar;
    /**
     * Opens the system screen for all-files access. The first Intent targets this package through
     * a package URI. If starting it throws, for example when no activity handles that action, a
     * second Intent with another action string and no data is tried. Both use request code 1122.
     */
    private DialogInterface.OnClickListener okListner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                Uri uri = Uri.parse("package:com.garnedex.myapplication");
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", uri);
                startActivityForResult(intent, 1122);
            } catch (Exception E) {
                Intent intent = new Intent();
                intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                startActivityForResult(intent, 1122);
            }
        }
    };
    /**
     * Used when the user declines the storage dialog: it shows a toast and finishes the host
     * activity, so the folder can't be used without the permission.
     */
    private DialogInterface.OnClickListener cancelListner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Toast.makeText(getActivity(), "Unable to continue without permission", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    };
    /**
     * The running ActionMode, set in onCreateActionMode and reset to null in onDestroyActionMode,
     * so it is null whenever no selection is in progress.
     */
    private ActionMode contextMenu;
    /**
     * Empty-folder view. It shares the grid's top margin and swaps visibility with the grid in
     * reBuildList.
     */
    RelativeLayout relativeLayout;
    ExportFilesTask asyncTask = null;
    /**
     * Number of selected items while the ActionMode runs. A long press and select all reset it,
     * and each click toggle moves it by one. Delete and unhide refuse to act while it is 0.
     */
    int selectCount = 0;
    /**
     * True from the long press until onDestroyActionMode. While true, taps toggle selection
     * instead of opening the item, and further long presses are not consumed.
     */
    boolean isMenuActive = false;
    /**
     * The loaded interstitial, or null when none is ready. The add button and image taps check it.
     * When it is set, the ad is shown first and the real action runs from its dismissed or
     * failed-to-show callback.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Drives the header loop: StatusChecker reposts itself on this handler every mInterval
     * milliseconds (10000, so ten seconds) until onDetach removes it.
     */
    private Handler mHandler;
    private int mInterval = 10000;
    Runnable mStatusChecker = new StatusChecker();

    /**
     * Builds a content URI by cutting the app's files directory off the front of the path and
     * appending the rest to a fixed authority prefix. Example: for "<filesDir>/Pics/a.jpg" the
     * suffix "/Pics/a.jpg" is appended. The cut is by length only and never compares the prefix,
     * so the file must lie under getFilesDir().
     */
    private Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        String rootPath = getActivity().getFilesDir().getAbsolutePath();
        filePath = filePath.substring(rootPath.length());
        return Uri.parse("content://com.garnedex.myapplication" + filePath);
    }

    /**
     * Saves the folder type and absolute path under "selfiletype" and "selectedfile" and returns a
     * new fragment. The context is used only for those two writes. onCreateView reads whichever
     * values were saved last, so the folder a fragment shows depends on the latest call, not on
     * the instance.
     */
    public static Fragment getInstance(Context context, File file, AppConstants.FolderType type) {
        Fragment fragment = new FolderViewFragmentPhoto();
        AppUtils.saveString(context, "selfiletype", type.toString());
        AppUtils.saveString(context, "selectedfile", file.getAbsolutePath());
        Bundle bundle = new Bundle();
        return fragment;
    }

    /**
     * Asks the package manager for the camera feature. When it returns false, the add button in
     * "Camera Snaps" shows the camera error toast instead of capturing.
     */
    private boolean isDeviceSupportCamera() {
        if (getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Requests an interstitial only when the "pur_key" preference equals "free_forever", which is
     * also the fallback passed for a missing key, and only when no ad is already held. On success
     * the ad is stored in mInterstitialAd. On failure the field stays null, so the next call here
     * tries again. The storage-selector callbacks of the add button reset the field to null after
     * showing an ad and then call this method to fetch the next one.
     */
    private void loadAdsInt() {
        if (AppUtils.getStringPref(getActivity(), "pur_key", "free_forever").equals("free_forever")) {
            if (mInterstitialAd == null) {
                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
                InterstitialAd.load(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
            }
        }
    }

    /**
     * Shows a drop-down of sort choices for this folder. The two alphabetical buttons are hidden,
     * but RadioGroup child indices still count them, so the saved index matches the button's
     * position in the layout. The button at the saved index is pre-checked, with 1 as the
     * fallback. Picking another saves its index under the folder name, re-sorts through
     * reBuildList and closes the popup.
     */
    private void sortMethod(View view) {
        PopupWindow popup = new PopupWindow(getActivity());
        View view1 = getLayoutInflater().inflate(R.layout.pop_menu_sort, null);
        view1.findViewById(R.id.radioalpa).setVisibility(View.GONE);
        view1.findViewById(R.id.radioralpha).setVisibility(View.GONE);
        // The saved index is used directly as a child position. It must be below the group's child
        // count, or getChildAt returns null and setChecked throws.
        AppCompatRadioButton checkedButton = (AppCompatRadioButton) (((RadioGroup) view1.findViewById(R.id.radioGroup1)).getChildAt(AppUtils.getIntPref(getActivity(),
                file.getName(), 1)));
        checkedButton.setChecked(true);
        ((RadioGroup) view1.findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppUtils.saveInt(getContext(), file.getName(), group.indexOfChild(group.findViewById(checkedId)));
                reBuildList();
                popup.dismiss();
            }
        });
        popup.setContentView(view1);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Width is fixed at 150 dp converted to pixels for this screen, while the height wraps the
        // radio group.
        popup.setWidth(AppUtils.dpToPx(getActivity(), 150));
        popup.showAsDropDown(view, 0, 0, Gravity.CENTER);
    }

    /**
     * Lists root and wraps each child in an unselected SelectableFile. Entries are sorted
     * oldest-first by lastModified, then reversed unless the sort index saved for root's name is
     * 1. Example: files modified at 100, 300 and 200 ms sort to 100, 200, 300. With index 1 that
     * order stays; with index 0 it becomes 300, 200, 100.
     */
    public ArrayList<SelectableFile> getArrayListOfFile(File root) {
        ArrayList<SelectableFile> list = new ArrayList<>();
        File[] filtered_list = root.listFiles();
        for (File file : filtered_list) {
            list.add(new SelectableFile(file));
        }
        // the file that is still being downloaded is not listed
        if (DownloaderService.currentFile != null) {
            // Wrapping the download in a SelectableFile lets contains and indexOf find it, because
            // SelectableFile.equals compares the wrapped File paths. Only the first matching entry
            // is removed.
            SelectableFile selectable = new SelectableFile(DownloaderService.currentFile);
            if (list.contains(selectable)) {
                list.remove(list.indexOf(selectable));
            }
        }

        if (list.size() > 0) {
            Collections.sort(list, new Comparator<SelectableFile>() {
                @Override
                public int compare(SelectableFile o1, SelectableFile o2) {
                    return compareByModified(o1, o2);
                }

                public int compareByModified(SelectableFile first, SelectableFile f2) {
                    return ((Long) (first.file.lastModified())).compareTo(
                            f2.file.lastModified());
                }
            });
            // The key is the folder's own name, the same key sortMethod writes. Two folders with
            // the same name therefore share one sort order.
            int selected = AppUtils.getIntPref(getContext(), root.getName(), 1);
            if (selected != 1) {
                Collections.reverse(list);
            }
        }
        return list;
    }

    /**
     * Collects the selected entries of fileList, in display order, into a new list. The result is
     * empty, never null, when nothing is selected.
     */
    public ArrayList<SelectableFile> getSelectedFile() {
        ArrayList<SelectableFile> selected = new ArrayList<>();
        for (SelectableFile selectable : fileList) {
            if (selectable.isSelected()) {
                selected.add(selectable);
            }
        }
        return selected;
    }

    /**
     * Locks the host's drawer once the activity is created. onDestroy unlocks it, so the two calls
     * stay paired over this fragment's life.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changer.LockDrawer();
    }

    /**
     * Handles results for the activities this fragment starts, first raising adAllowed again after
     * it was lowered before the launch. A non-null Intent with any code except the camera code
     * goes to MediaStoreUpdateTask with the returned "responce_key" list. The request codes used
     * there are the same 1234 to 1237 that updateMediaStore maps to MediaStore tables. A camera
     * result is handled whether or not an Intent came back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.adAllowed = true;
        if (data != null && GET_CAMERA_PIC != requestCode) {
            ArrayList<String> base = data.getStringArrayListExtra("responce_key");
            // The returned list fills both list slots, next to the progress dialog from DialogHost
            // and the request code. The current folder is the task's single File argument.
            new MediaStoreUpdateTask(this, dailogSafeInterface.getProgressDialog(), base, base, requestCode).execute(new File[]{file});
        } else if (GET_CAMERA_PIC == requestCode) {
            // The camera app was told to write to AppConstants.snapPath through EXTRA_OUTPUT. If
            // no file is there, the error toast is shown and nothing is moved.
            File imgFile = new File(AppConstants.snapPath);
            if (imgFile.exists()) {
                try {
                    // createTempFile inserts a generated number between "photo" and ".jpg", so
                    // every capture gets a distinct name in the open Camera Snaps folder. That
                    // directory must already exist; otherwise createTempFile throws and the
                    // capture stays at snapPath.
                    File newFile = File.createTempFile("photo", ".jpg", file);
                    // The captured file and the new empty target go to
                    // AppUtils.appendFileAndDelete, then the grid is rebuilt so the photo appears.
                    // Any exception is only printed, and the list stays as it was.
                    AppUtils.appendFileAndDelete(imgFile, newFile);
                    reBuildList();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), R.string.error_capturing, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == VIEW_IMAGE_REQUEST) {
            reBuildList();
        }
    }

    /**
     * Casts the host activity to FragmentChanger and DialogHost. Each cast throws
     * ClassCastException if the activity lacks that interface. onAttach(Context) reaches this
     * overload through its super call when the host is an activity, so both bodies run.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        changer = (FragmentChanger) activity;
        dailogSafeInterface = (DialogHost) activity;
        // The action bar is shown again 100 ms later through a Handler on the current thread. The
        // delayed cast requires the host to be MainActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) activity).getSupportActionBar().show();
            }
        }, 100);


    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only image folders add an options menu; every other folder type leaves the menu untouched.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (folder_type == AppConstants.FolderType.FOLDER_IMAGE) {
            inflater.inflate(R.menu.context_menu_image, menu);
        }

    }

    /**
     * Builds the screen. It needs getInstance to have run first so that both preferences hold this
     * folder. It lists the folder, sizes the header panel, wires the sort, back and edit buttons
     * and creates the adapter. It then sets the add button's action per folder type and starts the
     * header loop.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        folder_type = AppConstants.FolderType.valueOf(AppUtils.getStringPref(getActivity(), "selfiletype", ""));
        file = new File(AppUtils.getStringPref(getActivity(), "selectedfile", ""));
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().show();
        // Inflated with a null parent, so the root takes no layout parameters from container.
        View v = inflater.inflate(R.layout.image_locker_folder_view, null, false);
        TextView textView = v.findViewById(R.id.album_name);
        textView.setText(file.getName());
        custToolBar = v.findViewById(R.id.cust_tool_bar);
        editButton = v.findViewById(R.id.edit_button);
        // Reuses the adapter's long-click listener, passing the edit button itself as the view.
        // That listener looks for a tag on the view's parent. When that parent has no tag, nothing
        // is pre-selected and selection mode opens with a count of 0.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.longClickListener.onLongClick(view);

            }
        });
        // Created for each view. DeleteConfirmListener passes each deleted file's name and parent
        // folder name to its markFileDeleted.
        syncDatabase = new SyncDatabase(getActivity());
        View img = v.findViewById(R.id.sort);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMethod(view);
            }
        });

        // The first listing comes from getArrayListOfFile. This ArrayList object is the one
        // FileAdapter keeps, so later refreshes must change it in place.
        fileList = getArrayListOfFile(file);
        relativeLayout = v.findViewById(R.id.empty);
        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changer.popFragment();
            }
        });

        // the header panel takes 30% of the visible height, the list starts below it
        Rect visibleBounds = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleBounds);
        // Example: a visible frame 2000 px tall gives a 600 px panel. Both the empty view and the
        // grid then get a 600 px top margin, so they begin where the panel ends.
        float panelHeight = visibleBounds.height() * .3f;
        View targetView = v.findViewById(com.google.android.material.R.id.parentPanel);
        targetView.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) panelHeight));
        CoordinatorLayout.LayoutParams params1 = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params1.setMargins(0, (int) panelHeight, 0, 0);
        relativeLayout.setLayoutParams(params1);
        // The ad is requested while the view is built, so it may already be loaded when the add
        // button or a thumbnail is tapped.
        loadAdsInt();

        listView = v.findViewById(R.id.icon_list);
        TextView t = v.findViewById(R.id.text_folder);
        // The label keeps its layout text and gets the folder type's display name appended. The
        // count starts at the listed size, e.g. "7 " plus that name.
        t.setText(t.getText().toString() + " " + AppUtils.getFolderName(folder_type));
        count = v.findViewById(R.id.count);
        count.setText(fileList.size() + " " + AppUtils.getFolderName(folder_type));
        imageView = v.findViewById(R.id.main_a);
        listView.setHasFixedSize(true);
        CoordinatorLayout.LayoutParams params2 = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params2.setMargins(0, (int) panelHeight, 0, 0);
        listView.setLayoutParams(params2);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        listView.setLayoutManager(layoutManager);
        // The empty view is hidden only when items exist. For an empty folder both views keep
        // their layout-defined visibility until reBuildList sets them.
        if (fileList.size() > 0) {
            relativeLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        }

        adapter = new FileAdapter(getActivity(), fileList, folder_type);
        listView.setAdapter(adapter);
        button = v.findViewById(R.id.fab);
        // In the "intruder selfies" folder the add button is hidden and the label replaced.
        // onDestroyActionMode checks the same name so the button stays hidden after a selection
        // ends.
        if (file.getName().equals("intruder selfies")) {
            button.setVisibility(View.GONE);
            t.setText(R.string.no_intruder);
        }
        // Every path first lowers MainActivity.adAllowed. Image folders open the file selector
        // with select key 4 and request 1234, except "Camera Snaps", which launches the camera.
        // File folders use key 1 and 1235, audio folders 2 and 1236, and any other type 3 and
        // 1237. When an interstitial is loaded it is shown first, and the action runs from its
        // dismissed or failed-to-show callback; otherwise the action runs at once.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.adAllowed = false;
                if (folder_type == AppConstants.FolderType.FOLDER_IMAGE) {
                    if (!file.getName().equals("Camera Snaps")) {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(getActivity());
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // From Android 11 (API 30) on, the selector opens only when
                                    // the app has all-files access; otherwise the dialog wired to
                                    // okListner and cancelListner asks for it. On older versions
                                    // the runtime storage permission is checked and, when it is
                                    // missing, requested with code 1224 instead of opening the
                                    // selector.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (android.os.Environment.isExternalStorageManager()) {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 4);
                                            startActivityForResult(gotoFileManager, 1234);
                                        } else {
                                            AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                        }
                                    } else {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1224);
                                        } else {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 4);
                                            startActivityForResult(gotoFileManager, 1234);
                                        }
                                    }
                                    // The shown ad is dropped and another one requested, so a
                                    // loaded interstitial is shown at most once on this path.
                                    mInterstitialAd = null;
                                    loadAdsInt();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (android.os.Environment.isExternalStorageManager()) {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 4);
                                            startActivityForResult(gotoFileManager, 1234);
                                        } else {
                                            AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                        }
                                    } else {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1224);
                                        } else {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 4);
                                            startActivityForResult(gotoFileManager, 1234);
                                        }
                                    }
                                    mInterstitialAd = null;
                                    loadAdsInt();
                                }
                            });
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (android.os.Environment.isExternalStorageManager()) {
                                    Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                    gotoFileManager.putExtra("select_key", 4);
                                    startActivityForResult(gotoFileManager, 1234);
                                } else {
                                    AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                }
                            } else {
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            1224);
                                } else {
                                    Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                    gotoFileManager.putExtra("select_key", 4);
                                    startActivityForResult(gotoFileManager, 1234);
                                }
                            }
                        }

                    } else {
                        // The camera path needs both the camera feature and an activity that
                        // resolves ACTION_IMAGE_CAPTURE. Only a missing camera feature produces a
                        // toast.
                        if (isDeviceSupportCamera()) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                if (mInterstitialAd != null) {
                                    mInterstitialAd.show(getActivity());
                                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            // isAdded is checked because the ad callback can
                                            // arrive after the fragment has left its activity,
                                            // when getActivity would return null.
                                            if (isAdded()) {
                                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                    ActivityCompat.requestPermissions(getActivity(),
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.CAMERA},
                                                            1224);
                                                } else {
                                                    // EXTRA_OUTPUT points the camera app at
                                                    // AppConstants.snapPath through a FileProvider URI,
                                                    // and onActivityResult later reads that same path.
                                                    // The permission checked here is CAMERA; when it is
                                                    // missing, the request also lists a storage
                                                    // permission.
                                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.garnedex.calculator.MainActivity", new File(AppConstants.snapPath)));
                                                    MainActivity.adAllowed = false;
                                                    startActivityForResult(cameraIntent, GET_CAMERA_PIC);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            super.onAdFailedToShowFullScreenContent(adError);
                                            if (isAdded()) {
                                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                    ActivityCompat.requestPermissions(getActivity(),
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.CAMERA},
                                                            1224);
                                                } else {
                                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.garnedex.calculator.MainActivity", new File(AppConstants.snapPath)));
                                                    MainActivity.adAllowed = false;
                                                    startActivityForResult(cameraIntent, GET_CAMERA_PIC);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (isAdded()) {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            Manifest.permission.CAMERA},
                                                    1224);
                                        } else {
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.garnedex.calculator.MainActivity", new File(AppConstants.snapPath)));
                                            // Write access to the FileProvider URI is granted so
                                            // the camera app can store the picture at that
                                            // location.
                                            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(cameraIntent, GET_CAMERA_PIC);
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.camera_error, Toast.LENGTH_LONG).show();
                        }
                    }

                } else if (folder_type == AppConstants.FolderType.FOLDER_FILE) {
                    // File folders follow the same ad-then-action pattern as image folders. They
                    // open the selector with key 1 and request 1235, which updateMediaStore maps
                    // to the generic files table.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(getActivity());
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (isAdded()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (android.os.Environment.isExternalStorageManager()) {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 1);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1235);
                                        } else {
                                            AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                        }
                                    } else {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1224);
                                        } else {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 1);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1235);
                                        }
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (isAdded()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (android.os.Environment.isExternalStorageManager()) {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 1);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1235);
                                        } else {
                                            AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                        }
                                    } else {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1224);
                                        } else {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 1);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1235);
                                        }
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }
                        });
                    } else {
                        if (isAdded()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (android.os.Environment.isExternalStorageManager()) {
                                    Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                    gotoFileManager.putExtra("select_key", 1);
                                    MainActivity.adAllowed = false;
                                    startActivityForResult(gotoFileManager, 1235);
                                } else {
                                    AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                }
                            } else {
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            1224);
                                } else {
                                    Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                    gotoFileManager.putExtra("select_key", 1);
                                    MainActivity.adAllowed = false;
                                    startActivityForResult(gotoFileManager, 1235);
                                }
                            }
                        }
                    }
                } else if (folder_type == AppConstants.FolderType.FOLDER_AUDIO) {
                    // Audio folders use key 2 and request 1236, which updateMediaStore maps to the
                    // audio table.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(getActivity());
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (isAdded()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (android.os.Environment.isExternalStorageManager()) {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 2);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1236);
                                        } else {
                                            AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                        }
                                    } else {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1224);
                                        } else {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 2);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1236);
                                        }
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (isAdded()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (android.os.Environment.isExternalStorageManager()) {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 2);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1236);
                                        } else {
                                            AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                        }
                                    } else {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1224);
                                        } else {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 2);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1236);
                                        }
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }
                        });
                    } else {
                        if (isAdded()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (android.os.Environment.isExternalStorageManager()) {
                                    Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                    gotoFileManager.putExtra("select_key", 2);
                                    MainActivity.adAllowed = false;
                                    startActivityForResult(gotoFileManager, 1236);
                                } else {
                                    AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                }
                            } else {
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            1224);
                                } else {
                                    Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                    gotoFileManager.putExtra("select_key", 2);
                                    MainActivity.adAllowed = false;
                                    startActivityForResult(gotoFileManager, 1236);
                                }
                            }
                        }
                    }
                } else {
                    // Any other folder type uses key 3 and request 1237, which updateMediaStore
                    // maps to the video table.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(getActivity());
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (isAdded()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (android.os.Environment.isExternalStorageManager()) {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 3);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1237);
                                        } else {
                                            AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                        }
                                    } else {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1224);
                                        } else {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 3);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1237);
                                        }
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (isAdded()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (android.os.Environment.isExternalStorageManager()) {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 3);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1237);
                                        } else {
                                            AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                        }
                                    } else {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1224);
                                        } else {
                                            Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                            gotoFileManager.putExtra("select_key", 3);
                                            MainActivity.adAllowed = false;
                                            startActivityForResult(gotoFileManager, 1237);
                                        }
                                    }
                                }
                                mInterstitialAd = null;
                                loadAdsInt();
                            }
                        });
                    } else {
                        if (isAdded()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (android.os.Environment.isExternalStorageManager()) {
                                    Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                    gotoFileManager.putExtra("select_key", 3);
                                    MainActivity.adAllowed = false;
                                    startActivityForResult(gotoFileManager, 1237);
                                } else {
                                    AppUtils.buildStoragePermissionDialog(getActivity(), okListner, cancelListner).show();
                                }
                            } else {
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            1224);
                                } else {
                                    Intent gotoFileManager = new Intent(getActivity(), FileSelectorActivity.class);
                                    gotoFileManager.putExtra("select_key", 3);
                                    MainActivity.adAllowed = false;
                                    startActivityForResult(gotoFileManager, 1237);
                                }
                            }
                        }
                    }
                }
            }
        });
        // The handler is bound to the thread running onCreateView. The checker runs once right
        // away, so a header image appears without waiting the first ten seconds.
        mHandler = new Handler();
        mStatusChecker.run();
        return v;
    }

    /**
     * Unlocks the drawer locked in onActivityCreated and clears any Glide request still tied to
     * the header image before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        changer.UnlockDrawer();
        Glide.clear(imageView);
        super.onDestroy();
    }

    /**
     * Removing the pending checker here ends the header loop started in onCreateView;
     * StatusChecker otherwise reposts itself indefinitely.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * The like item is consumed with no action; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.like_photo_locker:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Raises adAllowed when the user returns, undoing the false set before another activity was
     * launched.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.adAllowed = true;
    }

    /**
     * Refills fileList in place with new, unselected SelectableFile objects for the folder's
     * current contents, which drops every selection flag. It orders them like getArrayListOfFile
     * and swaps the empty view against the grid. It then notifies the adapter and updates the
     * count. It touches views, so it must run on the main thread.
     */
    public void reBuildList() {
        fileList.clear();
        File[] filtered_list = file.listFiles();
        for (File file : filtered_list) {
            fileList.add(new SelectableFile(file));
        }
        if (fileList.size() > 0) {
            relativeLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            Collections.sort(fileList, new Comparator<SelectableFile>() {
                @Override
                public int compare(SelectableFile o1, SelectableFile o2) {
                    return compareByModified(o1, o2);
                }

                public int compareByModified(SelectableFile first, SelectableFile f2) {
                    return ((Long) (first.file.lastModified())).compareTo(
                            f2.file.lastModified());
                }
            });
            // The key is the folder name written by sortMethod; any index other than 1 gives
            // newest first.
            int selected = AppUtils.getIntPref(getContext(), file.getName(), 1);
            if (selected != 1) {
                Collections.reverse(fileList);
            }
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The header is emptied here because StatusChecker does nothing for an empty list and
            // would otherwise leave the last image on screen.
            imageView.setImageDrawable(null);
        }
        adapter.notifyDataSetChanged();
        count.setText(fileList.size() + " " + AppUtils.getFolderName(folder_type));
    }

    /**
     * Removes the MediaStore entry whose DATA column equals path exactly; only the first match is
     * deleted. Request 1234 uses the images table, 1237 the video table, 1236 the audio table and
     * every other code, 1235 included, the files table. The Images column constants serve all four
     * tables because _ID and DATA have the same column names in each. A null cursor or any provider error
     * ends in the catch and is only printed.
     */
    public void updateMediaStore(String path, int requestCode) {
        try {
            String[] projection = new String[]{MediaStore.Images.Media._ID};
            String[] selectionArgs = new String[]{path};
            Uri vidcontentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri audcontentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri imgcontentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri contenturi = imgcontentUri;
            if (requestCode == 1234) {
                contenturi = imgcontentUri;
            } else if (requestCode == 1237) {
                contenturi = vidcontentUri;
            } else if (requestCode == 1236) {
                contenturi = audcontentUri;
            } else {
                contenturi = MediaStore.Files.getContentUri("external");
            }
            ContentResolver mResolver = getActivity().getContentResolver();
            // The path is bound as a selection argument, so characters such as quotes in it need
            // no escaping.
            Cursor cursor = mResolver.query(contenturi, projection, MediaStore.Images.Media.DATA + " = ?", selectionArgs, null);
            if (cursor.moveToFirst()) { //if the picture exists in media store
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                // The row is deleted by appending its _ID to the same table URI the query used.
                mResolver.delete(ContentUris.withAppendedId(contenturi, id), null, null);
            }
            cursor.close();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * Sets the same two host interfaces as the Activity overload. In AndroidX the super call here
     * also invokes onAttach(Activity) when the host is an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        changer = (FragmentChanger) context;
        dailogSafeInterface = (DialogHost) context;
    }

    /**
     * Binds fileList to grid cells. items is the fragment's fileList object, and selection, counts
     * and menu state live on the enclosing fragment. One long-click listener and one ActionMode
     * callback serve all cells. Click listeners are created on each bind with the position they
     * were bound at, and every notifyDataSetChanged rebinds them.
     */
    class FileAdapter extends RecyclerView.Adapter {
        View.OnLongClickListener longClickListener = new FileAdapter.ItemLongClickListener();
        ActionMode.Callback contextCallback = new ContextMenuCallback();
        Context context;
        ArrayList items;
        AppConstants.FolderType folderType;
        final FolderViewFragmentPhoto fragment = FolderViewFragmentPhoto.this;

        public FileAdapter(FragmentActivity activity, ArrayList list, AppConstants.FolderType type) {
            context = activity;
            items = list;
            folderType = type;
        }

        /**
         * Chooses a cell image from a dotted extension. An entry in CalculatorApplication.icons
         * wins and sets a colored background: blue for .doc and .docx, red for .pdf, purple
         * otherwise. Without an entry the MIME type decides: audio and video get fixed icons on
         * orange, images are loaded by Glide, and anything else gets a document icon on gray.
         */
        public void showFileIcon(String extenstion, ImageView imageView, File file) {
            HashMap icons = CalculatorApplication.icons;
            if (icons.get(extenstion) != null) {
                // Map values are used as drawable resource ids, so each must be an Integer or the
                // cast throws.
                imageView.setImageResource((Integer) icons.get(extenstion));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (extenstion.equalsIgnoreCase(".doc") || extenstion.equalsIgnoreCase(".docx")) {
                    imageView.setBackgroundColor(Color.rgb(85, 150, 205));
                } else if (extenstion.equalsIgnoreCase(".pdf")) {
                    imageView.setBackgroundColor(Color.rgb(243, 65, 71));
                } else {
                    imageView.setBackgroundColor(Color.rgb(134, 98, 169));
                }
            } else if (isAudioFile(extenstion)) {
                imageView.setImageResource(R.drawable.ic_audio);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setBackgroundColor(Color.rgb(246, 143, 88));
            } else if (isImageFile(extenstion)) {
                Glide.with(context).load(file)
                        .placeholder(R.drawable.image_unsupported_file)
                        .centerCrop()
                        .into(imageView);
            } else if (isVideoFile(extenstion)) {
                imageView.setImageResource(R.drawable.ic_movie);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setBackgroundColor(Color.rgb(246, 143, 88));
            } else {
                imageView.setImageResource(R.drawable.ic_file_document);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setBackgroundColor(Color.rgb(138, 138, 138));
            }
        }

        /**
         * Every dot is removed before the lookup, e.g. ".jpg" becomes "jpg". A null from MimeUtils
         * becomes "", which makes each of the three type checks false.
         */
        public String getMimeType(String extension) {
            String type = MimeUtils.getMimeType(extension.replace(".", ""));
            if (type != null) {
                return type;
            } else {
                return "";
            }
        }

        /**
         * The audio, image and video checks differ only in the MIME prefix they test. showFileIcon
         * calls them after the icons map, audio first.
         */
        public boolean isAudioFile(String extension) {
            if (getMimeType(extension).startsWith("audio")) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isImageFile(String extension) {
            if (getMimeType(extension).startsWith("image")) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isVideoFile(String extension) {
            if (getMimeType(extension).startsWith("video")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Fills one cell according to the folder type. Each branch stores the SelectableFile as
         * the tag of the thumbnail's parent, which ItemLongClickListener reads back. Each branch
         * shows the overlay layout only for selected items, so a rebind after notifyDataSetChanged
         * reflects the current selection.
         */
        public void bindItem(FolderViewFragmentPhoto.ThumbnailViewHolder holder, final int position) {
            if (folderType == AppConstants.FolderType.FOLDER_IMAGE) {
                // Image cells load the file with DiskCacheStrategy.SOURCE and a center crop, and
                // hide the name overlay.
                Glide.with(context).load(((SelectableFile) items.get(position)).getFile())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.thumbnail);

                ((ViewGroup) holder.thumbnail.getParent()).setTag(items.get(position));
                holder.thumbnail.setOnLongClickListener(longClickListener);
                holder.thumbnail.setLongClickable(true);
                holder.thumbnail.setOnClickListener(new FolderViewFragmentPhoto.FileAdapter.ThumbnailClickListener(position));
                if (((SelectableFile) items.get(position)).isSelected()) {
                    holder.overlayLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.overlayLayout.setVisibility(View.GONE);
                }
                holder.overlayText.setVisibility(View.GONE);
            } else if (folderType == AppConstants.FolderType.FOLDER_AUDIO) {
                // The name text is pinned to the bottom of its RelativeLayout and kept on one
                // line. setSelected(true) is what allows a marquee-ellipsized TextView to scroll.
                RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) holder.overlayText.getLayoutParams();
                overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                holder.thumbnail.setImageResource(R.drawable.ic_audio);
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.thumbnail.setBackgroundColor(Color.rgb(246, 143, 88));
                ((ViewGroup) holder.thumbnail.getParent()).setTag(items.get(position));
                holder.overlayText.setLayoutParams(overlayParams);
                holder.overlayText.setVisibility(View.VISIBLE);
                holder.overlayText.setText(((SelectableFile) items.get(position)).getFile().getName());
                holder.overlayText.setSingleLine(true);
                holder.overlayText.setSelected(true);
                holder.thumbnail.setOnClickListener(new FolderViewFragmentPhoto.FileAdapter.AudioClickListener(position));
                holder.thumbnail.setOnLongClickListener(longClickListener);
                holder.thumbnail.setLongClickable(true);
                if (((SelectableFile) items.get(position)).isSelected()) {
                    holder.overlayLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.overlayLayout.setVisibility(View.GONE);
                }
            } else if (folderType == AppConstants.FolderType.FOLDER_FILE) {
                RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) holder.overlayText.getLayoutParams();
                overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                File f = ((SelectableFile) items.get(position)).getFile();
                String absPath = f.getAbsolutePath();
                // The extension is the absolute path from its last dot on, dot included. For
                // example, "/v/report.pdf" gives ".pdf", the form showFileIcon and the icons map
                // expect.
                String extens = absPath.substring(absPath.lastIndexOf("."), absPath.length());
                showFileIcon(extens, holder.thumbnail, ((SelectableFile) items.get(position)).getFile());
                ((ViewGroup) holder.thumbnail.getParent()).setTag(items.get(position));
                holder.overlayText.setLayoutParams(overlayParams);
                holder.overlayText.setVisibility(View.VISIBLE);
                holder.overlayText.setText(((SelectableFile) items.get(position)).getFile().getName());
                holder.overlayText.setSingleLine(true);
                holder.overlayText.setSelected(true);
                holder.thumbnail.setOnClickListener(new FolderViewFragmentPhoto.FileAdapter.FileClickListener(position));
                holder.thumbnail.setOnLongClickListener(longClickListener);
                holder.thumbnail.setLongClickable(true);
                if (((SelectableFile) items.get(position)).isSelected()) {
                    holder.overlayLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.overlayLayout.setVisibility(View.GONE);
                }
            } else {
                RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) holder.overlayText.getLayoutParams();
                overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Video cells start with a movie icon on black and then ask Glide to load the
                // file. The load replaces the icon when it succeeds, and error_video is shown when
                // it fails.
                holder.thumbnail.setImageResource(R.drawable.ic_movie);
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.thumbnail.setBackgroundColor(Color.rgb(0, 0, 0));
                holder.overlayText.setLayoutParams(overlayParams);
                holder.overlayText.setVisibility(View.VISIBLE);
                holder.overlayText.setText(((SelectableFile) items.get(position)).getFile().getName());
                holder.overlayText.setSingleLine(true);
                holder.overlayText.setSelected(true);
                ((ViewGroup) holder.thumbnail.getParent()).setTag(items.get(position));
                holder.thumbnail.setOnClickListener(new FolderViewFragmentPhoto.FileAdapter.VideoClickListener(position));
                holder.thumbnail.setOnLongClickListener(longClickListener);
                holder.thumbnail.setLongClickable(true);
                Glide.with(getActivity()).load(((SelectableFile) items.get(position)).file).error(R.drawable.error_video).into(holder.thumbnail);
                if (((SelectableFile) items.get(position)).isSelected()) {
                    holder.overlayLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.overlayLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public FolderViewFragmentPhoto.ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FolderViewFragmentPhoto.ThumbnailViewHolder(LayoutInflater.from(context).inflate(R.layout.thumnail_view_layout, null, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((FolderViewFragmentPhoto.ThumbnailViewHolder) holder, position);
        }

        /**
         * Starts selection on a long press when no mode is running. The count restarts at 0, the
         * item tagged on the view's parent is selected and the custom toolbar is hidden. The
         * support ActionMode then starts with the shared callback. While a mode is active it
         * returns false, so the press is not consumed.
         */
        class ItemLongClickListener implements View.OnLongClickListener {
            @Override
            public boolean onLongClick(View v) {
                if (!isMenuActive) {
                    selectCount = 0;
                    if (((ViewGroup) v.getParent()).getTag() != null) {
                        ((SelectableFile) ((ViewGroup) v.getParent()).getTag()).setSelected(true);
                        selectCount++;
                    }
                    custToolBar.setVisibility(View.INVISIBLE);
                    count.setText(selectCount + " " + getString(R.string.selected));
                    ((AppCompatActivity) getActivity()).startSupportActionMode(contextCallback);
                    isMenuActive = true;
                    // Rebinding every cell makes the overlay appear on the newly selected one.
                    adapter.notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }

            }
        }

        /**
         * Runs the selection ActionMode. allSelected records whether select all last selected
         * everything, so the same item alternates between selecting and clearing. Delete,
         * setAsFolder and move read the selected flags before mode.finish, because
         * onDestroyActionMode clears them all.
         */
        class ContextMenuCallback implements ActionMode.Callback {
            final FileAdapter fileAdapter = FileAdapter.this;
            boolean allSelected = false;

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    default:
                        break;
                    // Delete asks for confirmation, with the selected count in the message. The
                    // deletion itself runs in DeleteConfirmListener.
                    case R.id.delete_context_image:
                        if (selectCount > 0) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.are_u_sure)
                                    .setPositiveButton(R.string.yes, new DeleteConfirmListener(mode))
                                    .setNegativeButton(R.string.cancel, null)
                                    .setMessage(String.format(getString(R.string.delete_conformation_new), selectCount))
                                    .create();
                            dialog.show();
                        } else {
                            Toast.makeText(getActivity(), R.string.please_select_one_file, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.select_all_context_image:
                        // When allSelected is false, every item is selected and counted, so 12
                        // items give a count of 12. Otherwise every flag is cleared and the count
                        // returns to 0. invalidate makes onPrepareActionMode swap the title and
                        // icon.
                        selectCount = 0;
                        if (allSelected) {
                            allSelected = false;
                            for (SelectableFile file : (ArrayList<SelectableFile>) items) {
                                file.setSelected(false);
                            }
                            selectCount = 0;
                        } else {
                            allSelected = true;
                            for (SelectableFile file : (ArrayList<SelectableFile>) items) {
                                file.setSelected(true);
                                selectCount++;
                            }
                        }
                        count.setText(selectCount + getString(R.string.selected));
                        notifyDataSetChanged();
                        mode.invalidate();
                        break;
                    case R.id.share_context_image:
                        // Each selected file becomes a content URI through getImageContentUri, so
                        // each must lie under the files directory. The chooser is started from the
                        // activity with read access granted on the URIs, and the mode stays open.
                        ArrayList<Uri> listOfFiles = new ArrayList<>();
                        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        i.setType("*/*");
                        for (SelectableFile selectable : (ArrayList<SelectableFile>) items) {
                            if (selectable.isSelected()) {
                                listOfFiles.add(getImageContentUri(selectable.getFile()));
                            }
                        }
                        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                listOfFiles);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        MainActivity.adAllowed = false;
                        getActivity().startActivityForResult(Intent.createChooser(i,
                                getActivity().getString(R.string.share_via)), 7645);
                        break;
                    // The first selected file's path is saved under the parent folder's name
                    // joined to this folder's name. For example, ".../Vault/Trips" gives the key
                    // "VaultTrips". onPrepareActionMode shows this item only for image or video
                    // folders with at most one selected item.
                    case R.id.setAsFolder:
                        if (getSelectedFile() != null && getSelectedFile().size() > 0) {
                            AppUtils.saveString(getActivity(), file.getParentFile().getName() + file.getName(), getSelectedFile().get(0).getFile().getAbsolutePath());
                        } else {
                            Toast.makeText(context, "Please select a file to set as album art", Toast.LENGTH_SHORT).show();
                        }
                        mode.finish();
                        break;
                    case R.id.move_context_image:
                        // Selected files are gathered into the shared AppConstants.pendingItems
                        // before the mode ends. MoveFragmentAll is then opened with the first
                        // file's parent directory.
                        AppConstants.pendingItems = new ArrayList<>();
                        for (SelectableFile file : (ArrayList<SelectableFile>) items) {
                            if (file.selected) {
                                AppConstants.pendingItems.add(file.getFile());
                            }
                        }
                        if (AppConstants.pendingItems.size() > 0) {
                            mode.finish();
                            changer.changeFragment(MoveFragmentAll.getInstance(((File) AppConstants.pendingItems.get(0)).getParentFile().getAbsoluteFile()));
                        } else {
                            Toast.makeText(getActivity(), R.string.please_select_one_file, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Sums the byte size of the selected files and lists the dirs from
                    // AppUtils.getStorageDirs through MemoryAdapter. The list height is 70 dp per
                    // entry, so three dirs give 210 dp. The summary shows the file count and a
                    // readable size. The dialog can't be cancelled; DialogShowListener sets it up
                    // when it appears, and DialogHost displays it.
                    case R.id.unlock_context_image:
                        if (selectCount > 0) {
                            final ArrayList<SelectableFile> selectedFile = getSelectedFile();
                            if (selectedFile.size() == 0) {
                                Toast.makeText(context, R.string.nothing_to_unhide, Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            ArrayList<File> list = AppUtils.getStorageDirs(getActivity());
                            long selectedFileSize = 0;
                            for (SelectableFile file : selectedFile) {
                                selectedFileSize += file.getFile().length();
                            }
                            LayoutInflater inflater1 = LayoutInflater.from(context);
                            View view = inflater1.inflate(R.layout.unhide_folder_dialog, null, false);
                            ListView listView = view.findViewById(com.google.android.material.R.id.list_item);
                            final MemoryAdapter memoryAdapter = new MemoryAdapter(context, android.R.layout.simple_list_item_1, list, selectedFileSize, (TextView) view.findViewById(R.id.unhideMsg), file.getName());
                            listView.setAdapter(memoryAdapter);
                            listView.getLayoutParams().height = (list.size() * AppUtils.dpToPx(context, 70));
                            TextView summeryView = view.findViewById(R.id.summeryTxt);
                            summeryView.setText(FolderViewFragmentPhoto.this.getString(R.string.number_of_files) + " " + selectedFile.size() + "\n" + FolderViewFragmentPhoto.this.getString(R.string.half) + FileManagerFragment.humanReadableByteCount(selectedFileSize, true));
                            final AlertDialog dailog = new AlertDialog.Builder(context).setView(view).setNegativeButton(R.string.ok, null).setPositiveButton(R.string.cancel, null).setCancelable(false).create();

                            dailog.setOnShowListener(new DialogShowListener(this, dailog, memoryAdapter, view, selectedFile, mode, list));
                            ((DialogHost) context).showDialog(dailog);
                        } else {
                            Toast.makeText(getActivity(), R.string.please_select_one_file, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                return true;
            }

            /**
             * Ends selection: clears every flag and isMenuActive, and restores the custom toolbar
             * and the total count. contextMenu is set to null so ThumbnailClickListener stops
             * invalidating a finished mode. The add button is shown again unless the folder is
             * "intruder selfies", as in onCreateView.
             */
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                isMenuActive = false;
                allSelected = false;
                for (SelectableFile file : (ArrayList<SelectableFile>) items) {
                    file.setSelected(false);
                }
                if (!file.getName().equals("intruder selfies")) {
                    button.show();
                    button.setEnabled(true);
                }
                contextMenu = null;
                adapter.notifyDataSetChanged();
                count.setText(items.size() + " " + AppUtils.getFolderName(folderType));
                custToolBar.setVisibility(View.VISIBLE);
            }

            /**
             * Pins the six actions to the bar. setAsFolder is visible only for image and video
             * folders while at most one item is selected, since that action uses a single file.
             * The select-all title and icon follow allSelected.
             */
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                MenuItem selectAll = menu.findItem(R.id.select_all_context_image);
                menu.findItem(R.id.delete_context_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.unlock_context_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.move_context_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.select_all_context_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.share_context_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.setAsFolder).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (folderType == AppConstants.FolderType.FOLDER_IMAGE || folderType == AppConstants.FolderType.FOLDER_VIDEO) {
                    if (selectCount > 1) {
                        menu.findItem(R.id.setAsFolder).setVisible(false);
                    } else {
                        menu.findItem(R.id.setAsFolder).setVisible(true);
                    }
                } else {
                    menu.findItem(R.id.setAsFolder).setVisible(false);
                }
                if (allSelected) {
                    selectAll.setTitle("Remove All");
                    selectAll.setIcon(R.drawable.ic_select_remove_24);
                } else {
                    selectAll.setTitle("select All");
                    selectAll.setIcon(R.drawable.ic_select_all_24);
                }
                return false;
            }

            /**
             * Inflates the selection menu, marks the mode active, hides and disables the add
             * button, and keeps the mode in contextMenu so image taps can invalidate it.
             */
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.contex_menu_file, menu);
                isMenuActive = true;
                button.hide();
                button.setEnabled(false);
                contextMenu = mode;
                return true;
            }

            /**
             * On confirm, each selected file is reported to syncDatabase.markFileDeleted by name
             * and parent folder name, then deleted from disk. The mode is finished only after the
             * loop and the list rebuilt afterwards, so the grid and count drop the deleted files.
             */
            class DeleteConfirmListener implements DialogInterface.OnClickListener {

                final ActionMode mode;

                DeleteConfirmListener(ActionMode mode) {
                    this.mode = mode;
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    for (SelectableFile file1 : (ArrayList<SelectableFile>) items) {
                        if (file1.isSelected()) {
                            syncDatabase.markFileDeleted(file1.getFile().getName(), file1.getFile().getParentFile().getName());
                            file1.getFile().delete();
                        }
                    }
                    mode.finish();
                    reBuildList();
                }
            }
        }

        /**
         * In selection mode a tap flips the item's flag and moves selectCount by one; tapping a
         * selected cell with 3 selected leaves 2. The mode is invalidated so setAsFolder's
         * visibility follows the new count. Outside the mode the image opens in ImageViewActivity
         * with its path and position, after an ad when one is loaded, and returns as
         * VIEW_IMAGE_REQUEST.
         */
        class ThumbnailClickListener implements View.OnClickListener {
            final int position;

            ThumbnailClickListener(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View v) {
                if (isMenuActive) {
                    if (((SelectableFile) items.get(position)).isSelected()) {
                        ((SelectableFile) items.get(position)).setSelected(false);
                        selectCount--;
                        count.setText(selectCount + " " + getString(R.string.selected));
                    } else {
                        ((SelectableFile) items.get(position)).setSelected(true);
                        selectCount++;
                        count.setText(selectCount + " " + getString(R.string.selected));
                    }
                    if (contextMenu != null) {
                        contextMenu.invalidate();
                    }
                    notifyDataSetChanged();
                } else {
                    MainActivity.adAllowed = false;
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(getActivity());
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                Intent i = new Intent(context, ImageViewActivity.class);
                                i.putExtra("imageAddress", ((SelectableFile) items.get(position)).getFile().getAbsolutePath());
                                i.putExtra("pos", position);
                                MainActivity.adAllowed = false;
                                // getActivity is checked because the ad callback may arrive after
                                // the fragment is detached.
                                if (getActivity() != null) {
                                    startActivityForResult(i, VIEW_IMAGE_REQUEST);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                Intent i = new Intent(context, ImageViewActivity.class);
                                i.putExtra("imageAddress", ((SelectableFile) items.get(position)).getFile().getAbsolutePath());
                                i.putExtra("pos", position);
                                MainActivity.adAllowed = false;
                                if (getActivity() != null) {
                                    startActivityForResult(i, VIEW_IMAGE_REQUEST);
                                }
                            }
                        });
                    } else {
                        Intent i = new Intent(context, ImageViewActivity.class);
                        i.putExtra("imageAddress", ((SelectableFile) items.get(position)).getFile().getAbsolutePath());
                        i.putExtra("pos", position);
                        startActivityForResult(i, VIEW_IMAGE_REQUEST);
                    }
                }
            }
        }

        /**
         * Toggles selection in mode the same way as the image listener. Otherwise it builds a
         * content URI the same way getImageContentUri does and asks another app to view it as
         * audio/mp3 with read access. A toast appears when no app resolves the Intent.
         */
        class AudioClickListener implements View.OnClickListener {
            final int position;

            AudioClickListener(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View v) {
                if (isMenuActive) {
                    if (((SelectableFile) items.get(position)).isSelected()) {
                        ((SelectableFile) items.get(position)).setSelected(false);
                        selectCount--;
                        count.setText(selectCount + getString(R.string.selected));
                    } else {
                        ((SelectableFile) items.get(position)).setSelected(true);
                        selectCount++;
                        count.setText(selectCount + getString(R.string.selected));
                    }
                    notifyDataSetChanged();
                } else {
                    MainActivity.adAllowed = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String filePath = context.getFilesDir().getAbsolutePath();
                    // fileList and items are the same list object, so the position indexes the
                    // same entry either way.
                    filePath = fileList.get(position).getFile().getAbsolutePath()
                            .substring(filePath.length());
                    intent.setDataAndType(Uri.parse("content://com.garnedex.myapplication" + filePath), "audio/mp3");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "No Audio Players Installed please install a audio player Or Wait for next update for internal audio player", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Opens the file in an external viewer. The MIME type comes from the text after the last
         * dot of the relative path, so "/Docs/a.pdf" gives "pdf". Any exception, from the lookup
         * or the launch, ends in the unknown-file toast.
         */
        class FileClickListener implements View.OnClickListener {
            final int position;

            FileClickListener(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View v) {
                if (isMenuActive) {
                    if (((SelectableFile) items.get(position)).isSelected()) {
                        ((SelectableFile) items.get(position)).setSelected(false);
                        selectCount--;
                        count.setText(selectCount + getString(R.string.selected));
                    } else {
                        ((SelectableFile) items.get(position)).setSelected(true);
                        selectCount++;
                        count.setText(selectCount + getString(R.string.selected));
                    }

                    notifyDataSetChanged();
                } else {
                    try {
                        MainActivity.adAllowed = false;
                        PackageManager pm = getActivity().getPackageManager();
                        Intent appIntent = new Intent(Intent.ACTION_VIEW);
                        String filePath = context.getFilesDir().getAbsolutePath();
                        filePath = fileList.get(position).getFile().getAbsolutePath()
                                .substring(filePath.length());
                        appIntent.setDataAndType(Uri.parse("content://com.garnedex" +
                                ".myapplication" + filePath), MimeUtils.getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf(".") + 1)));
                        appIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        if (appIntent.resolveActivity(pm) != null) {
                            startActivity(appIntent);
                        } else {
                            Toast.makeText(context, R.string.unknow_file, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), R.string.unknow_file, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Outside selection mode, the video's absolute path goes to VideoPlayerActivity as
         * "address", with no ad shown on this path.
         */
        class VideoClickListener implements View.OnClickListener {
            final int position;

            VideoClickListener(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View v) {
                if (isMenuActive) {
                    if (((SelectableFile) items.get(position)).isSelected()) {
                        ((SelectableFile) items.get(position)).setSelected(false);
                        selectCount--;
                        count.setText(selectCount + getString(R.string.selected));
                    } else {
                        ((SelectableFile) items.get(position)).setSelected(true);
                        selectCount++;
                        count.setText(selectCount + getString(R.string.selected));
                    }
                    notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);

                    MainActivity.adAllowed = false;
                    intent.putExtra("address", fileList.get(position).getFile().getAbsolutePath());
                    startActivity(intent);
                }
            }
        }
    }

    // Shows a random image of the folder in the header and reschedules itself.
    class StatusChecker implements Runnable {
        /**
         * For image folders with items, picks a random index, e.g. 0 to 4 for five files. It loads
         * that file into the header with no disk cache and a one-second crossfade. It reposts
         * itself on every path, including after any Throwable, so a failed load does not stop the
         * loop; only onDetach removing the callback does.
         */
        @Override
        public void run() {
            try {
                if (folder_type == AppConstants.FolderType.FOLDER_IMAGE) {
                    if (fileList.size() > 0) {
                        Random random = new Random();
                        int randomIndex = random.nextInt(fileList.size());

                        Glide.with(getActivity()).load(fileList.get(randomIndex).getFile())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .centerCrop()
                                .crossFade(1000)
                                .into(imageView);
                    }
                }
                mHandler.postDelayed(mStatusChecker, mInterval);
            } catch (Throwable throwable) {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    }

    /**
     * Pairs a File with the selected flag that the adapter, the click listeners and the ActionMode
     * share. Equality uses only the wrapped File, so two wrappers of the same path are equal
     * whatever their flags.
     */
    public static class SelectableFile implements Serializable {
        public boolean selected;
        public File file;

        public SelectableFile(File f) {
            file = f;
            selected = false;
        }

        public File getFile() {
            return file;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean select) {
            selected = select;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SelectableFile) {
                return file.equals(((SelectableFile) obj).file);
            }
            return file.equals(obj);
        }
    }

    /**
     * Holds the three views of a grid cell: the thumbnail, the selection overlay and the name text
     * used by non-image folders.
     */
    private class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        RelativeLayout overlayLayout;
        TextView overlayText;

        public ThumbnailViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.image_holder);
            overlayText = v.findViewById(R.id.overlay);
            overlayLayout = v.findViewById(R.id.overlayview);
        }
    }

}
