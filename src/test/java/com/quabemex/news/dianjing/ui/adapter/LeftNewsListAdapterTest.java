/*
 * Builds LeftNewsListAdapter rows from PageNewsBean lists parsed by fastjson, and checks which
 * layout each item gets and where ad rows land. The constructor takes the activity, the set of
 * read news ids, a native ad, a photo ad, and a map from channel name to ad positions. setNews
 * then takes the items and the channel name that selects the positions. ad(status) builds each ad:
 * the tests pass 200 where an ad row is expected and 300 where none is.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.LianluoAdBean;
import com.quabemex.news.dianjing.bean.LianluoAdposition;
import com.quabemex.news.dianjing.bean.PageNewsBean;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The rows of a news list: one layout per kind of item, and the ad rows where the ad positions put them. */
public class LeftNewsListAdapterTest extends AppTest {

    /**
     * One item per kind: picture with text, plain text, promotion, and a gallery (iszh 'y' with
     * three data entries). Then come novel and game entries marked by from, and a picture-and-text
     * item without picurl.
     */
    private static final String NEWS = "["
            + "{newid:'1',newstype:'图文',title:'图文新闻',detail:'摘要一',picurl:'http://htmlnew.staging.example/images/news1.png'},"
            + "{newid:'2',newstype:'纯文本',title:'纯文本新闻',detail:'摘要二'},"
            + "{newid:'3',newstype:'推广',picurl:'http://htmlnew.staging.example/images/news2.png'},"
            + "{newid:'4',newstype:'图文',iszh:'y',data:[{title:'图集',detail:'三张图',linkurl:'dianjingurl://a'},{linkurl:'gameurl://b'},{linkurl:'dianjingurl://c'}]},"
            + "{newid:'5',from:'小说',title:'小说名',summary:'小说简介'},"
            + "{newid:'6',from:'游戏',title:'游戏名',summary:'游戏简介',linkurl:'gameurl://htmlnew.staging.example/game'},"
            + "{newid:'7',newstype:'图文',title:'无图的图文'}]";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void eachKindOfNewsShowsInItsOwnRow() {
        // Id 2 is already read, so row 1's title must use the read colour.
        HashSet<String> read = new HashSet<>(Collections.singleton("2"));
        LeftNewsListAdapter adapter = new LeftNewsListAdapter(activity, read, ad(300), ad(300), new HashMap<>());
        adapter.setNews(JSON.parseArray(NEWS, PageNewsBean.class), "头条");

        assertEquals("图文新闻", text(row(adapter, 0), R.id.tv_left_title));
        assertEquals("摘要一", text(row(adapter, 0), R.id.tv_left_detail));
        assertNotNull(row(adapter, 0).findViewById(R.id.iv_left_picurl));
        TextView readTitle = (TextView) row(adapter, 1).findViewById(R.id.tv_left_title);
        assertEquals("纯文本新闻", readTitle.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.color_has_read_news_text), readTitle.getCurrentTextColor());
        assertNotNull(row(adapter, 2).findViewById(R.id.iv_left_picurl));
        assertEquals(null, row(adapter, 2).findViewById(R.id.tv_left_title)); // a promotion is its picture only
        View gallery = row(adapter, 3);
        assertEquals("图集", text(gallery, R.id.tv_left_title));
        // The gallery shows one image per entry in the item's data array, so three.
        assertEquals(3, ((ViewGroup) gallery.findViewById(R.id.ll_image_container)).getChildCount());
        assertEquals("小说简介", text(row(adapter, 4), R.id.tv_left_desc));
        View game = row(adapter, 5);
        assertEquals("游戏名", text(game, R.id.tv_left_title));
        // The game row's play button starts GameWebviewActivity, which Robolectric records rather
        // than launches.
        game.findViewById(R.id.iv_play_game).performClick();
        assertEquals(GameWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(row(adapter, 6).findViewById(R.id.tv_left_detail)); // 图文 without a picture shows as text
        assertEquals(null, row(adapter, 6).findViewById(R.id.iv_left_picurl));
    }

    @Test
    public void anEmptyGallerysPlaceholderIsNotReusedForAGallery() {
        LeftNewsListAdapter adapter = new LeftNewsListAdapter(activity, new HashSet<>(), ad(300), ad(300), new HashMap<>());
        // An item with iszh 'y' but no data comes first, then the items from newid 4 on, so
        // position 1 is the real gallery.
        adapter.setNews(JSON.parseArray("[{iszh:'y'}," + NEWS.substring(NEWS.indexOf("{newid:'4'")), PageNewsBean.class), "头条");
        // Row 0's view is passed as convertView for position 1. Getting the gallery title proves
        // the adapter did not reuse the empty placeholder as a gallery.
        assertEquals("图集", text(adapter.getView(1, row(adapter, 0), new FrameLayout(activity)), R.id.tv_left_title));
    }

