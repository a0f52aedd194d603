/*
 * Lists the entries of a folder as a two-column grid of cards. When the user confirms a card, it
 * copies the content shared into the host activity into that entry on a background thread. The
 * host must implement ShareHost, which supplies the selected Uris or shared text and shows toasts,
 * and DialogHost, which shows dialogs and owns the progress dialog. A confirmation starts a
 * HandlerThread whose callback resolves each Uri to a file, checks the target with fileInFolder,
 * copies with saveFileStream and toasts the counts. With no Uris it writes the shared text
 * instead. The worker reaches the UI through mainHandle, which onCreateView creates.
 */
package com.garnedex.calculator.share.fragment;

import sharing.ShareHost;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConstants;

import com.garnedex.calculator.views.FileCardViewHolder;
import com.garnedex.myapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.callbacks.DialogHost;
import com.bumptech.glide.Glide;

public class FolderSelector extends Fragment {

    RecyclerView recyclerView;

    RecyclerView.LayoutManager layoutManager;

    FileGridAdapter gridViewAdapter;

    /**
     * Host activity cast in onAttach; it supplies the selected Uris and the shared text, and shows
     * toasts.
     */
    ShareHost shareInterface;

    /**
     * Handler on the main looper that lets the worker callback update the progress dialog; it is
     * null until onCreateView runs.
     */
    Handler mainHandle;
    /**
     * Same host object as shareInterface, cast to DialogHost.
     */
    DialogHost dailogSafeInterface;


    /**
     * Resolves a Uri to a File from the MediaStore DATA column of the first row. It falls back to
     * the Uri's path component when that value is null or any step throws. The File it returns may
     * not exist; saveFileNow then reads from the Uri itself.
     */
    private File getFileFor(Uri uri) {
        try {

            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            // The result of moveToFirst is not checked, so an empty cursor or a missing column
            // (index -1) makes getString throw, which ends in the catch and the Uri path.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            if (path == null)
                return new File(uri.getPath());
            else
                return new File(path);
        } catch (Exception ex) {
            return new File(uri.getPath());
        }
    }

    /**
     * Stores the folder's absolute path under the "args" key; onCreateView reads it back and lists
     * that folder's entries.
     */
    public static Fragment getInstance(File locker) {
        Fragment frag = new FolderSelector();
        Bundle bundle = new Bundle();
        bundle.putString("args", locker.getAbsolutePath());
        frag.setArguments(bundle);
        return frag;
    }

