/*
 * Checks a news channel's list: paging by pull-up, in-feed ad rows and their shown and clicked
 * events, exposure and channel beacons, the list without ads when the ad host is unreachable,
 * failed pulls, and read marking. The static helpers find the visible PullToRefreshListView,
 * scroll a row into view, pull the list up with touch events, and run four kinds of failed pull.
 * They are shared with the other channel tests. newsChannelIndex is static, so @Before resets it
 * to the first channel for each test.
 */
package com.quabemex.news.dianjing.ui.page.leftnews;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.download.CacheStore;

import com.squareup.okhttp.Dns;
import com.squareup.okhttp.Interceptor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A news channel's list on the news tab: pages, the in-feed ad rows, exposure beacons and read marking. */
public class LeftNewsPagerTest extends AppTest {

    @Before
    public void freshStart() {
        LeftNewsPageClient_new.newsChannelIndex = 0; // as a new process has it (other tests may have switched channels)
    }

    @Test
    public void firstChannelShowsTwentyNewsWithAdRowAndPagesUpToTheEnd() {
        registerDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // 21 rows means the page's 20 news plus the ad row.
        PullToRefreshListView list = shownList(activity, 21);
        LeftNewsListAdapter adapter = adapter(list);

        // 头条: 20 news with the native ad row at 10, the place the ad positions give the channel
        assertEquals(21, adapter.getCount());
        assertEquals(adapter.viewTypeNativeAd, adapter.getItemViewType(10));
        // exposure of the page's 20 news under channel 0's report ids, and the channel's own beacon
        String shown = "{10002,10003,10004,10005,10006,10007,10008,10009,10010,10011,10012,10013,10014,10015,10016,10017,10018,10019,10020,10021}";
        waitFor(() -> StandInServer.received("/beaconbatch/").stream().anyMatch(p -> shown.equals(p.get("btid[]"))
                && p.get("bids[]").startsWith("{60001,60002,") && p.get("bids[]").endsWith(",60020}")));
        // The channel's own beacon, 40041, carries the channel name as its action.
        waitFor(() -> StandInServer.received("/beacons/").stream().anyMatch(p -> "40041".equals(p.get("bid")) && "头条".equals(p.get("action"))));

        // Page 1 adds 20 news and a photo ad (21 to 42), page 2 adds the last 4 news (46), and a
        // third pull only shows the no-more toast.
        pullUp(list);
        waitFor(() -> adapter.getCount() == 42);
        assertEquals(adapter.viewTypeNativeAd, adapter.getItemViewType(28)); // the photo ad of page 1
        pullUp(list);
        waitFor(() -> adapter.getCount() == 46); // the last 4 news
        pullUp(list);
        waitFor(() -> activity.getString(R.string.no_more_news).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(46, adapter.getCount());
    }

    @Test
    public void adRowsReportShownAndClickedAndOpenTheirOwnAdPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = shownList(activity, 21);

        // 1 + 10: the list header shifts ad item 10 to list position 11.
        View adRow = rowAt(list, 1 + 10);
        waitFor(() -> hasEvent("ad1001", "2"));
        adRow.findViewById(R.id.rl_ad_content).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://htmlnew.staging.example/adlanding?adId=ad1001", opened.getDataString());
        waitFor(() -> hasEvent("ad1001", "1"));

        // the native ad's row scrolls away and its view is reused for the photo ad of page 1
        pullUp(list);
        waitFor(() -> adapter(list).getCount() == 42);
        // The photo ad is item 28 and so sits at list position 29.
        View photoRow = rowAt(list, 1 + 28);
        waitFor(() -> hasEvent("ad1002", "2"));
        photoRow.findViewById(R.id.rl_ad_content).performClick();
        assertEquals("http://htmlnew.staging.example/adlanding?adId=ad1002", shadowOf(activity).getNextStartedActivity().getDataString());
        waitFor(() -> hasEvent("ad1002", "1"));
    }

