/*
 * Covers the in-app web view screen: toolbar buttons, the copy-and-share panel, JavaScript alerts,
 * downloads, links to other apps and the image long-press menu. open and longPress are
 * package-level helpers that QrScanTest reuses. No page really loads under Robolectric, so page
 * events are driven by hand through ShadowWebView's clients. longPress sets a hit-test result,
 * builds the context menu, picks a row and waits for the dialog that action ends in.
 */
package com.ixnovel.huijiayou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.TestSupport;
import com.ixnovel.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * A page on the same host as the ad service, made by swapping the FindAds part of its URL for
     * ad/1.html.
     */
    private static final String PAGE = AppConfig.URLS.GET_AD.replace("FindAds", "ad/1.html");

    /**
     * Passes the URL under KEY_URL and runs setup, so the web view has already been asked to load
     * it when this returns.
     */
    static Activity_WebView open(String url) {
        Intent intent = new Intent().putExtra(Activity_WebView.KEY_URL, url);
        return Robolectric.buildActivity(Activity_WebView.class, intent).setup().get();
    }

    @Test
    public void theToolbarAndPanelWorkOnThePage() {
        Activity_WebView web = open(PAGE);
        WebView webView = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(PAGE, shadow.getLastLoadedUrl());

        // While the page is still loading, refresh must do nothing; only after onPageFinished does
        // a click reload, exactly once, and the page title then shows in the window.
        shadow.getWebViewClient().onPageStarted(webView, PAGE, null);
        web.findViewById(R.id.refresh_imageview).performClick();
        assertEquals(0, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageFinished(webView, PAGE);
        assertTrue(TestSupport.texts(web.getWindow().getDecorView()).contains(webView.getTitle()));
        web.findViewById(R.id.refresh_imageview).performClick();
        assertEquals(1, shadow.getReloadInvocations());

        // The panel opens from the copy-share button and closes again after copying; the copied
        // text ends with a space and the page URL.
        View panel = web.findViewById(R.id.copy_share_linearlayout);
        assertEquals(View.GONE, panel.getVisibility());
        web.findViewById(R.id.copy_share_imageview).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        web.findViewById(R.id.copy_textview).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith(" " + PAGE));
        assertEquals(web.getString(R.string.copy_right), ShadowToast.getTextOfLatestToast());

        web.findViewById(R.id.share_textview).performClick();
        // Share goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + PAGE));

        web.findViewById(R.id.other_browser_imageview).performClick();
        assertEquals(PAGE, shadowOf(web).getNextStartedActivity().getDataString());

        // Return steps back in history while the web view can go back, and finishes the activity
        // once it cannot.
        shadow.setCanGoBack(true);
        web.findViewById(R.id.return_imageview).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadow.setCanGoBack(false);
        web.findViewById(R.id.return_imageview).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void alertsDownloadsAndAppLinksLeaveThePage() {
        Activity_WebView web = open(PAGE);
        WebView webView = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        // The alert's message must be shown as a toast; the result receiver does nothing because
        // the test never reads the result.
        shadow.getWebChromeClient().onJsAlert(webView, PAGE, "你好", new JsResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) {
            }
        }));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // A download is handed to another app as a view of its URL.
        shadow.getDownloadListener().onDownloadStart(PAGE + ".apk", "", "", "application/octet-stream", 1);
        assertEquals(PAGE + ".apk", shadowOf(web).getNextStartedActivity().getDataString());

        // A tel link is taken over and sent to another app, while the page's own URL stays in the
        // web view and starts nothing.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals("tel:10086", shadowOf(web).getNextStartedActivity().getDataString());
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, PAGE));
        assertEquals(null, shadowOf(web).getNextStartedActivity());

        web.findViewById(R.id.close_imageview).performClick();
        assertTrue(web.isFinishing());
    }

    /** Long-presses the image at url and picks an action of the menu; returns the dialog it ends in. */
    static List<String> longPress(Activity_WebView web, String url, final int action) {
        WebView webView = (WebView) web.findViewById(R.id.webview);
        // The hit test reports an image at url as the pressed element; createContextMenu then
        // makes the activity show its own AlertDialog menu, read as the latest dialog.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        webView.createContextMenu(new ContextMenuBuilder(web));
        final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The menu must have one row per entry of choose_picture_events; action is a row index
        // into it, for example 2 saves and 3 scans in these tests.
        assertEquals(web.getResources().getStringArray(R.array.choose_picture_events).length, items.getCount());
        items.performItemClick(items.getChildAt(action), action, action);
        // Waits for a showing dialog newer than the menu that no longer contains 请稍后, so a
        // progress dialog shown during the work is passed over and the final result is read.
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().isShowing()
                        && !TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请稍后");
            }
        });
        return TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void savingAnImageFetchesItOnceAndThenReusesTheCopy() {
        // Starts the stub server, which is expected to serve the image below.
        TestSupport.server();
        String image = AppConfig.URLS.GET_AD.replace("FindAds", "ad/2.png");
        Activity_WebView web = open(PAGE);
        String saved = longPress(web, image, 2).get(0);
        // The first save must report a path inside the configured folder after the fixed prefix,
        // ending in .png, and that path must name a real file.
        assertTrue(saved, saved.startsWith("图片保存成功，路径是" + AppConfig.CONFIG.DIR) && saved.endsWith(".png"));
        assertTrue(new java.io.File(saved.substring("图片保存成功，路径是".length())).isFile());
        // Saving the same image again must report the same path, so the earlier copy is reused
        // rather than fetched again.
        assertEquals(saved, longPress(web, image, 2).get(0));
    }

    @Test
    public void anImageThatCannotBeWrittenEndsTheWaitWithAFailure() throws Exception {
        // Puts a plain file where the folder belongs so writing the image fails; the short data
        // URL needs no server.
        File dir = new File(AppConfig.CONFIG.DIR), moved = new File(dir.getPath() + ".moved");
        dir.renameTo(moved);
        new FileOutputStream(dir).close(); // a file where the folder belongs
        try {
            assertEquals("保存失败", longPress(open(PAGE), "data:image/png;base64,AAAA", 2).get(0));
        } finally {
            dir.delete();
            moved.renameTo(dir);
        }
    }
}
