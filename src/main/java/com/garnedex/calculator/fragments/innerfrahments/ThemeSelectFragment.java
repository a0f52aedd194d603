/*
 * Shows a two-column grid of theme thumbnails for one theme category, chosen by the request code
 * passed through getInstance, and lets the user pick one. The parent fragment supplies two
 * callbacks: ThemeApplier holds the current theme and which context menu is active, and
 * FragmentChanger is told to refresh after a pick. A tap saves the choice as a
 * "<requestCode>v<position>" string, sets it on the applier and redraws the grid so the check mark
 * moves. Classic thumbnails also get a long-press menu whose target is remembered in
 * selectedForMenu between onCreateContextMenu and onContextItemSelected, offering select and
 * set-as-wallpaper.
 */
package com.garnedex.calculator.fragments.innerfrahments;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.calculator.MainActivity;
import com.garnedex.myapplication.R;

import java.io.IOException;

import com.bumptech.glide.Glide;

import app.callbacks.FragmentChanger;
import callbacks.ThemeApplier;

import model.Theme;

/**
 * Screen to select different themes.
 *
 */
public class ThemeSelectFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Grid position of the item whose context menu was last opened; written in onCreateContextMenu
     * and read when a menu item is chosen.
     */
    private int selectedForMenu = 0;
    /**
     * Theme category read from the arguments in onCreateView; it picks the data source, the item
     * count and the category stored with a selection.
     */
    private int requestCode;
    private ThemeViewAdapter themeViewAdapter;
    /**
     * Argument key under which getInstance stores the request code.
     */
    public static final String REQUEST_KEY = "request";
    /**
     * Classic themes show images from AppConstants.iconResIds and get a context menu; any other
     * code shows AppConstants.themeColors.
     */
    public static final int REQUEST_CLASSIC_THEME = 11;
    public static final int REQUEST_COLOR_THEME = 12;
    public static final int REQUEST_CUSTOM_THEME = 14;

    // Theme
    FragmentChanger changer;
    /**
     * Cast from the parent fragment, so the parent has to implement ThemeApplier; bindTheme reads
     * it for every item.
     */
    ThemeApplier themeApplyer;

    RecyclerView.LayoutManager manager;

    /**
     * Create new instance of {@link ThemeSelectFragment}.
     *
     * @param requestCode Type of theme request {@link ThemeSelectFragment#REQUEST_CLASSIC_THEME}, {@link
     *                    ThemeSelectFragment#REQUEST_COLOR_THEME} or
     *                    {@link ThemeSelectFragment#REQUEST_CUSTOM_THEME}
     * @return New instance of screen.
     */
    public static ThemeSelectFragment getInstance(int requestCode) {
        ThemeSelectFragment themeSelectFragment = new ThemeSelectFragment();
        Bundle bundle = new Bundle();
        // The request code travels in the arguments bundle so onCreateView can read it back.
        bundle.putInt(REQUEST_KEY, requestCode);
        themeSelectFragment.setArguments(bundle);
        return themeSelectFragment;
    }

    public Pair<Integer, Integer> getScreenWidthHeight() {
        // Fills the metrics from the activity's default display, so the fragment must be attached;
        // returns (width, height) in pixels, e.g. (1080, 1920).
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().
            getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return new Pair<Integer, Integer>(width, height);

    }

    /**
     * Notify the dataset changes to adapter.
     */
    public void notifyDataSetChanged() {
        // The adapter exists only after onCreateView, so calls made before that do nothing.
        if (themeViewAdapter != null)
            themeViewAdapter.notifyDataSetChanged();
    }

    /**
     * Resolves both callbacks from the parent fragment; onCreateView calls it before building the
     * adapter because binding reads themeApplyer.
     */
    public void onConnectToParentFragment() {
        Fragment parent = getParentFragment();
        if (parent != null) {
            changer = (FragmentChanger) parent;
        }
        themeApplyer = (ThemeApplier) parent;
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ImageView selectedMark;
        View container;

        public ThemeViewHolder(View v) {
            super(v);
            // The row's clickable container, which also carries the position tag and the context
            // menu registration.
            container = v.findViewById(com.google.android.material.R.id.parent);
            thumbnail = (ImageView) v.findViewById(R.id.image_holder_theme);
            selectedMark = (ImageView) v.findViewById(R.id.selected_theme);
        }

    }

    private class ThemeViewAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

        /**
         * Shows either an image or a color swatch, records the position in the container's tag,
         * wires the tap and shows the check mark when this item is the current theme.
         */
        public void bindTheme(ThemeViewHolder holder, final int position) {
            if (requestCode == REQUEST_CLASSIC_THEME) {
                Glide.with(getActivity()).load(AppConstants.iconResIds[position]).
                    into(holder.thumbnail);
                // Only classic items get a long-press menu, so the menu built in
                // onCreateContextMenu targets classic themes.
                registerForContextMenu(holder.container);
            } else
                holder.thumbnail.setBackgroundResource((AppConstants.themeColors[position]));
            // The tag lets the click listener and onCreateContextMenu read back which position a
            // view shows.
            holder.container.setTag(position);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set at bind time; e.g. tag 3 in the color
                    // grid (code 12) is saved as "12v3".
                    int selectedTheme = (int) v.getTag(); // this is the actual
                    // theme selected.

                    if (getActivity() != null
                        && (getActivity() instanceof MainActivity)) {
                        // The choice is persisted only when the host is MainActivity; the
                        // in-memory theme below is set regardless.
                        AppUtils.saveString(getActivity(), "THEME_FINAL", (requestCode + "v" + selectedTheme));
                    }

                    themeApplyer.setCurrentTheme(new Theme(requestCode, selectedTheme));
                    // Rebinds every item so the old check mark hides and the new one shows;
                    // changer then refreshes the parent for this category.
                    ThemeViewAdapter.this.notifyDataSetChanged();
                    changer.updateAdapter(requestCode);

                }
            });

            // The current theme's fields are compared as strings: with category "12" and index
            // "4", only position 4 of the grid for code 12 shows the mark, and the same index in
            // another category stays unmarked.
            if (themeApplyer.getcurrentTheme().getIndex().equals(
                String.valueOf(position))
                && themeApplyer.getcurrentTheme().getCategory()
                .equals(String.valueOf(requestCode))) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
        }

        public ThemeViewAdapter() {
            super();

        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.theme_display_view_holder, parent, false);
            ThemeViewHolder holder = new ThemeViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            bindTheme(holder, position);
        }

        @Override
        public int getItemCount() {
            // Any code other than classic, including REQUEST_CUSTOM_THEME, counts the color list.
            if (requestCode == REQUEST_CLASSIC_THEME)
                return AppConstants.iconResIds.length;
            else
                return AppConstants.themeColors.length;
        }

    }

    /**
     * Handles the classic theme menu only while the applier reports menu 0 as active, and acts on
     * the selectedForMenu captured when the menu opened; other menus fall through to super.
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // only if the theme context menu is active
        if (themeApplyer.getCurrentMenuActive() == 0) {

            switch (item.getItemId()) {
                case R.id.select:
                    // Same persistence and refresh as a tap, but saved whatever the host activity
                    // is.
                    AppUtils.saveString(getActivity(), "THEME_FINAL", requestCode + "v" + selectedForMenu);
                    themeApplyer.setCurrentTheme(
                        new Theme(requestCode, selectedForMenu));
                    notifyDataSetChanged();
                    changer.updateAdapter(requestCode);

                    return true;

                case R.id.setAsWall:
                    // Scales the chosen classic image to exactly the screen's pixel size before
                    // handing it to the wallpaper manager, then suggests those same dimensions.
                    Pair<Integer, Integer> screenSize = getScreenWidthHeight();
                    WallpaperManager myWallpaperManager
                        = WallpaperManager.getInstance(getActivity());

                    try {
                        myWallpaperManager.setBitmap(setBitmapSize(screenSize, selectedForMenu));
                        myWallpaperManager.suggestDesiredDimensions(screenSize.first, screenSize.second);

                    } catch (IOException e) {
                        // A failed write is logged and reported with a toast, and the item still
                        // counts as handled.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.unable_to_set_wallpaper, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Inflates the theme menu, titles it with the one-based item number (tag 0 gives "#1") and
        // disables delete.
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu_theme, menu);
        menu.setHeaderTitle(getString(R.string.classic_theme) + " #"
            + ((int) v.getTag() + 1));
        menu.findItem(R.id.delete).setEnabled(false);

        // Remembered here because onContextItemSelected receives only the MenuItem, not the view.
        selectedForMenu = (int) v.getTag();


        // Marks this fragment's menu as the active one so onContextItemSelected acts on the
        // choice.
        themeApplyer.setCurrentActiveMenu(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.theme_display_layout, null, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.theme_select);
        recyclerView.setHasFixedSize(true);
        // Must be read before the adapter is created, since the item count and binding depend on
        // it.
        requestCode = getArguments().getInt(REQUEST_KEY); // the type of
        // request.

        onConnectToParentFragment();

        // Two-column grid.
        manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        themeViewAdapter = new ThemeViewAdapter();
        recyclerView.setAdapter(themeViewAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Decodes classic image themeId and stretches it to the given width and height without
     * filtering, ignoring aspect ratio, so a square image on a 1080x1920 screen comes out tall and
     * narrow; themeId must be a valid index into iconResIds.
     */
    public Bitmap setBitmapSize(Pair<Integer, Integer> screenSize, int themeId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppConstants.iconResIds[themeId]);
        return Bitmap.createScaledBitmap(bitmap, screenSize.first, screenSize.second, false);
    }
}
