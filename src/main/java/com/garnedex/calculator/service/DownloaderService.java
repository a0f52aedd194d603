/*
 * IntentService queues start intents and handles them one at a time on a single worker thread, so
 * downloads never overlap and currentFile names at most one file. For each intent it picks the
 * folder, checks the HTTP status, derives a file name from the URL and headers, makes the name
 * unique and streams the body to disk. Progress and results are reported through toasts posted to
 * the main thread.
 */
package com.garnedex.calculator.service;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.garnedex.myapplication.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the "url" extra in the background, one request after another. "file" 1254 saves it
 * into the vault's photo folder "Downloads", 1241 into the device's public Pictures folder, where
 * the media scanner picks it up. While a file is being written it is held in currentFile, so the
 * folder view leaves it out; a failed download is deleted.
 */
public class DownloaderService extends IntentService {

    private static final int SAVE_TO_VAULT = 1254;
    private static final int SAVE_TO_GALLERY = 1241;

    /**
     * Static and volatile so that code on other threads can read it. It is set before the first
     * byte is written and cleared once the stream closes or the download fails.
     */
    public static volatile File currentFile;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloaderService() {
        super("DownloaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("url");
        // Any other value, or a missing extra, saves to the vault.
        int target = intent.getIntExtra("file", SAVE_TO_VAULT);
        if (url == null || url.isEmpty()) {
            showToast(getString(R.string.error_saving));
            return;
        }
        File folder;
        if (target == SAVE_TO_GALLERY) {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            folder = new File(getFilesDir(), "photo" + File.separator + "Downloads");
        }
        // The folder is created when missing; if mkdirs fails, nothing is downloaded.
        if (!folder.exists() && !folder.mkdirs()) {
            showToast(getString(R.string.error_saving));
            return;
        }
        showToast(getString(R.string.downloading_files));
        File out = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // HttpURLConnection follows redirects only within one protocol. A redirect from http
            // to https therefore returns a 3xx, which the status check turns into a failure.
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            // A response outside 2xx is raised as a failure, so an error body is never saved as
            // the file.
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code);
            }
            // The name comes from the Content-Disposition header, the URL and the content type.
            String name = URLUtil.guessFileName(url, connection.getHeaderField("Content-Disposition"),
                    connection.getContentType());
            out = uniqueFile(folder, name);
            currentFile = out;
            InputStream in = connection.getInputStream();
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            } finally {
                // The streams are closed even after a read error, before the outer catch deletes
                // the partial file.
                os.close();
                in.close();
            }
            currentFile = null;
            if (target == SAVE_TO_GALLERY) {
                // Only gallery saves are passed to the media scanner; vault files stay out of the
                // media store.
                MediaScannerConnection.scanFile(this, new String[]{out.getAbsolutePath()}, null, null);
            }
            showToast(getString(R.string.download_saved, out.getName()));
        } catch (Exception e) {
            currentFile = null;
            // out is still null when the failure came before a name was chosen, so there is
            // nothing to delete.
            if (out != null) {
                out.delete();
            }
            showToast(getString(R.string.error_saving));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * "a.jpg" becomes "a(1).jpg", "a(2).jpg"... while the name is taken.
     */
    private File uniqueFile(File folder, String name) {
        File file = new File(folder, name);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a leading dot, as in ".hidden", as part of the base. "a.tar.gz"
        // splits at the last dot and becomes "a.tar(1).gz".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int i = 1;
        while (file.exists()) {
            file = new File(folder, base + "(" + i + ")" + ext);
            i++;
        }
        return file;
    }

    private void showToast(final String message) {
        // The worker thread has no looper to show a toast from, so each toast is posted to the
        // main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
