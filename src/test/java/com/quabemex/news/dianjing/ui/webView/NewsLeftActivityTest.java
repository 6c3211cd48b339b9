/*
 * Checks NewsLeftActivity, the article screen that stacks level one, two and three fragments and
 * keeps all but the shown one hidden. openArticle builds the launch intent as a tapped list row
 * would and idles the looper for the delayed page set-up; shown, onBridgeThread and beacon are
 * static helpers for this and other tests. The tests trace link taps into deeper levels, back
 * steps, and start and end read-time beacons. They also cover a recreate, full-screen video, game
 * links over https that turn off sharing and ads, apk downloads, subtitle calls to page scripts,
 * and the banner that a home-screen setting hides. AppConfig.shareAndAdsEnabled is process-wide,
 * so an @After method resets it.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.customview.danmuview;
import com.quabemex.news.dianjing.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static com.quabemex.news.dianjing.server.StandInServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen: its three levels, read-time beacons, apk links, bullet comments and the GDT banner. */
@Config(shadows = ShadowPageWebView.class)
public class NewsLeftActivityTest extends AppTest {

    /**
     * The plain http form of the article; the dianjingurl link in the first test opens this same
     * address.
     */
    public static final String ARTICLE = "http://htmlnew.staging.example/newsdetail?newid=10001";

