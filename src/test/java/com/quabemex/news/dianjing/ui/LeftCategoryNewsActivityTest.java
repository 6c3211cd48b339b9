/*
 * Checks the older four-channel news page, which is reached by turning
 * AppConfig.newLeftNewsPageEnabled off. Its "more" button opens LeftNewsMoreActivity with every
 * category, and a tapped category opens LeftCategoryNewsActivity with that category's list. List
 * helpers are borrowed from LeftNewsPagerTest. The test then makes StandInServer send an empty
 * reply so pull-up loading fails, and checks that retry reloads page 0.
 */
package com.quabemex.news.dianjing.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.leftnews.LeftNewsPagerTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The 4-channel news page's "more" button: all categories, then the tapped category's news. */
public class LeftCategoryNewsActivityTest extends AppTest {

    @After
    public void restoreFlag() {
        AppConfig.newLeftNewsPageEnabled = true;
    }

    @Test
    public void moreShowsAllCategoriesAndATappedCategorysNews() {
        AppConfig.newLeftNewsPageEnabled = false; // the code's own switch to the page with the "more" buttons
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // LeftNewsPagerTest's helper waits for the news page's list to show and returns it.
        PullToRefreshListView newsList = LeftNewsPagerTest.shownList(home, 20);
        // The button lives inside the list's rows, so it is searched for there, not in the
        // activity.
        newsList.getRefreshableView().findViewById(R.id.bt_more_list).performClick();

        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(LeftNewsMoreActivity.class.getName(), more.getComponent().getClassName());
        LeftNewsMoreActivity all = Robolectric.buildActivity(LeftNewsMoreActivity.class, more).setup().visible().get();
        GridView grid = (GridView) all.findViewById(R.id.gv_category);
        // All eight categories are shown, and cell 4 holds 体育.
        assertEquals(8, grid.getCount());
        assertEquals("体育", ((TextView) grid.getChildAt(4).findViewById(R.id.tv_category_name)).getText().toString());
        grid.performItemClick(grid.getChildAt(4), 4, 4);

        Intent category = shadowOf(all).getNextStartedActivity();
        assertEquals(LeftCategoryNewsActivity.class.getName(), category.getComponent().getClassName());
        LeftCategoryNewsActivity sports = Robolectric.buildActivity(LeftCategoryNewsActivity.class, category).setup().visible().get();
        assertEquals("体育", ((TextView) sports.findViewById(R.id.tv_page_title)).getText().toString());
        PullToRefreshListView list = (PullToRefreshListView) sports.findViewById(R.id.lv_left_news);
        // The adapter stays null until the first page of that category arrives.
        waitFor(() -> list.getRefreshableView().getAdapter() != null);
        assertEquals(5, LeftNewsPagerTest.adapter(list).getCount());
        // The first article's title is read from row index 1.
        TextView firstTitle = (TextView) LeftNewsPagerTest.rowAt(list, 1).findViewById(R.id.tv_left_title);
        assertEquals("城市马拉松报名开启 名额三天抢光", firstTitle.getText().toString());

        // From here on, this path answers with status 200 and an empty body.
        StandInServer.fail("/service/leftcategorynews", 200, ""); // an empty reply
        LeftNewsPagerTest.pullUp(list);
        // The failed load must end before the helper looks at the list.
        waitFor(() -> !list.isRefreshing());
        LeftNewsPagerTest.pullUpsFailThenPageOneLoads(list);
        // The negative button of the dialog the failures left behind is the retry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // retry
        // The reload runs on the network client's dispatcher, and its callback reaches the main
        // thread only after idling. So the count is checked after both.
        waitFor(() -> ApiClient.getClient().getDispatcher().getRunningCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, LeftNewsPagerTest.adapter(list).getCount()); // page 0 in place of what was shown
    }
}
