/*
 * Hosts an H5NewsPage in a bare activity, calls load, and works on the WebView through
 * Robolectric's shadow. The first test checks the loaded url, the "native" script bridge, the
 * geolocation answer for each site, and where links of each scheme are sent. The second test calls
 * the page's script-facing methods directly, some on the bridge thread via onBridgeThread. It then
 * drains the main looper so the UI work they post runs before the dialog, video view, share
 * parameters and stored version are checked.
 */
package com.quabemex.news.dianjing.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivity;

import com.quabemex.news.dianjing.util.AppPreferences;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.quabemex.news.dianjing.ui.webView.NewsLeftActivityTest.onBridgeThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 news page, placed and loaded as a page container does with its pages (no line of the code
 * creates one, so the test is its host).
 */
public class H5NewsPageTest extends AppTest {

    @Test
    public void loadsTheH5ChannelPageAndRoutesItsLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5NewsPage page = new H5NewsPage(activity);
        activity.setContentView(page);
        page.load();

        WebView webView = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
        ShadowWebView web = shadowOf(webView);
        assertEquals(ApiConstants.ServiceUrls.leftServiceHtml5Url, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("native"));
        boolean[] located = new boolean[2];
        // For a foreign site the callback records allow or keep, so granting either one fails the
        // check below.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.example.com/", (o, allow, keep) -> located[0] = allow || keep);
        // For the app's own host only allow is recorded.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://htmlnew.staging.example/", (o, allow, keep) -> located[1] = allow);
        assertFalse(located[0]); // another site's page gets no location
        assertTrue(located[1]);

        // Following a link to another site removes the bridge, and calling load again puts it
        // back.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.com/news");
        assertNull(web.getJavascriptInterface("native")); // another site's page loads without the bridge
        page.load();
        assertNotNull(web.getJavascriptInterface("native"));

        // The dianjingurl scheme opens NewsLeftActivity and passes the whole url, unchanged, as
        // the newsurl extra.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "dianjingurl://htmlnew.staging.example/lift/newsdetail?newid=10002");
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsLeftActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("dianjingurl://htmlnew.staging.example/lift/newsdetail?newid=10002", article.getStringExtra("newsurl"));

        // The gameurl scheme opens GameWebviewActivity instead.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "gameurl://htmlnew.staging.example/game");
        assertEquals(GameWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageScriptSharesShowsDialogAndVideoAndStoresItsVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5NewsPage page = new H5NewsPage(activity);
        activity.setContentView(page);
        // The only outcome checked is the toast built from the
        // weixinsdk_demo_support_api_level_hint string.
        page.shareweixin("高温", "", "http://htmlnew.staging.example/newsdetail?newid=10001", "点睛"); // before any share dialog
        assertEquals(activity.getString(R.string.weixinsdk_demo_support_api_level_hint), ShadowToast.getTextOfLatestToast());

        // These methods are called from page script off the main thread, so they run on the bridge
        // thread here; the UI work they post runs at the next looper drain.
        onBridgeThread(() -> {
            page.showNeterrorDialog("1", "温馨提示", ApiConstants.ServiceUrls.leftServiceHtml5Url);
            page.showAndPlayVideo(10f, "http://htmlnew.staging.example/media/video1.mp4");
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.videoview_in_webview).getVisibility());

        // Clearing the recorded parameters first ensures the assertion below sees this share's
        // values.
        Tencent.lastShareParams = null;
        onBridgeThread(() -> page.show_share_dialog("高温", "", "http://htmlnew.staging.example/newsdetail?newid=10001", "点睛"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping qqtext in the shown dialog shares with the title that was given to
        // show_share_dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.qqtext).performClick();
        assertEquals("高温", Tencent.lastShareParams.getString(QQShare.SHARE_TO_QQ_TITLE));

        // The stored version "1" is older than the "2" the page reports.
        AppPreferences.setString("h5news", "1");
        page.currentVersion("h5news", "2");
        assertEquals("2", AppPreferences.getString("h5news")); // else the cache is cleared on every later call
    }
}