    @Test
    public void adRowsShowTheAdPlacedThereWhereverThePositionsPutIt() {
        HashMap<String, LianluoAdposition.DataBean> positions = new HashMap<>();
        // For 娱乐, the native ad goes to row 22 and the photo ad to row 5.
        positions.put("娱乐", JSON.parseObject("{nativeAd:'22',photoAd:'5'}", LianluoAdposition.DataBean.class));
        LianluoAdBean photo = ad(200);
        // Copies the one picture twice, for three in all, and names the ad so its title can be
        // checked.
        photo.getData().getAdImageDatas().addAll(Collections.nCopies(2, photo.getData().getAdImageDatas().get(0))); // 3 pictures
        photo.getData().setName("图片广告");
        // An empty LianluoAdBean as the native ad leaves only the photo ad, which shows its name
        // at row 5.
        LeftNewsListAdapter photoOnly = new LeftNewsListAdapter(activity, new HashSet<>(), new LianluoAdBean(), photo, positions);
        photoOnly.setNews(plainNews(), "娱乐");
        assertEquals("图片广告", text(row(photoOnly, 5), R.id.lianluo_ad_item_title));
        // With only the native ad, row 22 is an ad row whose title view is hidden.
        LeftNewsListAdapter nativeOnly = new LeftNewsListAdapter(activity, new HashSet<>(), ad(200), new LianluoAdBean(), positions);
        nativeOnly.setNews(plainNews(), "娱乐");
        assertEquals(View.GONE, row(nativeOnly, 22).findViewById(R.id.lianluo_ad_item_title).getVisibility());
    }

    @Test
    public void adRowsGoWhereTheChannelsPositionsSayElseAtTheDefaults() {
        List<PageNewsBean> news = plainNews();
        HashMap<String, LianluoAdposition.DataBean> positions = new HashMap<>();
        positions.put("娱乐", JSON.parseObject("{categoryName:'娱乐',nativeAd:'3',photoAd:'5'}", LianluoAdposition.DataBean.class));

        // With both ads valid, 娱乐 places them at 3 and 5. 体育 has no entry in positions and gets a
        // single ad row, at 10.
        LeftNewsListAdapter both = new LeftNewsListAdapter(activity, new HashSet<>(), ad(200), ad(200), positions);
        both.setNews(news, "娱乐");
        assertEquals(Arrays.asList(3, 5), adRows(both));
        both.setNews(news, "体育"); // no positions for this channel: the native ad at 10
        assertEquals(Collections.singletonList(10), adRows(both));

        // Native status 300 with photo status 200: 体育 falls back to row 28, while 娱乐 uses its
        // photoAd value of 5.
        LeftNewsListAdapter photoOnly = new LeftNewsListAdapter(activity, new HashSet<>(), ad(300), ad(200), positions);
        photoOnly.setNews(news, "体育");
        assertEquals(Collections.singletonList(28), adRows(photoOnly));
        photoOnly.setNews(news, "娱乐");
        assertEquals(Collections.singletonList(5), adRows(photoOnly));

        // With both statuses 300 there are no ad rows at all.
        LeftNewsListAdapter none = new LeftNewsListAdapter(activity, new HashSet<>(), ad(300), ad(300), positions);
        none.setNews(news, "娱乐");
        assertEquals(Collections.emptyList(), adRows(none));
    }

    /**
     * Thirty plain-text items, enough to reach the default row 28.
     */
    private static List<PageNewsBean> plainNews() {
        List<PageNewsBean> news = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            news.add(JSON.parseObject("{newid:'" + i + "',newstype:'纯文本',title:'t'}", PageNewsBean.class));
        }
        return news;
    }

    /**
     * Only the status code varies; every ad carries the same id, click URL and single picture.
     */
    private static LianluoAdBean ad(int status) {
        return JSON.parseObject("{statusCode:" + status + ",reportUrl:'http://adv.staging.example',data:{adId:'ad1001',"
                + "clickUrl:'http://htmlnew.staging.example/adlanding?adId=ad1001',adImageDatas:[{url:'http://htmlnew.staging.example/images/ad1.png'}]}}",
                LianluoAdBean.class);
    }

    /**
     * Photo ad rows also report viewTypeNativeAd, since the photo-only case finds its row 5 this
     * way. This helper therefore lists every ad row.
     */
    private static List<Integer> adRows(LeftNewsListAdapter adapter) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == adapter.viewTypeNativeAd) {
                rows.add(i);
            }
        }
        return rows;
    }

    /**
     * A fresh parent and a null convertView each time, so every row is inflated anew.
     */
    private View row(LeftNewsListAdapter adapter, int position) {
        return adapter.getView(position, null, new FrameLayout(activity));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
