/*
 * Builds its page list once in onCreate from the tapped file's folder and never changes it
 * afterwards. Each page is a SlideShowFragment that knows only its position. A Handler posts
 * slideRunnable, which moves one page forward and re-posts itself. The timer runs only between
 * onResume and onPause, and any page change, manual or automatic, restarts it. The FragmentChanger
 * methods exist only so the page fragments can reach this activity; of them, only LockDrawer does
 * anything.
 */
package com.garnedex.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnedex.calculator.fragments.SlideShowFragment;
import com.garnedex.calculator.service.DownloaderService;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import app.callbacks.FragmentChanger;
import app.pager.transform.BasePageTransformer;
import app.pager.transform.DepthTransformer;
import app.pager.transform.FlipXTransformer;
import app.pager.transform.RotateBottomTransformer;
import app.pager.transform.RotateInTransformer;
import app.pager.transform.RotateOutTransformer;
import app.pager.transform.RotateTopTransformer;
import app.pager.transform.ZoomOutTransformer;
import app.pager.transform.ZoomSlideTransformer;
import app.util.AppUtils;

/**
 * Full-screen pager over the images of one vault folder, opened from the folder view with the
 * extras "imageAddress" (the tapped file) and "pos" (its place in the folder's list). Pages come
 * in the folder view's order, so "pos" points at the same file here. Every "slidespeed" seconds
 * (0 turns it off) the slideshow moves on to the next image, wrapping to the first after the last,
 * with the page effect stored in "slide". A tap on an image shows or hides the action bar.
 * Leaving sets no result data, so the folder view only reloads its list.
 */
public class ImageViewActivity extends AppCompatActivity implements FragmentChanger {

    /**
     * Indexed by the "slide" preference, in the order of SettingFragment's effects list; the last
     * entry of that list, "Random", picks one of these at every step.
     */
    private static final Class[] EFFECTS = {ZoomOutTransformer.class, ZoomSlideTransformer.class,
            RotateInTransformer.class, RotateOutTransformer.class, DepthTransformer.class,
            FlipXTransformer.class, FlipXTransformer.class, RotateBottomTransformer.class,
            RotateTopTransformer.class};

