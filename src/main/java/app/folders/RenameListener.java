/*
 * Renames the menu's folder within its parent to the typed name when that name is free, then asks
 * the folder host to reload; a taken name shows an error on the input instead.
 */
package app.folders;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garnedex.myapplication.R;

import java.io.File;

class RenameListener implements DialogInterface.OnClickListener {
    final FolderMenuListener menuListener;
    final EditText nameInput;

    RenameListener(FolderMenuListener listener, EditText text) {
        this.menuListener = listener;
        this.nameInput = text;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File parent = new File(menuListener.folder.getParent());
        File newLocation = new File(parent, nameInput.getText().toString());
        // exists() is true for files and folders alike, so any entry with that name blocks the
        // rename.
        if (!newLocation.exists()) {
            menuListener.folder.renameTo(newLocation);
            menuListener.adapter.callbacks.update(null);
        } else {
            nameInput.setError(menuListener.adapter.host.getString(R.string.folder_already_exists));
        }
    }
}