    // Runs on the worker thread: saves the shared content into the folder passed as message.obj
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The progress dialog is a view, so its message is set by posting to the main thread
            // rather than from this worker thread.
            mainHandle.post(new Runnable() {
                @Override
                public void run() {
                    dailogSafeInterface.getProgressDialog().setMessage(getString(R.string.save_please_wait));
                }
            });
            // The card's File, attached by obtainMessage in the confirm button's handler.
            File file = (File) message.obj;
            hideFiles(file);
            // Each save has a thread of its own, which ends once the save is done.
            Looper.myLooper().quitSafely();
            // Returning false passes the message on to the Handler's own handleMessage, which is
            // not overridden here and does nothing.
            return false;
        }
    };
    /**
     * Replaced on every confirmation, so only the latest handler and thread are referenced.
     */
    Handler handler;

    HandlerThread handlerThread;

    /**
     * Runs on the worker thread. It copies every selected Uri into destinationFolder and counts
     * successes and failures. An empty selection means text was shared, so the text is saved
     * instead.
     */
    private void hideFiles(File destinationFolder) {
        ArrayList<Uri> files = shareInterface.getSelectedFiles();
        if (files.size() != 0) {
            int saved = 0;
            int failed = 0;
            for (Uri uri : files) {
                if (saveFileNow(getFileFor(uri), destinationFolder, uri))
                    saved++;
                else
                    failed++;
            }
            // Parts are joined without separators: with three Uris of which one fails, the toast
            // is the file_hidden string, then 2, then the failed string, then 1.
            shareInterface.showToast(getString(R.string.file_hidden) + saved + getString(R.string.failed) + failed);
        } else {
            saveText(destinationFolder);
        }
    }


    /**
     * A file that exists and is readable is copied through a FileInputStream under its own name.
     * Otherwise the bytes come from the ContentResolver for the Uri, named after the last '/'
     * segment of the File's path. On both paths the target must pass fileInFolder, or false is
     * returned without copying.
     */
    private boolean saveFileNow(File file, File destFolder, Uri uri) {
        InputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        if (file.exists() && file.canRead()) {
            File target = fileInFolder(destFolder, file.getName());
            if (target == null)
                return false;
            try {
                fileInputStream = new FileInputStream(file);
                fileOutputStream = new FileOutputStream(target);
                return saveFileStream(fileInputStream, fileOutputStream);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // For a File at /storage/a/pic.jpg this yields pic.jpg.
            String filename = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
            File target = fileInFolder(destFolder, filename);
            if (target == null)
                return false;
            try {
                fileOutputStream = new FileOutputStream(target);
                // openInputStream throws FileNotFoundException when the provider cannot open the
                // Uri, which counts as a failed file.
                fileInputStream = getActivity().getContentResolver().openInputStream(uri);
                return saveFileStream(fileInputStream, fileOutputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns the canonical target only when it lies strictly inside the canonical folder, else
     * null. Canonicalising resolves '..' and symbolic links, so the name ../x under /a/b becomes
     * /a/x and is rejected. Appending the separator stops the sibling /a/bc from passing as inside
     * /a/b. A name that resolves to the folder itself fails too.
     */
    private File fileInFolder(File folder, String name) {
        try {
            File base = folder.getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator) ? target : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams and returns true;
     * any exception returns false.
     */
    private boolean saveFileStream(InputStream fis, FileOutputStream fos) {
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fis.close();
            fos.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * Creates a new, uniquely named text_*.txt file in destinationFolder and writes the shared
     * text in the platform default charset. An IOException is only printed and shows no toast.
     */
    private void saveText(File destinationFolder) {
        try {
            File file = File.createTempFile("text_", ".txt", destinationFolder);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(shareInterface.getSharedText().getBytes());
            fileOutputStream.close();
            shareInterface.showToast(getString(R.string.text_saved));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both overloads assign these fields; a host lacking ShareHost or DialogHost throws
        // ClassCastException here.
        shareInterface = (ShareHost) activity;
        dailogSafeInterface = (DialogHost) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        shareInterface = (ShareHost) context;
        dailogSafeInterface = (DialogHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.image_locker_page, null, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.image_recycler_view);
        recyclerView.setHasFixedSize(true);
        Bundle bundle = getArguments();
        // Path placed by getInstance; onCreateView needs that arguments bundle.
        File folder = new File(bundle.getString("args"));
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // The folder must exist and be a directory, since listFiles returns null otherwise and
        // Arrays.asList then throws. Every entry becomes a card, in listFiles order.
        gridViewAdapter = new FileGridAdapter(getActivity(), Arrays.asList(folder.listFiles()));
        recyclerView.setAdapter(gridViewAdapter);

        // Must exist before any confirmation, because the worker callback posts to it first.
        mainHandle = new Handler(Looper.getMainLooper());
        return view;
    }

    /**
     * Adapter over the array snapshot taken in onCreateView; the list is not refreshed after
     * saves.
     */
    class FileGridAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private List files;
        private FragmentActivity context;

        public FileGridAdapter(FragmentActivity context, List files) {
            this.context = context;
            this.files = files;
        }

        @Override
        public FileCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.image_locker_card_view, null, false);
            return new FileCardViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FileCardViewHolder) holder, position);
        }

        @Override
        public void onClick(View view) {

        }


        /**
         * Shows the entry's name with its own child count and picks the icon and colour from the
         * parent folder's name and the entry's name. It also wires the menu button to the confirm
         * dialog and loads the first child as a thumbnail. Any exception, for example listFiles
         * returning null for a plain file, is swallowed and leaves the card bound only up to that
         * point.
         */
        public void bindItem(FileCardViewHolder holder, final int position) {
            try {
                final File file = (File) files.get(position);


                String parent = file.getParentFile().getName();
                // A folder Work with 3 entries shows "Work | 3".
                holder.nameView.setText(file.getName() + " | " + file.listFiles().length);

                holder.nameView.setClickable(false);
                holder.sizeView.setClickable(false);
                holder.badge.setVisibility(View.GONE);

                // The parent name is compared with AppConstants.folderTypes entries 0, 1 and 2;
                // any other parent takes the last branch, which uses video icons.
                if (parent.equals(AppConstants.folderTypes[0])) {

                    // Names matching the default string resources get default_my_pic or
                    // default_camera; any other name gets default_new_folder.
                    if (file.getName().equals(getString(R.string.my_files))) {
                        holder.icon.setImageResource(R.drawable.file_default_icon);
                        holder.iconBackground.setBackgroundResource(R.color.default_my_pic);

                    } else {
                        holder.icon.setImageResource(R.drawable.file_default_icon);
                        holder.iconBackground.setBackgroundResource(R.color.default_new_folder);

                    }

                } else if (parent.equals(AppConstants.folderTypes[1])) {

                    if (file.getName().equals(getString(R.string.my_photo))) {
                        holder.icon.setImageResource(R.drawable.image_icon);
                        holder.iconBackground.setBackgroundResource(R.color.default_my_pic);

                    } else if (file.getName().equals(getString(R.string.camera_snaps))) {
                        holder.icon.setImageResource(R.drawable.camera_icon);
                        holder.iconBackground.setBackgroundResource(R.color.default_camera);
                    } else {
                        holder.icon.setImageResource(R.drawable.image_icon);
                        holder.iconBackground.setBackgroundResource(R.color.default_new_folder);

                    }

                } else if (parent.equals(AppConstants.folderTypes[2])) {
                    if (file.getName().equals(getString(R.string.my_files))) {
                        holder.icon.setImageResource(R.drawable.audio_for_folder);
                        holder.iconBackground.setBackgroundResource(R.color.default_my_pic);
                    } else {
                        holder.icon.setImageResource(R.drawable.audio_for_folder);
                        holder.iconBackground.setBackgroundResource(R.color.default_new_folder);
                    }

                } else {
                    if (file.getName().equals(getString(R.string.my_videos))) {
                        holder.icon.setImageResource(R.drawable.video_icon);
                        holder.iconBackground.setBackgroundResource(R.color.default_my_pic);
                    } else if (file.getName().equals(getString(R.string.cam_recorded))) {
                        holder.icon.setImageResource(R.drawable.cam_recorder);
                        holder.iconBackground.setBackgroundResource(R.color.default_camera);
                    } else {
                        holder.icon.setImageResource(R.drawable.video_icon);
                        holder.iconBackground.setBackgroundResource(R.color.default_new_folder);
                    }
                }

                holder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.move_confirm_dialog, null, false);

                        TextView textView = (TextView) dialogView.findViewById(R.id.title_dialog);
                        textView.setText(R.string.select_folder);
                        textView = (TextView) dialogView.findViewById(R.id.folder_name);
                        // Null shared text means files are shared, so the message names the count
                        // and the target. With 2 files and target Work it is hide + 2 + files +
                        // into + Work; exactly 1 file takes the singular string.
                        if (shareInterface.getSharedText() == null)
                            textView.setText(getString(R.string.hide) + shareInterface.getSelectedFiles().size() + (shareInterface.getSelectedFiles().size() > 1 ? getString(R.string.files) : getString(R.string.file)) + getString(R.string.into) + ((File) files.get(position)).getName());
                        else
                            textView.setText(R.string.the_text_will);
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Each confirmation starts a new "file_hider" thread,
                                        // which quits after its save.
                                        // Message 121 carries this card's folder as obj for the
                                        // callback.
                                        handlerThread = new HandlerThread("file_hider");
                                        handlerThread.start();
                                        handler = new Handler(handlerThread.getLooper(), callback);
                                        handler.obtainMessage(121, files.get(position)).sendToTarget();
                                    }
                                })
                                .setNegativeButton(R.string.no, null)
                                .setView(dialogView)
                                .create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // Buttons exist only once shown, hence the show listener.
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                            }
                        });
                        dailogSafeInterface.showDialog(dialog);
                    }
                });

                // listFiles is called again here. Glide loads the first entry as a 256x256
                // centre-cropped bitmap; an empty folder hides the thumbnail so a recycled card
                // shows no stale image.
                if (file.listFiles().length > 0) {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    Glide.with(context).load(file.listFiles()[0]).asBitmap().centerCrop().override(256, 256).into(holder.thumbnail);
                }else{
                    holder.thumbnail.setVisibility(View.GONE);

                }
            } catch (Exception ex) {

            }
        }
    }
}
