/*
 * Shows a two-column grid of folders whose data the host supplies through FileSelectorCallback.
 * Position n maps to the n-th name in getFolderNames, and that name keys a list of entries in
 * getFolderMap. Each cell shows "name | entry count" over a Glide thumbnail of the folder's first
 * entry. A tap reports the position back to the host, which resolves the folder itself.
 */
package com.garnedex.calculator.fileselectors.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.myapplication.R;

import callbacks.FileSelectorCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FolderListFragment extends Fragment {
    /**
     * Set in onAttach; the host must implement FileSelectorCallback or the cast throws.
     */
    FileSelectorCallback fileSelectorInterface;
    RecyclerView recyclerView;
    ThumbnailAdapter thumbnailAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fileSelectorInterface = (FileSelectorCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.folder_list_fragment_layout, null, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.mainRecycler);
        thumbnailAdapter = new ThumbnailAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(thumbnailAdapter);
        return view;
    }

    private class ThumbnailViewHolder extends RecyclerView.ViewHolder {


        public ImageView thumbnail;
        TextView overlayText;
        RelativeLayout overlayLayout;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.image_holder);
            overlayText = (TextView) itemView.findViewById(R.id.overlay);
            overlayLayout = (RelativeLayout) itemView.findViewById(R.id.overlayview);
        }
    }

    class ThumbnailAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // The count comes from the map, while the labels come from the names list, so both
            // must hold the same number of folders.
            return fileSelectorInterface.getFolderMap().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ThumbnailViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.thumnail_view_layout, null, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ThumbnailViewHolder thumbnailHolderView = (ThumbnailViewHolder) holder;
            thumbnailHolderView.overlayText.setVisibility(View.VISIBLE);
            // For example, a folder "Camera" with 12 entries reads "Camera | 12".
            thumbnailHolderView.overlayText.setText(fileSelectorInterface.getFolderNames().get(position)
                    + " | " + fileSelectorInterface.getFolderMap()
                    .get(fileSelectorInterface.getFolderNames().get(position)).size());


            // The first file of the folder is shown as its thumbnail
            if (fileSelectorInterface.getSelectorType() == 4) {

                // Index 0 requires each folder list to be non-empty, or get(0) throws
                // IndexOutOfBoundsException.
                Glide.with(getActivity())
                        .load(fileSelectorInterface.getFolderMap()
                                .get(fileSelectorInterface.getFolderNames().get(position))
                                .get(0))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(thumbnailHolderView.thumbnail);
            } else {
                // For any selector type other than 4, asBitmap makes Glide load the source as a
                // single bitmap. Both branches cache the transformed result on disk.
                Glide.with(getActivity())
                        .load(fileSelectorInterface.getFolderMap()
                                .get(fileSelectorInterface.getFolderNames().get(position))
                                .get(0))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(thumbnailHolderView.thumbnail);

            }

            ((ViewGroup) thumbnailHolderView.thumbnail.getParent()).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the adapter position, not the folder name, so the host's
                            // names list must keep the same order as the grid.
                            fileSelectorInterface.onFolderSelected(position);
                        }
                    });

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fileSelectorInterface = (FileSelectorCallback) activity;
    }
}
