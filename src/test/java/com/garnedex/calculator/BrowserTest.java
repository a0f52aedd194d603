/*
 * Drives the vault's browser from the drawer through its address bar, menu, JavaScript dialogs and
 * image long-press menu. ShadowWebView stands in for a real engine, so loads, history and hit
 * tests are recorded or set by the test. Image saves go through DownloaderService against a
 * loopback HTTP server started by serve. The server sends four bytes, waits for
 * DownloaderService.currentFile to be set, records it, then sends the rest, which reveals which
 * file is open while data still arrives. download runs the service's work on the test thread, so
 * each save ends before the assertions, and the server stops after every test.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnedex.calculator.safebrowser.MainBrowserActivity;
import com.garnedex.calculator.service.DownloaderService;
import com.garnedex.myapplication.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Not a real image; the server only labels it image/png. It must be longer than four bytes
     * because the handler splits the body at index 4.
     */
    private static final byte[] IMAGE = "not really a png, but bytes".getBytes();

    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread only after download has returned.
     */
    private final List<File> seenWhileWriting = new ArrayList<>();

    @After
    public void stopServer() {
        // Only tests that called serve have a server to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Unlocks the vault and picks "browser" in its drawer. */
    private static Activity openBrowser() throws Exception {
        AppStart.setUp("1234");
        AppStart start = new AppStart();
        Activity vault = start.unlock("1234");
        VaultHelper.drawer(vault, R.id.browser);
        // The drawer pick queues the browser's intent; run builds it and anything it starts.
        return start.run(shadowOf(vault).getNextStartedActivity());
    }

    private static WebView webView(Activity browser) {
        return browser.findViewById(R.id.webBrowser);
    }

    private static ShadowWebView web(Activity browser) {
        return shadowOf(webView(browser));
    }

    private static void type(Activity browser, String text) {
        EditText url = browser.findViewById(R.id.url);
        url.setText(text);
        // IME_ACTION_DONE fires the bar's editor action as the keyboard would, and idling lets a
        // load posted to the main looper happen.
        url.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    private static Menu menu(Activity browser) {
        // Invalidating and idling rebuilds the options menu, so item visibility reflects the
        // current history and loading state.
        browser.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        return shadowOf(browser).getOptionsMenu();
    }

    /** A JS result that notes "ok" in answers when the page is answered with OK. */
    private static JsPromptResult jsResult(final List<String> answers) {
        // JsPromptResult serves alerts, confirms and prompts alike; answers keeps outcomes in the
        // order the page dialogs were answered.
        return new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answers.add(result.getResult() ? "ok" : "cancel");
            }
        });
    }

    /** The page dialog on screen, or null. */
    private static AlertDialog pageDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing androidx AlertDialog counts, so a dismissed dialog from an earlier step
        // reads as null.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Long-presses an image of the page and picks the item with the given text. */
    private static void pickImageItem(Activity browser, String imageUrl, String item) {
        // The fake hit test decides what the context menu sees: an image hit whose extra is the
        // given URL.
        web(browser).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        browser.openContextMenu(webView(browser));
        ShadowLooper.idleMainLooper();
        // Under Robolectric the context menu shows as an android.app.AlertDialog whose adapter
        // holds the MenuItems.
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Titles are compared by content, and every match is clicked; an unknown title clicks
            // nothing without failing here.
            if (item.contentEquals(((MenuItem) items.getItem(i)).getTitle())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Serves IMAGE at /img.png and 404 elsewhere on this machine's loopback. */
    private String serve() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/img.png")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The full length is declared up front, so the client waits for every byte even though
            // they arrive in two writes.
            exchange.sendResponseHeaders(200, IMAGE.length);
            OutputStream body = exchange.getResponseBody();
            body.write(IMAGE, 0, 4);
            body.flush();
            // Waits up to five seconds for the service to publish the file it writes to; if it
            // never does, null is recorded and the test's list check fails.
            long end = System.nanoTime() + 5_000_000_000L;
            while (DownloaderService.currentFile == null && System.nanoTime() < end) {
                Thread.yield();
            }
            // Taken while the body is half sent, so it names the file open during the transfer.
            seenWhileWriting.add(DownloaderService.currentFile);
            body.write(IMAGE, 4, IMAGE.length - 4);
            exchange.close();
        });
        server.start();
        // The port is the one the system bound.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the download that the browser asked for, as the service's worker would. */
    private static void download(Activity browser) {
        Intent intent = shadowOf(browser).getNextStartedService();
        // Confirms the browser queued DownloaderService and not another service.
        assertEquals(DownloaderService.class.getName(), intent.getComponent().getClassName());
        DownloaderService service = Robolectric.buildService(DownloaderService.class, intent).create().get();
        // onHandleIntent is not public, so it is called by reflection. It blocks the test thread
        // until the transfer ends, while the server handler runs on its own thread.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        // Toasts and other work posted to the main looper appear only after idling.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerOpensTheBrowserOnItsStartPageAndTheBarLoadsAnAddress() throws Exception {
        Activity browser = openBrowser();
        assertTrue(browser instanceof MainBrowserActivity);
        // The start page is loaded as soon as the browser is created.
        assertEquals("https://www.google.com", web(browser).getLastLoadedUrl());
        type(browser, "https://example.org/a");
        assertEquals("https://example.org/a", web(browser).getLastLoadedUrl());
    }

    @Test
    public void addressesWithoutSchemeGetOneAndOtherTextIsSearched() throws Exception {
        Activity browser = openBrowser();
        type(browser, "www.example.org");
        assertEquals("http://www.example.org", web(browser).getLastLoadedUrl());
        type(browser, "example.org/page");
        assertEquals("http://www.example.org/page", web(browser).getLastLoadedUrl());
        type(browser, "mail.example.org/inbox");
        // A subdomain other than www is kept, and only the scheme is added.
        assertEquals("http://mail.example.org/inbox", web(browser).getLastLoadedUrl());
        type(browser, "cats & dogs");
        // Text with a space is searched; & is encoded as %26 and spaces as +.
        assertEquals("https://www.google.com/search?q=cats+%26+dogs", web(browser).getLastLoadedUrl());
    }

    @Test
    public void menuGoesBackForwardAndReloads() throws Exception {
        Activity browser = openBrowser();
        // pushEntryToHistory builds the shadow's back/forward list without loading pages.
        web(browser).pushEntryToHistory("https://example.org/a");
        web(browser).pushEntryToHistory("https://example.org/b");
        shadowOf(browser).clickMenuItem(R.id.back);
        assertEquals("https://example.org/a", webView(browser).getUrl());
        shadowOf(browser).clickMenuItem(R.id.forword);
        assertEquals("https://example.org/b", webView(browser).getUrl());
        shadowOf(browser).clickMenuItem(R.id.refresh);
        // The shadow counts reload calls instead of reloading.
        assertEquals(1, web(browser).getReloadInvocations());
    }

    @Test
    public void menuShowsOnlyTheMovesTheHistoryAllowsAndNoRefreshWhileLoading() throws Exception {
        Activity browser = openBrowser();
        web(browser).pushEntryToHistory("https://example.org/a");
        Menu menu = menu(browser);
        // With a single entry there is nothing behind or ahead, and refresh shows because nothing
        // is loading.
        assertFalse(menu.findItem(R.id.back).isVisible());
        assertFalse(menu.findItem(R.id.forword).isVisible());
        assertTrue(menu.findItem(R.id.refresh).isVisible());

        web(browser).pushEntryToHistory("https://example.org/b");
        // Calling onPageStarted directly marks a load in progress, which also writes its URL into
        // the bar.
        web(browser).getWebViewClient().onPageStarted(webView(browser), "https://example.org/b", null);
        menu = menu(browser);
        assertTrue(menu.findItem(R.id.back).isVisible());
        assertFalse(menu.findItem(R.id.refresh).isVisible());
        assertEquals("https://example.org/b", ((TextView) browser.findViewById(R.id.url)).getText().toString());

        webView(browser).goBack();
        // After goBack a forward entry exists, and onPageFinished ends loading so refresh shows
        // again.
        web(browser).getWebViewClient().onPageFinished(webView(browser), "https://example.org/a");
        menu = menu(browser);
        assertTrue(menu.findItem(R.id.forword).isVisible());
        assertTrue(menu.findItem(R.id.refresh).isVisible());
    }

    @Test
    public void pageConfirmShowsTheBrowsersDialogAndAnswersWithTheChoice() throws Exception {
        Activity browser = openBrowser();
        List<String> answers = new ArrayList<>();
        WebChromeClient chrome = web(browser).getWebChromeClient();
        // Returning true tells the WebView that the client shows the dialog itself.
        assertTrue(chrome.onJsConfirm(webView(browser), "https://example.org", "Leave?", jsResult(answers)));
        AlertDialog dialog = pageDialog();
        // The page's message is placed in the content view of the browser's own dialog layout.
        assertEquals("Leave?", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("ok"), answers);

        JsPromptResult stay = jsResult(answers);
        chrome.onJsConfirm(webView(browser), "https://example.org", "Stay?", stay);
        // Back cancels the dialog, and the result is cancelled rather than answered.
        pageDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(stay).wasCancelled());
    }

    @Test
    public void pageAlertsAndPromptsAnswerAndStopSuppressesUntilTheNextPage() throws Exception {
        Activity browser = openBrowser();
        List<String> answers = new ArrayList<>();
        WebView view = webView(browser);
        WebChromeClient chrome = web(browser).getWebChromeClient();

        JsPromptResult prompt = jsResult(answers);
        chrome.onJsPrompt(view, "https://example.org", "Name?", "", prompt);
        // The prompt's negative button cancels the page's prompt.
        pageDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(prompt).wasCancelled());
        chrome.onJsAlert(view, "https://example.org", "Hi", jsResult(answers));
        AlertDialog alert = pageDialog();
        ((CheckBox) alert.findViewById(R.id.stop)).setChecked(true);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("ok"), answers);

        JsPromptResult suppressed = jsResult(answers);
        // While suppressed, the confirm still returns true but is cancelled at once and no dialog
        // shows.
        assertTrue(chrome.onJsConfirm(view, "https://example.org", "Again?", suppressed));
        ShadowLooper.idleMainLooper();
        assertNull(pageDialog());
        assertTrue(shadowOf(suppressed).wasCancelled());

        // A finished page load ends the suppression, so the next alert shows again.
        web(browser).getWebViewClient().onPageFinished(view, "https://example.org/next");
        chrome.onJsAlert(view, "https://example.org/next", "Back", jsResult(answers));
        assertEquals("Back", ((TextView) pageDialog().findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void savingAnImageToTheVaultDownloadsItIntoPhotoDownloads() throws Exception {
        String host = serve();
        Activity browser = openBrowser();
        pickImageItem(browser, host + "/img.png", "Save Image In vault");
        download(browser);
        // Vault saves keep the URL's file name under photo/Downloads.
        File saved = new File(browser.getFilesDir(), "photo/Downloads/img.png");
        assertTrue(Arrays.equals(IMAGE, Files.readAllBytes(saved.toPath())));
        // Exactly one file was open during the transfer, and it is the same path as the saved
        // file.
        assertEquals(Arrays.asList(saved), seenWhileWriting);
        // currentFile is cleared once the download ends.
        assertNull(DownloaderService.currentFile);
    }

    @Test
    public void gallerySavesAreScannedNamesDoNotCollideAndFailuresLeaveNothing() throws Exception {
        String host = serve();
        Activity browser = openBrowser();
        // Gallery saves go to the public Pictures folder on the shadow external storage.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pickImageItem(browser, host + "/img.png", "Save Image in gallary");
        download(browser);
        pickImageItem(browser, host + "/img.png", "Save Image in gallary");
        download(browser);
        // A second save of img.png gets (1) before the extension, giving img(1).png.
        File second = new File(pictures, "img(1).png");
        assertTrue(Arrays.equals(IMAGE, Files.readAllBytes(second.toPath())));
        // The saved path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(second.getAbsolutePath()));
        assertEquals("Saved img(1).png", ShadowToast.getTextOfLatestToast());

        // The server answers 404 for this path, so the vault save fails.
        pickImageItem(browser, host + "/missing.png", "Save Image In vault");
        download(browser);
        // The failed save leaves photo/Downloads empty, clears currentFile and reports failure by
        // toast.
        assertEquals(0, new File(browser.getFilesDir(), "photo/Downloads").list().length);
        assertNull(DownloaderService.currentFile);
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesOpenAndCopyTheirLinkAndOtherHitsGetNoMenu() throws Exception {
        Activity browser = openBrowser();
        pickImageItem(browser, "https://example.org/cat.png", "Open Image link");
        assertEquals("https://example.org/cat.png", web(browser).getLastLoadedUrl());
        pickImageItem(browser, "https://example.org/dog.png", "Copy Link");
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/dog.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A link hit yields no menu, so the latest dialog stays the same object as before.
        Dialog before = ShadowDialog.getLatestDialog();
        web(browser).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/"));
        browser.openContextMenu(webView(browser));
        ShadowLooper.idleMainLooper();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
