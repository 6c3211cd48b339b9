/*
 * Checks GameWebviewActivity with the ShadowPageWebView shadow: the intent's game link has its
 * custom scheme turned into http, the title follows the "from" extra and the host's cookies are
 * cleared on start. The page bridge exists only on the app's own host, back walks the page
 * history, and downloads hand off to other activities. An apk link finishes the screen and an
 * install intent comes from the application. An ad landing page reports its load and error events
 * once each. Both tests read the server's received list only past a size taken beforehand.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.quabemex.news.dianjing.server.StandInServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game / service browser: custom schemes, fresh cookies, downloads, and the ad landing events. */
@Config(shadows = ShadowPageWebView.class)
public class GameWebviewActivityTest extends AppTest {

    /**
     * Activities started from the application context, such as the install intent, are read from
     * this object.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gameLinkOpensWithFreshCookiesAndApkLinksDownload() {
        // An old cookie is set first, so a null cookie after launch shows the activity cleared
        // that host's cookies.
        CookieManager.getInstance().setCookie("http://htmlnew.staging.example", "sid=old");
        Intent intent = new Intent(app, GameWebviewActivity.class); // as a game row in a channel list hands it on
        intent.putExtra("game", "gameurl://htmlnew.staging.example/newsdetail?newid=10005");
        intent.putExtra("from", GameWebviewActivity.FROM_LEFT_GAME_XIUXIAN);
        GameWebviewActivity game = Robolectric.buildActivity(GameWebviewActivity.class, intent).setup().get();
        WebView web = WebActivityTest.webOf(game);
        assertEquals("http://htmlnew.staging.example/newsdetail?newid=10005", web.getUrl());
        assertEquals("点睛游戏", WebActivityTest.title(game));
        assertNull(CookieManager.getInstance().getCookie("http://htmlnew.staging.example"));
        // The shadow keeps no history of its own, so the test pushes entries to give back
        // something to go back to.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // A load on another host drops the bridge; after going back to the own host it is added
        // again.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/game");
        shadowOf(web).pushEntryToHistory("http://www.example.com/game");
        assertNull(shadowOf(web).getJavascriptInterface("native")); // another site's page loads without the bridge
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(game.isFinishing()); // back goes back in the page's history
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNotNull(shadowOf(web).getJavascriptInterface("native"));

        // A download that is not an apk goes to an external ACTION_VIEW with the same URL.
        shadowOf(web).getDownloadListener().onDownloadStart("http://htmlnew.staging.example/media/clip.mp4", "", "", "video/mp4", 0);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://htmlnew.staging.example/media/clip.mp4", view.getDataString());

        // The apk is fetched in the background after the screen finishes, so the install intent
        // arrives later from the application, hence the wait.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://htmlnew.staging.example/apk/newsdianjing-V1.0.1.apk", null);
        assertTrue(game.isFinishing());
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void adLandingReportsLoadedOrFailed() {
        // The count before launch limits the search to this test's events.
        int sent = received("/appService/adevent").size();
        Intent intent = new Intent(app, GameWebviewActivity.class); // as an ad row with a game link hands it on
        intent.putExtra("game", "gameurl://htmlnew.staging.example/adlanding?adId=ad1001");
        intent.putExtra("from", GameWebviewActivity.FROM_RIGHT_LIFE_SERVICE);
        intent.putExtra("reporturl", "http://adv.staging.example");
        intent.putExtra("adId", "ad1001");
        GameWebviewActivity game = Robolectric.buildActivity(GameWebviewActivity.class, intent).setup().get();
        WebView web = WebActivityTest.webOf(game);
        assertEquals("点睛生活", WebActivityTest.title(game));

        // Finishing the landing page and then a host lookup error each report once; the error
        // swaps in a blank page, and finishing that shows the retry dialog without another report.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", web.getUrl());
        assertEquals("about:blank", web.getUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the network error dialog with its retry
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        assertEquals("http://htmlnew.staging.example/adlanding?adId=ad1001", web.getUrl());
        waitFor(() -> adEvent(sent, "5") != null && adEvent(sent, "4") != null);
        assertEquals(1, WebActivityTest.adEvents(sent, "ad1001", "5")); // none for the blank page after the error
    }

    /**
     * Scans only events after the given count and returns the first for ad1001 with that state, or
     * null, which waitFor polls.
     */
    private static Map<String, String> adEvent(int sent, String state) {
        for (Map<String, String> e : received("/appService/adevent").subList(sent, received("/appService/adevent").size())) {
            if ("ad1001".equals(e.get("adId")) && state.equals(e.get("state"))) {
                return e;
            }
        }
        return null;
    }
}
