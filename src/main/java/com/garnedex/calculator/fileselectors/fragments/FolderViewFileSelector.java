/*
 * Shows a list of file paths as a four-column thumbnail grid, lets the user tap files to select
 * them, and hands the selected paths to the host activity through FileSelectorCallback when the
 * floating button is pressed. The fragment, its FileAdapter and the options-menu handler all share
 * two lists: fileList (what is shown) and selection (what is picked). Whether one file or many may
 * be picked, the activity title and the file type all come from the callback, so the host must
 * implement FileSelectorCallback. setFileList swaps in new content and resets the selection.
 */
package com.garnedex.calculator.fileselectors.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnedex.myapplication.R;

import java.util.ArrayList;

import callbacks.FileSelectorCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FolderViewFileSelector extends Fragment
{
    RecyclerView recyclerView;

    FloatingActionButton floatingActionButton;


    boolean isMenuActive = false;


    /**
     * Picked paths in tap order, matched by equals through indexOf and remove; this list object
     * itself, not a copy, is what onFilesSelected receives.
     */
    ArrayList<String> selection = new ArrayList<>();
    /**
     * Adapter positions index straight into this list; setFileList replaces the reference with the
     * caller's list.
     */
    ArrayList<String> fileList = new ArrayList<>();

    /**
     * Returns everything from the last dot on, dot included: "clip.mp4" gives ".mp4", "a.b.jpg"
     * gives ".jpg", and a name with no dot gives "". The whole string is searched, so "dir.x/file"
     * gives ".x/file".
     */
    public String getFileExtension(String s){
        int lastdot = s.lastIndexOf(".");
        if (lastdot > -1)
        {
            return s.substring(s.lastIndexOf("."), s.length());
        } else
        {
            return "";
        }
    }

    /**
     * Assigned in both onAttach overloads; every click handler and bind reads it, so it must be
     * set before the grid is shown.
     */
    FileSelectorCallback fileSelectorInterface;

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        // A host that does not implement FileSelectorCallback makes this cast throw
        // ClassCastException at attach time.
        fileSelectorInterface = (FileSelectorCallback) activity;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The select-all toggle in onOptionsItemSelected depends on the item id from this menu;
        // setHasOptionsMenu(true) in onCreateView is what makes the framework call this.
        inflater.inflate(R.menu.context_manu_file_select, menu);
    }

    /**
     * Created with the fragment rather than in onCreateView, so setFileList can notify it even
     * before the view exists.
     */
    FileAdapter adapter = new FileAdapter();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.file_selector_folder_file_seletor_layout,null,false);
        recyclerView = view.findViewById(R.id.folderFile);
        // Four thumbnails per row.
        GridLayoutManager grids = new GridLayoutManager(getActivity(),4);
        recyclerView.setLayoutManager(grids);

        floatingActionButton = view.findViewById(R.id.selectfab);
        floatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The selection is forwarded only when it is non-empty; otherwise the user gets a
                // toast instead.
                if (selection.size() > 0) {
                    fileSelectorInterface.onFilesSelected(selection);
                } else {
                    Toast.makeText(getActivity(), R.string.select_a_file, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Starts hidden; selecting at least one file shows it.
        floatingActionButton.hide();

        recyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.select_all_context_image:
            {


                // The item's own title holds the toggle state: "selectAll" means the next tap
                // selects every file, any other title means the next tap clears the selection.
                if (item.getTitle().equals("selectAll"))
                {
                    selection.clear();
                    // Selection becomes every path in fileList, so with 12 files the title ends in
                    // "(12/12)".
                    selection.addAll(fileList);
                    adapter.notifyDataSetChanged();
                    item.setTitle("selectNone");
                    item.setIcon(2131233282);
                    if (!floatingActionButton.isShown())
                        floatingActionButton.show();

                } else
                {
                    selection.clear();
                    adapter.notifyDataSetChanged();
                    item.setTitle("selectAll");
                    adapter.notifyDataSetChanged();
                    item.setIcon(2131233281);
                    floatingActionButton.hide();

                }

                // Title is the callback's title plus a count, e.g. three of ten picked gives
                // "<title>(3/10)".
                getActivity().setTitle(fileSelectorInterface.getSelectorTitle() + "(" + selection.size() + "/" + fileList.size() + ")");
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    class FileAdapter extends RecyclerView.Adapter
    {
        @Override
        public int getItemCount()
        {
            return fileList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
        {
            FileViewHolder imageViewHolder = (FileViewHolder) holder;
            // The overlay text is hidden for every cell; only overlayView marks a selected file.
            imageViewHolder.overlayText.setVisibility(View.GONE);
            // The listener is rebuilt on each bind and captures this bind's position.
            imageViewHolder.imageHolder.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Single mode replaces the selection with the tapped file.
                    if (fileSelectorInterface.isSingleSelection())
                    {
                        selection.clear();
                        selection.add(fileList.get(position));
                        // Every row is redrawn, so the earlier pick loses its overlay.
                        adapter.notifyDataSetChanged();

                    } else
                    {
                        // Multi mode toggles the tapped path. Since matching is by equals, two
                        // equal paths in fileList share one selection entry.
                        if (selection.indexOf(fileList.get(position)) == -1)
                            selection.add(fileList.get(position));
                        else
                            selection.remove(fileList.get(position));
                    }

                    // Button visibility follows whether anything is selected, e.g. unticking the
                    // last file hides it.
                    if (selection.size() > 0)
                        floatingActionButton.show();
                    else
                        floatingActionButton.hide();
                    // Rebinding the tapped cell refreshes its overlay from the updated selection.
                    adapter.notifyItemChanged(position);
                    getActivity().setTitle(fileSelectorInterface.getSelectorTitle() + "(" + selection.size() + "/" + fileList.size() + ")");
                }
            });
            // The overlay is shown exactly when this cell's path is in the selection, so recycled
            // cells never keep a stale mark.
            if (selection.indexOf(fileList.get(position)) != -1)
            {
                imageViewHolder.overlayView.setVisibility(View.VISIBLE);
            } else
            {
                imageViewHolder.overlayView.setVisibility(View.GONE);
            }




            // type 4 shows images; everything else gets the video placeholder
            if(fileSelectorInterface.getFileType()==4)
            {
                // DiskCacheStrategy.RESULT tells Glide to keep the decoded thumbnail in its disk
                // cache.
                Glide.with(getActivity()).load(fileList.get(position)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageViewHolder.imageHolder);
            }
            else
            {
                // The placeholder stays visible until Glide has loaded a frame, or stays if it
                // cannot.
                Glide.with(getActivity()).load(fileList.get(position)).placeholder(R.drawable.video_locker).into(imageViewHolder.imageHolder);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new FileViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.thumb_view_layout_file_selector, null, false));
        }

    }

    /**
     * Caches the thumbnail, overlay text and overlay container looked up once per inflated cell.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageHolder;

        TextView overlayText;
        RelativeLayout overlayView;

        public FileViewHolder(View itemView)
        {
            super(itemView);
            imageHolder = (ImageView) itemView.findViewById(R.id.image_holder);

            overlayText = (TextView) itemView.findViewById(R.id.overlay);
            overlayView = (RelativeLayout) itemView.findViewById(R.id.overlayview);
        }
    }

    /**
     * The caller's list is kept, not copied. Clearing the selection and redrawing drops all
     * overlays. Invalidating the menu rebuilds it from the resource, which resets the select-all
     * item's title. The null check covers calls made while detached.
     */
    public void setFileList(ArrayList<String> list)
    {
        fileList = list;
        selection.clear();
        adapter.notifyDataSetChanged();
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /**
     * Older-API attach hook; it stores the same cast as the Context overload.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        fileSelectorInterface = (FileSelectorCallback) activity;

    }
}