    /** Opens an article as a tapped list row does (LeftNewsPager), and returns its shown level. */
    public static News_Base_Fragment openArticle(String newsurl) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NewsLeftActivity.class);
        intent.putExtra("newsurl", newsurl);
        // These extras come back in the read-time beacons: beanid as bid and newschannel as the
        // channel.
        intent.putExtra("newsid", "10001");
        intent.putExtra("beantitle", "全国多地迎来入夏首轮高温 气象部门提醒注意防暑");
        intent.putExtra("beanid", "10300");
        intent.putExtra("newschannel", "头条");
        intent.putExtra("newsposition", "0");
        NewsLeftActivity activity = Robolectric.buildActivity(NewsLeftActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // initPage runs 50 ms after onResume
        return shown(activity);
    }

    /** Calls the bridge as a page script does: on a thread of its own, which has no looper. */
    public static void onBridgeThread(Runnable call) throws InterruptedException {
        // An exception on another thread would not fail the test, so it is kept and asserted after
        // join; the thread has no looper, so a call that needs a Handler on its caller's thread
        // fails here.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        assertNull(thrown[0]);
    }

    /**
     * Returns the first fragment that is not hidden, or null if none; a fragment of another type
     * would throw on the cast.
     */
    public static News_Base_Fragment shown(android.app.Activity activity) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return (News_Base_Fragment) f;
            }
        }
        return null;
    }

    @Test
    public void tappedNewsOpensArticleLinksGoDeeperBackStepsAndReadTimeIsReported() {
        registerDevice();
        // Beacons are counted before the article opens, so readTime and beacon look only at this
        // test's reports.
        int sent = received("/beacons/").size();
        News_Base_Fragment one = openArticle("dianjingurl://htmlnew.staging.example/newsdetail?newid=10001");
        NewsLeftActivity activity = (NewsLeftActivity) one.getActivity();
        WebView page = one.getWebView();
        assertTrue(one instanceof News_Level_One_fragment);
        assertEquals(ARTICLE, page.getUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("native"));

        String link = "http://htmlnew.staging.example/newsdetail?newid=10002";
        // The fragment transaction is posted, so the looper is idled before the new level is
        // looked up.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link); // a link tapped in the page
        shadowOf(Looper.getMainLooper()).idle();
        News_Base_Fragment two = shown(activity);
        assertTrue(two instanceof News_Level_Two_Fragment);
        assertEquals(link, two.getWebView().getUrl());
        assertEquals("点睛新闻", ((TextView) two.getView().findViewById(R.id.iv_base_webview_title2)).getText().toString());

        // The first back pops level two and shows level one again; the second finishes the
        // activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) == one && !activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        waitFor(() -> readTime(sent, "endtime") != null);
        Map<String, String> start = readTime(sent, "starttime");
        Map<String, String> end = readTime(sent, "endtime");
        assertEquals("10300", end.get("bid"));
        assertEquals("头条", end.get("newschannel"));
        // The end beacon's start time is the start beacon's newstime, and duration is newstime
        // minus starttime: for example 1000 and 4000 give 3000.
        assertEquals(start.get("newstime"), end.get("starttime"));
        assertEquals(Long.parseLong(end.get("newstime")) - Long.parseLong(end.get("starttime")), Long.parseLong(end.get("duration")));
        // An extra second of looper time lets a late second end report arrive, so the count of one
        // holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, received("/beacons/").subList(sent, received("/beacons/").size()).stream()
                .filter(b -> "endtime".equals(b.get("timetype"))).count()); // one end report, though back finishes twice
    }

    /**
     * Returns the first beacon after the given count for article 10001 with that time type, or
     * null.
     */
    private static Map<String, String> readTime(int sent, String type) {
        for (Map<String, String> b : received("/beacons/").subList(sent, received("/beacons/").size())) {
            if ("10001".equals(b.get("newsid")) && type.equals(b.get("timetype"))) {
                return b;
            }
        }
        return null;
    }

    @After
    public void leaveGameMode() {
        AppConfig.shareAndAdsEnabled = true; // the app's default, which a game page turns off for the whole process
    }

    @Test
    public void linksFromLevelTwoOpenLevelThreeWhichThenReloadsItself() {
        News_Base_Fragment one = openArticle(ARTICLE);
        NewsLeftActivity activity = (NewsLeftActivity) one.getActivity();
        // onUrlRedirect is called as the page would: from level one a link opens level two, and
        // from level two a gameurl link opens level three titled "点睛游戏".
        activity.onUrlRedirect("http://htmlnew.staging.example/newsdetail?newid=10002");
        shadowOf(Looper.getMainLooper()).idle();
        activity.onUrlRedirect("gameurl://htmlnew.staging.example/newsdetail?newid=10005");
        shadowOf(Looper.getMainLooper()).idle();
        News_Base_Fragment three = shown(activity);
        assertTrue(three instanceof News_Level_Three_Fragment);
        assertEquals("http://htmlnew.staging.example/newsdetail?newid=10005", three.getWebView().getUrl());
        assertEquals("点睛游戏", ((TextView) three.getView().findViewById(R.id.iv_base_webview_title2)).getText().toString());
        // A further link on level three reloads level three in place instead of adding a fourth
        // level.
        activity.onUrlRedirect("http://htmlnew.staging.example/newsdetail?newid=10006");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) == three);
        assertEquals("http://htmlnew.staging.example/newsdetail?newid=10006", three.getWebView().getUrl());
        assertNotNull(shadowOf(three.getWebView()).getJavascriptInterface("native"));
        activity.onUrlRedirect("http://www.example.com/news");
        assertNull(shadowOf(three.getWebView()).getJavascriptInterface("native")); // another site's page loads without the bridge
    }

    @Test
    public void backOrAQuickPauseBeforeThePageIsBuiltOrARecreateLeaveOnePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsLeftActivity.class);
        intent.putExtra("newsurl", ARTICLE);
        ActivityController<NewsLeftActivity> controller = Robolectric.buildActivity(NewsLeftActivity.class, intent).setup();
        // Back and a pause and resume come before the 50 ms set-up has run, yet once it runs a
        // single page with the article shows.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().resume(); // e.g. a dialog within 50 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        News_Base_Fragment one = shown(controller.get());
        assertEquals(ARTICLE, one.getWebView().getUrl());

        // The error dialog is asked for from a thread without a looper, so it must be posted to
        // the main thread; the idle lets it show.
        onBridgeThread(() -> one.showNeterrorDialog("1", "温馨提示", ARTICLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After the recreate the fragment manager holds only the new page, not a restored one as
        // well.
        controller.recreate(); // as after the process was let go in the background
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, controller.get().getFragmentManager().getFragments().size()); // one page, not the old one under it
    }

    @Test
    public void pageVideoGoesFullScreenAndBackLeavesFullScreenFirst() {
        News_Base_Fragment one = openArticle(ARTICLE);
        NewsLeftActivity activity = (NewsLeftActivity) one.getActivity();
        View video = new View(activity);
        boolean[] told = {false};
        // The custom view callback only sets a flag, so the test can see that back ends full
        // screen through it.
        shadowOf(one.getWebView()).getWebChromeClient().onShowCustomView(video, () -> told[0] = true);
        ViewGroup videoLayout = (ViewGroup) one.getView().findViewById(R.id.video_webview_Layout);
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertTrue(videoLayout.getChildAt(0) == video);
        assertEquals(View.INVISIBLE, one.getView().findViewById(R.id.nonVideoLayout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());

        // Back is consumed by full screen: the video layout goes, the page returns, portrait is
        // asked for and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(told[0]);
        assertEquals(View.GONE, videoLayout.getVisibility());
        assertEquals(View.VISIBLE, one.getView().findViewById(R.id.nonVideoLayout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void gameLinkOpensOverHttpsWithoutShareButtonOrBanner() {
        // The sgameurl scheme becomes https and turns the process-wide share-and-ads flag off,
        // which hides the share button and leaves the banner slot empty.
        News_Base_Fragment one = openArticle("sgameurl://htmlnew.staging.example/newsdetail?newid=10003");
        assertEquals("https://htmlnew.staging.example/newsdetail?newid=10003", one.getWebView().getUrl());
        assertFalse(AppConfig.shareAndAdsEnabled);
        assertEquals(View.GONE, one.getView().findViewById(R.id.news_share_btn).getVisibility());
        assertEquals(0, ((FrameLayout) one.getView().findViewById(R.id.guangdiantongg_framelayout)).getChildCount());
        // Even when the page asks for the banner, none is added while the flag is off.
        one.showadview(); // the page asks for the banner it has none of
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((FrameLayout) one.getView().findViewById(R.id.guangdiantongg_framelayout)).getChildCount());
    }

    @Test
    public void apkLinkInArticleIsDownloadedAndOffered() {
        News_Base_Fragment one = openArticle(ARTICLE);
        String apk = "http://htmlnew.staging.example/apk/newsdianjing-V1.0.1.apk";
        // An apk link seen at page start is downloaded and offered with ACTION_VIEW and the apk
        // MIME type; the file must exist and not be empty.
        shadowOf(one.getWebView()).getWebViewClient().onPageStarted(one.getWebView(), apk, null);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void danmuButtonsCallPageScriptsAndPageLinesShow() throws Exception {
        registerDevice();
        int sent = received("/beacons/").size();
        News_Base_Fragment one = openArticle(ARTICLE);
        WebView page = one.getWebView();
        Object bridge = shadowOf(page).getJavascriptInterface("native");
        // The bridge is called through reflection because its type is not referenced here; the
        // title and id it gets turn up in different beacons.
        bridge.getClass().getMethod("settitle", String.class, String.class).invoke(bridge, "高温", "10001"); // the page names itself

        one.getView().findViewById(R.id.news_danmu_btn).performClick();
        assertEquals("javascript:showSubtitles()", shadowOf(page).getLastLoadedUrl());
        ((EditText) one.getView().findViewById(R.id.mdanmu_edit)).setText("太热了\"");
        one.getView().findViewById(R.id.mdanmu_button_send).performClick();
        assertEquals("javascript:addSubtitle(\"太热了\\\"\")", shadowOf(page).getLastLoadedUrl());

        // A line from the page script reaches the strip after a main-looper idle, and drawing the
        // strip shows it as the first text drawn.
        bridge.getClass().getMethod("mdanmuJavainterface", String.class).invoke(bridge, "注意防暑");
        shadowOf(Looper.getMainLooper()).idle();
        danmuview strip = (danmuview) one.getView().findViewById(R.id.news_danmu);
        assertEquals(View.VISIBLE, strip.getVisibility());
        Canvas canvas = new Canvas();
        strip.draw(canvas);
        assertEquals("注意防暑", shadowOf(canvas).getDrawnTextEvent(0).text);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button takes one tap a second
        one.getView().findViewById(R.id.news_danmu_btn).performClick();
        assertEquals("javascript:stopSubtitles()", shadowOf(page).getLastLoadedUrl());
        // The three beacons are sent in the background, so the test waits for all three before
        // reading their fields.
        waitFor(() -> beacon(sent, "40020") != null && beacon(sent, "40025") != null && beacon(sent, "40021") != null);
        assertEquals("10001", beacon(sent, "40020").get("beantitle"));
        assertEquals("高温", beacon(sent, "40025").get("beantitle"));
    }

    /**
     * Returns the first beacon after the given count with that bid, or null, so waitFor can poll
     * it.
     */
    static Map<String, String> beacon(int sent, String bid) {
        for (Map<String, String> b : received("/beacons/").subList(sent, received("/beacons/").size())) {
            if (bid.equals(b.get("bid"))) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void gdtBannerFollowsTheScrollLockSetting() {
        News_Base_Fragment before = openArticle(ARTICLE);
        FrameLayout slot = (FrameLayout) before.getView().findViewById(R.id.guangdiantongg_framelayout);
        // Without the scroll-lock setting the slot gets a banner view at once, and the banner's
        // container is gone after an idle because no ad arrived.
        assertTrue(slot.getChildAt(0) instanceof BannerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, before.getView().findViewById(R.id.guangdiantong_linearl).getVisibility()); // no ad came

        AppStartTest.launchHome(); // the home screen asks /service/scrolllock_gdt: lockscroll 1 for this channel
        // The home screen's reply stores false under the preference, and the next article then
        // adds no banner.
        waitFor(() -> !AppPreferences.getBooleanWithDefault("is_show_guangdiantong", true));
        News_Base_Fragment after = openArticle(ARTICLE);
        assertEquals(0, ((FrameLayout) after.getView().findViewById(R.id.guangdiantongg_framelayout)).getChildCount());
    }
}
