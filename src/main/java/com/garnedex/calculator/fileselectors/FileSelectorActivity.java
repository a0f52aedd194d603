/*
 * Lets the user pick files and returns their paths to the caller. The launching intent supplies
 * select_key (the mode: 1 all files, 2 audio, 3 video, 4 images) and single_selection; once
 * storage access is held, a two-page ViewPager is built. In image and video modes, MediaStore
 * paths are first grouped by bucket name into folderMap and folderNames, which getFolderMap and
 * getFolderNames expose; onFolderSelected hands one folder's paths to the second page. A chosen
 * set comes back through onFilesSelected and returns with RESULT_OK, while back navigation and a
 * denied permission finish with RESULT_CANCELED.
 */
package com.garnedex.calculator.fileselectors;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnedex.calculator.fileselectors.fragments.AudioFileSelector;
import com.garnedex.calculator.fileselectors.fragments.FileManagerFragment;
import com.garnedex.calculator.fileselectors.fragments.FolderListFragment;
import com.garnedex.calculator.fileselectors.fragments.FolderViewFileSelector;
import com.garnedex.calculator.views.CustomViewPager;
import com.garnedex.myapplication.R;

import app.ui.styles.BaseActivity;
import callbacks.FileSelectorCallback;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class FileSelectorActivity extends BaseActivity implements FileSelectorCallback{


    TextView noPermissionView;
    CustomViewPager viewPager;
    private boolean singleSelection = false;
    /**
     * A TreeMap keeps the bucket names sorted, so folderNames, which is copied from its key set,
     * lists folders by case-sensitive String order.
     */
    Map<String,ArrayList<String>> folderMap = new TreeMap<>();
    /**
     * A folder-list position indexes this list, and onFolderSelected uses the name found there as
     * the key into folderMap, so the two must be rebuilt together.
     */
    ArrayList<String> folderNames = new ArrayList<>();
    FolderListFragment folderListFragment = new FolderListFragment();
    FolderViewFileSelector folderViewFragment = new FolderViewFileSelector();
    // 1 = all files, 2 = audio, 3 = video, 4 = images
    int selectMode = 1;
    FileManagerFragment fileManagerFragment = new FileManagerFragment();
    /**
     * Holds null until onFolderSelected runs; getSelectorTitle returns it.
     */
    String selectedFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_selector_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noPermissionView = findViewById(R.id.nopermission);
        noPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code 12221 is the one onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(FileSelectorActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12221);
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(2131233128);
        Intent intent = getIntent();
        if(intent!=null)
        {
            // When the extras are absent, the mode defaults to all files (1) and selection to
            // multiple.
            selectMode = intent.getIntExtra("select_key",1);
            singleSelection = intent.getBooleanExtra("single_selection",false);
        }
        updateTitle();
        // On Android 11 and later, the pager is set up only with all-files access; without it
        // nothing is requested here, and the no-permission view stays visible.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.R)
        {
            if(Environment.isExternalStorageManager())
            {
                setupViewPager();
            }
        }
        else
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the system would show a rationale, because the user refused before, no
                // request is made here; the visible no-permission view makes the request when
                // tapped.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12221);
                }
            } else {
                setupViewPager();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // An empty grantResults, as from an interrupted request, counts as a denial and closes
            // the screen.
            case 12221:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupViewPager();
                } else {
                    // permission denied
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }

                break;
        }
    }

    /**
     * Always exactly two pages. getItem maps a position to its fragment and getCount returns the
     * page count.
     */
    class FileSelectorPagerAdapter extends FragmentPagerAdapter
    {
        public FileSelectorPagerAdapter(FragmentManager mFragmentManager)
        {
            super(mFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            // Page 0 depends on the mode: the folder list for images or videos, a fresh
            // AudioFileSelector for audio, and the file manager for all files or any other value;
            // page 1 is always the folder view.
            if(position==0)
            {
                if(selectMode==4 || (selectMode==3))
                    return folderListFragment;
                else if(selectMode==2)
                    return new AudioFileSelector();
                else
                    return fileManagerFragment;
            }
            else
            {
                return folderViewFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
    /**
     * Shown when the video query fails; its OK button is the only way the dialog ends the screen,
     * with RESULT_CANCELED.
     */
    private void showErrorDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.video_error, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }).create().show();

    }
    private void setupViewPager() {
        noPermissionView.setVisibility(View.GONE);
        // Folders are loaded before the adapter is attached, so their data is ready when the pages
        // are created; audio and all-files modes leave folderMap empty.
        if(selectMode==4)
            loadImages();
        if(selectMode==3)
            loadVideos();
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FileSelectorPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Returning to page 0 sets the add_photos title in every mode; no title is set
                // here for page 1, since onFolderSelected sets it.
                if(position==0)
                {
                    setTitle(getString(R.string.add_photos));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean isSingleSelection() {
        return singleSelection;
    }

    @Override
    public int getFileType() {
        // Returns 4 whatever selectMode holds; getSelectorType reports the mode itself.
        return 4;
    }

    @Override
    public void onFolderSelected(int position) {
        // The position must be valid in folderNames, or get throws IndexOutOfBoundsException. A
        // folder "Camera" with 12 paths gives the title "Camera(0/12)", because no file there is
        // selected yet.
        folderViewFragment.setFileList(folderMap.get(folderNames.get(position)));
        viewPager.setCurrentItem(1);
        selectedFolder = folderNames.get(position);
        setTitle(folderNames.get(position)+"(0/"+folderMap.get(folderNames.get(position)).size()+")");
    }

    @Override
    public ArrayList getFolderNames() {
        return folderNames;
    }


    @Override
    public void onFilesSelected(ArrayList selectedFiles) {
        Intent data = new Intent();
        // The caller must read the paths under this exact key.
        data.putStringArrayListExtra("responce_key",selectedFiles);
        setResult(Activity.RESULT_OK,data);
        finish();
    }

    public void loadVideos()
    {
        // Clearing both first makes a repeated call rebuild the data instead of appending
        // duplicates.
        folderNames.clear();
        folderMap.clear();
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor imageCursor = null;
        String[] fields = {MediaStore.Video.Media.DATA,MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        // A failed query (an exception or no cursor) shows the error dialog, whose OK button closes
        // the screen with RESULT_CANCELED.
        try {
            imageCursor = getContentResolver().query(contentUri,
                    fields,
                    null, null,
                    null);
        } catch (Exception e) {
            showErrorDialog();
            return;
        }
        // The resolver may return null instead of throwing, so both failures show the dialog.
        if (imageCursor == null) {
            showErrorDialog();
            return;
        }

        // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the column.
        int dataColumn = imageCursor.getColumnIndexOrThrow(
                MediaStore.Video.Media.DATA);
        int bucketColumn = imageCursor.getColumnIndexOrThrow(
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

        while (imageCursor.moveToNext()) {

            String imageLocation = imageCursor.getString(dataColumn);
            String folderName = imageCursor.getString(bucketColumn);
            // Rows without a bucket name are skipped; a null path in a named bucket is still
            // added.
            if(folderName!=null)
            {

                // The first path of a bucket creates its list and later ones append. Rows (a.mp4,
                // Camera), (b.mp4, Camera), (c.mp4, Clips) give Camera=[a.mp4, b.mp4],
                // Clips=[c.mp4] and folderNames=[Camera, Clips].
                if (folderMap.get(folderName) == null) {
                    ArrayList<String> array = new ArrayList<>();
                    array.add(imageLocation);
                    folderMap.put(folderName, array);
                } else {
                    ArrayList<String> array = folderMap.get(folderName);
                    array.add(imageLocation);

                }

            }

        }
        // Rebuilt from the key set, so its order follows the TreeMap's sorting.
        folderNames.clear();
        folderNames.addAll(folderMap.keySet());
    }

    public void loadImages()
    {
        folderNames.clear();
        folderMap.clear();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor imageCursor = null;
        String[] fields = {MediaStore.Images.Media.DATA,MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        imageCursor = getContentResolver().query(contentUri,
                fields,
                null, null,
                null);
        // fall back to internal storage when external media is unavailable
        if (imageCursor == null) {
            // A second query reads the same two columns from the internal images table.
            imageCursor = getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null,
                    null);
        }
        // With no cursor from either table, the method returns with an empty map and list and
        // shows no dialog, and setupViewPager still builds the pager.
        if(imageCursor==null)
            return;
        int dataColumn = imageCursor.getColumnIndexOrThrow(
                MediaStore.Images.Media.DATA);
        int bucketColumn = imageCursor.getColumnIndexOrThrow(
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (imageCursor.moveToNext()) {

            String imageLocation = imageCursor.getString(dataColumn);
            String folderName = imageCursor.getString(bucketColumn);
            if(folderName!=null)
            {
                // Same grouping as in loadVideos: a new list per bucket on first sight, appends
                // afterwards.
                if (folderMap.get(folderName) == null) {
                    ArrayList<String> array = new ArrayList<>();
                    array.add(imageLocation);
                    folderMap.put(folderName, array);
                } else {
                    ArrayList<String> array = folderMap.get(folderName);
                    array.add(imageLocation);

                }

            }

        }
        folderNames.clear();
        folderNames.addAll(folderMap.keySet());

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through onBackPressed so the same back rules apply; super
        // is still called afterwards.
        if(item.getItemId()==android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // In image and video modes, back from the folder page returns to the list and restores the
        // mode's title; back from the list cancels.
        if(selectMode == 4 || selectMode==3){
            if(viewPager !=null && viewPager.getCurrentItem()>0)
            {
                viewPager.setCurrentItem(0);
                setTitle((selectMode == 4)?getString(R.string.selec_image):getString(R.string.select_video));
            }else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }


        }
        else if(selectMode==1){
            // In all-files mode the screen closes only when fileManagerFragment.getOutOne()
            // returns true; otherwise back does nothing here.
            if(fileManagerFragment.getOutOne())
            {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
        else
        {
            // Audio mode, and any mode value not matched above, cancels at once.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

    }

    public void updateTitle()
    {
        // Any mode value other than 2, 3 or 4 falls through to the select_file title.
        if(selectMode ==4)
            setTitle(R.string.selec_image);
        else if(selectMode == 3)
            setTitle(R.string.select_video);
        else if(selectMode == 2)
            setTitle(R.string.selec_audio);
        else
            setTitle(R.string.select_file);
    }

    @Override
    public Map getFolderMap() {
        return folderMap;
    }

    @Override
    public String getSelectorTitle() {
        return selectedFolder;
    }

    @Override
    public int getSelectorType() {
        return selectMode;
    }
}
