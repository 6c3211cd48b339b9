/*
 * Checks RightBusinessListActivity, the business list for a life-tab category, with openLifeTab
 * and tapItem from the page client test supplying the intent a category tap starts. One test
 * follows a category tap into the list, opens its game entry and waits for the click beacon on the
 * server. Another builds the intent by hand with businesses passed in, and the last makes the
 * detail request fail with an empty body. Lists are read through the pull-to-refresh view's inner
 * ListView, whose header rows are subtracted from every count.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.RightO2OBusinessBean;
import com.quabemex.news.dianjing.bean.RightO2OBusinessByIdBean;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.RightO2OPageClient;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static com.quabemex.news.dianjing.ui.page.RightO2OPageClientTest.openLifeTab;
import static com.quabemex.news.dianjing.ui.page.RightO2OPageClientTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RightBusinessListActivityTest extends AppTest {

    @Test
    public void categoryOnLifeTabListsItsBusinessesAndAGameOpensInTheGamePage() {
        MainActivity main = openLifeTab();
        // The second category cell, at position 1, must start the list with categoryId 102 and
        // record that position in a static that the beacon id later uses.
        Intent intent = tapItem((GridView) main.findViewById(R.id.gv_o2o_category), 1);
        assertEquals("102", intent.getStringExtra("categoryId"));
        assertEquals(1, RightO2OPageClient.selectedCategoryPosition);

        RightBusinessListActivity list = Robolectric.buildActivity(RightBusinessListActivity.class, intent).setup().get();
        final ListView listView = ((PullToRefreshListView) list.findViewById(R.id.lv_left_news)).getRefreshableView();
        // The list is filled asynchronously, so the adapter being set is what the test waits on.
        waitFor(() -> listView.getAdapter() != null);
        // Adapter positions include the header rows, so the third business sits at header + 2.
        int header = listView.getHeaderViewsCount();
        assertEquals(3, listView.getCount() - header);
        assertEquals("观影答题", ((TextView) listView.getAdapter().getView(header + 2, null, listView)
                .findViewById(R.id.tv_business_name)).getText().toString());

        listView.performItemClick(listView.getAdapter().getView(header + 2, null, listView), header + 2, header + 2);
        // A game business opens GameWebviewActivity with its link under game and from set to 2.
        // With category position 1 and business index 2, the beacon id is 22001 + 500 + 2 = 22503.
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameWebviewActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("gameurl://htmlnew.staging.example/o2o/shop?id=50011", game.getStringExtra("game"));
        assertEquals(2, game.getIntExtra("from", 0));
        // the click beacon: 22001 + 500 per category position on the life tab + the business's index
        waitFor(() -> StandInServer.received("/beacons/").stream().anyMatch(p -> "22503".equals(p.get("bid"))));
    }

    @Test
    public void businessesPassedInAreListedOnce() {
        RightO2OBusinessBean shop = new RightO2OBusinessBean();
        shop.setName("湖畔酒店");
        RightO2OBusinessByIdBean bean = new RightO2OBusinessByIdBean();
        bean.setBusiness(new ArrayList<>(Collections.singletonList(shop)));
        // isBaseOnCatetoryId false with a bean makes the screen show the businesses it was given;
        // a count of 1 shows the single shop is listed once, not twice.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RightBusinessListActivity.class)
                .putExtra("isBaseOnCatetoryId", false).putExtra("RightO2OBusinessByIdBean", bean);
        RightBusinessListActivity list = Robolectric.buildActivity(RightBusinessListActivity.class, intent).setup().get();
        final ListView listView = ((PullToRefreshListView) list.findViewById(R.id.lv_left_news)).getRefreshableView();
        waitFor(() -> listView.getAdapter() != null);
        assertEquals(1, listView.getCount() - listView.getHeaderViewsCount());
    }

    @Test
    public void anEmptyErrorReplyTakesTheCoverAwayAndListsNothing() {
        // The detail request answers 500 with an empty body; the cover must still be hidden and no
        // adapter set.
        StandInServer.fail("/service/rightBcDetail", 500, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RightBusinessListActivity.class).putExtra("categoryId", "102");
        RightBusinessListActivity list = Robolectric.buildActivity(RightBusinessListActivity.class, intent).setup().get();
        waitFor(() -> list.findViewById(R.id.cover).getVisibility() == View.GONE);
        assertNull(((PullToRefreshListView) list.findViewById(R.id.lv_left_news)).getRefreshableView().getAdapter());
    }
}
