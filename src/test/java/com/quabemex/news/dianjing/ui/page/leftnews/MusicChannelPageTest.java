/*
 * Checks the audio channel of the home screen's news pager end to end under Robolectric:
 * openAudioChannel taps the third tab, drives frames until the pager settles and waits for the
 * list to fill from the test server. Then the first test reads rows through the MusicAdAdapter
 * under the list's header wrapper and checks the player intent a row tap starts. It also checks
 * how the adapter rebinds a recycled ad row. The other two tests make server replies or later page
 * requests fail and check that the list still fills and the pull-up indicator always ends.
 */
package com.quabemex.news.dianjing.ui.page.leftnews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.MusicActivity;
import com.quabemex.news.dianjing.ui.adapter.MusicAdAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.customview.viewpagerindicator.TabPageIndicator;
import com.squareup.okhttp.Interceptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.SocketException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "音频" channel of the news tab: the server's albums with the ad row, a tap opens the player. */
public class MusicChannelPageTest extends AppTest {

    @Test
    public void listsTheServersAlbumsWithTheAdRowAndATapOpensThePlayerOnThatAlbum() {
        // The activity is made visible so its decor view gets a real size; openAudioChannel
        // creates a bitmap from that size, and a zero width or height would make
        // Bitmap.createBitmap throw.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Five rows are the pull header, three albums and one ad row.
        PullToRefreshListView list = openAudioChannel(home, 5);
        // The pull-to-refresh header makes the ListView wrap the adapter in a
        // HeaderViewListAdapter, so adapter positions are one less than list positions: adapter
        // position 2, the ad, is list row 3.
        MusicAdAdapter adapter = (MusicAdAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();

        // its 3 albums, with the native ad at 2, the place the ad positions give "音频"
        assertEquals(1, adapter.getItemViewType(2));
        // rowAt counts list positions with the header, so list row 3, the ad, is skipped between
        // the second and third album.
        assertEquals("晨光", title(LeftNewsPagerTest.rowAt(list, 1)));
        assertEquals("夏夜", title(LeftNewsPagerTest.rowAt(list, 2)));
        assertEquals("远行", title(LeftNewsPagerTest.rowAt(list, 4)));

        View row = LeftNewsPagerTest.rowAt(list, 4);
        // List position 4 is adapter position 3, the third album.
        list.getRefreshableView().performItemClick(row, 4, 4);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), started.getComponent().getClassName());
        // The index sent is the adapter position 3, which counts the ad row, not the album's place
        // 2 among the albums.
        assertEquals("3", started.getStringExtra("musicIndex"));
        AlbumBean album = started.getParcelableExtra("AlbumBean");
        assertEquals("远行", album.getTitle());
        // The parcelled album carries its track list, so the player gets the tracks without
        // another request.
        assertEquals("出发", album.getMusic().get(0).getTitle());

        // a longer list: the native ad's row view is reused for the photo ad's row at 22
        MusicAdAdapter ads = new MusicAdAdapter(home, null, ReflectionHelpers.getField(adapter, "nativeAd"), ReflectionHelpers.getField(adapter, "photoAd"));
        List<AlbumBean> rows = new ArrayList<>();
        // Twenty-three rows make position 22 exist, and every row gets the same type string.
        for (int i = 0; i < 23; i++) {
            rows.add(new AlbumBean());
            rows.get(i).setType("lianluoadtype");
        }
        ads.setAlbums(rows);
        // The row built for position 2 is passed back as the convert view for position 22, so the
        // adapter must rebind a recycled native ad row to the photo ad.
        View adRow = ads.getView(22, ads.getView(2, null, null), null);
        // An event for ad1002 with state 2 shows the recycled row was bound to the photo ad and
        // reported it.
        waitFor(() -> StandInServer.received("/appService/adevent").stream().anyMatch(p -> "ad1002".equals(p.get("adId")) && "2".equals(p.get("state"))));
        // The landing page opened carries ad1002, so the click handler follows the rebound ad and
        // not the one the row was first built for.
        adRow.findViewById(R.id.rl_ad_content).performClick();
        assertEquals("http://htmlnew.staging.example/adlanding?adId=ad1002", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void malformedAdRepliesStillShowTheAlbums() {
        // The reply has status 200 but a cut-off JSON body, so it fails in parsing, not at the
        // HTTP level; the channel must still reach four rows, the header and three albums.
        StandInServer.fail("/appService/adpush", 200, "{\"statusCode\":");
        openAudioChannel(Robolectric.buildActivity(MainActivity.class).setup().visible().get(), 4);
    }

    @Test
    public void aPullUpThatFailsEndsItsIndicator() {
        StandInServer.fail("/service/leftclickmost", 200, "{\"data\":");
        PullToRefreshListView list = openAudioChannel(Robolectric.buildActivity(MainActivity.class).setup().visible().get(), 4);
        // A one-element array lets the lambda throw a different exception in each round, since a
        // captured local must be effectively final.
        IOException[] failure = {new SocketException("Connection reset by peer")};
        // Only requests for a page other than 0 fail, so the first load goes through and every
        // pull-up fails.
        Interceptor nextPages = chain -> {
            String page = chain.request().httpUrl().queryParameter("page");
            if (page != null && !page.equals("0")) {
                throw failure[0];
            }
            return chain.proceed(chain.request());
        };
        // The interceptor goes on the shared client and is removed in finally, so later tests get
        // a working client even if an assertion fails.
        ApiClient.getClient().interceptors().add(nextPages);
        try {
            // The second round throws an IOException whose message is null, so the failure path
            // must not depend on the message.
            for (int i = 0; i < 2; i++) { // the connection is reset, then a failure comes with no message
                LeftNewsPagerTest.pullUp(list);
                assertTrue(list.isRefreshing());
                waitFor(() -> !list.isRefreshing());
                failure[0] = new IOException();
            }
        } finally {
            ApiClient.getClient().interceptors().remove(nextPages);
        }
        // With the interceptor gone, the page asked for is still 1: failed pull-ups do not move
        // the page counter on.
        LeftNewsPagerTest.pullUp(list); // the page that failed is asked for again
        waitFor(() -> !list.isRefreshing());
        List<Map<String, String>> asked = StandInServer.received("/service/leftcategorynews");
        assertEquals("1", asked.get(asked.size() - 1).get("page"));
    }

    /** Taps the "音频" tab and returns its list once it shows this many rows (the pull header counted). */
    private static PullToRefreshListView openAudioChannel(MainActivity home, int rows) {
        // The indicator's first child holds the tab views; tabs can appear only after the channel
        // list arrives, so the code waits until index 2 exists.
        ViewGroup tabs = (ViewGroup) ((TabPageIndicator) home.findViewById(R.id.indicator)).getChildAt(0);
        waitFor(() -> tabs.getChildCount() > 2);
        View audioTab = tabs.getChildAt(2);
        assertEquals("音频", ((TextView) audioTab).getText().toString());
        audioTab.performClick();
        View decor = home.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty 16 ms steps give about a second of main-looper time, and drawing each frame lets
        // the pager's scroll advance.
        for (int frame = 0; frame < 60; frame++) { // the pager scrolls to the tab
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(screen);
        }
        PullToRefreshListView[] list = new PullToRefreshListView[1];
        // A one-element array takes the list out of the lambda; the count compared includes the
        // pull header.
        waitFor(() -> (list[0] = LeftNewsPagerTest.shownList(decor)) != null && list[0].getRefreshableView().getAdapter() != null
                && list[0].getRefreshableView().getAdapter().getCount() == rows);
        return list[0];
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_left_title)).getText().toString();
    }
}
