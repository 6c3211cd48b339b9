/*
 * Turns on AppConfig.altPagesEnabled, launches MainActivity and waits for the alt left news list
 * to get an adapter, which marks the arrival of leftservice's news. It then checks the top pager
 * row and the first news row against the server's data. Finally it taps the first news row, which
 * must open WebActivity with that item's detail url. The @After hook turns the flag back off,
 * because it is a static that later tests would otherwise inherit.
 */
package com.quabemex.news.dianjing.ui.page;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news page the code picks when AppConfig.altPagesEnabled is on: leftservice's top items in a pager, its list below. */
public class AltLeftNewsPageTest extends AppTest {

    @After
    public void restoreFlag() {
        AppConfig.altPagesEnabled = false;
    }

    @Test
    public void showsTheServersNewsAndOpensATappedOne() {
        AppConfig.altPagesEnabled = true; // the code's own switch to this page
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_alt_left_news);
        // The list is filled only after a network call, so its adapter stays null until then.
        waitFor(() -> list.getAdapter() != null);

        assertEquals(1 + 44, list.getCount()); // the top pager row and 头条's 44 news
        // The pager is the first child of the first row's view group.
        ViewPager top = (ViewPager) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals("全国多地迎来入夏首轮高温 气象部门提醒注意防暑",
                ((TextView) top.findViewById(R.id.tv_left_pager_title)).getText().toString());
        View firstNews = list.getChildAt(1);
        assertEquals("城市地铁新线路今日开通 沿线居民出行更便捷", ((TextView) firstNews.findViewById(R.id.tv_left_title)).getText().toString());

        // Position 1 is the first news item, because position 0 is the pager row.
        list.performItemClick(firstNews, 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://htmlnew.staging.example/newsdetail?newid=10002", opened.getStringExtra("url"));
    }
}