    @Test
    public void channelShowsItsNewsWithoutAdRowWhileTheAdServerIsUnreachable() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The port StandInServer runs on, so content requests can be sent to it through the proxy
        // below.
        int standIn = StandInServer.start();
        // the ad platform's host cannot be reached (and is not looked up); the content server can
        ApiClient.getClient().setProxySelector(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Hosts starting with "adv." are sent to the closed port and their connection is
                // refused; every other host goes to StandInServer's port.
                int port = uri.getHost().startsWith("adv.") ? closedPort : standIn;
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        ApiClient.getClient().setDns(host -> {
            if (!"127.0.0.1".equals(host)) {
                throw new UnknownHostException(host);
            }
            return Dns.SYSTEM.lookup(host);
        });
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            // Waits for 20 rows only, since no ad row is expected.
            LeftNewsListAdapter adapter = adapter(shownList(activity, 20));
            assertEquals(20, adapter.getCount()); // no ad row among them
            assertNotEquals(adapter.viewTypeNativeAd, adapter.getItemViewType(10));
        } finally {
            // Both are reset in finally so later tests use the client's default routing, even if
            // an assertion fails.
            ApiClient.getClient().setProxySelector(null);
            ApiClient.getClient().setDns(null);
        }
    }

    @Test
    public void failedPullUpsEndTheirFooterAndTheNextOneLoadsTheSamePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = shownList(activity, 21);
        pullUpsFailThenPageOneLoads(list);
        assertEquals(42, adapter(list).getCount());
    }

    @Test
    public void tappedNewsOpensItsArticleAndIsGreyedAsRead() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = shownList(activity, 21);
        ListView listView = list.getRefreshableView();

        View row = rowAt(list, 1);
        // List position 1 is the first news item, 10002.
        listView.performItemClick(row, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsLeftActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://htmlnew.staging.example/newsdetail?newid=10002", opened.getStringExtra("newsurl"));
        // The read ids are stored as "#" followed by the id, one for each tapped news item.
        assertEquals("#10002", CacheStore.get(activity, "has_read_news_ids"));

        // After the idle the row is fetched again, since the list may have rebound its views while
        // redrawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TextView title = (TextView) rowAt(list, 1).findViewById(R.id.tv_left_title);
        assertEquals(activity.getResources().getColor(R.color.color_has_read_news_text), title.getCurrentTextColor());
    }

    private static boolean hasEvent(String adId, String state) {
        for (Map<String, String> p : StandInServer.received("/appService/adevent")) {
            if (adId.equals(p.get("adId")) && state.equals(p.get("state"))) {
                return true;
            }
        }
        return false;
    }

    /** The list the user sees once it holds count rows. */
    public static PullToRefreshListView shownList(MainActivity activity, int count) {
        PullToRefreshListView[] found = new PullToRefreshListView[1];
        waitFor(() -> (found[0] = shownList(activity.getWindow().getDecorView())) != null
                && found[0].getRefreshableView().getAdapter() != null && adapter(found[0]).getCount() >= count);
        return found[0];
    }

    /** The pull-to-refresh list on screen under v, if any. */
    public static PullToRefreshListView shownList(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (v instanceof PullToRefreshListView) {
            return (PullToRefreshListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PullToRefreshListView list = shownList(((ViewGroup) v).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    public static LeftNewsListAdapter adapter(PullToRefreshListView list) {
        return (LeftNewsListAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Scrolls the list as a user would until the row at position is on screen, and returns it. */
    public static View rowAt(PullToRefreshListView list, int position) {
        ListView listView = list.getRefreshableView();
        // setSelection only requests the scroll; idling the looper runs the layout before the
        // child index is computed.
        listView.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible position, so the row's index is position
        // minus getFirstVisiblePosition; null means the row is not laid out.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    /**
     * Pulls the list up while its news request fails: an exception with no message, a connection reset, a reply
     * that is no JSON, a failed result. Each ends the pull; then a pull that works asks for page 1 again.
     */
    public static void pullUpsFailThenPageOneLoads(PullToRefreshListView list) {
        String path = "/service/leftcategorynews";
        // Runs 0 to 3: 0 and 1 fail inside the client through an interceptor; 2 and 3 get a bad
        // reply from StandInServer. An interceptor is built every time but added only for 0 and 1,
        // and removing it when it was never added changes nothing.
        for (int i = 0; i < 4; i++) {
            Interceptor failing = failing(path, i == 0 ? new IOException() : new SocketException("Connection reset by peer"));
            if (i < 2) {
                ApiClient.getClient().interceptors().add(failing);
            } else {
                StandInServer.fail(path, 200, i == 2 ? "<html>{</html>" : "{result:'fail'}");
            }
            try {
                pullUp(list);
                // Each failed pull must end its refreshing state, or this wait never ends.
                waitFor(() -> !list.isRefreshing());
            } finally {
                ApiClient.getClient().interceptors().remove(failing);
                StandInServer.failNone();
            }
        }
        pullUp(list);
        waitFor(() -> !list.isRefreshing());
        List<Map<String, String>> asked = StandInServer.received(path);
        // The last recorded request asks for page 1, so no failed pull advanced the page. Failures
        // 0 and 1 never reach the server, so only 2, 3 and this pull are recorded.
        assertEquals("1", asked.get(asked.size() - 1).get("page"));
    }

    /** An interceptor that makes the calls on the path fail with e before they are sent. */
    public static Interceptor failing(String path, IOException e) {
        return chain -> {
            if (path.equals(chain.request().httpUrl().encodedPath())) {
                throw e;
            }
            return chain.proceed(chain.request());
        };
    }

    /** Drags the list up at its end past the refresh height and lets go. */
    public static void pullUp(PullToRefreshListView list) {
        // Scrolls to the last row first, so the list is at its end before the drag.
        rowAt(list, list.getRefreshableView().getCount() - 1);
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 20;
        long t = SystemClock.uptimeMillis();
        // Starts 20 px above the list's bottom, moves 40 px and then 300 px up within 60 ms, and
        // releases there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 300, 0));
    }
}
