/*
 * Shows the image files saved in the app's private "theme" folder as a two-column grid of custom
 * themes, followed by one extra tile that starts adding a new theme. Tapping a thumbnail, or
 * choosing select from its long-press menu, stores "14v" plus the file name under THEME_FINAL and
 * passes the theme to the parent fragment, which must implement both FragmentChanger and
 * ThemeApplier. Adding runs two activities in order: the file selector returns a path, then
 * ImageCropper crops that image at 9:16 into temp.jpg, and only the crop result brings the image
 * into the folder. The files list is the adapter's data and is re-read from the folder after every
 * add or delete.
 */
package com.garnedex.calculator.themer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.crop.ImageCropper;
import com.garnedex.calculator.fileselectors.FileSelectorActivity;
import com.garnedex.myapplication.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import com.bumptech.glide.Glide;

import app.callbacks.FragmentChanger;
import callbacks.ThemeApplier;

import model.Theme;

public class CustomThemeFragment extends Fragment {

    /**
     * Request code for the file selector; onActivityResult tells its result apart from
     * ImageCropper.REQUEST_CROP by this value.
     */
    private final static int ADD_CUSTOM_THEME = 2511;
    /**
     * Adapter position of the thumbnail whose context menu was opened last; set in
     * onCreateContextMenu and read by every menu action and by setBitmapSize.
     */
    private int selectedForMenu = 0;
    FragmentChanger changer;
    ThemeApplier themeApplyer;
    RecyclerView recyclerView;
    File base;
    /**
     * Snapshot of base's contents, indexed by adapter position; it must be re-read after the
     * folder changes, or positions point at the wrong file or a deleted one.
     */
    ArrayList<File> files;
    /**
     * Reads the current display size in pixels as (width, height), e.g. (1080, 1920) on a
     * 1080x1920 portrait screen; the wallpaper bitmap is scaled to exactly this size.
     */
    public Pair<Integer, Integer> getScreenWidthHeight() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);

    }

    /**
     * Rebinds every tile so the selected indicator moves to the newly chosen theme.
     */
    public void notifyDataSetChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Step one of adding a theme: only the first returned path is used, since the selector is
        // opened in single-selection mode; the crop output goes to temp.jpg at the external
        // storage root with a fixed 9:16 aspect ratio.
        if (requestCode == ADD_CUSTOM_THEME && resultCode == Activity.RESULT_OK) {
            ArrayList<String> mPaths = data.getStringArrayListExtra("responce_key");
            // adAllowed stays false from the picker's launch through the cropper, and is set back
            // to true by any result that does not start another activity.
            MainActivity.adAllowed = false;
            ImageCropper.of(Uri.fromFile(new File(mPaths.get(0)))
                    , Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg")))
                    .withAspectRatio(9, 16).start(getActivity(), this);
        } else if (requestCode == ImageCropper.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // Step two: the cropped temp.jpg is passed to AppUtils.compressAndMoveImage with base
            // as the target, then the list is rebuilt from the folder so the new file appears.
            MainActivity.adAllowed = true;
            files.clear();
            AppUtils.compressAndMoveImage(new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg"), base);
            files.addAll(Arrays.asList(base.listFiles()));
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            // Cancelled or failed picker and cropper results end here, and nothing is added.
            MainActivity.adAllowed = true;
        }
    }

    /**
     * Called from onCreateView; both casts throw ClassCastException unless the parent fragment
     * implements FragmentChanger and ThemeApplier, and with no parent both fields stay null.
     */
    void onAttachParnetFragment() {
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            changer = (FragmentChanger) fragment;
            themeApplyer = (ThemeApplier) fragment;
        }
    }


    @Override
    @SuppressLint("MissingPermission")
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are offered to every active fragment, so the value 1, set in
        // onCreateContextMenu, marks that this fragment opened the menu; otherwise the item is
        // passed on unhandled.
        if (themeApplyer.getCurrentMenuActive() == 1) {
            switch (item.getItemId()) {
                case R.id.delete:
                    // Deleting the theme in use first stores the default "11v0" and refreshes
                    // type 14, the type used for custom image themes.
                    if (themeApplyer.getcurrentTheme().getName().equals(files.get(selectedForMenu).getName())
                            && themeApplyer.getcurrentTheme().getType().equals(String.valueOf(14))) {
                        AppUtils.saveString(getActivity(), "THEME_FINAL", "11v0");
                        themeApplyer.setCurrentTheme(new Theme(11, 0));
                        changer.updateAdapter(14);
                    }
                    // The list is re-read only after a successful delete; if the file is missing
                    // or delete() fails, the grid keeps its current entries.
                    if (files.get(selectedForMenu).exists()) {
                        if (files.get(selectedForMenu).delete()) {
                            files.clear();
                            files.addAll(Arrays.asList(base.listFiles()));
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.select:
                    // Same steps as tapping a thumbnail in onBindViewHolder: persist the choice,
                    // set it as current, rebind this grid, then have the parent refresh type 14.
                    AppUtils.saveString(getActivity(), "THEME_FINAL", "14v" + files.get(selectedForMenu).getName());
                    themeApplyer.setCurrentTheme(new Theme(14, files.get(selectedForMenu).getName()));
                    notifyDataSetChanged();
                    changer.updateAdapter(14);
                    break;

                case R.id.setAsWall:
                    Pair<Integer, Integer> screenWidthHeight = getScreenWidthHeight();
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());

                    try {
                        // The bitmap is scaled to the screen's exact pixel size without filtering;
                        // a 9:16 crop on a 1080x1920 screen keeps its proportions, while other
                        // screen ratios stretch it.
                        wallpaperManager.setBitmap(setBitmapSize(screenWidthHeight, selectedForMenu));
                        wallpaperManager.suggestDesiredDimensions(screenWidthHeight.first, screenWidthHeight.second);

                    } catch (IOException e) {
                        // A failed setBitmap only logs and shows a toast, and the item still
                        // counts as handled.
                        e.printStackTrace();
                        Toast.makeText(getActivity(),R.string.unable_to_set_wallpaper,Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu_theme, menu);
        // The title numbers themes from 1, so the tile tagged 0 is titled with custom_theme
        // followed by 1.
        menu.setHeaderTitle(getString(R.string.custom_theme) + String.valueOf((int) v.getTag() + 1));
        // The tag is the adapter position set in onBindViewHolder and picks the file that the
        // later menu action works on.
        selectedForMenu = (int) v.getTag();
        themeApplyer.setCurrentActiveMenu(1);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_themer_layout, null, false);
        recyclerView = view.findViewById(R.id.custThemes);
        // base is the "theme" folder inside the app's internal files directory; it is created on
        // first use so that listFiles() has a directory to read.
        base = new File(getActivity().getFilesDir(), "theme");
        onAttachParnetFragment();
        if (!base.exists()) {
            base.mkdirs();
        }
        // File.listFiles gives no fixed order, so positions and the numbers in menu titles follow
        // whatever order the folder returns.
        files = new ArrayList<>(Arrays.asList(base.listFiles()));
        recyclerView.setAdapter(new ThemeAdapter());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));


        return view;
    }

    /**
     * Holds one thumbnail tile; parentLayout carries the position tag and both the click and
     * long-press listeners.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView selectedIndicator;
        RelativeLayout parentLayout;

        public ThemeViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image_holder_theme);
            selectedIndicator = view.findViewById(R.id.selected_theme);
            parentLayout = view.findViewById(com.google.android.material.R.id.parent);
        }
    }

    private class AddThemeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout touchListener;

        public AddThemeViewHolder(View itemView) {
            super(itemView);
            touchListener = itemView.findViewById(R.id.touchListner);
        }
    }

    /**
     * Decodes the file at the menu's selected position and scales it to the given (width, height).
     */
    public Bitmap setBitmapSize(Pair<Integer, Integer> pair, int selectedForMenu) {

        Bitmap bitmap = BitmapFactory.decodeFile(files.get(this.selectedForMenu).getAbsolutePath());

        return Bitmap.createScaledBitmap(bitmap, pair.first, pair.second, false);
    }

    /**
     * Positions 0 to files.size()-1 are thumbnails and position files.size() is the add tile; with
     * 3 files, positions 0 to 2 show images and position 3 adds a theme.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return files.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // 1211 marks the add tile and 1233 a thumbnail; onCreateViewHolder picks the layout by
            // the same two values.
            if (position == files.size()) {
                return 1211;
            } else {
                return 1233;
            }
        }

        /**
         * Shared by every add tile; it opens the file selector with single selection and
         * select_key 4, and the result returns to onActivityResult under ADD_CUSTOM_THEME.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.adAllowed = false;
                Intent intent = new Intent(getActivity(), FileSelectorActivity.class);
                intent.putExtra("select_key", 4);
                intent.putExtra("single_selection", true);
                startActivityForResult(intent, ADD_CUSTOM_THEME);
            }
        };

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ThemeViewHolder) {
                ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
                // Long-pressing the tile builds this fragment's context menu, which reads the
                // position from the tag set below.
                viewHolder.parentLayout.setOnCreateContextMenuListener(CustomThemeFragment.this);
                Glide.with(getActivity()).load(files.get(position)).into(viewHolder.thumbnail);
                viewHolder.parentLayout.setTag(position);
                viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the tag at click time, so a recycled holder
                        // acts on the position it was last bound to.
                        int tag = (int) v.getTag();
                        AppUtils.saveString(getActivity(), "THEME_FINAL", "14v" + files.get(tag).getName());
                        themeApplyer.setCurrentTheme(new Theme(14, files.get(tag).getName()));
                        notifyDataSetChanged();
                        changer.updateAdapter(14);
                    }
                });
                // The indicator shows only when the current theme has type 14 and a name equal to
                // this file's name; the GONE branch clears it on recycled holders.
                if (themeApplyer.getcurrentTheme().getName().equals(files.get(position).getName())
                        && themeApplyer.getcurrentTheme().getType().equals(String.valueOf(14))) {
                    viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectedIndicator.setVisibility(View.GONE);
                }
            } else {
                AddThemeViewHolder viewHolder = (AddThemeViewHolder) holder;
                viewHolder.touchListener.setOnClickListener(itemClickListener);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than 1233 gets the add-tile layout.
            if (viewType == 1233) {
                return new ThemeViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.theme_display_view_holder, parent, false));
            } else {
                return new AddThemeViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.theme_add_custom, parent, false));
            }
        }
    }

}
