/*
 * Lists the files in the ".backup" folder of external storage whose names start with "cv" and
 * shows each as a row with a label, size and creation time, plus restore and delete buttons. The
 * backups list is loaded once in onCreateView and then shared by the adapter and the delete
 * listener. Each row's buttons carry the backup's absolute path as their view tag, so one listener
 * can serve every row. Restore hands that path to RestoreService with type 1. Delete removes the
 * file and reloads the list from disk.
 */
package com.garnedex.calculator.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.calculator.fileselectors.fragments.FileManagerFragment;
import com.garnedex.calculator.service.RestoreService;
import com.garnedex.myapplication.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LocalBackup extends Fragment {

    RecyclerView recycler_view;
    List<File> backups;
    TextView emptyState;

    /**
     * Creates the folder first if it does not exist. listFiles can return null, for example when
     * the path is not a readable directory, and then the result is simply empty. Row order follows
     * whatever order listFiles returns.
     */
    private List<File> getAllBackups() {
        File file = new File(Environment.getExternalStorageDirectory(), ".backup/");
        List<File> items = new ArrayList<>();
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.listFiles() != null) {
            for (File file1 : file.listFiles()) {
                if (file1.getName().startsWith("cv")) {
                    items.add(file1);
                }
            }
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.back_up_layout, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        backups = getAllBackups();
        emptyState = view.findViewById(R.id.emptyState);
        // Only one of the empty-state text and the list is visible at a time. The adapter and
        // layout manager are attached only when there is at least one backup.
        if (backups.size() > 0) {
            emptyState.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
            recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
            recycler_view.setAdapter(new BackupAdapter());
            recycler_view.setHasFixedSize(true);
        } else {
            emptyState.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * from parses the part of a file name after the two-character prefix, and to formats that time
     * for display in the row.
     */
    SimpleDateFormat from = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
    SimpleDateFormat to = new SimpleDateFormat("dd/MMM/yyyy HH:mm");

    class BackupViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView restoreButton;
        TextView createdView;
        TextView deleteButton;

        public BackupViewHolder(@NonNull View itemView) {
            super(itemView);
            restoreButton = itemView.findViewById(R.id.restore);
            deleteButton = itemView.findViewById(R.id.delete);
            sizeView = itemView.findViewById(R.id.size);
            nameView = itemView.findViewById(R.id.name);
            createdView = itemView.findViewById(R.id.created);
        }
    }

    /**
     * A single instance serves every row's restore button. It reads the path from the clicked
     * view's tag, which bindBackup sets.
     */
    private View.OnClickListener restoreListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.apply_this_backup);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), RestoreService.class);
                    intent.putExtra("type", 1);
                    // view is the clicked button, so its tag must be the String path set in
                    // bindBackup.
                    intent.putExtra("file", (String) view.getTag());
                    getActivity().startService(intent);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }
    };

    /**
     * After the user confirms, the file is deleted and the list is rebuilt from the folder rather
     * than by removing one index, so the rows match what is on disk.
     */
    private View.OnClickListener deleteListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.delete_backup);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File file = new File((String) view.getTag());
                    if (file.exists()) {
                        file.delete();
                    }
                    // clear then addAll keeps the same list object, which the adapter reads
                    // through the backups field.
                    backups.clear();
                    backups.addAll(getAllBackups());
                    recycler_view.getAdapter().notifyDataSetChanged();
                    // This switch runs only one way: once the last backup is gone, the empty state
                    // replaces the list.
                    if (backups.isEmpty()) {
                        emptyState.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }
    };

    class BackupAdapter extends RecyclerView.Adapter<BackupViewHolder> {

        @NonNull
        @Override
        public BackupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BackupViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.back_up_view_holder, parent, false));
        }

        public void bindBackup(BackupViewHolder holder, int position) {
            File mBackup = backups.get(position);
            // The label is a string resource plus the 1-based position, so position 0 shows suffix
            // 1. After a delete, the labels of the later rows shift down.
            holder.nameView.setText(getString(R.string.back) + (position + 1));
            holder.sizeView.setText(FileManagerFragment.humanReadableByteCount(mBackup.length(), true));
            holder.restoreButton.setTag(mBackup.getAbsolutePath());
            holder.restoreButton.setOnClickListener(restoreListner);
            holder.deleteButton.setTag(mBackup.getAbsolutePath());
            holder.deleteButton.setOnClickListener(deleteListner);
            // If the name does not parse, the error is only logged. The created text then keeps
            // whatever a recycled holder showed before.
            try {
                // backup file names are "cv" followed by the creation timestamp
                holder.createdView.setText(to.format(from.parse(mBackup.getName().substring(2))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BackupViewHolder holder, int position) {
            bindBackup(holder, position);
        }

        @Override
        public int getItemCount() {
            return backups.size();
        }
    }

}
