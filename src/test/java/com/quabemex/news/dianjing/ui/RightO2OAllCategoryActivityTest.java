/*
 * Follows the life tab's all-categories link into RightO2OAllCategoryActivity, checks its category
 * grid, then taps a category and checks the business list intent that tapItem returns.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.quabemex.news.dianjing.ui.page.RightO2OPageClientTest.openLifeTab;
import static com.quabemex.news.dianjing.ui.page.RightO2OPageClientTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RightO2OAllCategoryActivityTest extends AppTest {

    @Test
    public void allCategoriesOpenFromLifeTabAndOpenACategorysBusinesses() {
        MainActivity main = openLifeTab();
        main.findViewById(R.id.tv_o2o_all_category).performClick();
        // The intent the link started is replayed to build the screen, so it runs with exactly the
        // extras the home screen sent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        RightO2OAllCategoryActivity all = Robolectric.buildActivity(RightO2OAllCategoryActivity.class, intent).setup().get();
        GridView grid = (GridView) all.findViewById(R.id.gv_category);
        // The grid holds four categories; the fourth, at position 3, is the one tapped below.
        assertEquals(4, grid.getCount());
        assertEquals("外卖", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_category_name)).getText().toString());

        // the category id is read from the category's link
        Intent list = tapItem(grid, 3);
        assertEquals(RightBusinessListActivity.class.getName(), list.getComponent().getClassName());
        // categoryId 104 comes from the link of that fourth category, and from carries this
        // screen's class name.
        assertEquals("104", list.getStringExtra("categoryId"));
        assertEquals("RightO2OAllCategoryActivity", list.getStringExtra("from"));
    }
}
