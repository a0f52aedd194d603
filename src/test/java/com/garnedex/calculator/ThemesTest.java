/*
 * Drives the lock-screen themes from start to finish: each test unlocks the vault with PIN 1234,
 * opens the themes screen from the drawer, and taps or long-presses tiles in the grids of its
 * three tabs. The chosen theme is read back from the THEME_FINAL preference. As the tests trace
 * it, that is 11v plus a classic tile index, 12v plus a colour tile index, or 14v plus a file name
 * under files/theme, with 11v0 when nothing is stored. Lock screens are then built fresh to check
 * their background, either the colour of a ColorDrawable or the model of the Glide request tagged
 * on the ImageView. Custom themes go through the file selector and the crop activity, whose
 * results are passed back to MainActivity by hand through receiveResult.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.GenericRequest;
import com.garnedex.calculator.crop.CropImageActivity;
import com.garnedex.calculator.fileselectors.FileSelectorActivity;
import com.garnedex.calculator.fragments.ThemeFragment;
import com.garnedex.myapplication.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.AppUtils;

/** Lock-screen themes: drawer item "themes", its three tabs, and the lock screens that show the theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stored custom themes live here; the crop step writes into it and the tests count its
     * entries.
     */
    final File themeDir = new File(app.getFilesDir(), "theme");
    /**
     * Set by openThemes or by an unlock; cropFor and the wallpaper size checks read it, so one of
     * those must run first.
     */
    MainActivity main;

    @Before
    public void setUp() {
        // Every test later unlocks with this same PIN.
        AppStart.setUp("1234");
    }

    @Test
    public void pickingAThemeMarksItAndTheLockScreensShowIt() throws Exception {
        ThemeFragment themes = openThemes();
        // With nothing stored, the default 11v0 marks the first classic tile.
        assertTrue(marked(grid(themes, 0), 0));

        // Colour tab tile 2 stores 12v2, so the mark leaves the classic grid and the PIN lock
        // screen paints theme colour three as a plain ColorDrawable.
        tile(grid(themes, 1), 2).performClick();
        assertEquals("12v2", theme());
        assertFalse(marked(grid(themes, 0), 0));
        assertTrue(marked(grid(themes, 1), 2));
        assertEquals(app.getColor(R.color.theme_color_three),
                ((ColorDrawable) background(lockScreen("PASSWORD_TYPE_PIN"), R.id.imageView).getDrawable()).getColor());

        tile(grid(themes, 0), 3).performClick();
        assertEquals("11v3", theme());
        assertFalse(marked(grid(themes, 1), 2));
        assertTrue(marked(grid(themes, 0), 3));
        // Classic themes are images: tile 3 shows drawable four, loaded through Glide into the
        // pattern screen's main_back view.
        assertEquals(R.drawable.four, glideModel(background(lockScreen("PASSWORD_TYPE_PATTERN"), R.id.main_back)));
    }

    @Test
    public void contextMenuSetsAThemeAsWallpaper() throws Exception {
        // With a file in the theme directory, custom tile 0 is that picture rather than the add
        // tile.
        File mine = image("theme/mine.jpg", 90, 160, ExifInterface.ORIENTATION_NORMAL);
        ThemeFragment themes = openThemes();
        // The long-press menu of classic tile 5 sets the system wallpaper without touching the
        // stored theme, as the last check shows.
        menu(tile(grid(themes, 0), 5), app.getString(R.string.set_as_wallpaper));
        Bitmap wallpaper = wallpaper();
        // The wallpaper is scaled to the full display; the shadow chain leads from the scaled
        // bitmap back to its source, drawable six.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
        assertEquals(main.getResources().getDisplayMetrics().heightPixels, wallpaper.getHeight());
        assertEquals(R.drawable.six, shadowOf(shadowOf(wallpaper).getCreatedFromBitmap()).getCreatedFromResId());

        // For a custom tile, the source traced back is the file path of mine.jpg.
        menu(tile(grid(themes, 2), 0), app.getString(R.string.set_as_wallpaper));
        assertEquals(main.getResources().getDisplayMetrics().heightPixels, wallpaper().getHeight());
        assertEquals(mine.getPath(), shadowOf(shadowOf(wallpaper()).getCreatedFromBitmap()).getCreatedFromPath());
        assertEquals("11v0", theme());
    }

    @Test
    public void customThemeIsPickedCroppedStoredAndSelected() throws Exception {
        // A square 160 by 160 on shared storage; after cropping it is stored as 90 by 160.
        File picked = image("pick.jpg", 160, 160, ExifInterface.ORIENTATION_NORMAL);
        ThemeFragment themes = openThemes();
        // With no stored theme, custom tile 0 is the add tile, so a tap starts the file selector
        // instead of selecting anything.
        tile(grid(themes, 2), 0).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(FileSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(4, picker.getIntExtra("select_key", 0));
        assertTrue(picker.getBooleanExtra("single_selection", false));

        // cropFor answers the selector and builds the crop activity it asked for; crop_done sets a
        // result that is then fed back to MainActivity by hand.
        Activity crop = cropFor(picker, picked.getPath());
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Runs the looper so posted work is done before the directory and the grid are read.
        idle();
        File[] stored = themeDir.listFiles();
        assertEquals(1, stored.length);
        // The square came out 90 by 160, and the temp.jpg left on shared storage by the crop step
        // is gone.
        assertEquals(Arrays.asList(90, 160), size(stored[0]));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp.jpg").exists());
        // One stored picture plus the add tile makes two items, with the picture first.
        assertEquals(2, grid(themes, 2).getAdapter().getItemCount());

        tile(grid(themes, 2), 0).performClick();
        // Selecting a stored picture writes 14v followed by its file name.
        assertEquals("14v" + stored[0].getName(), theme());
        assertTrue(marked(grid(themes, 2), 0));
        assertFalse(marked(grid(themes, 0), 0));
        assertEquals(stored[0], glideModel(background(lockScreen("PASSWORD_TYPE_PIN"), R.id.imageView)));
    }

    @Test
    public void deletingACustomThemeRemovesItAndTheCurrentOneBringsBackTheDefault() throws Exception {
        File mine = image("theme/mine.jpg", 90, 160, ExifInterface.ORIENTATION_NORMAL);
        File other = image("theme/other.jpg", 90, 160, ExifInterface.ORIENTATION_NORMAL);
        // Stored before the fragment opens, so the first marks already reflect mine.jpg.
        AppUtils.saveString(app, "THEME_FINAL", "14vmine.jpg");
        ThemeFragment themes = openThemes();
        // The two files can be listed in either order, so the test finds which position is marked
        // instead of assuming one.
        int current = marked(grid(themes, 2), 0) ? 0 : 1;
        assertTrue(marked(grid(themes, 2), current));
        // Deleting the other, unmarked picture removes its file and keeps the stored theme;
        // mine.jpg then sits at position 0.
        menu(tile(grid(themes, 2), 1 - current), app.getString(R.string.delete));
        assertFalse(other.exists());
        assertEquals("14vmine.jpg", theme());
        assertTrue(marked(grid(themes, 2), 0));

        // Deleting the current theme removes its file and falls back to 11v0. Only the add tile is
        // left, and classic tile 0 gets the mark.
        menu(tile(grid(themes, 2), 0), app.getString(R.string.delete));
        assertFalse(mine.exists());
        assertEquals("11v0", theme());
        assertEquals(1, grid(themes, 2).getAdapter().getItemCount());
        assertTrue(marked(grid(themes, 0), 0));
        assertEquals(R.drawable.one, glideModel(background(lockScreen("PASSWORD_TYPE_PIN"), R.id.imageView)));
    }

    @Test
    public void markNeedsTheCategoryAndMenusActInTheirOwnTab() throws Exception {
        image("theme/mine.jpg", 90, 160, ExifInterface.ORIENTATION_NORMAL);
        // A stored colour theme marks colour tile 0 but not classic tile 0, so a mark depends on
        // the category as well as the index.
        AppUtils.saveString(app, "THEME_FINAL", "12v0");
        ThemeFragment themes = openThemes();
        assertTrue(marked(grid(themes, 1), 0));
        assertFalse(marked(grid(themes, 0), 0));
        // Colour tiles take no long press, so they open no menu.
        assertFalse(tile(grid(themes, 1), 1).performLongClick());

        // select_theme in a custom tile's menu selects the picture as a tap would.
        menu(tile(grid(themes, 2), 0), app.getString(R.string.select_theme));
        assertEquals("14vmine.jpg", theme());
        assertTrue(marked(grid(themes, 2), 0));
        assertFalse(marked(grid(themes, 1), 0));

        AlertDialog classic = menu(tile(grid(themes, 0), 4));
        // The classic menu title counts tiles from one, so position 4 shows #5, and the item at
        // index 2 is disabled for classic tiles.
        assertEquals(app.getString(R.string.classic_theme) + " #5", shadowOf(classic).getTitle().toString());
        assertFalse(((MenuItem) classic.getListView().getAdapter().getItem(2)).isEnabled());
        classic.dismiss();
        menu(tile(grid(themes, 0), 4), app.getString(R.string.select_theme));
        assertEquals("11v4", theme());
        assertTrue(marked(grid(themes, 0), 4));
        assertFalse(marked(grid(themes, 2), 0));
    }

    @Test
    public void cropTurnsThePictureUprightAndCancellingAddsNothing() throws Exception {
        ThemeFragment themes = openThemes();
        tile(grid(themes, 2), 0).performClick();
        // Cancelling the selector starts no crop screen, and adAllowed stays true.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(MainActivity.adAllowed);

        tile(grid(themes, 2), 0).performClick();
        // A 160 by 90 picture tagged ROTATE_90; the last step crops this same file.
        Activity crop = cropFor(shadowOf(main).getNextStartedActivity(), image("turned.jpg", 160, 90, ExifInterface.ORIENTATION_ROTATE_90).getPath());
        // Cancelling the crop stores nothing.
        crop.findViewById(R.id.crop_cancel).performClick();
        shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(0, themeDir.listFiles().length);
        assertTrue(MainActivity.adAllowed);

        tile(grid(themes, 2), 0).performClick();
        // A path with no file makes the crop activity finish at once with RESULT_CANCELED and show
        // a toast.
        crop = cropFor(shadowOf(main).getNextStartedActivity(), new File(themeDir, "none.jpg").getPath());
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals(app.getString(R.string.unable_to_crop_image), ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(0, themeDir.listFiles().length);

        tile(grid(themes, 2), 0).performClick();
        // This time the crop is done. A stored 90 by 160 rather than 160 by 90 shows the EXIF
        // rotation was applied.
        crop = cropFor(shadowOf(main).getNextStartedActivity(), new File(Environment.getExternalStorageDirectory(), "turned.jpg").getPath());
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(Arrays.asList(90, 160), size(themeDir.listFiles()[0]));
    }

    @Test
    public void everyLockScreenShowsTheStoredTheme() throws Exception {
        File mine = image("theme/mine.jpg", 90, 160, ExifInterface.ORIENTATION_NORMAL);
        // Each lock screen reads THEME_FINAL when it is built, so the value is stored before each
        // one is created.
        AppUtils.saveString(app, "THEME_FINAL", "12v5");
        // Built directly with the extras it takes, instead of being reached through the app.
        Activity pin = Robolectric.buildActivity(LockScreenPin.class, new Intent(app, LockScreenPin.class)
                .putExtra("pass", "1234").putExtra("change_pass_key", 101)).setup().get();
        // Colour theme six is painted as a plain colour on main_back.
        assertEquals(app.getColor(R.color.theme_color_six),
                ((ColorDrawable) background(pin, R.id.main_back).getDrawable()).getColor());

        AppUtils.saveString(app, "THEME_FINAL", "14vmine.jpg");
        Activity pattern = Robolectric.buildActivity(LockScreenPattern.class, new Intent(app, LockScreenPattern.class)).setup().get();
        assertEquals(mine, glideModel(background(pattern, R.id.back)));

        AppUtils.saveString(app, "THEME_FINAL", "11v2");
        // The vault's own lock screen is reached through settings, tab 1 and the change-password
        // button, and shows classic drawable three.
        main = (MainActivity) new AppStart().unlock("1234");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.setting, 0);
        idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        main.findViewById(R.id.changeLockPassword).performClick();
        idle();
        assertEquals(R.drawable.three, glideModel(background(main, R.id.main_back)));
    }

    // --- helpers ---

    private ThemeFragment openThemes() throws Exception {
        // Unlocks, opens the themes item and runs the looper a full second, so the fragment and
        // its tab pages exist before the grids are read.
        main = (MainActivity) new AppStart().unlock("1234");
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.themes, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The themes fragment takes the place of what the activity_main container held.
        return (ThemeFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_main);
    }

    /** The grid of the tab at the given position: classic, colour, custom. */
    private static RecyclerView grid(ThemeFragment themes, int tab) {
        // Tabs are child fragments in position order, and all three must already have views; the
        // custom tab's grid has its own id.
        View page = themes.getChildFragmentManager().getFragments().get(tab).getView();
        return page.findViewById(tab == 2 ? R.id.custThemes : R.id.theme_select);
    }

    private static View tile(RecyclerView grid, int position) {
        // Idling around the scroll lets layout run; without the scroll, an off-screen position has
        // no view holder and itemView would throw.
        idle();
        grid.scrollToPosition(position);
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean marked(RecyclerView grid, int position) {
        // A tile counts as marked when its selected_theme overlay is visible.
        return tile(grid, position).findViewById(R.id.selected_theme).getVisibility() == View.VISIBLE;
    }

    /** Long-presses the tile and returns its context menu. */
    private static AlertDialog menu(View tile) {
        // The test fails if the tile does not handle the long press.
        assertTrue(tile.performLongClick());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the item with the given title from the tile's context menu. */
    private static void menu(View tile, String item) {
        AlertDialog menu = menu(tile);
        ListAdapter items = menu.getListView().getAdapter();
        // Clicks every item whose title matches, not only the first; a title that matches nothing
        // clicks nothing.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        idle();
    }

    private Bitmap wallpaper() {
        // The shadow keeps the last bitmap set for the system wallpaper.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private String theme() {
        // 11v0 is also what the default-mark checks expect when nothing is stored.
        return AppUtils.getStringPref(app, "THEME_FINAL", "11v0");
    }

    /** Answers the picker with the path, and returns the crop screen that the answer starts. */
    private Activity cropFor(Intent picker, String path) {
        // The selector's reply carries the chosen paths as a string list under responce_key, and
        // MainActivity answers it by starting the crop activity.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("responce_key", new ArrayList<>(Arrays.asList(path))));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Built from the exact intent MainActivity sent, so that intent can later carry the crop
        // result back to the matching request.
        return Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
    }

    /** The app locker's lock screen of the given kind. */
    private Activity lockScreen(String kind) {
        // AuthanticationBackWard picks its screen from the stored passwordtype, so the type is
        // stored before it is built.
        AppUtils.saveString(app, "passwordtype", kind);
        Activity screen = Robolectric.buildActivity(AuthanticationBackWard.class,
                new Intent(app, AuthanticationBackWard.class).putExtra("pkgname", app.getPackageName())).setup().get();
        idle();
        return screen;
    }

    private static ImageView background(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** What Glide was asked to show in the view (the model of the request that Glide 3 tags it with). */
    private static Object glideModel(ImageView view) throws Exception {
        // Reads the private model field of the request that Glide keeps as the view's tag; any
        // other kind of tag makes get throw.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    /** A JPEG of the given size and EXIF orientation, under the app's files or on the shared storage. */
    private File image(String name, int width, int height, int orientation) throws Exception {
        // Names under theme/ go into the app's theme directory, where stored custom themes live;
        // other names go to shared storage.
        File file = name.startsWith("theme/") ? new File(app.getFilesDir(), name)
                : new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the size matters; the pixels are left blank.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written into the saved file afterwards, so the image's pixels
        // stay in the given width and height.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static List<Integer> size(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header, filling outWidth and outHeight without loading pixels; a file
        // that cannot be read leaves -1 in both.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return Arrays.asList(bounds.outWidth, bounds.outHeight);
    }

    private static void idle() {
        // Runs what is due in the next 20 ms of the paused looper's clock, which covers posted
        // layout and click work.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
}
