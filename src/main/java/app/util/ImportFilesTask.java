/*
 * Moves files, given as path strings, into a target directory on a background thread. Each file is
 * copied in 1 KB chunks, and its source is deleted once the copy exists. The constructor sets the
 * progress dialog non-cancelable with an "importing" message, onPreExecute shows it, and it is
 * dismissed inside importFiles. onPostExecute dismisses it again through hideProgressDialog, whose
 * isShowing check skips a second dismissal. true means every path was moved; false means a null
 * list or an exception.
 */
package app.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garnedex.myapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class ImportFilesTask extends AsyncTask {
    ArrayList files;

    private ProgressDialog progressDialog;

    public ImportFilesTask(ProgressDialog progressDialog, ArrayList files) {
        this.progressDialog = progressDialog;
        this.progressDialog.setCancelable(false);

        progressDialog.setMessage(progressDialog.getContext().getResources().getString(R.string.importing_pls_wait));
        this.files = files;
    }

    protected Boolean importFiles(File... params) {

        // The first parameter is the target directory. If mkdirs fails, the first FileOutputStream
        // throws and the method returns false.
        File destDir = params[0];


        if (!destDir.exists())
            destDir.mkdirs();


        if (this.files != null) {
            try {

                // Elements must be String paths, otherwise a ClassCastException is thrown and
                // caught below.
                for (String path : (ArrayList<String>) files) {
                    File sourceFile = new File(path);
                    // Keeps the source file name, so a same-named file in the target is
                    // overwritten.
                    File destFile = new File(destDir, sourceFile.getName());

                    InputStream in = new FileInputStream(sourceFile);
                    OutputStream out = new FileOutputStream(destFile);

                    byte[] buffer = new byte[1024];

                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }

                    in.close();
                    out.close();


                    if (destFile.exists())
                        sourceFile.delete();
                }

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }


        } else {
            // A null list still has its target directory created above, but nothing is moved.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            return false;
        }


        return true;
    }

    protected void hideProgressDialog(Boolean result) {

        // Also requires a window, so a dialog that has lost its window is not dismissed.
        if (progressDialog != null && progressDialog.isShowing() && progressDialog.getWindow() != null) {
            progressDialog.dismiss();
        }


    }


    @Override
    protected Object doInBackground(Object[] params) {
        // execute may receive a File[] array or separate File arguments, which arrive as an
        // Object[]; either way the elements are copied into a File[].
        return importFiles(java.util.Arrays.copyOf(params, params.length, File[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        hideProgressDialog((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null)
            progressDialog.show();
    }
}
