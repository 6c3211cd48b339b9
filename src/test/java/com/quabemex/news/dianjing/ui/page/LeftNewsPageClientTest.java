/*
 * Turns AppConfig.newLeftNewsPageEnabled off so MainActivity shows the four-channel news page,
 * then checks its channels, its error dialog and retries, and a race between two channel loads.
 * The list, adapter, row lookups, failing interceptors and pull-up check come from
 * LeftNewsPagerTest's static helpers. Interceptors added to the shared ApiClient are removed in
 * finally blocks. The @After hook sets the flag back to true, since both the client and the flag
 * are shared statics that would leak into later tests.
 */
package com.quabemex.news.dianjing.ui.page;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.leftnews.LeftNewsPagerTest;
import com.squareup.okhttp.Dispatcher;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The 4-channel news page the code picks when AppConfig.newLeftNewsPageEnabled is off. */
public class LeftNewsPageClientTest extends AppTest {

    @After
    public void restoreFlag() {
        AppConfig.newLeftNewsPageEnabled = true;
    }

    @Test
    public void showsFirstFourChannelsAndTheCheckedChannelsNews() {
        AppConfig.newLeftNewsPageEnabled = false; // the code's own switch to this page
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = LeftNewsPagerTest.shownList(activity, 20);
        LeftNewsListAdapter adapter = LeftNewsPagerTest.adapter(list);
        assertEquals(20, adapter.getCount()); // 头条's first page
        // On the first page, the adapter gives position 10 the native ad view type, so an ad row
        // sits among the 20 items.
        assertEquals(adapter.viewTypeNativeAd, adapter.getItemViewType(10));

        // The channel group sits in a header inside the refreshable ListView.
        RadioGroup channels = (RadioGroup) list.getRefreshableView().findViewById(R.id.rg_list);
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = ((RadioButton) channels.getChildAt(i)).getText().toString();
        }
        assertEquals("[头条, 娱乐, 音频, 视频]", Arrays.toString(names));
        // the bar above the list shows the same channels, checked together
        RadioGroup topBar = (RadioGroup) activity.findViewById(R.id.rg_top_left_page);
        ((RadioButton) topBar.getChildAt(1)).performClick();
        // Clicking the top bar's second button also checks rb_2 in the list's header group.
        assertEquals(R.id.rb_2, channels.getCheckedRadioButtonId());
        waitFor(() -> adapter.getCount() == 4); // 娱乐's news for every province
        TextView firstTitle = (TextView) LeftNewsPagerTest.rowAt(list, 2).findViewById(R.id.tv_left_title); // after the two header rows
        assertEquals("年度剧集口碑榜出炉 悬疑剧表现亮眼", firstTitle.getText().toString());
    }

    @Test
    public void failedLoadsShowTheErrorDialogAndEndTheirPull() {
        AppConfig.newLeftNewsPageEnabled = false;
        // Every newscategory request fails with an IOException whose message is null.
        ApiClient.getClient().interceptors().add(LeftNewsPagerTest.failing("/service/newscategory", new IOException())); // no message
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            // Cleared in finally so that a failure above cannot leave the failing interceptor on
            // the shared client.
            ApiClient.getClient().interceptors().clear();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // retry
        // With the interceptor gone, the retry loads the first page of 20.
        PullToRefreshListView list = LeftNewsPagerTest.shownList(activity, 20);
        // Position 1 is a header row, and tapping it must start no activity.
        list.getRefreshableView().performItemClick(list.getRefreshableView().getChildAt(1), 1, 1); // the header
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The helper makes pull-ups fail and then lets a page load; the adapter ends with 40
        // items, which is two pages of 20.
        LeftNewsPagerTest.pullUpsFailThenPageOneLoads(list);
        assertEquals(40, LeftNewsPagerTest.adapter(list).getCount());
    }

    @Test
    public void switchingChannelWhileTheLastOnesAdsLoadShowsTheNewChannel() {
        AppConfig.newLeftNewsPageEnabled = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = LeftNewsPagerTest.shownList(activity, 20);
        RadioGroup topBar = (RadioGroup) activity.findViewById(R.id.rg_top_left_page);
        // holds maps a request path to a latch that stalls that request's thread until it is
        // counted down; held records which paths have reached the interceptor.
        Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
        Set<String> held = ConcurrentHashMap.newKeySet();
        ApiClient.getClient().interceptors().add(chain -> {
            CountDownLatch hold = holds.get(chain.request().httpUrl().encodedPath());
            if (hold != null) {
                held.add(chain.request().httpUrl().encodedPath());
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    // An interrupt while waiting becomes a failed call rather than a hang.
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        });
        Dispatcher calls = ApiClient.getClient().getDispatcher();
        try {
            // Stalls the ads authentication request so that 娱乐's ad step is still in flight when
            // the channel changes.
            holds.put("/appService/authen", new CountDownLatch(1));
            ((RadioButton) topBar.getChildAt(1)).performClick(); // 娱乐's news come, its ads wait
            waitFor(() -> held.contains("/appService/authen"));
            // Then stalls 头条's news request, so both loads are pending at once.
            holds.put("/service/leftcategorynews", new CountDownLatch(1));
            ((RadioButton) topBar.getChildAt(0)).performClick(); // back to 头条
            waitFor(() -> held.contains("/service/leftcategorynews"));
            holds.remove("/appService/authen").countDown(); // 娱乐's ads end before 头条's news come
            // Once 娱乐's ad call finishes, only 头条's news call should still be running.
            waitFor(() -> calls.getRunningCallCount() == 1);
            holds.remove("/service/leftcategorynews").countDown();
            // Waits until the client has no running or queued calls, so every callback has been
            // posted.
            waitFor(() -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        } finally {
            ApiClient.getClient().interceptors().clear();
            // Releases any latch still held, so no request thread stays blocked after a failure.
            holds.values().forEach(CountDownLatch::countDown);
        }
        // Runs the callbacks that the finished calls posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, LeftNewsPagerTest.adapter(list).getCount()); // 头条's, not 娱乐's 4
    }
}
