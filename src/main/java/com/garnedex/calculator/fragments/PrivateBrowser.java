/*
 * Runs a WebView browser with a URL bar, a progress bar, a back/forward/refresh menu and a
 * long-press menu for images. Text from the URL bar reaches openUrl when the user presses Done or
 * taps the action view. openUrl loads the text as a web address or as a Google search.
 * webViewClient marks each page start and finish: it updates the URL bar, the progress bar and
 * isLoading, then invalidates the options menu so onCreateOptionsMenu can rebuild it from that
 * state. Page alert, confirm and prompt calls go through webChromeClient, whose dialogs can turn
 * off further page dialogs through canMakeDialog until the next page finishes. A long press on an
 * image stores its URL in selectImage, and imageHandler then saves, opens or copies that URL.
 */
package com.garnedex.calculator.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedex.calculator.service.DownloaderService;
import com.garnedex.calculator.utils.TextViewPlus;
import com.garnedex.calculator.views.StackedHorizontalProgressBar;
import com.garnedex.myapplication.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PrivateBrowser extends Fragment {

    /**
     * Item ids for the image context menu entries added in onCreateContextMenu; imageHandler
     * switches on these values, so each must differ from the others.
     */
    private static final int SAVE_IMAGE = 666;
    private static final int SAVE_IMAGE_GALLAY = 667;
    private static final int OPEN_IMAGE = 668;
    private static final int COPY_LINK_IMAGE = 669;
    WebView webBrowser;
    TextViewPlus action;
    StackedHorizontalProgressBar progress;
    EditText urlEdit;
    /**
     * URL of the last long-pressed image. onCreateContextMenu sets it before the menu shows, and
     * imageHandler reads it when an entry is picked.
     */
    private String selectImage;

    /**
     * Returns true for every id, so the menu system treats each click as handled.
     */
    MenuItem.OnMenuItemClickListener imageHandler = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case SAVE_IMAGE:
                    try {
                        // Hands the image URL to DownloaderService; the two save entries differ
                        // only in the "file" extra. A failure to start the service is printed and
                        // swallowed, so the menu still closes normally.
                        Intent intent = new Intent(getActivity(), DownloaderService.class);
                        intent.putExtra("file", 1254);
                        intent.putExtra("url", selectImage);
                        getActivity().startService(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SAVE_IMAGE_GALLAY:
                    try {

                        Intent intent = new Intent(getActivity(), DownloaderService.class);
                        intent.putExtra("file", 1241);
                        intent.putExtra("url", selectImage);
                        getActivity().startService(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case OPEN_IMAGE:
                    // Loads the image itself in this WebView, which fires onPageStarted and puts
                    // the image URL into the URL bar.
                    webBrowser.loadUrl(selectImage);
                    break;
                case COPY_LINK_IMAGE:
                    // Puts the image URL on the system clipboard as plain text labelled "link".
                    ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("link", selectImage);
                    manager.setPrimaryClip(data);
                    Toast.makeText(getActivity(), "Linked copied to clip board", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    };

    MenuItem.OnMenuItemClickListener audio = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            return true;
        }
    };
    MenuItem.OnMenuItemClickListener video = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {


            return true;
        }
    };
    MenuItem.OnMenuItemClickListener file = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return true;
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables JavaScript and form-data saving, and attaches both clients before the first
        // loadUrl, so even the start page reports progress and dialogs through them.
        View view = inflater.inflate(R.layout.private_browser_layout, container, false);
        urlEdit = (EditText) view.findViewById(R.id.url);
        progress = (StackedHorizontalProgressBar) view.findViewById(R.id.progress);
        webBrowser = (WebView) view.findViewById(R.id.webBrowser);
        WebSettings webSettings = webBrowser.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);

        action = (TextViewPlus) view.findViewById(R.id.action);

        webBrowser.setWebViewClient(webViewClient);

        webBrowser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }
        });

        webBrowser.setWebChromeClient(webChromeClient);


        webBrowser.loadUrl("https://www.google.com");

        getActivity().setTitle("Private Browser");
        // Without setHasOptionsMenu the menu callbacks below are never called.
        // registerForContextMenu makes a long press on the WebView reach onCreateContextMenu.
        setHasOptionsMenu(true);
        registerForContextMenu(webBrowser);


        // onPageStarted makes the URL bar non-focusable in touch mode. A tap therefore re-enables
        // focus by hand and selects the whole text, so typing replaces the current URL.
        urlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!view.hasFocus()) {
                    urlEdit.setFocusableInTouchMode(true);
                    urlEdit.requestFocus();
                    urlEdit.setSelection(0, urlEdit.getText().length());
                }
            }
        });
        // The action view stays hidden until the URL bar gains focus; the focus listener below
        // shows and hides it.
        action.setVisibility(View.GONE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the load starts, focus is dropped and touch focus is disabled again. The
                // focus listener then hides the action view.
                openUrl(urlEdit.getText().toString());
                hideKeyBoard();
                urlEdit.setFocusableInTouchMode(false);
                urlEdit.clearFocus();

            }
        });

        // Losing focus puts the cursor back at position 0 and hides both the action view and the
        // keyboard. Gaining focus shows the action view and forces the soft keyboard open.
        urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    urlEdit.setSelection(0);
                    action.setVisibility(View.GONE);
                    hideKeyBoard();

                } else {
                    action.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                }

            }
        });
        // Done does the same as tapping the action view. Other IME actions return false, so the
        // editor keeps its default handling for them.
        urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    openUrl(urlEdit.getText().toString());
                    hideKeyBoard();
                    urlEdit.setFocusableInTouchMode(false);
                    urlEdit.clearFocus();
                    handle = true;
                }


                return handle;
            }
        });
        return view;

    }

    /**
     * Shared by the three JS dialog handlers. Once it is false, page dialogs are cancelled without
     * being shown, and onPageFinished sets it back to true.
     */
    private boolean canMakeDialog = true;

    WebChromeClient webChromeClient = new WebChromeClient() {


        // Returning true tells WebView that the app owns this dialog. The script then waits for
        // result.confirm() or result.cancel() from the button handlers or the cancel listener.
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (canMakeDialog) {

                // The layout holds the page message and a checkbox. If the box is ticked when
                // either button is pressed, canMakeDialog becomes false and later dialogs are
                // suppressed.
                View dialoglayout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_daialog_web, null, false);
                final CheckBox checkBox = (CheckBox) dialoglayout.findViewById(R.id.stop);
                TextView content = (TextView) dialoglayout.findViewById(R.id.content);
                content.setText(message);

                AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setView(dialoglayout).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        if (checkBox.isChecked()) {
                            canMakeDialog = false;

                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        if (checkBox.isChecked()) {
                            canMakeDialog = false;

                        }
                    }
                });
                // Back or a touch outside cancels the dialog without a button; the page is
                // answered as by Cancel.
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                AlertDialog alert = b.create();
                alert.show();
            } else {
                // When dialogs are suppressed, the result is cancelled at once so the script is
                // not left waiting. Returning true still keeps WebView from showing its own
                // dialog.
                result.cancel();
            }

            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            if (canMakeDialog) {

                View dialoglayout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_daialog_web, null, false);
                final CheckBox checkBox = (CheckBox) dialoglayout.findViewById(R.id.stop);
                TextView content = (TextView) dialoglayout.findViewById(R.id.content);
                content.setText(message);

                AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setView(dialoglayout).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        if (checkBox.isChecked()) {
                            canMakeDialog = false;

                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        if (checkBox.isChecked()) {
                            canMakeDialog = false;

                        }
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                AlertDialog alert = b.create();
                alert.show();
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Alert dialog built from the same layout, with its own OK and Cancel handling.
            if (canMakeDialog) {

                View dialoglayout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_daialog_web, null, false);
                final CheckBox checkBox = (CheckBox) dialoglayout.findViewById(R.id.stop);
                TextView content = (TextView) dialoglayout.findViewById(R.id.content);
                content.setText(message);

                AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setView(dialoglayout).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        if (checkBox.isChecked()) {
                            canMakeDialog = false;

                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        canMakeDialog = false;

                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                AlertDialog alert = b.create();
                alert.show();
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress is the 0–100 load percentage and is passed straight to the bar;
            // onPageStarted resets the bar to 0.
            progress.setProgress(newProgress);

        }
    };

    /**
     * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it to hide refresh
     * while a page loads.
     */
    private boolean isLoading = false;
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Callbacks can arrive after the fragment has lost its activity, so the UI is touched
            // only while getActivity() is non-null. The menu is invalidated after isLoading is
            // set, so the rebuild hides refresh. The bar shows the new URL and goes back to
            // non-focusable.
            if (getActivity() != null) {
                isLoading = true;
                getActivity().invalidateOptionsMenu();
                urlEdit.setText(url);
                urlEdit.clearFocus();
                urlEdit.setFocusableInTouchMode(false);
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // isLoading is cleared before the menu is invalidated, so the rebuilt menu shows
            // refresh again. The action bar title becomes the page title, and page dialogs are
            // allowed again for the next page.
            progress.setVisibility(View.GONE);
            isLoading = false;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(view.getTitle());
            }
            canMakeDialog = true;
        }
    };

    /**
     * Sets the action bar title from a string resource; each finished page later replaces it with
     * the page title.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.private_broswer));


    }

    /**
     * Uses the window token of the view that has focus. If no view has focus, the keyboard is left
     * as it is.
     */
    private void hideKeyBoard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void openUrl(String url) {
        if (Patterns.WEB_URL.matcher(url).matches()) {
            if (url.startsWith("http")) {

                webBrowser.loadUrl(url);

            } else if (url.startsWith("www")) {

                String nurl = "http://" + url;
                webBrowser.loadUrl(nurl);

            } else {
                // "www." goes only before a bare domain; a host with more parts keeps its name.
                String host = url.split("[/:?#]")[0];
                String nurl = (host.indexOf('.') == host.lastIndexOf('.') ? "http://www." : "http://") + url;
                webBrowser.loadUrl(nurl);
            }

        } else {

            try {

                // UTF-8 is a charset every Java platform must support, so the catch below is not
                // expected to run.
                webBrowser.loadUrl("https://www.google.com/search?q=" + URLEncoder.encode(url, "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.private_browser, menu);

        if (isLoading) {
            menu.findItem(R.id.refresh).setVisible(false);

        } else {
            menu.findItem(R.id.refresh).setVisible(true);
        }
        menu.findItem(R.id.back).setVisible(webBrowser.canGoBack());
        menu.findItem(R.id.forword).setVisible(webBrowser.canGoForward());

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids other than back, forward and refresh go to the superclass, and its return value is
        // passed on.
        boolean hand = true;
        switch (item.getItemId()) {
            case R.id.back:
                webBrowser.goBack();
                break;
            case R.id.forword:
                webBrowser.goForward();
                break;
            case R.id.refresh:
                webBrowser.reload();
                break;
            default:
                hand = super.onOptionsItemSelected(item);

        }
        return hand;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        WebView.HitTestResult hitTestResult = webBrowser.getHitTestResult();
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {             // Menu options for an image.
            // Stored before the items are added, because imageHandler reads it only when an entry
            // is later picked.
            selectImage = hitTestResult.getExtra();
            menu.setHeaderTitle("Image Menu");
            MenuItem saveImage = menu.add(0, SAVE_IMAGE, 0, "Save Image In vault");
            saveImage.setOnMenuItemClickListener(imageHandler);

            MenuItem saveImageGallary = menu.add(0, SAVE_IMAGE_GALLAY, 0, "Save Image in gallary");
            saveImageGallary.setOnMenuItemClickListener(imageHandler);

            MenuItem openImage = menu.add(0, OPEN_IMAGE, 0, "Open Image link");
            openImage.setOnMenuItemClickListener(imageHandler);

            MenuItem copyUrl = menu.add(0, COPY_LINK_IMAGE, 0, "Copy Link");
            copyUrl.setOnMenuItemClickListener(imageHandler);

        } else if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

        }

    }

}
