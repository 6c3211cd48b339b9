/*
 * Shows one news page at a time in the inherited web view, with previous and next buttons that
 * step through a flat page list. readIntentData builds that list before super.onCreate runs. It
 * expands each grouped item (iszh "y") into one page per child and moves currentIndex so it lands
 * on the page that was tapped. getPageUrl turns the entry at currentIndex into a real http or
 * https URL, and load sets the chrome client and the title before calling the base load. A banner
 * ad is shown unless a preference turns it off, and leaving the screen ends the activity.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.ChildNewsBean;
import com.quabemex.news.dianjing.bean.LeftNewsListBean;
import com.quabemex.news.dianjing.bean.PageNewsBean;
import com.quabemex.news.dianjing.ui.base.BaseWebviewActivity;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.download.CacheStore;

import java.util.ArrayList;
import java.util.List;

public class LeftNewsDetailActivity extends BaseWebviewActivity {
    /**
     * Index into pageList of the page now shown; goToPrePage and goToNextPage keep it between 0
     * and pageList.size() - 1.
     */
    private int currentIndex;

    /**
     * Flat list of pages: ungrouped items as received, plus one link-only bean for each child of a
     * grouped item.
     */
    private List<PageNewsBean> pageList;
    private FrameLayout adContainer;
    private RelativeLayout promotionLayout;
    private BannerView bannerView;
    /**
     * Index of the tapped item in the list as received, before grouped items are expanded;
     * buildPageList reads it to shift currentIndex.
     */
    private int startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so pageList and currentIndex are already set when the base
        // class starts.
        readIntentData();

        super.onCreate(savedInstanceState);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_base_webview_return);  //返回按钮
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // When the preference is false, the ad views are never looked up and bannerView stays
        // null, which onDestroy checks before any cleanup.
        boolean showBanner = AppPreferences.getBooleanWithDefault("is_show_guangdiantong", true);
        if (!showBanner){
            return;
        }
        adContainer = (FrameLayout) findViewById(R.id.fl_gdt_ad_container);
        promotionLayout = (RelativeLayout) findViewById(R.id.rl_line_tuiguang);
        initBanner();
    }

    private void initBanner(){
        LogUtil.warn("AD_TEST_initGdtBannerNews");
        // The banner refreshes itself every 30 units of the SDK's refresh setting.
        bannerView = new BannerView(this,ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        bannerView.setRefresh(30);
        bannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(int errorCode) {
                // A failed ad request is only logged, so promotionLayout keeps whatever visibility
                // the layout gives it.
                LogUtil.warn("AD_TEST_获取广告失败，eCode="+errorCode);
            }

            @Override
            public void onADReceiv() {
                // The promotion row becomes visible only after an ad has actually been received.
                promotionLayout.setVisibility(View.VISIBLE);
                LogUtil.warn("AD_TEST_成功获取banner广告");
            }
        });

        adContainer.addView(bannerView);
        bannerView.loadAD();
    }

    public void goToPrePage(View view){
        if(currentIndex==0){
            Toast.makeText(this,"已经是第一页了", Toast.LENGTH_SHORT).show();
        }else{
            currentIndex--;

            // Marks the newly shown page as read by appending "#" and its id to one growing cached
            // string. A missing cache counts as empty, and repeated visits append the id again.
            String oldCache = CacheStore.get(this,"has_read_news_ids");
            if (oldCache==null){
                oldCache = "";
            }
            CacheStore.put(this,"has_read_news_ids",oldCache+"#"+pageList.get(currentIndex).getNewid());

            load();
        }

    }


    public void goToNextPage(View view){
        // With 5 pages, index 4 is the last one, so only indices 0 to 3 can step forward.
        if(currentIndex==pageList.size()-1){
            Toast.makeText(this,"已经是最后一页了", Toast.LENGTH_SHORT).show();
        }else{
            LogUtil.warn("最后一条新闻，下一篇 崩溃：currPosition：："+currentIndex+"  size==="+pageList.size());
            currentIndex++;

            String oldCache = CacheStore.get(this,"has_read_news_ids");
            if (oldCache==null){
                oldCache = "";
            }
            CacheStore.put(this,"has_read_news_ids",oldCache+"#"+pageList.get(currentIndex).getNewid());

            load();
        }

    }

    private void readIntentData(){
        Intent data = getIntent();
        LeftNewsListBean newsBean = (LeftNewsListBean)data.getExtras().get("LeftNewsListBean");
        List<PageNewsBean> newsList = newsBean.getNewsList();
        // A missing "position" or "innerPosition" extra defaults to 0, which means the first item.
        startPosition = data.getIntExtra("position", 0);
        currentIndex = startPosition;

        int innerPosition = data.getIntExtra("innerPosition", 0);

        pageList = new ArrayList<>();
        buildPageList(newsList,innerPosition);
    }

    /**
     * Example: the items [A, G with 3 children, B] with startPosition 2 (B) give pageList [A, G1,
     * G2, G3, B]. The group before B adds 3 - 1 = 2, so currentIndex becomes 4, which is B.
     */
    private void buildPageList(List<PageNewsBean> newsList,int innerPosition){
        for (int i = 0; i < newsList.size(); i++) {
            PageNewsBean pageNews = newsList.get(i);
            if (("y".equals(pageNews.getIszh()))){
                // Only groups before the tapped item shift the index; each one adds its extra
                // pages, size - 1. A group with no children adds no pages and shifts the index
                // back by one.
                if(i < startPosition){
                    currentIndex += (pageNews.getData().size()-1);
                }
                for (ChildNewsBean childNewsBean : pageNews.getData()) {
                    PageNewsBean childPage = new PageNewsBean();
                    childPage.setLinkurl(childNewsBean.getLinkurl());
                    pageList.add(childPage);
                }
            }else{
                pageList.add(pageNews);
            }
        }

        // Picks a child within the tapped group. With startPosition 1 (G) and innerPosition 2, the
        // index is 1 + 2 = 3, which is G3.
        currentIndex += innerPosition;

    }



    @Override
    protected String getPageUrl() {
        String url = pageList.get(currentIndex).getLinkurl();

        // String.replace swaps every occurrence of the prefix, not only the leading one. A URL
        // starting with "sdianjingurl" does not start with "dianjingurl", so the second branch
        // handles it.
        if (url.startsWith("dianjingurl")){
			url = url.replace("dianjingurl","http");
		}else if (url.startsWith("sdianjingurl")){
			url = url.replace("sdianjingurl","https");
		}

        return url;
    }

    private boolean isPageOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        Uri page = Uri.parse(getPageUrl());
        return requested.getScheme() != null
                && requested.getScheme().equalsIgnoreCase(page.getScheme())
                && requested.getHost() != null
                && requested.getHost().equalsIgnoreCase(page.getHost())
                && requested.getPort() == page.getPort();
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected void load(){

        // A new ProgressChromeClient is attached on every load, so progress display and
        // geolocation decisions always refer to the current page.
        mWebView.setWebChromeClient(new ProgressChromeClient());
        from = getIntent().getStringExtra("from");
        // Any "from" value other than "1", "2" or "0" leaves the title unchanged.
        if(from.equals("1")){
        	iv_base_webview_title.setText(R.string.dianjingNews);
        }else if(from.equals("2")){
        	iv_base_webview_title.setText(R.string.dianjingLife);
        }else if(from.equals("0")){
        	iv_base_webview_title.setText(R.string.dianjingQuestion);
        }
        super.load();
    }
    @Override
    protected void onPause() {
		super.onPause();
        // Loading a blank page stops the current page before finish, so going to the background
        // always closes the detail screen.
        mWebView.loadUrl("about:blank");
        finish();
	}

    @Override
    protected void onDestroy() {
        /** 移除广告条*/
        if (bannerView != null) {
            adContainer.removeAllViews();
            promotionLayout.setVisibility(View.GONE);
            bannerView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_left_news_detail;
    }

    class ProgressChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.info("zhangsan", "2");
            LogUtil.info("MyWebChromeClient", newProgress + "");
            progress_loading.setText(newProgress + "");
            // The loading indicator is hidden once progress reaches 60, before the page has fully
            // loaded.
            if (newProgress>=60) {
                jindu.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(
                String origin,
                GeolocationPermissions.Callback callback) {
            // Geolocation is granted only to the origin of the page now shown, and the same answer
            // is passed as the flag asking the web view to remember it.
            boolean allow = isPageOrigin(origin);
            callback.invoke(origin, allow, allow);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

}
