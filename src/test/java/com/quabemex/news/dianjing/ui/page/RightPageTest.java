/*
 * Checks the life tab's full-screen layout, which is chosen while AppConfig.altPagesEnabled is
 * true. The page's tiles are shown in a GridView of O2oItem rows, and the banner is a separate
 * image view. Taps on a tile and on the banner must start a WebActivity and a DownApkWebActivity,
 * each with its link in the "url" extra. The flag is static, so @After resets it for the tests
 * that follow.
 */
package com.quabemex.news.dianjing.ui.page;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.customview.O2oItem;
import com.quabemex.news.dianjing.ui.webView.DownApkWebActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RightPageTest extends AppTest {

    /**
     * A static flag keeps its value between tests in one process, so it is reset even when the
     * test fails.
     */
    @After
    public void leaveFullscreen() {
        AppConfig.altPagesEnabled = false;
    }

    @Test
    public void fullscreenLifeTabShowsTilesAndBannerAndOpensThem() {
        // Set before launching, because the layout is chosen as the page is built.
        AppConfig.altPagesEnabled = true;
        MainActivity main = AppStartTest.launchHome().get();
        main.findViewById(R.id.shangjia).performClick();
        final GridView grid = (GridView) main.findViewById(R.id.o2oContainer);
        // Waits both for the adapter and for the first row to be laid out, since the asserts read
        // child views.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);

        // four tiles sorted by position: one full row of three
        assertEquals(1, grid.getCount());
        // The row's first child is the large tile; its child 1 is the title TextView.
        O2oItem row = (O2oItem) grid.getChildAt(0);
        ViewGroup big = (ViewGroup) row.getChildAt(0);
        assertEquals("美食", ((TextView) big.getChildAt(1)).getText().toString());

        // a tap on the second tile opens its link once the press animation ends
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Here the link is passed in the "url" extra, not as the intent's data as the life tab's
        // WebActivity intents carry it.
        assertEquals("http://htmlnew.staging.example/o2o/list?categoryId=102", web.getStringExtra("url"));

        // the pad with pos "2" is the banner; it opens its url in the download page
        main.findViewById(R.id.iv_right_banner).performClick();
        Intent banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The banner opens the download page, not WebActivity.
        assertEquals(DownApkWebActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("http://htmlnew.staging.example/o2o/list?categoryId=103", banner.getStringExtra("url"));
    }
}
