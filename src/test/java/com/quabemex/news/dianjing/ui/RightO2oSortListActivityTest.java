/*
 * Checks RightO2oSortListActivity, a pager of business grids with one tab per category. The third
 * section's more link on the life tab opens it on tab 2, and tab taps switch pages and load their
 * grids. waitForGrid finds, among the pages the pager holds, the grid whose first row names a
 * given business, so the test can tell which reply has arrived. The StandInServer.fail calls
 * change the detail reply during the test, first to a one-business list and then to an empty 500.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.webView.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.quabemex.news.dianjing.ui.page.RightO2OPageClientTest.openLifeTab;
import static com.quabemex.news.dianjing.ui.page.RightO2OPageClientTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RightO2oSortListActivityTest extends AppTest {

    @Test
    public void moreOpensTheCategorysTabAndAnotherTabLoadsItsBusinesses() {
        MainActivity main = openLifeTab();
        ViewGroup sections = (ViewGroup) main.findViewById(R.id.ll_o2o_business);
        // The more link of the third business section, child 2, must open the sort list on the
        // same index.
        sections.getChildAt(2).findViewById(R.id.tv_o2o_business_more).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        RightO2oSortListActivity sort = Robolectric.buildActivity(RightO2oSortListActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) sort.findViewById(R.id.vp_right_sort_page);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("酒店", ((TextView) sort.findViewById(R.id.tv_page_title)).getText().toString());
        GridView hotels = waitForGrid(pager, "湖畔酒店");
        assertEquals(3, hotels.getCount());

        // Tapping a hotel opens WebActivity with the hotel's link as its data.
        Intent web = tapItem(hotels, 1);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://htmlnew.staging.example/o2o/shop?id=50007", web.getDataString());

        // a tap on the first tab shows and loads the first category
        ViewGroup tabs = (ViewGroup) ((ViewGroup) sort.findViewById(R.id.o2o_sort_indicator)).getChildAt(0);
        assertEquals("美食", ((TextView) tabs.getChildAt(0)).getText().toString());
        tabs.getChildAt(0).performClick();
        GridView food = waitForGrid(pager, "老街面馆");
        assertEquals(3, food.getCount());
        assertEquals("美食", ((TextView) sort.findViewById(R.id.tv_page_title)).getText().toString());

        // back on the hotels tab its list loads again: the grid shows and opens the new list
        StandInServer.fail("/service/rightBcDetail", 200,
                "{\"business\":[{\"name\":\"新开酒店\",\"linkurl\":\"http://htmlnew.staging.example/o2o/shop?id=50099\"}]}");
        // From here on every detail request gets the one-business reply, so going back to hotels
        // replaces its three entries with one and a tap opens the new link.
        tabs.getChildAt(2).performClick();
        GridView reloaded = waitForGrid(pager, "新开酒店");
        assertEquals(1, reloaded.getCount());
        assertEquals("http://htmlnew.staging.example/o2o/shop?id=50099", tapItem(reloaded, 0).getDataString());

        // an empty error reply for a tab not loaded yet takes its cover away
        StandInServer.fail("/service/rightBcDetail", 500, "");
        // The second tab has not loaded yet, and its request now gets the empty 500.
        tabs.getChildAt(1).performClick();
        // Every page the pager holds must have its cover gone, including the one whose load just
        // failed.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).findViewById(R.id.cover).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The business grid among the pager's pages whose first business is the one named, once its list has come. */
    private static GridView waitForGrid(final ViewPager pager, final String firstBusiness) {
        // A one-element array lets the lambda hand the found grid out, since a lambda can capture
        // only effectively final locals.
        final GridView[] grid = new GridView[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.sort_gv_business);
                // A page counts only when its adapter has rows and the first row's name matches,
                // so a page still showing an older list is passed over.
                if (g.getAdapter() != null && g.getAdapter().getCount() > 0 && firstBusiness.equals(((TextView) g.getAdapter()
                        .getView(0, null, g).findViewById(R.id.tv_business_name)).getText().toString())) {
                    grid[0] = g;
                    return true;
                }
            }
            return false;
        });
        return grid[0];
    }
}
