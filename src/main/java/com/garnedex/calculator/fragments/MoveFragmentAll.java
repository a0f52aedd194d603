/*
 * Shows the folders next to a given folder as a two-column grid, using a list built by
 * AppUtils.listFilesExcept from the parent folder and the given folder's name. Tapping a folder's
 * icon and confirming moves every file in AppConstants.pendingItems into that folder on a
 * background AsyncTask. Each file is moved with AppUtils.appendFileAndDelete and then marked
 * deleted in SyncDatabase, while a progress dialog counts up. The folder path arrives through the
 * "args" argument set by getInstance. The host activity, stored in onAttach as a FragmentChanger,
 * is used to pop this fragment on back, on "no" and after the move finishes. Card icons and
 * colours depend on the parent folder's name compared with AppConstants.folderTypes and on the
 * folder's own name.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.SyncDatabase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.callbacks.FragmentChanger;
import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.calculator.views.ImageCardViewHolder;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;

public class MoveFragmentAll extends Fragment {

    FragmentChanger changer;

    File fileContext;

    /**
     * Stores only the absolute path, because onCreateView rebuilds the File from the "args"
     * string. file must not be null.
     */
    public static Fragment getInstance(File file) {
        Fragment fragment = new MoveFragmentAll();
        Bundle bundle = new Bundle();
        bundle.putString("args", file.getAbsolutePath());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentChanger, or this cast throws
        // ClassCastException.
        changer = (FragmentChanger) activity;
    }

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    FileGridAdapter gridViewAdapter;
    private File contextFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_locker_page, null, false);
        recyclerView = view.findViewById(R.id.image_recycler_view);
        recyclerView.setHasFixedSize(true);
        View actionBarDummy = view.findViewById(R.id.custom_action_bar_move);
        actionBarDummy.setVisibility(View.VISIBLE);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changer.popFragment();
            }
        });
        Bundle bundle = getArguments();
        // getArguments is set only when the fragment is created through getInstance; without it,
        // bundle is null here.
        contextFile = new File(bundle.getString("args"));
        int column = 2;
        layoutManager = new GridLayoutManager(getActivity(), column);
        recyclerView.setLayoutManager(layoutManager);
        // Candidate targets are taken from the parent of contextFile, excluding by its name.
        gridViewAdapter = new FileGridAdapter(getActivity(), AppUtils.listFilesExcept(contextFile.getParentFile(), contextFile.getName()));
        recyclerView.setAdapter(gridViewAdapter);
        return view;
    }

    class FileGridAdapter extends RecyclerView.Adapter<ImageCardViewHolder> implements View.OnClickListener {

        private FragmentActivity activity;
        /**
         * The list is raw and holds Files: every element is cast to File where it is read.
         */
        private ArrayList files;

        public FileGridAdapter(FragmentActivity activity, ArrayList files) {
            this.activity = activity;
            this.files = files;
        }

        @Override
        public ImageCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageCardViewHolder(LayoutInflater.from(activity).inflate(R.layout.image_locker_card_view, null, false));
        }

        /**
         * The whole body sits in a try that ignores exceptions. For example, if an entry is not a
         * directory, listFiles returns null, the length lookup throws, and the card is left partly
         * bound.
         */
        public void bindFileCard(ImageCardViewHolder icv, final int position) {
            try {
                File file = (File) files.get(position);
                String parentName = file.getParentFile().getName();
                // The title is the folder name, then " | ", then the entry count; a folder "Work"
                // with 3 entries shows "Work | 3".
                icv.titleView.setText(file.getName() + " | " + file.listFiles().length);
                icv.cardView.setOnClickListener(this);
                icv.cardView.setTag(files.get(position));
                // The branch is chosen from the parent folder's name. folderTypes[0], [1] and [2]
                // each have their own icon set, and any other parent falls through to the video
                // icons. Within each set, the default "my" folder gets the default_my_pic colour,
                // camera folders get default_camera, and all others get default_new_folder.
                if (parentName.equals(AppConstants.folderTypes[0])) {
                    if (file.getName().equals(getString(R.string.my_files))) {
                        icv.iconView.setImageResource(R.drawable.file_default_icon);
                        icv.iconBackground.setBackgroundResource(R.color.default_my_pic);
                    } else {
                        icv.iconView.setImageResource(R.drawable.file_default_icon);
                        icv.iconBackground.setBackgroundResource(R.color.default_new_folder);
                    }
                } else if (parentName.equals(AppConstants.folderTypes[1])) {
                    if (file.getName().equals(getString(R.string.my_photo))) {
                        icv.iconView.setImageResource(R.drawable.image_icon);
                        icv.iconBackground.setBackgroundResource(R.color.default_my_pic);
                    } else if (file.getName().equals(getString(R.string.camera_snaps))) {
                        icv.iconView.setImageResource(R.drawable.camera_icon);
                        icv.iconBackground.setBackgroundResource(R.color.default_camera);
                    } else {
                        icv.iconView.setImageResource(R.drawable.image_icon);
                        icv.iconBackground.setBackgroundResource(R.color.default_new_folder);
                    }
                } else if (parentName.equals(AppConstants.folderTypes[2])) {
                    if (file.getName().equals(getString(R.string.my_files))) {
                        icv.iconView.setImageResource(R.drawable.audio_for_folder);
                        icv.iconBackground.setBackgroundResource(R.color.default_my_pic);
                    } else {
                        icv.iconView.setImageResource(R.drawable.audio_for_folder);
                        icv.iconBackground.setBackgroundResource(R.color.default_new_folder);
                    }
                } else {
                    if (file.getName().equals(getString(R.string.my_videos))) {
                        icv.iconView.setImageResource(R.drawable.video_icon);
                        icv.iconBackground.setBackgroundResource(R.color.default_my_pic);
                    } else {
                        if (file.getName().equals(getString(R.string.cam_recorded))) {
                            icv.iconView.setImageResource(R.drawable.cam_recorder);
                            icv.iconBackground.setBackgroundResource(R.color.default_camera);
                        } else {
                            icv.iconView.setImageResource(R.drawable.video_icon);
                            icv.iconBackground.setBackgroundResource(R.color.default_new_folder);
                        }
                    }
                }
                // The move is started only from the icon. The confirm dialog is built fresh on
                // each tap.
                icv.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.move_confirm_dialog, null, false);
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Each confirm starts a new task. position is final, so the target
                                // folder is files.get(position) from this binding.
                                new AsyncTask<Void, Integer, Void>() {

                                    // This field has the same name as the confirm dialog outside,
                                    // so inside the task "dialog" always means the progress
                                    // dialog.
                                    ProgressDialog dialog;
                                    int statusCalc = 0;

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        dialog = new ProgressDialog(activity);
                                        dialog.setMessage(getString(R.string.complete_status));
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    }

                                    @Override
                                    protected void onProgressUpdate(Integer... values) {
                                        super.onProgressUpdate(values);
                                        if (dialog.isShowing()) {
                                            // statusCalc adds up the per-file factor. With 4
                                            // pending files it shows 25, 50, 75 and 100 before the
                                            // status text.
                                            statusCalc += values[0];
                                            if (dialog != null && dialog.isShowing()) {

                                                dialog.setMessage(statusCalc + getString(R.string.complete_status));
                                            }

                                        }
                                    }

                                    @Override
                                    protected void onCancelled() {
                                        super.onCancelled();
                                    }

                                    @Override
                                    protected void onCancelled(Void aVoid) {
                                        super.onCancelled(aVoid);
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        // Runs after every pending file has been tried, even ones
                                        // that failed, and leaves this screen.
                                        changer.popFragment();

                                    }

                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        // With no pending items nothing is moved, but
                                        // onPostExecute still pops the fragment.
                                        if (AppConstants.pendingItems.size() > 0) {
                                            SyncDatabase database = new SyncDatabase(getActivity());
                                            // This is integer division. With 3 items each step is
                                            // 33, so the count ends at 99; with more than 100
                                            // items each step is 0.
                                            int factor = 100 / AppConstants.pendingItems.size();
                                            // The cast is unchecked, so pendingItems must hold
                                            // only File objects.
                                            for (File file : (ArrayList<File>) AppConstants.pendingItems) {
                                                try {
                                                    // The destination keeps the source file's name
                                                    // inside the chosen folder. The try is per file, so
                                                    // one failure does not stop the rest, and progress
                                                    // is published either way.
                                                    AppUtils.appendFileAndDelete(file, new File((File) files.get(position), file.getName()));
                                                    // Runs only if the move call did not throw. It
                                                    // identifies the record by the source's name and its
                                                    // parent folder's name.
                                                    database.markFileDeleted(file.getName(), file.getParentFile().getName());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                publishProgress(factor);
                                            }
                                        }
                                        return null;
                                    }
                                }.execute();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Choosing "no" pops this whole fragment, not just the dialog.
                                changer.popFragment();
                            }
                        }).setView(dialogView).create();
                        // The buttons are recoloured in onShow because AlertDialog's getButton
                        // returns them only once the dialog is shown.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                positive.setTextColor(getResources().getColor(R.color.colorPrimary));
                                Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                negative.setTextColor(Color.BLACK);
                            }
                        });
                        dialog.show();
                    }
                });
                // The first entry is loaded as the card preview with Glide, center-cropped. An
                // empty folder hides the preview view.
                if (file.listFiles().length > 0) {
                    icv.previewView.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(file.listFiles()[0]).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().into(icv.previewView);
                } else {
                    icv.previewView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onBindViewHolder(ImageCardViewHolder holder, int position) {
            bindFileCard(holder, position);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public void onClick(View view) {

        }
    }
}
