package com.quabemex.news.dianjing.ui.page;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.leftnews.LeftNewsPagerTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The 4-channel news page the code picks when AppConfig.notificationEnabled is off. */
public class LeftNewsPageClientTest extends AppTest {

    @After
    public void restoreFlag() {
        AppConfig.notificationEnabled = true;
    }

    @Test
    public void showsFirstFourChannelsAndTheCheckedChannelsNews() {
        AppConfig.notificationEnabled = false; // the code's own switch to this page
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = LeftNewsPagerTest.shownList(activity, 20);
        LeftNewsListAdapter adapter = LeftNewsPagerTest.adapter(list);
        assertEquals(20, adapter.getCount()); // 头条's first page
        assertEquals(adapter.viewTypeNativeAd, adapter.getItemViewType(10));

        RadioGroup channels = (RadioGroup) list.getRefreshableView().findViewById(R.id.rg_list);
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = ((RadioButton) channels.getChildAt(i)).getText().toString();
        }
        assertEquals("[头条, 娱乐, 音频, 视频]", Arrays.toString(names));
        // the bar above the list shows the same channels, checked together
        RadioGroup topBar = (RadioGroup) activity.findViewById(R.id.rg_top_left_page);
        ((RadioButton) topBar.getChildAt(1)).performClick();
        assertEquals(R.id.rb_2, channels.getCheckedRadioButtonId());
        waitFor(() -> adapter.getCount() == 4); // 娱乐's news for every province
        TextView firstTitle = (TextView) LeftNewsPagerTest.rowAt(list, 2).findViewById(R.id.tv_left_title); // after the two header rows
        assertEquals("年度剧集口碑榜出炉 悬疑剧表现亮眼", firstTitle.getText().toString());
    }
}
