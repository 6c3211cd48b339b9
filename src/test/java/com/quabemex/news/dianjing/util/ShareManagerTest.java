package com.quabemex.news.dianjing.util;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivityTest;
import com.quabemex.news.dianjing.ui.webView.News_Base_Fragment;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.quabemex.news.dianjing.server.StandInServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing an article to QQ, WeChat and Weibo from its page, through ShareManager and the SDK stand-ins. */
public class ShareManagerTest extends AppTest {

    @Test
    public void articleSharesToQqWeChatAndWeibo() throws Exception {
        registerDevice();
        Application app = RuntimeEnvironment.getApplication();
        // Makes WeChat's and Weibo's packages appear installed to the package manager before
        // sharing.
        for (String pkg : new String[] {"com.tencent.mm", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Cleared so the wait below sees this test's request, not one left over from before.
        WXAPIFactory.lastReq = null;
        int sent = received("/beacons/").size();
        News_Base_Fragment article = NewsLeftActivityTest.openArticle(NewsLeftActivityTest.ARTICLE);
        String url = "http://htmlnew.staging.example/newsdetail?newid=10001";
        Object bridge = shadowOf(article.getWebView()).getJavascriptInterface("native");
        // Called by reflection, because the bridge is only known as Object; the arguments are the
        // title and the id 10001.
        bridge.getClass().getMethod("settitle", String.class, String.class).invoke(bridge, "高温来了", "10001");
        // Passes the title, an image URL, the page URL and a fourth text: the content the dialog's
        // options share.
        bridge.getClass().getMethod("show_share_dialog", String.class, String.class, String.class, String.class)
                .invoke(bridge, "高温来了", "http://htmlnew.staging.example/images/news1.png", url, "新华社");

        article.getView().findViewById(R.id.news_share_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.qqtext).performClick();
        assertEquals(url, Tencent.lastShareParams.getString("targetUrl"));
        assertEquals("高温来了", Tencent.lastShareParams.getString("title"));

        dialog.findViewById(R.id.weixintext).performClick();
        waitFor(() -> WXAPIFactory.lastReq != null); // after the thumbnail has loaded
        SendMessageToWX.Req req = WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Non-empty thumbnail bytes show that the image at the image URL was fetched and attached.
        assertTrue(req.message.thumbData.length > 0);

        dialog.findViewById(R.id.weibotext).performClick();
        // Weibo gets the title and the URL in one text, joined by three spaces, >>> and two
        // spaces.
        assertEquals("高温来了   >>>  " + url, WeiboShareSDK.lastRequest.multiMessage.textObject.text);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消", ShadowToast.getTextOfLatestToast()); // the stand-in answers: cancelled

        waitFor(() -> shares(sent) == 4); // opening the dialog and each of the three shares
    }

    private static int shares(int sent) {
        int n = 0;
        for (java.util.Map<String, String> b : received("/beacons/").subList(sent, received("/beacons/").size())) {
            n += "40022".equals(b.get("bid")) ? 1 : 0;
        }
        return n;
    }
}
