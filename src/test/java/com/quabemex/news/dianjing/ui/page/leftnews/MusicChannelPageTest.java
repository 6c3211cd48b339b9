package com.quabemex.news.dianjing.ui.page.leftnews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.MusicActivity;
import com.quabemex.news.dianjing.ui.adapter.MusicAdAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.customview.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "音频" channel of the news tab: the server's albums with the ad row, a tap opens the player. */
public class MusicChannelPageTest extends AppTest {

    @Test
    public void listsTheServersAlbumsWithTheAdRowAndATapOpensThePlayerOnThatAlbum() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup tabs = (ViewGroup) ((TabPageIndicator) home.findViewById(R.id.indicator)).getChildAt(0);
        waitFor(() -> tabs.getChildCount() > 2);
        View audioTab = tabs.getChildAt(2);
        assertEquals("音频", ((TextView) audioTab).getText().toString());
        audioTab.performClick();
        View decor = home.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) { // the pager scrolls to the tab
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(screen);
        }
        PullToRefreshListView[] list = new PullToRefreshListView[1];
        waitFor(() -> (list[0] = LeftNewsPagerTest.shownList(decor)) != null && list[0].getRefreshableView().getAdapter() != null
                && list[0].getRefreshableView().getAdapter().getCount() == 5);
        MusicAdAdapter adapter = (MusicAdAdapter) ((HeaderViewListAdapter) list[0].getRefreshableView().getAdapter()).getWrappedAdapter();

        // its 3 albums, with the native ad at 2, the place the ad positions give "音频"
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals("晨光", title(LeftNewsPagerTest.rowAt(list[0], 1)));
        assertEquals("夏夜", title(LeftNewsPagerTest.rowAt(list[0], 2)));
        assertEquals("远行", title(LeftNewsPagerTest.rowAt(list[0], 4)));

        View row = LeftNewsPagerTest.rowAt(list[0], 4);
        list[0].getRefreshableView().performItemClick(row, 4, 4);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("musicIndex"));
        AlbumBean album = started.getParcelableExtra("AlbumBean");
        assertEquals("远行", album.getTitle());
        assertEquals("出发", album.getMusic().get(0).getTitle());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_left_title)).getText().toString();
    }
}
