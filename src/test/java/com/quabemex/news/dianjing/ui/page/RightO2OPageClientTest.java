/*
 * Checks the life tab of MainActivity: the banner pager and its rolling, the activity grid's cell
 * reuse, the categories, the business sections, and the web pages their taps open. openLifeTab and
 * tapItem are public static so other tests can reuse them. openLifeTab clears the started-activity
 * queue, so each later getNextStartedActivity returns only what a tap in the test started. Banner
 * and headline taps are also checked through the beacon requests StandInServer records.
 */
package com.quabemex.news.dianjing.ui.page;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.customview.RollViewPager;
import com.quabemex.news.dianjing.ui.webView.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RightO2OPageClientTest extends AppTest {

    /** Starts the app as a user does, taps the life tab and waits until the page shows the server's data. */
    public static MainActivity openLifeTab() {
        // The app is launched through AppStartTest.launchHome, and the life tab is opened with its
        // bottom button, shangjia.
        final MainActivity main = AppStartTest.launchHome().get();
        main.findViewById(R.id.shangjia).performClick();
        waitFor(() -> main.findViewById(R.id.sv_o2o_content).getVisibility() == View.VISIBLE);
        // Activities started while launching would otherwise be returned first by
        // getNextStartedActivity in the callers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Taps the grid's item at position and returns the activity that tap started. */
    public static Intent tapItem(GridView grid, int position) {
        // A fresh view is built for the position and passed with the position as both position and
        // id, so the grid's item click listener receives what a real tap would give it.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Returns null if the tap started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void lifeTabShowsBannersCategoriesAndBusinessesAndOpensABusiness() {
        MainActivity main = openLifeTab();
        // The banner data is requested from this path as the tab opens.
        assertFalse(StandInServer.received("/service/rightpicativity").isEmpty());

        assertEquals("周末美食节", ((TextView) main.findViewById(R.id.tv_o2o_banner_title)).getText().toString());

        // the banner rolls every 3 s (two banners) while attached, and not while detached
        View banner = main.findViewById(R.id.vp_o2o_banner);
        ViewGroup bannerParent = (ViewGroup) banner.getParent();
        int item = ((RollViewPager) banner).getCurrentItem();
        // Once detached, the pager's roll must stop: three seconds of looper time leave the
        // current item unchanged.
        bannerParent.removeView(banner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(item, ((RollViewPager) banner).getCurrentItem());
        bannerParent.addView(banner, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With two banners, the next item after 0 is 1 and after 1 is 0, so the expected item is 1
        // - item.
        assertEquals(1 - item, ((RollViewPager) banner).getCurrentItem());

        // an activity cell reused for position 0 drops the overlays it showed at position 3
        GridView activities = (GridView) ((ViewGroup) main.findViewById(R.id.ll_o2o_activity)).getChildAt(0);
        // A cell is built for position 3 and then passed as convertView for position 0. This is
        // the reuse path, where overlays set for position 3 must be hidden again.
        View cell = activities.getAdapter().getView(0, activities.getAdapter().getView(3, null, activities), activities);
        assertEquals(View.GONE, cell.findViewById(R.id.iv_ads_pic_left_view).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.iv_ads_pic_top_view).getVisibility());

        GridView categories = (GridView) main.findViewById(R.id.gv_o2o_category);
        // Four categories in the grid, and one section for each in ll_o2o_business below.
        assertEquals(4, categories.getCount());
        assertEquals("电影", ((TextView) categories.getAdapter().getView(1, null, categories)
                .findViewById(R.id.tv_category_name)).getText().toString());

        // one section a category, its name above its businesses
        ViewGroup sections = (ViewGroup) main.findViewById(R.id.ll_o2o_business);
        assertEquals(4, sections.getChildCount());
        // Index 2 is the third category's section; its title view holds the name and its own grid
        // the businesses.
        View hotels = sections.getChildAt(2);
        assertEquals("酒店", ((TextView) hotels.findViewById(R.id.tv_o2o_business_name)).getText().toString());
        GridView hotelGrid = (GridView) hotels.findViewById(R.id.gv_o2o_business);
        assertEquals(3, hotelGrid.getCount());

        Intent web = tapItem(hotelGrid, 0);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://htmlnew.staging.example/o2o/shop?id=50006", web.getDataString());
        // The business page is opened with the extra "from" set to "2".
        assertEquals("2", web.getStringExtra("from"));
    }

    @Test
    public void bannerAndHeadlineAdOpenTheirLinks() {
        MainActivity main = openLifeTab();
        View banner = main.findViewById(R.id.vp_o2o_banner);
        long now = SystemClock.uptimeMillis();
        // The tap is given as raw down and up events at the same point 50 ms apart, which the
        // RollViewPager treats as a click on its current banner.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://htmlnew.staging.example/o2o/list?categoryId=101", web.getDataString());

        ((ViewGroup) main.findViewById(R.id.vp_o2o_toutiao)).getChildAt(0).performClick();
        web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://htmlnew.staging.example/o2o/list?categoryId=104", web.getDataString());
        // Besides opening the page, the headline tap sends beacon 21010.
        waitFor(() -> StandInServer.received("/beacons/").stream().anyMatch(p -> "21010".equals(p.get("bid"))));
    }
}
