/*
 * Checks the news tab as MainActivity builds it under Robolectric: the server's channels become
 * tabs, and each tab shows a page whose list adapter matches the channel's type. Tab titles are
 * read from the TabPageIndicator's first child. adapterShownAfterTapping taps a tab, steps frames
 * until the pager has scrolled, then finds the visible PullToRefreshListView and unwraps its
 * HeaderViewListAdapter. Two tests break the channel request: one points ApiClient's proxy at a
 * closed port, the other has StandInServer return an empty channel list. They check the error
 * dialog's retry and the repeated request.
 */
package com.quabemex.news.dianjing.ui.page;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.news.dianjing.ui.adapter.MusicAdAdapter;
import com.quabemex.news.dianjing.ui.adapter.VideoListAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.customview.viewpagerindicator.TabPageIndicator;
import com.quabemex.news.dianjing.ui.page.leftnews.LeftNewsPagerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news tab: the server's channels as tabs, a page of the channel's type under each, the error dialog with retry. */
public class LeftNewsPageClient_newTest extends AppTest {

    @Test
    public void eachTabShowsThePageOfItsType() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
        // Tabs appear only once the channel list has loaded, so without this wait
        // tabs(indicator).indexOf in the taps below would return -1.
        waitFor(() -> tabs(indicator).size() > 0);

        ListAdapter news = adapterShownAfterTapping(activity, indicator, "娱乐");
        assertEquals(LeftNewsListAdapter.class, news.getClass());
        assertEquals(5, news.getCount()); // its 4 news for every province and the ad row at 3
        assertEquals(MusicAdAdapter.class, adapterShownAfterTapping(activity, indicator, "音频").getClass());
        assertEquals(VideoListAdapter.class, adapterShownAfterTapping(activity, indicator, "视频").getClass());
    }

    @Test
    public void serverFailureShowsErrorDialogWhoseRetryLoadsTheChannels() throws Exception {
        // Binding port 0 lets the system pick a free port, and closing the socket frees it again,
        // so connections to closedPort are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // the server cannot be reached: requests go to a port nothing listens on
        ApiClient.getClient().setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
        MainActivity activity;
        // A one-slot array, because the lambda given to waitFor can only capture effectively final
        // locals but must hand the found dialog out.
        Dialog[] dialog = new Dialog[1];
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            waitFor(() -> (dialog[0] = errorDialog()) != null);
        } finally {
            // The proxy is cleared in finally, so later tests are not left offline. The retry
            // click below reaches the server only because of this reset.
            ApiClient.getClient().setProxy(null);
        }
        TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
        // Nothing loaded while the server was unreachable, so the indicator has no tabs until the
        // retry.
        assertEquals(0, tabs(indicator).size());

        dialog[0].findViewById(R.id.submit_btn).performClick();
        waitFor(() -> tabs(indicator).size() > 0);
    }

    @Test
    public void noChannelsFromTheServerAreAskedForAgain() {
        // The count of earlier requests is taken first, so the wait below looks only at requests
        // made by this activity.
        int asked = StandInServer.received("/service/newscategory").size();
        StandInServer.fail("/service/newscategory", 200, "{msg:'success',size:0,categorys:[]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // More than asked + 1 means at least two new requests: the one answered with no channels,
        // and the repeat it caused.
        waitFor(() -> StandInServer.received("/service/newscategory").size() > asked + 1);
        // From here the path answers normally again, so the next repeated request brings channels
        // and the tabs appear.
        StandInServer.failNone();
        TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
        waitFor(() -> tabs(indicator).size() > 0);
    }

    /**
     * Scans every dialog ShadowDialog has recorded as shown and returns the first one that is
     * still showing and whose text view holds the network-error string. It returns null otherwise,
     * so waitFor keeps polling until the dialog appears.
     */
    private static Dialog errorDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) d.findViewById(R.id.step3_text_dialog);
            if (d.isShowing() && text != null && d.getContext().getString(R.string.dialogNeterror).equals(text.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Assumes the indicator's first child holds one TextView per tab, in tab order. Before the
     * channels load it returns an empty list.
     */
    private static List<String> tabs(TabPageIndicator indicator) {
        ViewGroup tabLayout = (ViewGroup) indicator.getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabs.add(((TextView) tabLayout.getChildAt(i)).getText().toString());
        }
        return tabs;
    }

    /** Taps the tab, draws frames until the pager has scrolled there and returns the list adapter the page shows once loaded. */
    private static ListAdapter adapterShownAfterTapping(MainActivity activity, TabPageIndicator indicator, String tab) {
        ViewGroup tabLayout = (ViewGroup) indicator.getChildAt(0);
        // If no tab has this title, indexOf gives -1, getChildAt returns null and the click
        // throws.
        tabLayout.getChildAt(tabs(indicator).indexOf(tab)).performClick();
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out: Bitmap.createBitmap throws for a width or
        // height of 0.
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give about 960 ms of main-looper time. Drawing the decor each frame
        // drives the pager's computeScroll, so its scroll to the tapped page runs to the end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(screen);
        }
        PullToRefreshListView[] list = new PullToRefreshListView[1];
        waitFor(() -> (list[0] = LeftNewsPagerTest.shownList(decor)) != null && list[0].getRefreshableView().getAdapter() != null);
        // The list wraps the page's adapter in a HeaderViewListAdapter because of its header and
        // footer rows, so the page's own adapter is unwrapped.
        return ((HeaderViewListAdapter) list[0].getRefreshableView().getAdapter()).getWrappedAdapter();
    }
}
