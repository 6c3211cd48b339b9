/*
 * Drives the H5 news page's web view client with a custom-scheme link, then follows the
 * NewsLeftMoreActivity it starts, checking the channel page's URL, its return button and the
 * "native" bridge's isFiveChannel answer. The return button does not close the activity by itself:
 * it makes the H5 page load a getCookies script, and only the bridge call with "1" finishes the
 * activity. A second run checks the secure scheme and that recreating the activity keeps one
 * fragment on the same page.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.page.H5NewsPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "more channels" page opened from the H5 news page, and its way back. */
@Config(shadows = ShadowPageWebView.class)
public class NewsLeftMoreActivityTest extends AppTest {

    @Test
    public void getMoreLinkOpensChannelPageWhichReturnsThroughTheH5Page() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        H5NewsPage h5 = new H5NewsPage(Robolectric.setupActivity(android.app.Activity.class)); // as the home screen hosts it
        WebView h5Web = (WebView) ((com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView)
                h5.findViewById(R.id.webview)).getRefreshableView();
        // Hands the link to the page's client as a tap on it would; the app answers by starting an
        // activity, whose intent is read back below.
        shadowOf(h5Web).getWebViewClient().shouldOverrideUrlLoading(h5Web, "dianjingurl://htmlnew.staging.example/lift/getMore?uid=1");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsLeftMoreActivity.class.getName(), next.getComponent().getClassName());

        NewsLeftMoreActivity more = Robolectric.buildActivity(NewsLeftMoreActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        News_Base_Fragment one = NewsLeftActivityTest.shown(more);
        // The dianjingurl scheme is turned into plain http, with host, path and query kept.
        assertEquals("http://htmlnew.staging.example/lift/getMore?uid=1", one.getWebView().getUrl());

        one.getView().findViewById(R.id.iv_base_webview_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from ShadowWebView's record of the last load, which keeps script loads; getUrl
        // would not show a script load under ShadowPageWebView.
        assertEquals("javascript:getCookies()", shadowOf(h5Web).getLastLoadedUrl()); // the H5 page heard the way back
        assertFalse(more.isFinishing()); // the page decides whether it may close

        // Reflection is used because the bridge is only known as Object here.
        Object bridge = shadowOf(one.getWebView()).getJavascriptInterface("native");
        bridge.getClass().getMethod("isFiveChannel", String.class).invoke(bridge, "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选满5个频道", ShadowToast.getTextOfLatestToast());
        assertFalse(more.isFinishing());
        bridge.getClass().getMethod("isFiveChannel", String.class).invoke(bridge, "1");
        // No looper idle is needed: the "1" answer finishes the activity within the call.
        assertTrue(more.isFinishing());
    }

    @Test
    public void secureDianjingLinkOpensOverHttps() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsLeftMoreActivity.class);
        intent.putExtra("newsurl", "sdianjingurl://htmlnew.staging.example/lift/getMore");
        org.robolectric.android.controller.ActivityController<NewsLeftMoreActivity> controller =
                Robolectric.buildActivity(NewsLeftMoreActivity.class, intent).setup();
        // The sdianjingurl scheme becomes https.
        assertEquals("https://htmlnew.staging.example/lift/getMore", NewsLeftActivityTest.shown(controller.get()).getWebView().getUrl());

        controller.recreate(); // as after the process was let go in the background
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one fragment after recreation, so the restored fragment is not joined by a
        // second copy.
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
        assertEquals("https://htmlnew.staging.example/lift/getMore", NewsLeftActivityTest.shown(controller.get()).getWebView().getUrl());
        // Ends with a back press, which the test only needs to run without throwing.
        controller.get().onBackPressed();
    }
}
