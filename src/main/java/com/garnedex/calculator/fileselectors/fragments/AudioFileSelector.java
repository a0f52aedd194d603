/*
 * Lists the device's audio files from MediaStore and lets the user tick any number of them.
 * getAllSdCardTrack_Beans fills fileList sorted by title; the adapter shows each title with a
 * checkbox that mirrors membership in selection, and tapping a row toggles it and refreshes the
 * floating button and the activity's title counter. The floating button sends the selected paths
 * to the host through onFilesSelected, and an options menu item selects all tracks or none. The
 * host must implement FileSelectorCallback, since both onAttach overloads cast to it.
 */
package com.garnedex.calculator.fileselectors.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnedex.calculator.utils.TextViewPlus;
import com.garnedex.myapplication.R;

import callbacks.FileSelectorCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AudioFileSelector extends Fragment {

    RecyclerView recyclerView;
    FloatingActionButton floatingActionButton;
    boolean isMenuActive = false;
    /**
     * Holds the very AudioTrack objects of fileList; contains and remove match by identity, since
     * AudioTrack does not override equals.
     */
    ArrayList<AudioTrack> selection = new ArrayList<>();
    ArrayList<AudioTrack> fileList = new ArrayList<>();

    class AudioAdapter extends RecyclerView.Adapter
    {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudioViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.file_selector_view_holder,null,false));
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
            AudioViewHolder audioViewHolder = (AudioViewHolder)holder;
            // Every row hides the icon and shows the mp3 label, whatever the track's format.
            audioViewHolder.iconImage.setVisibility(View.GONE);
            audioViewHolder.nameText.setText(fileList.get(position).getTitle());
            audioViewHolder.selectBox.setVisibility(View.VISIBLE);
            audioViewHolder.label.setText(getString(R.string.mp3));
            // The checkbox is set on every bind because recycled holders keep the previous row's
            // state.
            if (selection.contains(fileList.get(position)))
                audioViewHolder.selectBox.setChecked(true);
            else
                audioViewHolder.selectBox.setChecked(false);
            ((ViewGroup)audioViewHolder.nameText.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selection.contains(fileList.get(position)))
                        selection.remove(fileList.get(position));
                    else
                        selection.add(fileList.get(position));
                    notifyDataSetChanged();
                    // The button is shown only while at least one track is selected.
                    if(selection.size()>0)
                    {
                        floatingActionButton.show();

                    }else
                        floatingActionButton.hide();

                    // With 3 of 20 tracks selected, the title becomes the selec_audio text
                    // followed by "(3/20)".
                    getActivity().setTitle(getString(R.string.selec_audio)+"("+selection.size() + "/" + fileList.size() + ")");
                }
            });
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }
    }

    class AudioViewHolder extends RecyclerView.ViewHolder
    {
        TextViewPlus label;
        CheckBox selectBox;
        TextView nameText;
        ImageView iconImage;

        public AudioViewHolder(View itemView) {
            super(itemView);
            label = (TextViewPlus)itemView.findViewById(R.id.folderImage);
            selectBox = (CheckBox) itemView.findViewById(R.id.nextButton);
            nameText = (TextView) itemView.findViewById(R.id.folderName);
            iconImage = (ImageView) itemView.findViewById(R.id.imageIcon);
        }
    }

    /**
     * Only path and title are read by the code here; the other fields are filled from the same
     * cursor row.
     */
    public class AudioTrack
    {
        private String id;
        private String title;
        private String album;
        private String artist;
        private String path;
        private String duration;
        private String albumId;

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public void setAlbumId(String id) {
            this.albumId = id;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }
    }


    FileSelectorCallback fileSelectorInterface;
    /**
     * The adapter reads the fileList field at bind time, so the list assigned in onCreateView is
     * the one shown.
     */
    AudioAdapter adapter = new AudioAdapter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement FileSelectorCallback.
        fileSelectorInterface = (FileSelectorCallback)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_selector_folder_file_seletor_layout,null,false);
        recyclerView = (RecyclerView)view.findViewById(R.id.folderFile);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        floatingActionButton = view.findViewById(R.id.selectfab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection shows a toast instead of returning anything.
                if(selection.size()>0) {
                    ArrayList<String> selectedFiles = new ArrayList<>();
                    for(AudioTrack track:selection)
                        selectedFiles.add(track.getPath());
                    fileSelectorInterface.onFilesSelected(selectedFiles);
                }
                else
                    Toast.makeText(getActivity(),R.string.select_a_file,Toast.LENGTH_LONG).show();
            }
        });
        // The track list is queried again each time the view is created.
        fileList = getAllSdCardTrack_Beans(getActivity());
        floatingActionButton.hide();
        recyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);
        // Appends "(0/N)" to whatever title the activity already shows, N being the number of
        // tracks found.
        getActivity().setTitle(getActivity().getTitle()
                + "(" + selection.size() + "/" + fileList.size() + ")");
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.context_manu_file_select,menu);
    }



    public ArrayList<AudioTrack> getAllSdCardTrack_Beans(Context context) {
        ArrayList<AudioTrack> trackList = new ArrayList<AudioTrack>();
        ContentResolver contentResolver = context.getContentResolver();


        // The selection "1=1" matches every row, so all audio entries are returned.
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.ALBUM_ID}, "1=1",null,null);

        // No cursor (media storage unavailable) gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AudioTrack track = new AudioTrack();
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                // Rows without a display name are skipped, which also keeps every title non-null
                // for the sort below.
                if (displayName != null ) {
                    track.setTitle(displayName);
                    track.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                    track.setId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                    track.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                    track.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                    track.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // DURATION is in milliseconds; 185000 becomes 185 seconds and formats as
                    // "03:05".
                    track.setDuration(DateUtils.formatElapsedTime(duration / 1000));
                    trackList.add(track);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        // Sorts by title with String.compareTo, so the order is case-sensitive and uppercase
        // titles come before lowercase ones.
        Collections.sort(trackList, new Comparator<AudioTrack>() {
            @Override
            public int compare(AudioTrack o1, AudioTrack o2) {
                return o1.getTitle().compareTo(o2.getTitle());
            }
        });
        return trackList;
    }

    /**
     * A non-null bitmap is shown as a 200 by 200 thumbnail with the label hidden; null shows the
     * mp3 label and hides the image.
     */
    void getFileAlbumArt(Bitmap fileAlbumArt, ImageView artView, TextView labelView)
    {
        if(fileAlbumArt!=null)
        {
            artView.setImageBitmap(ThumbnailUtils.extractThumbnail(fileAlbumArt, 200, 200));
            artView.setAdjustViewBounds(true);
            artView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.GONE);
        }
        else
        {
            labelView.setText(R.string.mp3);
            artView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_all_context_image) {
            // The item's title holds its state: "selectAll" means this tap selects every track and
            // flips the title to "selectNone", while any other title clears the selection and
            // flips it back.
            if (item.getTitle().equals("selectAll")) {
                selection.clear();
                selection.addAll(fileList);
                adapter.notifyDataSetChanged();
                item.setTitle("selectNone");
                item.setIcon(2131233282);
                if(!floatingActionButton.isShown())
                    floatingActionButton.show();
            } else {
                selection.clear();
                adapter.notifyDataSetChanged();
                item.setTitle("selectAll");
                adapter.notifyDataSetChanged();
                item.setIcon(2131233281);
                floatingActionButton.hide();
            }

            // The counter is refreshed after either branch, for example "(20/20)" after selecting
            // all 20 tracks.
            getActivity().setTitle(getString(R.string.selec_audio) + "(" + selection.size() + "/"
                    + fileList.size() + ")");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The androidx onAttach(Context) also calls this overload when the host is an Activity, so
        // the field is assigned the same object twice.
        fileSelectorInterface = (FileSelectorCallback)activity;
    }
}
