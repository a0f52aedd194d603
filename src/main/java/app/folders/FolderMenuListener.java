/*
 * Handles the folder popup menu. Delete asks for confirmation and hands off to
 * DeleteConfirmListener; unhide measures the folder's files, lists the storage roots through
 * MemoryAdapter and shows a dialog whose confirm button UnhideDialogListener wires up. The
 * adapter, database and folder fields are what those listeners read back through their
 * menuListener reference.
 */
package app.folders;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.data.SyncDatabase;
import app.callbacks.DialogHost;
import app.util.AppUtils;

import com.garnedex.calculator.fileselectors.fragments.FileManagerFragment;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Listener for handling folder menu actions
 *
 */
class FolderMenuListener implements PopupMenu.OnMenuItemClickListener {
    final FolderAdapter adapter;
    final SyncDatabase syncDatabase;
    final File folder;

    FolderMenuListener(FolderAdapter adapter, SyncDatabase database,File folder) {
        this.adapter = adapter;
        this.syncDatabase = database;
        this.folder = folder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                // Only the positive button deletes; the negative one has no listener and just
                // closes the dialog.
                AlertDialog alert = new AlertDialog.Builder(adapter.host).setMessage(adapter.host.getString(R.string.delete_warning)).setPositiveButton(adapter.host.getString(R.string.delete), new DeleteConfirmListener(this)).setNegativeButton(adapter.host.getString(R.string.no), null).create();
                alert.show();
                break;
            case R.id.rename:
                View view = LayoutInflater.from(adapter.host).inflate(R.layout.new_folder_layout, null, false);
                final EditText nameInput = (EditText) view.findViewById(R.id.folder_name);
                ((TextView) view.findViewById(R.id.title_dialog)).setText(R.string.enter_new_name);
                nameInput.setText(folder.getName());
                nameInput.setSelection(folder.getName().length());

                new AlertDialog.Builder(adapter.host).setView(view).setPositiveButton(R.string.ok, new RenameListener(this, nameInput)).setNegativeButton(R.string.cancel, null);
                Toast.makeText(adapter.host,"Rename disabbled please wait for next update",Toast.LENGTH_SHORT).show();
                break;

            case R.id.unhide:
                File[] files = folder.listFiles();
                // An empty folder gets a toast instead of the dialog.
                if (files.length != 0) {
                    final ArrayList paths = new ArrayList();
                    long size = 0;
                    for (File f : files) {
                        paths.add(f.getAbsolutePath());
                        // The byte total is passed to MemoryAdapter, which lets a drive be picked
                        // only if its usable space is larger; files of 2 MB and 3 MB need more
                        // than 5 MB free.
                        size += f.length();
                    }
                    // Index 0 of these roots is labelled internal memory by MemoryAdapter, and
                    // UnhideConfirmListener builds the destination from the entry chosen.
                    ArrayList folders = AppUtils.getStorageDirs(adapter.host);
                    View v = LayoutInflater.from(adapter.host).inflate(R.layout.unhide_folder_dialog, null, false);
                    ListView list = (ListView) v.findViewById(com.google.android.material.R.id.list_item);
                    final MemoryAdapter memoryAdapter = new MemoryAdapter(this.adapter.host, android.R.layout.simple_list_item_1, folders, size, (TextView) v.findViewById(R.id.unhideMsg), folder.getName());
                    list.setAdapter(memoryAdapter);
                    // Sized so every drive row shows without scrolling: two drives give 140 dp.
                    list.getLayoutParams().height = folders.size() * AppUtils.dpToPx(this.adapter.host, 70);
                    ((TextView) v.findViewById(R.id.summeryTxt)).setText(this.adapter.host.getString(R.string.number_of_files) + paths.size() + "\n" + this.adapter.host.getString(R.string.half) + FileManagerFragment.humanReadableByteCount(size,true));

                    // The negative button, labelled ok, is the one UnhideDialogListener takes over
                    // in onShow; with cancelling off, back presses and outside taps do not close
                    // the dialog.
                    final AlertDialog alertDialog = new AlertDialog.Builder(this.adapter.host).setView(v).setNegativeButton(R.string.ok, null).setPositiveButton(R.string.cancel, null).setCancelable(false).create();
                    alertDialog.setOnShowListener(new UnhideDialogListener(this, alertDialog, memoryAdapter, v, paths, folders));
                    ((DialogHost) this.adapter.host).showDialog(alertDialog);
                } else {
                    Toast.makeText(adapter.host, adapter.host.getString(R.string.nothing_to_unhide), Toast.LENGTH_SHORT).show();

                }


                break;
        }
        // Runs after any item, and returning true marks the click as handled.
        adapter.notifyDataSetChanged();
        return true;
    }
}
