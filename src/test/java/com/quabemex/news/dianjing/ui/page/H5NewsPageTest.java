package com.quabemex.news.dianjing.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 news page, placed and loaded as a page container does with its pages (no line of the code
 * creates one, so the test is its host).
 */
public class H5NewsPageTest extends AppTest {

    @Test
    public void loadsTheH5ChannelPageAndRoutesItsLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5NewsPage page = new H5NewsPage(activity);
        activity.setContentView(page);
        page.load();

        WebView webView = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
        ShadowWebView web = shadowOf(webView);
        assertEquals(ApiConstants.ServiceUrls.leftServiceHtml5Url, web.getLastLoadedUrl());

        web.getWebViewClient().shouldOverrideUrlLoading(webView, "dianjingurl://htmlnew.staging.example/lift/newsdetail?newid=10002");
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsLeftActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("dianjingurl://htmlnew.staging.example/lift/newsdetail?newid=10002", article.getStringExtra("newsurl"));

        web.getWebViewClient().shouldOverrideUrlLoading(webView, "gameurl://htmlnew.staging.example/game");
        assertEquals(GameWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
