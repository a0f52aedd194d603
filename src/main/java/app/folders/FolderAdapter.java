/*
 * Binds storage folders to cards in a RecyclerView and routes taps on them. A folder's category is
 * the name of its parent directory; bindFolder uses it to pick the icon, colour bar, thumbnail and
 * the folder type passed to FolderViewFragmentPhoto when the icon is tapped. Tapping the card runs
 * onClick, which reads the folder from the card's tag and opens a popup menu handled by
 * FolderMenuListener, with the menu chosen by isPredefinedFolder. The host activity and FolderHost
 * callbacks sit in package fields so the menu, delete and rename listeners can reach them.
 */
package app.folders;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.data.SyncDatabase;
import app.callbacks.FragmentChanger;
import com.bumptech.glide.Glide;
import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.fragments.FolderViewFragmentPhoto;
import com.garnedex.calculator.views.FileCardViewHolder;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter class for the folder list view
 */
public class FolderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Cast to FragmentChanger in openFragment and to MainActivity when opening image, audio or
     * video folders, so the activity passed in has to be both.
     */
    FragmentActivity host;
    /**
     * Entries are read as File objects by bindFolder; getItemCount returns its size.
     */
    private ArrayList files = null;
    /**
     * Maps each category directory name to the folders created by default in it. If parsing fails
     * it stays null, and isPredefinedFolder then treats every folder as user-made.
     */
    private JSONObject folderTree;
    /**
     * Its update(null) is the refresh signal used after delete and rename; getView(0) supplies the
     * view passed along with each fragment change.
     */
    FolderHost callbacks;

    public FolderAdapter(FragmentActivity host, ArrayList files, FolderHost callbacks) {
        this.host = host;
        this.callbacks = callbacks;
        this.files = files;
        try {
            folderTree = new JSONObject("{\"photo\":[{\"name\":\"My Photos\"},{\"name\":\"Camera Snaps\"},{\"name\":\"intruder selfies\"},{\"name\":\"Downloads\"}],\"video\":[{\"name\":\"My Videos\"},{\"name\":\"Cam Recorded\"}],\"audio\":[{\"name\":\"My Files\"},{\"name\":\"New Folder\"}],\"file\":[{\"name\":\"My Files\"},{\"name\":\"New Folder\"}]}");
        } catch (Exception e) {

        }
    }

    //Host callback interface
    public interface FolderHost {
        /**
         * DeleteTask and RenameListener pass null here to request a reload.
         */
        public void update(JSONArray array);

        View getView(int index);
    }

    //Function to open a fragment
    public void openFragment(Fragment fragment) {
        ((FragmentChanger) host).changeFragment(fragment,callbacks.getView(0));
    }

    /**
     * Function for checking if file is one of the predefined folders
     */
    public boolean isPredefinedFolder(File f) {
        // The parent directory's name is the lookup key, so .../photo/Downloads counts as
        // predefined because "Downloads" is listed under "photo". A key missing from the tree, or
        // a file with no parent, throws and is caught, giving false.
        try {
            File parent = f.getParentFile();
            JSONArray jarray = folderTree.getJSONArray(parent.getName());
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                if (jobj.getString("name").equals(f.getName())) return true;
            }
        } catch (Exception e) {

        }
        return false;

    }

    public void bindFolder(final FileCardViewHolder holder, final int index) {

        try {
            // Any exception below, such as listFiles returning null for an unreadable folder,
            // stops binding silently and leaves the rest of the card as it was.
            File f = (File) files.get(index);
            String cat = f.getParentFile().getName();
            // The label joins the name and the number of entries, e.g. "Trip | 12".
            holder.nameView.setText(f.getName() + " | " + f.listFiles().length);
            holder.cardView.setOnClickListener(this);
            // onClick reads this tag to know which folder the popup menu acts on.
            holder.cardView.setTag(files.get(index));
            // Category index 0 opens with FOLDER_FILE through openFragment; 1, 2 and any other
            // category open with FOLDER_IMAGE, FOLDER_AUDIO and FOLDER_VIDEO through MainActivity.
            // Built-in names get their own icon or colour bar, other folders the new-folder
            // colour.
            if (cat.equals(AppConstants.folderTypes[0])) {
                if (f.getName().equals("My Files")) {
                    holder.iconView.setImageResource(R.drawable.file_default_icon);

                    holder.colorBar.setBackgroundResource(R.color.default_my_pic);
                } else {
                    holder.iconView.setImageResource(R.drawable.file_default_icon);

                    holder.colorBar.setBackgroundResource(R.color.default_new_folder);
                }
                {

                    holder.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Unlike the other categories this goes through openFragment,
                                // which also passes the view from callbacks.getView(0).
                                openFragment(FolderViewFragmentPhoto.getInstance(host, f, AppConstants.FolderType.FOLDER_FILE));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } else if (cat.equals(AppConstants.folderTypes[1])) {
                if (f.getName().equals("My Photos")) {
                    holder.iconView.setImageResource(R.drawable.image_icon);

                    holder.colorBar.setBackgroundResource(R.color.default_my_pic);
                } else if (f.getName().equals("Camera Snaps")) {
                    holder.iconView.setImageResource(R.drawable.camera_icon);

                    holder.colorBar.setBackgroundResource(R.color.default_camera);
                } else {
                    holder.iconView.setImageResource(R.drawable.image_icon);

                    holder.colorBar.setBackgroundResource(R.color.default_new_folder);
                }
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((MainActivity) host).changeFragment(FolderViewFragmentPhoto.getInstance(host, f, AppConstants.FolderType.FOLDER_IMAGE));
                        } catch (Exception e) {

                        }
                    }
                });

            } else if (cat.equals(AppConstants.folderTypes[2])) {
                if (f.getName().equals("My Files")) {
                    holder.iconView.setImageResource(R.drawable.audio_for_folder);

                    holder.colorBar.setBackgroundResource(R.color.default_my_pic);
                } else {
                    holder.iconView.setImageResource(R.drawable.audio_for_folder);

                    holder.colorBar.setBackgroundResource(R.color.default_new_folder);
                }
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((MainActivity) host).changeFragment(FolderViewFragmentPhoto.getInstance(host, f, AppConstants.FolderType.FOLDER_AUDIO));
                        } catch (Exception e) {

                        }
                    }
                });


            } else {
                if (f.getName().equals("My Videos")) {
                    holder.iconView.setImageResource(R.drawable.video_icon);

                    holder.colorBar.setBackgroundResource(R.color.default_my_pic);
                } else if (f.getName().equals("Cam Recorded")) {
                    holder.iconView.setImageResource(R.drawable.cam_recorder);

                    holder.colorBar.setBackgroundResource(R.color.default_camera);
                } else {
                    holder.iconView.setImageResource(R.drawable.video_icon);

                    holder.colorBar.setBackgroundResource(R.color.default_new_folder);
                }
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((MainActivity) host).changeFragment(FolderViewFragmentPhoto.getInstance(host, f, AppConstants.FolderType.FOLDER_VIDEO));
                        } catch (Exception e) {

                        }

                    }
                });


            }
            // Only categories 1 and 3 show a thumbnail. A cover path may be stored in preferences
            // under the parent name joined to the folder name, e.g. parent "photo" and folder
            // "Trip" give the key "photoTrip".
            if (cat.equals(AppConstants.folderTypes[1]) || cat.equals(AppConstants.folderTypes[3])) {
                String key = f.getParentFile().getName() + f.getName();
                String path = AppUtils.getStringPref(host, key, "");
                if (!path.equals("")) {
                    File file = new File(path);
                    // A stored cover that still exists is shown cropped; a stale one is cleared
                    // from preferences and the first file in the folder is shown instead.
                    if (file.exists()) {
                        holder.thumbView.setVisibility(View.VISIBLE);
                        Glide.with(host).load(file).centerCrop().into(holder.thumbView);
                    } else {
                        AppUtils.saveString(host, key, null);
                        if (f.listFiles().length > 0) {
                            holder.thumbView.setVisibility(View.VISIBLE);
                            Glide.with(host).load(f.listFiles()[0]).centerCrop().into(holder.thumbView);
                        } else {
                            holder.thumbView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Without a stored cover the first listed file is shown uncropped on a black
                    // background; an empty folder hides the thumbnail.
                    if (f.listFiles().length > 0) {
                        holder.thumbView.setVisibility(View.VISIBLE);
                        holder.thumbView.setBackgroundColor(Color.BLACK);
                        Glide.with(host).load(f.listFiles()[0]).into(holder.thumbView);
                    } else {
                        holder.thumbView.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {

        }
    }


    @Override
    public FileCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(host);
        View v = inflater.inflate(R.layout.image_locker_card_view, null, false);

        FileCardViewHolder holder = new FileCardViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFolder((FileCardViewHolder) viewHolder, i);
    }


    @Override
    public void onClick(View view) {
        // The menu listener gets this adapter, a new SyncDatabase and the tapped folder, so each
        // action works on that folder.
        PopupMenu menu = new PopupMenu(host, view);
        final File folder = (File) view.getTag();
        MenuInflater inflater = menu.getMenuInflater();
        final SyncDatabase database = new SyncDatabase(host);
        menu.setOnMenuItemClickListener(new FolderMenuListener(this, database, folder));
        // Predefined folders get the default-folder menu, all others the photo-locker menu.
        if (isPredefinedFolder(folder)) {
            inflater.inflate(R.menu.context_menu_default_folder, menu.getMenu());
        } else {
            inflater.inflate(R.menu.context_menu_photo_locker, menu.getMenu());
        }
        menu.show();
    }

}
