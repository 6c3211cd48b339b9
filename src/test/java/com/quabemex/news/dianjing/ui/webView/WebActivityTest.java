package com.quabemex.news.dianjing.ui.webView;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.quabemex.news.dianjing.server.StandInServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browsers built on BaseWebviewActivity: WebActivity, ChunyuWebActivity and DownApkWebActivity. */
@Config(shadows = ShadowPageWebView.class)
public class WebActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * All three activities keep a PullToRefreshWebView under R.id.webview; the shadows act on the
     * WebView inside it.
     */
    static WebView webOf(android.app.Activity activity) {
        return ((PullToRefreshWebView) activity.findViewById(R.id.webview)).getRefreshableView();
    }

    static String title(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.iv_base_webview_title)).getText().toString();
    }

    @Test
    public void articleAdOpensItsLandingPageAndReportsShownClickedLanded() {
        // Events already in the record are skipped by index, so only the requests this test causes
        // are counted.
        int sent = received("/appService/adevent").size();
        News_Base_Fragment article = NewsLeftActivityTest.openArticle(NewsLeftActivityTest.ARTICLE);
        waitFor(() -> adEvent(sent, "2") != null); // the article's full-screen ad came from the ad platform and shows
        article.getView().findViewById(R.id.cover_imageview_lianluo_ad).performClick();
        // The click starts the landing page; its intent is taken here and built into a WebActivity
        // below, as the system would start it.
        Intent landing = shadowOf(article.getActivity()).getNextStartedActivity();

        WebActivity web = Robolectric.buildActivity(WebActivity.class, landing).setup().get();
        String url = "http://htmlnew.staging.example/adlanding?adId=ad1005";
        assertEquals(url, webOf(web).getUrl());
        assertEquals("点睛生活", title(web));
        // onPageFinished is called by hand twice: once for the landing page and once for a page
        // reached from it.
        shadowOf(webOf(web)).getWebViewClient().onPageFinished(webOf(web), url);
        shadowOf(webOf(web)).getWebViewClient().onPageFinished(webOf(web), "http://htmlnew.staging.example/o2o/shop?id=2001"); // a further page
        waitFor(() -> adEvent(sent, "1") != null && adEvent(sent, "5") != null);
        // Two pages finished, yet there is exactly one "5" event, so that state is reported once
        // per landing, not once per page.
        assertEquals(1, adEvents(sent, "ad1005", "5"));
    }

    /** How many ad events of the ad and state the stand-in got since sent, once the app's requests have ended. */
    static long adEvents(int sent, String adId, String state) {
        com.squareup.okhttp.Dispatcher calls = com.quabemex.news.dianjing.api.ApiClient.getClient().getDispatcher();
        // Counts only after no OkHttp call is running or queued, so a request still in flight
        // cannot be left out of the count.
        waitFor(() -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        // For example, with sent at 3 and six recorded events, only the three newest are filtered.
        return received("/appService/adevent").subList(sent, received("/appService/adevent").size()).stream()
                .filter(e -> adId.equals(e.get("adId")) && state.equals(e.get("state"))).count();
    }

    /**
     * Returns the first matching ad1005 event, or null, without waiting, so it can be polled
     * inside waitFor.
     */
    private static Map<String, String> adEvent(int sent, String state) {
        for (Map<String, String> e : received("/appService/adevent").subList(sent, received("/appService/adevent").size())) {
            if ("ad1005".equals(e.get("adId")) && state.equals(e.get("state"))) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void customSchemeLinkOpensInWebActivityOverHttp() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("dianjingurl://htmlnew.staging.example/o2o/shop?id=2001"));
        view.putExtra("from", "0"); // as a "right" H5 page hands on its links
        // Resolving through the package manager checks that the manifest routes the custom scheme
        // to WebActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(WebActivity.class.getName(), target.activityInfo.name);

        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, view).setup();
        assertEquals("http://htmlnew.staging.example/o2o/shop?id=2001", webOf(controller.get()).getUrl());
        assertEquals("常见问题", title(controller.get()));
        WebView page = webOf(controller.get());
        assertNotNull(shadowOf(page).getJavascriptInterface("native"));
        boolean[] located = new boolean[2];
        // The callback gets the origin, allow and retain; the first flag stays false only if
        // location is neither granted nor remembered for the other site.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.example.com/", (o, allow, keep) -> located[0] = allow || keep);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://htmlnew.staging.example/", (o, allow, keep) -> located[1] = allow);
        assertFalse(located[0]); // another site's page gets no location
        assertTrue(located[1]);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/shop");
        assertNull(shadowOf(page).getJavascriptInterface("native")); // another site's page loads without the bridge
        // Two history entries give the back key a page to return to.
        shadowOf(page).pushEntryToHistory("http://htmlnew.staging.example/o2o/shop?id=2001");
        shadowOf(page).pushEntryToHistory("http://www.example.com/shop");
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(shadowOf(page).getJavascriptInterface("native")); // back on the app's page
        // Unlike ChunyuWebActivity below, WebActivity finishes itself once it is stopped.
        controller.pause().stop();
        assertTrue(controller.get().isFinishing()); // leaving the page closes it
    }

    @Test
    public void chunyuPageOpensItsUrlAndStaysWhenLeft() {
        Intent intent = new Intent(app, ChunyuWebActivity.class); // as the life page's tiles hand on a chunyu link
        intent.putExtra("from", "2");
        intent.putExtra("url", "http://trunk.summer2.chunyu.me/clinic");
        ActivityController<ChunyuWebActivity> controller = Robolectric.buildActivity(ChunyuWebActivity.class, intent).setup();
        assertEquals("http://trunk.summer2.chunyu.me/clinic", webOf(controller.get()).getUrl());
        assertEquals("点睛生活", title(controller.get()));
        assertNull(shadowOf(webOf(controller.get())).getJavascriptInterface("native"));
        controller.pause().stop();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void downloadPageHandsDownloadsToTheDownloader() {
        Intent intent = new Intent(app, DownApkWebActivity.class); // as the life page's banner hands on its url
        intent.putExtra("url", "http://htmlnew.staging.example/o2o/list?categoryId=103");
        DownApkWebActivity page = Robolectric.buildActivity(DownApkWebActivity.class, intent).setup().get();
        assertEquals("http://htmlnew.staging.example/o2o/list?categoryId=103", webOf(page).getUrl());

        // The arguments are the URL, an empty user agent, the content disposition, the MIME type
        // and a content length of zero.
        shadowOf(webOf(page)).getDownloadListener().onDownloadStart("http://htmlnew.staging.example/apk/newsdianjing-V1.0.1.apk",
                "", "attachment", "application/vnd.android.package-archive", 0);
        assertEquals("正在后台下载中", ShadowToast.getTextOfLatestToast());
        Intent[] install = new Intent[1];
        // The array carries the intent out of the lambda, which can only capture effectively final
        // locals; the install intent appears only once the download ends.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
