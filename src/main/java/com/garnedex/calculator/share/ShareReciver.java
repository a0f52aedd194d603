/*
 * Receives content shared from other apps and shows it in a two-page pager: a password page, then
 * a folder selector rooted at the app folder chosen from the shared MIME type. onCreate reads the
 * share intent before creating the pager adapter, because the folder page is built from
 * folderName. The button handlers forward to the password fragment only while page 0 is showing,
 * and showFolderPage moves to page 1. Through ShareHost and DialogHost the activity hands out the
 * shared text or URIs, a reusable progress dialog and a way to show dialogs, and
 * showResultAndFinish ends it.
 */
package com.garnedex.calculator.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.util.AppConstants;

import com.garnedex.calculator.share.fragment.FolderSelector;
import com.garnedex.calculator.share.fragment.SharePassword;
import com.garnedex.calculator.views.CustomViewPager;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;

import sharing.ShareHost;

import app.callbacks.DialogHost;

public class ShareReciver extends AppCompatActivity implements ShareHost, DialogHost {

    ProgressDialog progressDialog;

    CustomViewPager viewPager;

    TextView cancelButton;

    /**
     * A single instance is kept so the key handlers reach the same fragment that the adapter shows
     * at position 0.
     */
    SharePassword passwordFragment = new SharePassword();

    /**
     * Raw list of Uri values: a single share adds its one EXTRA_STREAM entry, and a multiple share
     * adds every entry of its list.
     */
    ArrayList sharedUris = new ArrayList();

    /**
     * The last dialog shown through showDialog, kept so onPause can dismiss it.
     */
    androidx.appcompat.app.AlertDialog dialog;

    /**
     * sharedText is set only for a text share without a stream; folderName is one of
     * AppConstants.folderTypes, chosen by MIME type.
     */
    String sharedText, folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_screen_laout);
        Rect rectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);


                // Must run before the adapter below is created, because its folder page builds new
                // File(getFilesDir(), folderName).
                handleSharedIntent();
        View contentView = findViewById(R.id.cont);
        // Sizes the content box to 80% of the visible frame's width and 70% of its height,
        // centered; a 1080×2000 frame gives 864×1400.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((float)rectangle.width() * .8f), (int) ((float)rectangle.height() * .7f));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentView.setLayoutParams(params);

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);

        // Page 0 is the shared password fragment, and any other position gets a new FolderSelector
        // for the chosen folder.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {

                if(position == 0)
                    return passwordFragment;

                return FolderSelector.getInstance(new File(getFilesDir(), folderName));
            }
        });

        cancelButton = findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The key handlers take a View so they can serve as click handlers, and each acts only while
     * the password page at position 0 is current.
     */
    public void handleClear(View view) {
        if(viewPager.getCurrentItem() == 0)
            passwordFragment.handleClear();
    }

    public void handleEnter(View view) {
        if(viewPager.getCurrentItem() == 0)
            passwordFragment.handleEnter();
    }

    public void handleNumberClick(View view) {
        // The digit comes from the view's tag, which must be a String for the cast to work.
        if(viewPager.getCurrentItem() == 0)
            passwordFragment.handleNumberClick((String) view.getTag());
    }

    /**
     * Posts to the UI thread so it can be called from a background task; the toast is shown before
     * the activity finishes.
     */
    @Override
    public void showResultAndFinish(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ShareReciver.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public android.content.Context getDialogContext() {
        return this;
    }

    @Override
    public void showDialog(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Dismisses both dialogs so no dialog window stays attached once the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Created lazily on first request and the same instance is returned to every later caller.
     */
    @Override
    public ProgressDialog getProgressDialog() {

        if(progressDialog == null)
            progressDialog = new ProgressDialog(this);

        return progressDialog;
    }

    // Picks the target folder from the shared MIME type and collects the shared text or URIs
    private void handleSharedIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Folder index by MIME prefix: 1 for image, 3 for video, 2 for audio, 0 for anything else.
        if (android.content.Intent.ACTION_SEND.equals(action) && type != null) {


            if (type.startsWith("image")) {
                folderName = AppConstants.folderTypes[1];
            } else if (type.startsWith("video")) {
                folderName = AppConstants.folderTypes[3];
            } else if (type.startsWith("audio")) {
                folderName = AppConstants.folderTypes[2];
            } else {
                folderName = AppConstants.folderTypes[0];
            }

            // A text share with no stream keeps its text and uses folder 0. Otherwise the single
            // stream URI is queued, even for text types.
            if(type.startsWith("text") && !intent.hasExtra(Intent.EXTRA_STREAM)){
                folderName = AppConstants.folderTypes[0];
                sharedText = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
            } else {
                sharedUris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        } else if (android.content.Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {


            if (type.startsWith("image/")) {
                folderName = AppConstants.folderTypes[1];
            } else if (type.startsWith("video/")) {
                folderName = AppConstants.folderTypes[3];
            } else if (type.startsWith("audio/")) {
                folderName = AppConstants.folderTypes[2];
            } else {
                folderName = AppConstants.folderTypes[0];
            }

            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                for (Uri u : list) {
                    sharedUris.add(u);
                }
            }

        }
    }

    @Override
    public String getSharedText() {
        return sharedText;
    }

    /**
     * Returns the activity's own list, not a copy.
     */
    @Override
    public ArrayList getSharedUris() {
        return sharedUris;
    }

    /**
     * Switches the pager to the folder selector page at position 1.
     */
    public void showFolderPage() {

        viewPager.setCurrentItem(1);
    }


}
