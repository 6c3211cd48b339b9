/*
 * Shows one news category as a list that loads more pages when pulled up from the end, with ad
 * slots mixed in and exposure and click reports sent to the server. loadData resets the state and
 * asks for page 0. loadNews sends the page request. On a success result, page 0 goes through the
 * ad chain loadNativeAd, loadPhotoAd, loadAdPosition before showNews, and later pages go straight
 * to showNews. showNews runs on the list's UI thread, merges the page into newsList, rebuilds or
 * refreshes the adapter and calls reportExposure. The fields pageIndex, firstLoad, pullRefreshing
 * and newsJsonBean carry state between the network callbacks and the posted UI runnables.
 */
package com.quabemex.news.dianjing.ui.page.leftnews;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.bean.LeftNewsJsonBean;
import com.quabemex.news.dianjing.bean.LianluoAdBean;
import com.quabemex.news.dianjing.bean.LianluoAdposition;
import com.quabemex.news.dianjing.bean.PageNewsBean;
import com.quabemex.news.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshLabels;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.CommonUtil;
import com.quabemex.news.dianjing.util.download.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A page built on BasePage2, which supplies the context and loadListener used here. It is also the
 * click listener of its own list rows.
 */
public class LeftNewsPager extends BasePage2 implements AdapterView.OnItemClickListener {
	/**
	 * True while a load started by a pull gesture is running. loadNews then skips the loading
	 * background and onLoadStart, and showNews and showLoadError end the refresh animation instead
	 * of scrolling to the top or calling onLoadSuccess.
	 */
	private boolean pullRefreshing;
	/**
     * PullToRefreshListView控件
     */
    private PullToRefreshListView listView;
	/**
	 * 列表点击时会使用的当前类别对象
	 */
	private Category category;
	/**
	 * 全局已读新闻ID 缓存
	 */
	private HashSet<String> hasReadNewsIds;
	
    /**
     * Cached root view, so createView inflates the layout only on its first call.
     */
    private View contentView;
    
    /**
     * Filled by the ad callbacks, and a status code of 200 counts as a usable ad. Before the
     * adapter is first built, showNews replaces a null bean with one whose code is 300, so the
     * adapter never receives null.
     */
    private LianluoAdBean nativeAdBean, photoAdBean;
    // 广告请求成功时为true，显示新闻时插入广告
    private boolean showAds = false;
    // 各分类的广告位置
    private LianluoAdposition adPosition;
    /**
     * Maps a category name to its native and photo ad slot indices. loadAdPosition builds it only
     * when showAds is true.
     */
    private HashMap<String, LianluoAdposition.DataBean> adPositionMap;

    private String logTag = LeftNewsPager.class.getSimpleName();
    // 当前的新闻数据请求
    private Request newsRequest;
    /**
     * The most recently parsed page response. showNews, reportExposure and onItemClick all read
     * it, so the channel name used on click comes from the latest page loaded.
     */
    private LeftNewsJsonBean newsJsonBean;
    /**
     * Zero-based index of the last page whose result was a success. loadData resets it to 0, and
     * showNews chooses its ad branch from it.
     */
    private int pageIndex = 0;
    /**
     * Copied from category in loadData and sent as the categoryId request parameter.
     */
    private int categoryId;
    /**
     * True for a load that should replace the list. showNews clears newsList while it is set,
     * reportExposure picks the channel ids and skips the range jumps while it is set, and showNews
     * clears it at the end.
     */
    private boolean firstLoad;
    
