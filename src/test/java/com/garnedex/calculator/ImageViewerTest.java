/*
 * Tests the image viewer that opens when an image in a photo folder is tapped. The pager starts at
 * the tapped image and advances by itself as a slideshow. Its page effect and speed follow stored
 * preferences, GIF and still pages use different views, and the folder reloads on return. hide
 * writes a named file with a chosen modification time under the app's files directory. openFolder
 * picks a drawer locker and clicks the matching folder card. layOut forces a 1080x1920 measure and
 * layout so the grid has child views. tapImage chains these through AppStart, whose run method
 * launches each started intent and whose chain keeps the launched activities.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnedex.calculator.fragments.SlideShowFragment;
import com.garnedex.myapplication.R;

import app.pager.transform.DepthTransformer;
import app.pager.transform.ZoomOutTransformer;
import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /** From the vault's drawer, opens the named folder of a locker and returns its laid-out grid. */
    static RecyclerView openFolder(Activity vault, int drawerItem, String folder) {
        VaultHelper.drawer(vault, drawerItem);
        // A RecyclerView creates no child views until it is laid out, so it is measured and laid
        // out before getChildAt is used.
        RecyclerView folders = layOut(vault.findViewById(R.id.image_recycler_view));
        for (int i = 0; i < folders.getChildCount(); i++) {
            View card = folders.getChildAt(i);
            // Card labels read "name | count", and matching on the name followed by " |" stops a
            // folder whose name merely begins with the same text from matching too.
            if (((TextView) card.findViewById(R.id.name)).getText().toString().startsWith(folder + " |")) {
                card.findViewById(R.id.icon).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return layOut(vault.findViewById(R.id.icon_list));
    }

    static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** A hidden file of the given age in files/<folder>. */
    static File hide(String folder, String name, long modified) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        // The time is set after the write finishes, because writing would otherwise replace it
        // with the current time.
        file.setLastModified(modified);
        return file;
    }

    /** Unlocks the vault, opens My Photos and taps its image at position. */
    private static ImageViewActivity tapImage(AppStart start, int position) throws Exception {
        Activity vault = start.unlock("1234");
        RecyclerView grid = openFolder(vault, R.id.photolocker, "My Photos");
        grid.getChildAt(position).findViewById(R.id.image_holder).performClick();
        // The click only records the viewer intent; start.run launches it and returns the viewer
        // activity.
        return (ImageViewActivity) start.run(shadowOf(vault).getNextStartedActivity());
    }

    private static SlideShowFragment page(ImageViewActivity viewer) {
        // The pager keeps neighbouring pages' fragments added but only the current one resumed, so
        // the resumed fragment is the visible page; null means none is resumed.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) {
                return (SlideShowFragment) f;
            }
        }
        return null;
    }

    @Test
    public void tappingAnImageShowsItsFolderPagerSlidesAndReturnsToTheFolder() throws Exception {
        AppStart.setUp("1234");
        File a = hide("photo/My Photos", "a.jpg", 1000);
        File b = hide("photo/My Photos", "b.png", 2000);
        hide("photo/My Photos", "c.jpg", 3000);
        AppStart start = new AppStart();
        // Times of 1000, 2000 and 3000 list a, b and c oldest first, so position 1 is b.png, and
        // the title "2/3" counts from one.
        ImageViewActivity viewer = tapImage(start, 1);
        ViewPager pager = viewer.findViewById(R.id.image_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(b, viewer.getImageFile(page(viewer).getPostion()));
        assertEquals("2/3", viewer.getTitle().toString());

        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(a, viewer.getImageFile(page(viewer).getPostion()));
        // After two idle seconds the slideshow has moved from page 0 on to page 1 by itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        // The second-to-last activity in the chain is the vault, which sits beneath the viewer.
        Activity vault = start.chain.get(start.chain.size() - 2).get();
        hide("photo/My Photos", "d.jpg", 4000);
        viewer.finish();
        shadowOf(vault).receiveResult(viewer.getIntent(), Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // d.jpg was written while the viewer was open, so a count of 4 shows the folder reloads
        // its files when the viewer returns; a and b still existing shows that viewing removed
        // nothing.
        assertEquals(4, layOut(vault.findViewById(R.id.icon_list)).getAdapter().getItemCount());
        assertTrue(a.exists() && b.exists());
    }

    @Test
    public void slideshowWrapsAfterTheLastImageAndFollowsTheStoredEffectAndSpeed() throws Exception {
        AppStart.setUp("1234");
        hide("photo/My Photos", "a.jpg", 1000);
        hide("photo/My Photos", "b.jpg", 2000);
        ImageViewActivity viewer = tapImage(new AppStart(), 1);
        ViewPager pager = viewer.findViewById(R.id.image_pager);
        // With no "slide" stored, the transformer is ZoomOutTransformer; starting at position 1 of
        // two images, two seconds later the pager has wrapped to 0.
        assertTrue(ReflectionHelpers.getField(pager, "mPageTransformer") instanceof ZoomOutTransformer);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());

        // Each tapImage call starts a fresh AppStart and viewer, so these stored values are read
        // when the next viewer is created.
        AppUtils.saveInt(viewer, "slide", 4);
        AppUtils.saveString(viewer, "slidespeed", "0");
        viewer = tapImage(new AppStart(), 0);
        pager = viewer.findViewById(R.id.image_pager);
        assertTrue(ReflectionHelpers.getField(pager, "mPageTransformer") instanceof DepthTransformer);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());

        AppUtils.saveInt(viewer, "slide", 9);
        AppUtils.saveString(viewer, "slidespeed", "1");
        viewer = tapImage(new AppStart(), 0);
        // With "slidespeed" set to "1", one second is enough to advance from position 0 to 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.image_pager)).getCurrentItem());
    }

    @Test
    public void gifPagesUseTheGifViewOthersTheScaleViewAndATapTogglesTheBar() throws Exception {
        AppStart.setUp("1234");
        hide("photo/My Photos", "a.gif", 1000);
        hide("photo/My Photos", "b.jpg", 2000);
        ImageViewActivity viewer = tapImage(new AppStart(), 0);
        View gif = page(viewer).getView();
        // The a.gif page shows gifHolder and hides image_holder; the b.jpg page checked next shows
        // the opposite.
        assertEquals(View.VISIBLE, gif.findViewById(R.id.gifHolder).getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.image_holder).getVisibility());

        ((ViewPager) viewer.findViewById(R.id.image_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View still = page(viewer).getView();
        assertEquals(View.GONE, still.findViewById(R.id.gifHolder).getVisibility());
        assertEquals(View.VISIBLE, still.findViewById(R.id.image_holder).getVisibility());
        still.findViewById(R.id.image_holder).performClick();
        // The bar's state is checked only after one idle second, letting any delayed hide or show
        // run; a second tap brings the bar back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(viewer.getSupportActionBar().isShowing());
        still.findViewById(R.id.image_holder).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(viewer.getSupportActionBar().isShowing());
    }

    @Test
    public void aNewestFirstFolderOpensTheImageThatWasTapped() throws Exception {
        AppStart.setUp("1234");
        hide("photo/My Photos", "old.jpg", 1000);
        File newest = hide("photo/My Photos", "new.jpg", 2000);
        // Storing 0 under the folder's own name gives newest-first order, so position 0 is
        // new.jpg, and the viewer must open that file rather than the oldest one.
        AppUtils.saveInt(RuntimeEnvironment.getApplication(), "My Photos", 0);
        ImageViewActivity viewer = tapImage(new AppStart(), 0);
        assertEquals(newest, viewer.getImageFile(page(viewer).getPostion()));
    }
}
