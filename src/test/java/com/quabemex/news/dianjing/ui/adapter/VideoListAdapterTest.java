/*
 * Shares a video from the channel's row and then from VideoActivity, tapping each target in the
 * share dialog and checking what the QQ, Weibo and WeChat calls received. QQ's parameters are read
 * from Tencent.lastShareParams, Weibo's from WeiboShareSDK.lastRequest and WeChat's from
 * WXAPIFactory.lastReq. Each of these is cleared before any share that must set it. The test also
 * waits for one beacon per share among the requests StandInServer received. A second test checks
 * that a row still opens its page when the adapter's currentPosition points at the ad row.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.VideoActivity;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.leftnews.CategoryNewsPagerTest;
import com.quabemex.news.dianjing.ui.page.leftnews.LeftNewsPagerTest;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a video from the channel's list and from its page: QQ, WeChat, Moments and Weibo get the item's share link. */
public class VideoListAdapterTest extends AppTest {

    /**
     * The share link for item 10071, used by both row 2 and its page.
     */
    private static final String LINK = "http://htmlnew.staging.example/detailVideoShare?vedioShare=1&newid=10071";

    @Test
    public void videoIsSharedWithItsLinkFromTheListAndFromItsPage() {
        // The registered uid is what the share beacons must carry.
        registerDevice();
        String uid = AppPreferences.getUid(AppContext.instance);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Registers the two packages with the shadow package manager, so the app finds them
        // installed when sharing.
        install(main, "com.tencent.mm");
        install(main, "com.sina.weibo");
        PullToRefreshListView list = CategoryNewsPagerTest.openVideoChannel(main);
        View row = LeftNewsPagerTest.rowAt(list, 2);

        // the share dialog's own handlers share the row's title and link, send 66706 and close
        shareTo(row.findViewById(R.id.iv_video_share), R.id.qqtext);
        // QQ gets the link as targetUrl, along with the row's title.
        assertEquals(LINK, Tencent.lastShareParams.getString("targetUrl"));
        assertEquals("航拍夏日梯田", Tencent.lastShareParams.getString("title"));
        shareTo(row.findViewById(R.id.iv_video_share), R.id.weibotext);
        // Weibo gets one text: the title, three spaces, >>>, two spaces, then the link.
        assertEquals("航拍夏日梯田   >>>  " + LINK, WeiboShareSDK.lastRequest.multiMessage.textObject.text);
        // Cleared so assertWeChat waits for this share's request and cannot pass on an earlier
        // one.
        WXAPIFactory.lastReq = null;
        shareTo(row.findViewById(R.id.iv_video_share), R.id.weixintext);
        assertWeChat(SendMessageToWX.Req.WXSceneSession);
        WXAPIFactory.lastReq = null;
        shareTo(row.findViewById(R.id.iv_video_share), R.id.pengyouquantext);
        assertWeChat(SendMessageToWX.Req.WXSceneTimeline);
        // Each share sends bid 66706 with the item id as beantitle and its target as sharetype.
        // All four targets must arrive for this uid, in any order.
        waitFor(() -> StandInServer.received("/beacons/").stream().filter(p -> uid.equals(p.get("uid"))
                && "66706".equals(p.get("bid")) && "10071".equals(p.get("beantitle"))).map(p -> p.get("sharetype"))
                .collect(Collectors.toSet()).equals(new HashSet<>(Arrays.asList("QQ", "微博", "微信", "朋友圈"))));

        // Opens the same item's page, whose two share buttons must produce the same link.
        row.findViewById(R.id.rl_video_container).performClick();
        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_video_title)).length() > 0);
        WXAPIFactory.lastReq = null;
        shareTo(page.findViewById(R.id.news_share_btn), R.id.pengyouquantext);
        assertWeChat(SendMessageToWX.Req.WXSceneTimeline);
        shareTo(page.findViewById(R.id.news_fenxiang_btn), R.id.qqtext);
        assertEquals(LINK, Tencent.lastShareParams.getString("targetUrl"));
    }

    @Test
    public void aVideoRowOpensWhenTheScrollStoppedAtTheAdRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = CategoryNewsPagerTest.openVideoChannel(main);
        // Sets currentPosition the way a scroll stopping on the ad row would; the click on row 1
        // must still start VideoActivity.
        CategoryNewsPagerTest.adapter(list).currentPosition = 2; // the ad row, as a scroll stopped with it first sets it
        LeftNewsPagerTest.rowAt(list, 1).findViewById(R.id.rl_video_container).performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void install(MainActivity main, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    /** Taps the share button, then the target in the share dialog that comes up. */
    private static void shareTo(View shareButton, int target) {
        // Cleared so a QQ assertion after this call sees only this share.
        Tencent.lastShareParams = null;
        shareButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getWindow().findViewById(target).performClick();
        // Runs what the target's handler posted; the dialog must be closed afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** WeChat gets the page once the cover is loaded for its thumbnail. */
    private static void assertWeChat(int scene) {
        // Polls until a request is recorded, then checks its webpage URL and scene.
        waitFor(() -> WXAPIFactory.lastReq != null);
        assertEquals(LINK, ((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl);
        assertEquals(scene, WXAPIFactory.lastReq.scene);
    }
}