    /**
     * Shown when a non-pull load starts and hidden 300 ms after showNews finishes.
     */
    private RelativeLayout defaultBgLayout;
    /**
     * All loaded items across pages, with null elements standing for ad slots. The adapter is
     * handed this list through setNews.
     */
    private List<PageNewsBean> newsList;
    private LeftNewsListAdapter newsAdapter;
    /**
     * Both start at the channel 0 values of reportExposure. reportIdCounter keeps counting across
     * pages, so each page's exposure ids continue from where the previous page stopped.
     */
    private int channelReportId = 40041;
    private int reportIdCounter = 60001;

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only sets the flags and sends no request. createView allows pulling from the end
            // only.
            pullRefreshing = true;
            firstLoad = true;
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            pullRefreshing = true;
            // pageIndex moves to the next page once that page has loaded, so a failed page is asked
            // for again. showNews reads this field to decide where ads go.
            loadNews(pageIndex + 1);
        }
    };
    
    /**
     * Stores the category and the read-id set the caller passes in; the same set later goes to the
     * adapter and is added to on click. No view or network work happens until createView and
     * loadData are called.
     */
    public LeftNewsPager(Context context, Category category, HashSet<String> hasReadNewsIds ) {
        super(context);
        this.category = category;
        this.hasReadNewsIds = hasReadNewsIds;
    }
    /**
     * 创建该页面，设置PullToRefreshListView的初始参数
     */
    @Override
    public View createView() {
        // The null check makes repeated calls return the same view without inflating the layout
        // again or binding listeners twice.
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.pager_left_news, null);

            listView = (PullToRefreshListView) contentView.findViewById(R.id.lv_left_news);
            // 只允许上拉加载更多
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            // The start labels are set even though the mode only allows pulling from the end.
            // (true, false) selects the start labels and (false, true) the end labels.
            PullToRefreshLabels startLabels = listView.getLoadingLayoutProxy(true, false);// 获取下拉刷新加载的label，设置下拉时的状态
            startLabels.setPullLabel(context.getResources().getString(R.string.ptr_down_refresh_text));
            startLabels.setRefreshingLabel(context.getResources().getString(R.string.ptr_refreshing_text));
            startLabels.setReleaseLabel(context.getResources().getString(R.string.ptr_release_to_refresh_text));
            PullToRefreshLabels endLabels = listView.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel(context.getResources().getString(R.string.ptr_up_to_getmore_text));
            endLabels.setRefreshingLabel(context.getResources().getString(R.string.ptr_loading_more_text));
            endLabels.setReleaseLabel(context.getResources().getString(R.string.ptr_release_to_getmore_text));
            defaultBgLayout = (RelativeLayout) contentView.findViewById(R.id.rl_left_default_bg);
            bindListeners();
        }
        return contentView;
    }

    private void bindListeners() {
        // 列表项点击事件
        listView.setOnItemClickListener(this);
        // 上拉加载的监听
        listView.setOnRefreshListener(refreshListener);
    }

    @Override
    public void loadData() {
        // A fresh list is created here, and an existing adapter keeps the previous list until
        // showNews passes it this one through setNews.
        newsList = new ArrayList<PageNewsBean>();
        LogUtil.warn("kongzhizhen category name ::"+category.getName()+ "   Id::"+category.getId());
        categoryId = category.getId();
        pageIndex = 0;
        firstLoad = true;
        // firstLoad is set before the request so that showNews clears the list and reportExposure
        // resets its ids for the new category.
        loadNews(0);
    }
    /**
     * 加载新闻数据，并在成功与否的回调中处理数据
     * @param pageNum 要加载的页
     */
    private void loadNews(final int pageNum) {
        // Pull loads keep the list visible; only other loads cover the list with the default
        // background and report onLoadStart.
        if (loadListener != null && !pullRefreshing) {
            if (defaultBgLayout != null) {
                defaultBgLayout.setVisibility(View.VISIBLE);
            }
            loadListener.onLoadStart();
        }
        // 设置分页请求的参数
        HashMap<String, String> parms = new HashMap<String, String>();
        // Page numbers start at 0. The page size comes from ApiConstants and the province from
        // AppContext.
        parms.put("categoryId", String.valueOf(categoryId));
        parms.put("page",String.valueOf(pageNum));
        parms.put("pagenum",String.valueOf(ApiConstants.ServiceUrls.pageSizeDefault));
        parms.put("province", AppContext.province);

        // The request is tagged with LeftNewsPageClient_new.TAG. newsRequest holds it until either
        // callback clears it.
        newsRequest = ApiClient.getWithTag(LeftNewsPageClient_new.TAG, ApiConstants.ServiceUrls.leftCategoryNewsUrl, parms, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                newsRequest = null;
                if (response!= null && response.body()!= null) {
                    String result = response.body().string();
                    LogUtil.debug(logTag, "json数据异常引起左屏崩溃，json数据的字符串是：===》" + result);
                    // A body with no "{" is treated as a failed load without trying to parse it. A
                    // parse exception also ends in showLoadError.
                    if (!result.contains("{")) {
                        showLoadError();
                    } else {
                        LogUtil.debug(logTag, "json ok");
                        try {
                            newsJsonBean = JSON.parseObject(result, LeftNewsJsonBean.class);
                        } catch (Exception e) {
                            showLoadError();
                            return;
                        }
                        LogUtil.debug(logTag, "json parse   ok");
                        // result 不为成功状态时视为请求失败
                        LogUtil.debug(logTag,"newsdata_result:"+newsJsonBean.getResult());
                        // The result field must equal the msg_success_return_state string
                        // resource. Any other value is shown as a load error, and pageIndex stays
                        // unchanged.
                        if (context.getResources().getString(R.string.msg_success_return_state).equals(newsJsonBean.getResult())) {
                            // pageIndex is set before showNews is posted, so the runnable sees the
                            // page that just arrived.
                            pageIndex = pageNum;
                            // If createView has not run, the parsed page is stored but nothing is
                            // shown.
                            if (listView != null) {
                                // 第一页先加载广告，再显示新闻
                                if (pageNum == 0) {
                                    // On page 0 the ads are fetched first, and each handled
                                    // outcome of the ad requests ends in showNews.
                                    loadNativeAd();
                                } else {
                                    showNews();
                                }
                            }
                        } else {
                            showLoadError();
                        }
                    }
                } else {
                    LogUtil.debug(logTag,"result is null\t"+response);
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.debug(logTag, "请求失败，onFailure（），弹窗-----错误信息，左屏 loadNewsData()"+e.getMessage());
                newsRequest = null;
                // Cancelled requests (a cancelled call may also end in "Socket closed") are not
                // reported to the user.
                if (!("Canceled").equals(e.getMessage())
                        && !("Socket closed").equals(e.getMessage())) {
                    // Any other failure is reported through showLoadError and logged.
                    showLoadError();
                    LogUtil.logException(logTag, e);
                }
            }

        });
    }
    
    // 原生广告
    private void loadNativeAd() {
        // If the native ad request fails, the photo ad is still tried. If the native response
        // cannot be read as JSON, the photo ad is skipped and showNews runs with showAds left as
        // it was.
        ApiClient.requestAdDomain("1","39", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                loadPhotoAd();
            }
            @Override
            public void onResponse(Response response) throws IOException {
                String nativeAdStr = response.body().string();
                if (!nativeAdStr.contains("{")) {
                    showNews();
                } else {
                    try {
                        nativeAdBean = JSON.parseObject(nativeAdStr, LianluoAdBean.class);
                    } catch (Exception e) {
                        showNews();
                        return;
                    }
                    LogUtil.info("partnerad", "partnernativeBean___string:" + nativeAdBean.getStatusCode());
                    LogUtil.info("partnerad", "partnernativeBean___nativeAdStr:" + nativeAdStr);
                    loadPhotoAd();
                }
            }
        });
    };
    
    // 图片广告
    private void loadPhotoAd() {
        ApiClient.requestAdDomain("4","27", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showNews();
            }
            
            @Override
            public void onResponse(Response response) throws IOException {
                String photoAdStr = response.body().string();
                if (!photoAdStr.contains("{")) {
                    showNews();
                } else {
                    try {
                        photoAdBean = JSON.parseObject(photoAdStr, LianluoAdBean.class);
                    } catch (Exception e) {
                        showNews();
                        return;
                    }
                    LogUtil.info("partnerAd", "partnerphotoBean___string:" + photoAdBean.getStatusCode());
                    LogUtil.info("partnerAd", "partnerphotoBean___photoAdStr:" + photoAdStr);
                    
                    // Either ad returning 200 turns ads on. For example, native 200 and photo 300
                    // gives showAds true, so positions are loaded and page 0 gets a native slot,
                    // but page 1's photo check fails and it gets none.
                    showAds = (nativeAdBean != null && nativeAdBean.getStatusCode() == 200) || (photoAdBean != null && photoAdBean.getStatusCode() == 200);
                    if (showAds) {
                        loadAdPosition();
                    } else {
                        showNews();
                    }
                }
            }
        });
    };
    
    /**
     * Fetches the per-category ad slot indices. Every outcome handled here ends in showNews, so
     * the news appear even if positions cannot be loaded.
     */
    private void loadAdPosition() {
        ApiClient.fetchAdPositions(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showNews();
            }
            
            @Override
            public void onResponse(Response response) throws IOException {
                String resStr = response.body().string();
                if (!resStr.contains("{")) {
                    showNews();
                } else {
                    LogUtil.info("partner", "partnerAdposition:" + resStr);
                    try {
                        adPosition = JSON.parseObject(resStr, LianluoAdposition.class);
                    } catch (Exception e) {
                        showNews();
                        return;
                    }
                    
                    if (showAds) {
                        adPositionMap = new HashMap<String, LianluoAdposition.DataBean>();
                        // Entries with the same category name overwrite one another, and the last
                        // one in the data wins.
                        for (LianluoAdposition.DataBean databean : adPosition.getData()) {
                            adPositionMap.put(databean.getCategoryName(), databean);
                        }
                    }
                    showNews();
                }
            }
        });
    }
    
    private void showNews() {
        LogUtil.debug(logTag, "initNewsData---------------------------");
        /**
         * 保证adapter setData操作在UI线程中
         */
        listView.post(new Runnable() {
            @Override
            public void run() {
                // newsList is null only if loadData has not run, and in that case the whole update
                // is skipped.
                if (newsList != null) {
                    // On a first load or reload, the old items are dropped so the new page
                    // replaces them instead of being appended.
                    if (firstLoad)
                        newsList.clear();
                    
                    LogUtil.info("partnerad", "isShowpartnerAd___:" + showAds);
                    
                    // Page 0 may get the native ad slot, page 1 the photo ad slot, and later pages
                    // are only appended.
                    if (pageIndex == 0) {
                        newsList.addAll(newsJsonBean.getP());
                        if (showAds && nativeAdBean != null && nativeAdBean.getStatusCode() == 200) {
                            int nativeAdIndex;
                            // Uses the slot index configured for the response's category, or 10 if
                            // the map has no entry for it.
                            if (adPositionMap != null && adPositionMap.containsKey((newsJsonBean.getCategoryName()))) {
                                 nativeAdIndex = Integer.valueOf(adPositionMap
                                        .get((newsJsonBean.getCategoryName())).getNativeAd());
                            } else {
                                nativeAdIndex = 10;
                            }
                            
                            LogUtil.info("partnerad", "nativeid_:" + nativeAdIndex + "  newsList.size:" + newsList.size());
                            if (newsList.size() > nativeAdIndex) {
                                // The ad slot is a null element inserted into newsList at index
                                // nativeAdIndex, so every later news item shifts down by one. With 20
                                // news items and the default 10, the null goes to index 10, the
                                // old items 10..19 move to 11..20, and the size becomes 21. It is
                                // only inserted when nativeAdIndex lies strictly inside the list.
                                newsList.add(nativeAdIndex, null);
                            }
                        }
                    } else if (pageIndex == 1) {
                        newsList.addAll(newsJsonBean.getP());
                        if (showAds && photoAdBean != null && photoAdBean.getStatusCode() == 200) {
                            int photoAdIndex;
                            if (adPositionMap != null && adPositionMap.containsKey((newsJsonBean.getCategoryName()))) {
                                // The photo index counts positions in the whole list after page 1
                                // is appended, including page 0's items and its native null. With
                                // 20 items per page and a native slot, the list holds 21 + 20 =
                                // 41, which is more than the default 28, so a null is inserted at
                                // 28.
                                photoAdIndex = Integer.valueOf(adPositionMap
                                        .get((newsJsonBean.getCategoryName())).getPhotoAd());
                            } else {
                                photoAdIndex = 28;
                            }
                            
                            LogUtil.info("partnerad", "   photoid___:" + photoAdIndex + "  newsList.size:" + newsList.size());
                            if (newsList.size() > photoAdIndex) {
                                newsList.add(photoAdIndex, null);
                            }
                        }
                    } else {
                        newsList.addAll(newsJsonBean.getP());
                    }

                    // A reported page size of 0 shows the no-more-news toast, but the adapter
                    // update, the exposure report and the background hiding below still run.
                    if (newsJsonBean.getPsize() == 0) {
                        CommonUtil.showToast(AppContext.instance, context.getResources().getString(R.string.no_more_news));
                    } else if (newsList.size() > newsJsonBean.getP().size()) {
                    }
                    LogUtil.warn("viewpager加载过数据后再次加载 空白 newsData的大小是：：" + newsList.size() + "___adapter==" + newsAdapter);
                    Log.d("viewpager空指针", "viewpager中数据bean中的数据集合大小是：----" + newsJsonBean.getTop_ad().size());
                    // The first successful load builds the adapter. Status 300 is not 200, so a
                    // default bean counts as no ad.
                    if (newsAdapter == null) {
                        // 设置广告默认值
                        if (nativeAdBean == null) {
                            nativeAdBean = new LianluoAdBean();
                            nativeAdBean.setStatusCode(300);
                        }
                        if (photoAdBean == null) {
                            photoAdBean = new LianluoAdBean();
                            photoAdBean.setStatusCode(300);
                        }
                        if (adPositionMap == null) {
                            adPositionMap = new HashMap<String, LianluoAdposition.DataBean>();
                        }
                        
                        newsAdapter = new LeftNewsListAdapter(context, hasReadNewsIds, nativeAdBean, photoAdBean, adPositionMap);
                        newsAdapter.setNews(newsList, newsJsonBean.getCategoryName());
                        listView.setAdapter(newsAdapter);
                    } else if (newsAdapter != null) {
                        newsAdapter.setNews(newsList, newsJsonBean.getCategoryName());
                        newsAdapter.notifyDataSetChanged();
                    }
                    // A pull load only ends the refresh animation. Other loads scroll back to the
                    // first row and report success to loadListener.
                    if (pullRefreshing) {
                        listView.onRefreshComplete();
                        pullRefreshing = false;
                    } else {
                        // 切换新的频道后，新闻列表滚回最上面
                        ((ListView) listView.getRefreshableView()).setSelection(0);
                        if (loadListener != null) {
                            loadListener.onLoadSuccess();
                        }
                    }

                    // The background is hidden 300 ms later on every successful show.
                    defaultBgLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            defaultBgLayout.setVisibility(View.GONE);
                        }
                    }, 300);
                    // reportExposure must run before firstLoad is cleared, because it reads
                    // firstLoad to decide whether to reset the channel ids and whether to apply
                    // the range jumps.
                    reportExposure();
                    firstLoad = false;
                }
            }
        });
    }
    
    /**
     * Reports the items of the latest page: a brace-wrapped comma list of report ids counting up
     * from reportIdCounter, and a matching list of news ids, both sent through
     * reportMaidianSimple. On a first load it first resets the ids for the current channel and
     * sends one channel-level report.
     */
    private void reportExposure() {
        // 上报曝光埋点
        if (firstLoad) {
            // 根据频道确定上报ID及bids的起始值
            switch (LeftNewsPageClient_new.newsChannelIndex) {
                case 0:
                    channelReportId = 40041;
                    reportIdCounter = 60001;
                    break;

                case 1:
                    channelReportId = 40042;
                    reportIdCounter = 60501;
                    break;
                case 2:
                    channelReportId = 40043;
                    reportIdCounter = 61001;
                    break;
                case 3:
                    channelReportId = 40044;
                    reportIdCounter = 61501;
                    break;
                case 4:
                    channelReportId = 40045;
                    reportIdCounter = 62001;
                    break;
                case 5:
                    channelReportId = 40046;
                    reportIdCounter = 62501;
                    break;
                case 6:
                    channelReportId = 40047;
                    reportIdCounter = 63001;
                    break;
                case 7:
                    channelReportId = 40048;
                    reportIdCounter = 63501;
                    break;
                case 8:
                    channelReportId = 40049;
                    reportIdCounter = 64001;
                    break;
                case 9:
                    channelReportId = 40050;
                    reportIdCounter = 64501;
                    break;
                case 10:
                    channelReportId = 40051;
                    reportIdCounter = 65001;
                    break;
                case 11:
                    channelReportId = 40052;
                    reportIdCounter = 65501;
                    break;
                case 12:
                    channelReportId = 40062;
                    reportIdCounter = 66001;
                    break;
                case 13:
                    channelReportId = 40017;
                    reportIdCounter = 15010;
                    break;
                case 14:
                    channelReportId = 49602;
                    reportIdCounter = 47501;
                    break;
            // For a channel index outside 0..14, the ids from the previous report are kept.
            default:
                break;
            }

            // The channel report is sent only on a first load and uses the category name as its
            // text.
            ApiClient.reportMaidian(AppContext.instance, channelReportId, category.getName(), "");
        }
        // 上拉加载下一页时也要上报
        if (newsJsonBean.getP().size() != 0) {
            // This runs only when the page has at least one item, so deleting the last character
            // below always removes a trailing comma.
            StringBuffer bids_Str = new StringBuffer();
            StringBuffer btid_Str = new StringBuffer();
            bids_Str.append("{");
            btid_Str.append("{");
            // The counter is raised before every item except the first, and once more after the
            // loop, so the next page starts one past the last id used. For example, a first load
            // on channel 0 with 3 items reports {60001,60002,60003} and leaves the counter at
            // 60004.
            for (int i = 0; i < newsJsonBean.getP().size(); i++) {
                if (i != 0) {
                    reportIdCounter++;
                }
                
                // 非首次加载时，计数到达区间边界后跳到新的区间
                if (!firstLoad) {
                // Only on later pages, a counter that reaches one of these values is moved before
                // it is used. For example, 60501 becomes 66605, and counting continues from there.
                switch (reportIdCounter) {
                case 68101:
                    reportIdCounter = 21011;
                case 21012:
                    reportIdCounter = 12023;
                    reportIdCounter = 68101;
                    break;
                case 60501:
                    reportIdCounter = 66605;
                    break;
                case 61001:
                    reportIdCounter = 68101;
                    break;
                case 61501:
                    reportIdCounter = 69601;
                    break;
                case 62001:
                    reportIdCounter = 71101;
                    break;
                case 62501:
                    reportIdCounter = 72601;
                    break;
                case 63001:
                    reportIdCounter = 74100;
                    break;
                case 63501:
                    reportIdCounter = 75601;
                    break;
                case 64001:
                    reportIdCounter = 77101;
                    break;
                case 64501:
                    reportIdCounter = 78601;
                    break;
                case 65001:
                    reportIdCounter = 80101;
                    break;
                case 65501:
                    reportIdCounter = 81601;
                    break;
                case 66001:
                    reportIdCounter = 83101;
                    break;
                case 66551:
                    reportIdCounter = 84601;
                    break;
                default:
                    break;
                }
                }

                bids_Str.append(reportIdCounter + ",");
                // btid是新闻ID
                if (TextUtils.isEmpty(newsJsonBean.getP().get(i).getNewid())) {
                    // Items without a news id are reported as -1, so both lists keep one entry per
                    // item.
                    btid_Str.append("-1,");
                } else {
                    btid_Str.append((newsJsonBean.getP().get(i).getNewid().trim()) + ",");
                }
            }
            
            reportIdCounter++;
            // The trailing comma of each list is replaced by the closing brace.
            bids_Str.deleteCharAt(bids_Str.length() - 1);
            bids_Str.append("}");
            btid_Str.deleteCharAt(btid_Str.length() - 1);
            btid_Str.append("}");
            
            LogUtil.info("上报新闻数据测试------上报ID---bid==" + bids_Str.toString());
            LogUtil.info("上报新闻数据测试------新闻ID--btid==" + btid_Str.toString());

            HashMap<String, String> params_more_data = new HashMap<String, String>();
            params_more_data.put("bids[]", bids_Str + "");// 上报的ID
            params_more_data.put("dingkaiaction", "左屏分类list曝光");// 自定义的传递的参数
            params_more_data.put("btid[]", btid_Str + "");// 上报的资讯id
            ApiClient.reportMaidianSimple(params_more_data);
            
        }
    }
    
    /**
     * Runs its work on the list's UI thread, and does nothing if createView has not run. It ends a
     * pull refresh and reports onLoadFailed, but leaves the default background as it is.
     */
    private void showLoadError() {
        if (listView != null) {
            listView.post(new Runnable() {
            @Override
            public void run() {
            if (pullRefreshing) {
                listView.onRefreshComplete();
                pullRefreshing = false;
            }
            if (loadListener != null) {
                loadListener.onLoadFailed();
            }
            }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表头部占一个位置
        int index = position - 1;
        // 广告占位项及图集新闻不处理
        if (newsList.size() == 0 || newsList.get(index) == null || "y".equals(newsList.get(index).getIszh())) {
            // Null elements are ad slots. Items whose getIszh is "y" are skipped without opening
            // anything or sending a report.
            return;
        }
        // 根据当前频道确定点击埋点ID的基数
        int maidianIdBase = 0;
        // Picks the base of the click report id from the channel. Channels 0 to 4 use 2000 ×
        // channel + 50001, so channel 2 gives 54001 and the item at index 7 reports 54008.
        // Channels 5 to 12 switch to a second base from index 500. An unknown channel keeps base
        // 0, so the id equals the index.
        switch (LeftNewsPageClient_new.newsChannelIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                maidianIdBase = 2000 * (LeftNewsPageClient_new.newsChannelIndex) + 50001;
                break;
            case 5:
                if (index < 500) {
                    maidianIdBase = 43501;
                } else {
                    maidianIdBase = 85601;
                }
                break;
            case 6:
                if (index < 500) {
                    maidianIdBase = 44001;
                } else {
                    maidianIdBase = 87101;
                }
                break;
            case 7:
                if (index < 500) {
                    maidianIdBase = 44501;
                } else {
                    maidianIdBase = 88601;
                }
                break;
            case 8:
                if (index < 500) {
                    maidianIdBase = 45001;
                } else {
                    maidianIdBase = 90101;
                }
                break;
            case 9:
                if (index < 500) {
                    maidianIdBase = 45501;
                } else {
                    maidianIdBase = 91601;
                }
                break;
            case 10:
                if (index < 500) {
                    maidianIdBase = 46001;
                } else {
                    maidianIdBase = 93101;
                }
                break;
            case 11:
                if (index < 500) {
                    maidianIdBase = 46501;
                } else {
                    maidianIdBase = 94601;
                }
                break;
            case 12:
                if (index < 500) {
                    maidianIdBase = 47001;
                } else {
                    maidianIdBase = 96101;
                }
                break;
            case 13:
                maidianIdBase = 17010;
                break;
            case 14:
                maidianIdBase = 98101;
                break;
            default:
                break;
            }
            PageNewsBean newsBean = newsList.get(index);
            String linkurl = newsBean.getLinkurl();
            String news_id = newsBean.getNewid();
            // 上报的资讯标题
            String newstitle = newsBean.getTitle();
            // 上报的新闻频道
            String newschannel = newsJsonBean.getCategoryName();
            Intent intent;
            // Game links open GameWebviewActivity with the raw link and are not recorded as read.
            if (linkurl.contains("gameurl://")) {
                intent = new Intent(context, GameWebviewActivity.class);
                intent.putExtra("game", linkurl);
            } else {
                // 记录已读新闻ID
                String oldCache = CacheStore.get(context, "has_read_news_ids");
                if (oldCache == null) {
                    oldCache = "";
                }
            // Read ids are kept in the cache as one string joined by "#", and are also added to
            // the in-memory set the adapter holds.
            CacheStore.put(context, "has_read_news_ids", oldCache + "#" + newsList.get(index).getNewid());
            hasReadNewsIds.add(newsList.get(index).getNewid());
            // The list is redrawn 1500 ms later, after the new screen has started opening, so it
            // reflects the updated read set.
            listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (newsAdapter != null) {
                    newsAdapter.notifyDataSetChanged();
                }
            }
            }, 1500);
            intent = new Intent(AppContext.instance, NewsLeftActivity.class);
            intent.putExtra("newsurl", linkurl);
            intent.putExtra("newsid", news_id);
            intent.putExtra("beantitle", newstitle);
            // beanid carries the same id that is sent to reportMaidian below.
            intent.putExtra("beanid", "" + (maidianIdBase + index));
            intent.putExtra("newschannel", newschannel);
            intent.putExtra("newsposition", "" + (index));
        }
        LogUtil.info("linkurllinkurl  " + linkurl);
        // AppContext.analyticsEnabled is set to true before the activity starts, for game links
        // and news alike.
        AppContext.analyticsEnabled = true;
        context.startActivity(intent);
        LogUtil.info("上报新闻数据测试------埋点id=="+(maidianIdBase + index)+"__新闻标题=="+ newsList.get(index).getTitle());
        // The click report sends the news id as its text, while the channel report sends the
        // category name.
        ApiClient.reportMaidian(AppContext.instance, maidianIdBase + index, newsList.get(index).getNewid(), "");

    }

    @Override
    public void onPause() {
        // The images are released and newsList is cleared only once an adapter exists. The next
        // loadData creates a fresh list.
        if (newsAdapter != null) {
            newsAdapter.releaseImages();
            newsList.clear();
        }
    }

}
