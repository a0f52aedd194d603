/*
 * Moves the selected entries of a selectable-file list into a target directory on a background
 * thread. Each file is copied, its source is deleted once the copy exists, and the copy is offered
 * to the media store's images. The constructor counts the selected entries so progress can read
 * "done of total". onPreExecute shows the dialog, doInBackground runs exportFiles, and each moved
 * file publishes its index and the total to updateProgressMessage. This class defines no
 * onPostExecute; hideProgressDialog dismisses the dialog when it is called.
 */
package app.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.garnedex.calculator.fragments.FolderViewFragmentPhoto;
import com.garnedex.myapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class ExportFilesTask extends AsyncTask {
    /**
     * Number of selected entries, counted once in the constructor and used as the progress total.
     */
    int exportedCount;
    ArrayList items;
    private ProgressDialog progressDialog;

    public ExportFilesTask(ProgressDialog progressDialog, ArrayList items) {
        this.progressDialog = progressDialog;
        this.items = items;
        countSelected();
        // The exporting string gets two arguments, the done count (0 here) and the total.
        this.progressDialog.setMessage(String.format(progressDialog.getContext().getString(R.string.exporting), 0, this.exportedCount));
        this.progressDialog.setCancelable(false);
    }

    private void countSelected() {
        // Unchecked cast: items must hold SelectableFile elements, otherwise a ClassCastException
        // is thrown.
        for (FolderViewFragmentPhoto.SelectableFile item : (ArrayList<FolderViewFragmentPhoto.SelectableFile>) this.items) {
            if (item.isSelected())
                exportedCount++;
        }
    }

    protected Boolean exportFiles(File... params) {
        // Only the first parameter is used; an empty array throws ArrayIndexOutOfBoundsException.
        File exportPath = params[0];


        if (!exportPath.exists())
            exportPath.mkdirs();

        // mkdirs can fail, and this second check then returns false before any file is touched.
        if (!exportPath.exists())
            return false;

        // Counts finished files from 0 and is published before it is incremented. With 3 selected
        // files the messages show 0, 1 and 2 of 3.
        int index = 0;
        for (FolderViewFragmentPhoto.SelectableFile sourceFile : (ArrayList<FolderViewFragmentPhoto.SelectableFile>) items) {
            try {
                if (!sourceFile.isSelected())
                    continue;

                File file = sourceFile.getFile();

                // Keeps the source file name, so an existing file of that name in the target is
                // overwritten.
                File destFile = new File(exportPath, file.getName());

                InputStream in = new FileInputStream(file);
                OutputStream out = new FileOutputStream(destFile);

                // Copies in 1 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[1024];

                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }

                in.close();
                out.close();

                // The source is deleted only once the copy exists. insertImage is then tried for
                // every file, and its failures are logged without stopping the export.
                if (destFile.exists()) {
                    file.delete();
                    try {
                        MediaStore.Images.Media.insertImage(progressDialog.getContext().getContentResolver(),
                                destFile.getAbsolutePath(), "", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                publishProgress(new Integer[]{index, exportedCount});
                index++;

            } catch (Exception e) {
                // Any exception while copying ends the whole export with false; files already
                // moved stay in the target.
                e.printStackTrace();
                return false;
            }
        }


        return true;
    }

    protected void hideProgressDialog(Boolean result) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


    }

    protected void updateProgressMessage(Integer... progress) {
        super.onProgressUpdate(progress);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(String.format(progressDialog.getContext().getString(R.string.exporting), progress[0], progress[1]));
        }


    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The arguments must arrive as a File[] at run time; the first element is the target
        // directory.
        return exportFiles((File[]) params);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        this.updateProgressMessage((Integer[]) values);
    }
}
