/*
 * Opens LeftNewsDetailActivity the way a news list does, with the list, a start position and a
 * source in the intent. A group item (iszh "y") is spread into one page per child, so three list
 * items become four pages. The test walks the pages with the 下一篇 / 上一篇 buttons, reading the
 * WebView's last loaded URL each time. It also checks the edges, the ids stored as read, and the
 * GDT banner container.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.ChildNewsBean;
import com.quabemex.news.dianjing.bean.LeftNewsListBean;
import com.quabemex.news.dianjing.bean.PageNewsBean;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.news.dianjing.util.download.CacheStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paged reader: a list's articles (a group's children each a page), previous / next, read ids, the GDT banner. */
public class LeftNewsDetailActivityTest extends AppTest {

    /**
     * Every page link is this prefix plus a news id, so pages are told apart by id.
     */
    private static final String NEWS = "http://htmlnew.staging.example/newsdetail?newid=";

    @Test
    public void readerPagesThroughTheFlattenedListAndRecordsReadIds() {
        List<PageNewsBean> list = new ArrayList<>();
        // The link uses the dianjingurl scheme, yet the reader loads NEWS + "10001" for it, so the
        // scheme is rewritten to http before loading.
        list.add(news("10001", "dianjingurl://htmlnew.staging.example/newsdetail?newid=10001"));
        PageNewsBean group = news("10002", NEWS + "10002");
        // "y" marks the item as a group, whose children are shown as pages of their own in place
        // of the item.
        group.setIszh("y");
        group.setData(Arrays.asList(child(NEWS + "10002"), child(NEWS + "10003")));
        list.add(group);
        list.add(news("10004", NEWS + "10004"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeftNewsDetailActivity.class);
        intent.putExtra("LeftNewsListBean", new LeftNewsListBean(list));
        // Position 2 counts list items, so it is 10004. In the spread-out pages 10001, 10002,
        // 10003, 10004, that is the last page, index 3.
        intent.putExtra("position", 2);
        intent.putExtra("from", "1");
        Parcel parcel = Parcel.obtain(); // the system parcels the intent on its way to the new screen
        // Sending the intent through a Parcel and reading it back gives the reader a rebuilt copy,
        // so the beans must survive being parcelled.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        LeftNewsDetailActivity reader = Robolectric.buildActivity(LeftNewsDetailActivity.class, intent).setup().get();
        WebView web = ((PullToRefreshWebView) reader.findViewById(R.id.webview)).getRefreshableView();
        assertEquals(NEWS + "10004", shadowOf(web).getLastLoadedUrl());
        assertEquals("点睛新闻", ((TextView) reader.findViewById(R.id.iv_base_webview_title)).getText().toString());

        // Already on the last page: next only shows the toast and loads nothing.
        find(reader, "下一篇").performClick();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        find(reader, "上一篇").performClick();
        assertEquals(NEWS + "10003", shadowOf(web).getLastLoadedUrl()); // the group's second child
        find(reader, "上一篇").performClick();
        // Two more steps back pass 10002, the group's first child, and reach 10001.
        find(reader, "上一篇").performClick();
        assertEquals(NEWS + "10001", shadowOf(web).getLastLoadedUrl());
        // Read ids are kept as one string with '#' before each id, and the newest comes last.
        assertTrue(CacheStore.get(reader, "has_read_news_ids").endsWith("#10001"));
        find(reader, "上一篇").performClick();
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());

        // The banner is placed in this container when the screen is created, before any ad
        // answers.
        FrameLayout ad = (FrameLayout) reader.findViewById(R.id.fl_gdt_ad_container);
        assertTrue(ad.getChildAt(0) instanceof BannerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, reader.findViewById(R.id.rl_line_tuiguang).getVisibility()); // no ad came
    }

    private static PageNewsBean news(String id, String link) {
        PageNewsBean bean = new PageNewsBean();
        bean.setNewid(id);
        bean.setLinkurl(link);
        return bean;
    }

    private static ChildNewsBean child(String link) {
        ChildNewsBean bean = new ChildNewsBean();
        bean.setLinkurl(link);
        return bean;
    }

    private static View find(android.app.Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches. It throws IndexOutOfBoundsException if none
        // does.
        return found.get(0);
    }
}