    /**
     * Assigned in onCreate and stays null if the activity finishes early, which slideRunnable
     * checks for.
     */
    ViewPager viewPager;
    /**
     * Starts empty, so getCount is 0 until onCreate fills it; the list is not modified after
     * onCreate.
     */
    ArrayList<File> imageFiles = new ArrayList<>();
    /**
     * Created while the activity is being constructed, on the main thread, so posted runnables run
     * on the UI thread where the pager can be touched.
     */
    private final Handler slideHandler = new Handler();
    /**
     * The slideshow delay in milliseconds; 0 disables the slideshow.
     */
    private int slideDelay;
    /**
     * The raw "slide" preference value; a value at or past EFFECTS.length means a random effect at
     * each step.
     */
    private int effect;
    private final Random random = new Random();
    /**
     * Set only between onResume and onPause; scheduleSlide checks it so nothing is posted while
     * the activity is not visible.
     */
    private boolean resumed = false;

    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // With fewer than two images there is nothing to advance to, and the runnable stops
            // without re-posting itself.
            if (viewPager == null || imageFiles.size() < 2) {
                return;
            }
            // In random mode a new transformer is drawn before each move, so consecutive slides
            // can use different effects.
            if (effect >= EFFECTS.length) {
                viewPager.setPageTransformer(true, newTransformer(random.nextInt(EFFECTS.length)));
            }
            int next = viewPager.getCurrentItem() + 1;
            // From the last page it jumps to the first without animation; for example, with 5
            // images on item 4, next is 5, so item 0 is shown directly.
            if (next >= imageFiles.size()) {
                viewPager.setCurrentItem(0, false);
            } else {
                viewPager.setCurrentItem(next, true);
            }
            // setCurrentItem also fires onPageSelected, which reschedules; scheduleSlide removes
            // any pending post first, so only one stays queued.
            scheduleSlide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        Intent intent = getIntent();
        String address = intent.getStringExtra("imageAddress");
        // Without "pos" the hint is 0, which is then checked against the actual file.
        int pos = intent.getIntExtra("pos", 0);
        int start = 0;
        if (address != null) {
            File image = new File(address);
            File folder = image.getParentFile();
            // getParentFile can be null for a bare name; the list then stays empty unless the file
            // is appended below.
            if (folder != null && folder.isDirectory()) {
                imageFiles = getFolderImages(folder);
            }
            // The position from the caller is trusted only if it points at the same file, which
            // holds while both screens sort the same way.
            if (pos >= 0 && pos < imageFiles.size() && imageFiles.get(pos).equals(image)) {
                start = pos;
            } else if (imageFiles.indexOf(image) != -1) {
                start = imageFiles.indexOf(image);
            } else if (image.exists()) {
                imageFiles.add(image);
                start = imageFiles.size() - 1;
            }
        }
        // Nothing to show, for example when there is no "imageAddress" extra or the file is gone,
        // closes the viewer before any view is set up.
        if (imageFiles.isEmpty()) {
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The preference holds seconds as text: "5" gives 5000 ms, "0" or a negative value gives 0
        // (off), and unparsable text falls back to 2000 ms.
        slideDelay = parseSeconds(AppUtils.getStringPref(this, "slidespeed", "2")) * 1000;
        effect = AppUtils.getIntPref(this, "slide", 0);
        viewPager = findViewById(R.id.image_pager);
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        // An effect index inside the array is used as is; anything else, such as the Random entry,
        // starts with a random effect.
        int first = effect >= 0 && effect < EFFECTS.length ? effect : random.nextInt(EFFECTS.length);
        viewPager.setPageTransformer(true, newTransformer(first));
        // The start page is set without animation and before the listener is added, so
        // onPageSelected does not fire for it; that is why updateTitle is called directly.
        viewPager.setCurrentItem(start, false);
        updateTitle(start);
        // Each selection updates the counter and restarts the timer, so a manual swipe gets the
        // full delay before the next automatic move.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
                scheduleSlide();
            }
        });
    }

    /**
     * The file shown on page position.
     */
    public File getImageFile(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1.
        return imageFiles.get(position);
    }

    /**
     * The folder's files as the folder view lists them: by last-modified time, oldest first for
     * the folder's default sort 1 and newest first otherwise, without a file still downloading.
     */
    private ArrayList<File> getFolderImages(File folder) {
        ArrayList<File> list = new ArrayList<>();
        // listFiles returns null when the path is not a listable directory; the result is then an
        // empty list.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped, and so is the file DownloaderService is currently
                // writing, matched by File equality.
                if (file.isFile() && !file.equals(DownloaderService.currentFile)) {
                    list.add(file);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Sorts ascending by modification time, oldest first; files with equal times keep
                // their listing order because Collections.sort is stable.
                return ((Long) o1.lastModified()).compareTo(o2.lastModified());
            }
        });
        // The sort preference is keyed by the folder's name with a default of 1; any other stored
        // value reverses the list to newest first.
        if (AppUtils.getIntPref(this, folder.getName(), 1) != 1) {
            Collections.reverse(list);
        }
        return list;
    }

    private int parseSeconds(String value) {
        try {
            // Surrounding spaces are trimmed and negative numbers are clamped to 0, so " -3 "
            // gives 0.
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (Exception e) {
            // Any failure, including a null value, gives the default of 2 seconds.
            return 2;
        }
    }

    private BasePageTransformer newTransformer(int index) {
        try {
            // Each effect is built by reflection from its class, which needs a public no-argument
            // constructor.
            return (BasePageTransformer) EFFECTS[index].newInstance();
        } catch (Exception e) {
            // Any failure, including an index outside the array, falls back to a
            // ZoomOutTransformer.
            return new ZoomOutTransformer();
        }
    }

    private void updateTitle(int position) {
        // Counts from 1; for example, position 2 of 10 images shows "3/10".
        setTitle((position + 1) + "/" + imageFiles.size());
    }

    private void scheduleSlide() {
        // Always cancels the pending post first, so calling this repeatedly never queues two
        // slides.
        slideHandler.removeCallbacks(slideRunnable);
        // Posts only when visible, with a positive delay and at least two images; otherwise the
        // slideshow stays stopped.
        if (resumed && slideDelay > 0 && imageFiles.size() > 1) {
            slideHandler.postDelayed(slideRunnable, slideDelay);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag must be set before scheduleSlide, or that call would post nothing.
        resumed = true;
        scheduleSlide();
    }

    @Override
    protected void onPause() {
        // Clearing the flag and the pending post together stops the slideshow while the viewer is
        // hidden, and keeps a page change during onPause from re-posting.
        resumed = false;
        slideHandler.removeCallbacks(slideRunnable);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow closes the viewer, just like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tap on an image: the viewer has no drawer, so it toggles the action bar for a clear view.
     */
    @Override
    public void LockDrawer() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Each call flips the action bar between shown and hidden, so taps alternate between
            // the two.
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    /** The viewer has no drawer and no fragments of its own: nothing asks these of it. */
    @Override
    public void UnlockDrawer() {
    }

    @Override
    public void popFragment() {
    }

    @Override
    public void changeFragment(Fragment fragment) {
    }

    @Override
    public void changeFragment(Fragment fragment, View sharedElement) {
    }

    @Override
    public void add(Fragment fragment) {
    }

    @Override
    public void updateAdapter(int id) {
    }

    /**
     * Keeps only the saved state of off-screen pages. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
     * only the visible page's fragment reaches the resumed state.
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {

        ImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment receives only the position, not the file.
            return SlideShowFragment.getnstance(position);
        }

        @Override
        public int getCount() {
            // Read from the list fixed in onCreate, so the count does not change while the pager
            // is shown.
            return imageFiles.size();
        }
    }
}
