/*
 * Shows a pageable list of music albums for one category, fetched with OkHttp and parsed with
 * fastjson. loadData starts page 0, and a pull-up gesture asks for the next page. A successful
 * page 0 first walks an ad chain (native ad, then photo ad, then ad positions) in which every
 * branch ends in showNewsList; later pages go straight there. showNewsList runs as a Runnable
 * posted to the list view, merges the page into albums, inserts ad marker rows, feeds
 * MusicAdAdapter and reports exposure ids. isPulling and isRefresh are shared between the network
 * callbacks and that posted work, and createView must run before any load.
 */
package com.quabemex.news.dianjing.ui.page.leftnews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.bean.LeftMusicJsonBean;
import com.quabemex.news.dianjing.bean.LianluoAdBean;
import com.quabemex.news.dianjing.bean.LianluoAdposition;
import com.quabemex.news.dianjing.ui.MusicActivity;
import com.quabemex.news.dianjing.ui.adapter.MusicAdAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshLabels;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicChannelPage extends BasePage2 implements AdapterView.OnItemClickListener{

    private String TAG = MusicChannelPage.class.getSimpleName();

    private Category category;
    private DisplayImageOptions displayOptions;

    private View rootView;
    private RelativeLayout loadingLayout;
    private PullToRefreshListView refreshListView;

    private MusicAdAdapter adapter;
    private Request currentRequest;
    /**
     * The single list handed to the adapter; it holds albums from every loaded page plus any
     * inserted ad marker rows.
     */
    private ArrayList<AlbumBean> albums;
    /**
     * Last parsed page response, which showNewsList and reportNews read after the callback has
     * stored it.
     */
    private LeftMusicJsonBean musicJson;
    private int categoryId;
    /**
     * Number of the last page whose response came back with the success result; showNewsList uses
     * it to choose which ad slot to fill.
     */
    private int pageIndex = 0;
    private int requestId = 49604;
    /**
     * Running exposure id for reportNews; it keeps growing across reports and is not reset by
     * loadData.
     */
    private int reportId =  20020;
    //加载广告
    private LianluoAdBean nativeAdBean, photoAdBean;
    private LianluoAdposition adPosition;
    /**
     * True when the native or the photo ad response carried status 200; showNewsList inserts ad
     * rows only when it is set.
     */
    private boolean hasAd = false;
    /**
     * Ad positions keyed by category name; showNewsList reads only the "音频" entry for its
     * insertion indexes.
     */
    private HashMap<String, LianluoAdposition.DataBean> adPositionMap;

    public MusicChannelPage(Context context, Category category, DisplayImageOptions displayOptions) {
        super(context);
        this.category = category;
        this.displayOptions = displayOptions;
    }

    @Override
    public View createView() {
        // The view is inflated once and cached, so repeated calls return the same rootView and do
        // not register the listeners twice.
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.pager_left_news, null);
            refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_left_news);
            // Only the pull-from-end gesture is enabled, which is the path that loads the next
            // page; the start labels are set all the same.
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            PullToRefreshLabels startLabels = refreshListView.getLoadingLayoutProxy(true, false);
            startLabels.setPullLabel(context.getResources().getString(R.string.ptr_down_refresh_text));
            startLabels.setRefreshingLabel(context.getResources().getString(R.string.ptr_refreshing_text));
            startLabels.setReleaseLabel(context.getResources().getString(R.string.ptr_release_to_refresh_text));
            PullToRefreshLabels endLabels = refreshListView.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel(context.getResources().getString(R.string.ptr_up_to_getmore_text));
            endLabels.setRefreshingLabel(context.getResources().getString(R.string.ptr_loading_more_text));
            endLabels.setReleaseLabel(context.getResources().getString(R.string.ptr_release_to_getmore_text));
            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_left_default_bg);

            initListeners();
        }
        return rootView;
    }

    private void initListeners() {
        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnRefreshListener(pullListener);
    }

    @Override
    public void loadData() {
        ApiClient.reportMaidian(context, 40030, "音乐频道", "");
        // A fresh list is made on every call, so rows from an earlier load are dropped; page 0
        // with isRefresh set also clears anything added in between.
        albums = new ArrayList<AlbumBean>();
        LogUtil.warn("kongzhizhen category name ::" + category.getName() + "   Id::" + category.getId());
        categoryId = category.getId();
        pageIndex = 0;
        isRefresh = true;
        // createView must already have run, because the load path touches loadingLayout and
        // refreshListView.
        loadNewsPage(0);
    }

    /**
     * Set while a pull gesture is in progress; it makes the load skip the full-page loading layout
     * and makes the result end the pull with onRefreshComplete.
     */
    private boolean isPulling;
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only the flags are set here; whichever page loads next is then treated as a refresh
            // and replaces the list.
            isPulling = true;
            isRefresh = true;
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // pageIndex moves to the next page once that page has loaded, so a failed page is
            // asked for again.
            isPulling = true;
            loadNewsPage(pageIndex + 1);
        }
    };

    /**
     * When true, the next showNewsList clears albums before adding the page, and reportNews sends
     * the channel report; showNewsList sets it back to false.
     */
    private boolean isRefresh;

    private void loadNewsPage(int pageNum) {
        // The loading layout and onLoadStart appear only for non-gesture loads, such as the first
        // load from loadData.
        if (loadListener != null && !isPulling) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadListener.onLoadStart();
        }

        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("categoryId", String.valueOf(categoryId));
        parms.put("page", String.valueOf(pageNum));
        // The page size is the shared default from ApiConstants, while page counts from 0.
        parms.put("pagenum", String.valueOf(ApiConstants.ServiceUrls.pageSizeDefault));
        parms.put("province", AppContext.province);
        // The request is tagged with the left news client's tag and kept in currentRequest; both
        // callbacks clear currentRequest once the call ends.
        currentRequest = ApiClient.getWithTag(LeftNewsPageClient_new.TAG, ApiConstants.ServiceUrls.leftCategoryNewsUrl, parms, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.warn("请求失败------onFailure（），弹窗-----错误信息，左屏 loadNewsData()" + e.getMessage());
                currentRequest = null;
                // Cancellations (a cancelled call may also end in "Socket closed") are only
                // logged, so no failure is shown for them.
                if (!"Canceled".equals(e.getMessage()) &&
                        !"Socket closed".equals(e.getMessage())) {
                    showLoadFailed();
                    LogUtil.logException(TAG, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                currentRequest = null;
                if (response != null && response.body() != null) {
                    // The body can be read only once, so it is kept in result for both the check
                    // and the parse.
                    final String result = response.body().string();
                    LogUtil.warn("json数据异常引起左屏崩溃，json数据的字符串是：===》" + result);
                    if (!result.contains("{")) {//如果不是json格式

                        LogUtil.warn("请求失败------json数据不以｛ 开头");
                        showLoadFailed();
                    } else {

                        try {
                            musicJson = JSON.parseObject(result, LeftMusicJsonBean.class);
                        } catch (Exception e) {//json解析异常
                            LogUtil.warn("请求失败------json解析异常");
                            showLoadFailed();
                            return;
                        }
                        // The page counts as loaded only when its result field equals the success
                        // string resource; any other value shows the load failure.
                        if (!context.getResources().getString(R.string.msg_success_return_state).equals(musicJson.getResult())) {
                            LogUtil.warn("请求失败------result 字段 不是success");
                            showLoadFailed();
                        } else {
                            // pageIndex advances only here, after a good response, so a failed
                            // pull-up asks for the same page again.
                            pageIndex = pageNum;
                            if (pageNum == 0) {//第一页加载广告
                                loadNativeAd();
                            } else {//其他页不加载广告
                                showNewsList();
                            }
                        }
                    }

                } else {
                    LogUtil.warn("请求失败------result is null");
                    LogUtil.debug(TAG, "result is null\t" + response);
                    showLoadFailed();
                }
            }
        });
    }

    private void showNewsList() {
        // OkHttp calls these callbacks off the main thread, so the list and adapter work is posted
        // to the list view.
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                // After onPause the adapter is gone but albums still exists, so this guard only
                // stops work when loadData has never run.
                if (albums == null) {
                    return;
                }
                if (isRefresh) {
                    albums.clear();
                }
                albums.addAll(musicJson.getP());

                // A reported page size of 0 shows the no-more-news toast; otherwise the completed
                // toast shows only when albums has grown beyond this page, meaning it was appended
                // to earlier pages.
                if (musicJson.getPsize() == 0) {//加载完成
                    CommonUtil.showToast(AppContext.instance, context.getResources().getString(R.string.no_more_news));
                } else {//加载成功
                    if (albums.size() <= musicJson.getP().size()) {//不加载新数据而加载老数据
                    } else {//正常加载新数据
                        CommonUtil.showToast(AppContext.instance, context.getResources().getString(R.string.load_completed));
                    }
                }

                // pageIndex already holds the page just loaded, so page 0 gets the native ad slot
                // and page 1 the photo ad slot.
                if (pageIndex == 0) {//第一页加广告
                    if (hasAd) {
                        int nativeid;
                        if (adPositionMap != null && adPositionMap.containsKey("音频")){
                            // The slot index comes from the "音频" ad position entry and otherwise
                            // falls back to 10. For example, with 20 albums and nativeid 10, a
                            // marker row of type "lianluoadtype" goes in at index 10 and the rest
                            // shift down by one.
                            nativeid = Integer.valueOf(adPositionMap.get("音频").getNativeAd());}
                        else {
                            nativeid=10;
                        }
                        LogUtil.info("lianluoad","nativeid_:"+nativeid);
                        // Nothing is inserted when the list is not longer than the index, so a
                        // short page gets no ad row.
                        if (albums.size() > nativeid) {
                            AlbumBean albumBean = new AlbumBean();
                            albumBean.setType("lianluoadtype");
                            albums.add(nativeid, albumBean);
                        }
                    }
                } else if (pageIndex == 1) {//第二页加广告
                    if (hasAd) {
                        int photoid;
                        if (adPositionMap != null && adPositionMap.containsKey("音频")){
                            photoid = Integer.valueOf(adPositionMap.get("音频").getPhotoAd());
                        } else {
                            photoid = 28;
                        }
                        LogUtil.info("lianluoad","   photoid___:"+photoid);
                        // On page 1, albums already holds both pages, so photoid 28 needs more
                        // than 28 rows in total; with 20 per page (40 rows) the marker lands at
                        // index 28.
                        if (albums.size() > photoid) {
                            AlbumBean albumBean=new AlbumBean();
                            albumBean.setType("lianluoadtype");
                            albums.add(photoid,albumBean);
                        }
                    }
                }

                LogUtil.warn("viewpager加载过数据后再次加载 空白 newsData的大小是：：" + albums.size());

                if (adapter == null) {//第一次加载
                    //广告
                    if (nativeAdBean == null) {
                        nativeAdBean = new LianluoAdBean();
                        nativeAdBean.setStatusCode(300);
                    }
                    if (photoAdBean == null) {
                        photoAdBean = new LianluoAdBean();
                        photoAdBean.setStatusCode(300);
                    }
                    if (adPositionMap == null) {
                        adPositionMap = new HashMap<>();
                    }
                    adapter = new MusicAdAdapter(context, displayOptions, nativeAdBean, photoAdBean);
                    adapter.setAlbums(albums);
                    refreshListView.setAdapter(adapter);
                    // The adapter highlights the row stored in AppConfig.selectedIndex, which
                    // onResume also maintains.
                    adapter.setPlayingPosition(AppConfig.selectedIndex);

                } else {
                    adapter.setAlbums(albums);
                    adapter.notifyDataSetChanged();
                    adapter.setPlayingPosition(AppConfig.selectedIndex);
                }

                // A gesture load only ends the pull; a plain load scrolls to the top and tells the
                // listener it succeeded.
                if (isPulling) {//下拉刷新或上拉加载
                    refreshListView.onRefreshComplete();
                    isPulling = false;
                } else {
                    refreshListView.getRefreshableView().setSelection(0);
                    if (loadListener != null) {
                        loadListener.onLoadSuccess();
                    }
                }
                loadingLayout.setVisibility(View.GONE);

                //每次加载都要上报
                reportNews();

                isRefresh = false;
            }
        });
    }

    private void loadNativeAd() {
        // First step of the ad chain; a failure still moves on to the photo ad, while a non-JSON
        // or unparsable reply skips straight to the list.
        ApiClient.requestAdDomain("1", "39", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                loadPhotoAd();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                if (!result.contains("{")) {//如果不是json格式
                    showNewsList();
                } else {
                    // Malformed JSON goes straight to the list, as a non-JSON reply does.
                    try {
                        nativeAdBean = JSON.parseObject(result, LianluoAdBean.class);
                    } catch (Exception e) {
                        showNewsList();
                        return;
                    }
                    loadPhotoAd();
                }
            }
        });
    }

    private void loadPhotoAd() {
        ApiClient.requestAdDomain("4", "27", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showNewsList();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String photoAdStr = response.body().string();
                if (!photoAdStr.contains("{")) {//如果不是json格式
                    showNewsList();
                } else {
                    try {
                        photoAdBean = JSON.parseObject(photoAdStr, LianluoAdBean.class);
                    } catch (Exception e) {
                        showNewsList();
                        return;
                    }
                    LogUtil.info("lianluoAd","lianluophotoBean___string:"+photoAdBean.getStatusCode());
                    LogUtil.info("lianluoAd","lianluophotoBean___photoAdStr:"+photoAdStr);
                    // Either ad with status 200 is enough: the first line takes the native result,
                    // and the second turns it true for the photo ad or keeps it.
                    hasAd = ((nativeAdBean != null && nativeAdBean.getStatusCode() == 200) ? true : false);
                    hasAd = ((photoAdBean != null && photoAdBean.getStatusCode() == 200) ? true : hasAd);

                    if (hasAd) {
                        // Positions are fetched only when there is an ad to place; otherwise the
                        // list shows with the old position map or the fallback indexes.
                        loadAdPosition();
                    } else {
                        showNewsList();
                    }
                }
            }
        });
    }

    private void loadAdPosition() {
        ApiClient.fetchAdPositions(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showNewsList();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resStr = response.body().string();
                if (!resStr.contains("{")) {//如果不是json格式
                    showNewsList();
                } else {
                    try {
                        adPosition = JSON.parseObject(resStr, LianluoAdposition.class);
                    } catch (Exception e) {
                        showNewsList();
                        return;
                    }
                    if (hasAd) {
                        // The map is rebuilt from scratch, and a later entry with the same
                        // category name replaces an earlier one.
                        adPositionMap = new HashMap<>();
                        for (LianluoAdposition.DataBean databean : adPosition.getData()) {
                            adPositionMap.put(databean.getCategoryName(), databean);
                        }
                    }
                    showNewsList();
                }
            }
        });
    }

    private void reportNews() {
        // The channel report with the reset requestId is sent only for refresh loads, before the
        // per-item exposure.
        if (isRefresh) {
            requestId = 49604 ;
            ApiClient.reportMaidian(AppContext.instance, requestId, "音乐频道", "");
        }
        // An empty page returns here, before the braces are added, so the trailing-comma removal
        // below always has a comma to remove.
        if (musicJson.getP().size() == 0) {///无数据
            return;
        }
        StringBuffer bids_Str = new StringBuffer();//上报的bid
        StringBuffer btid_Str = new StringBuffer();
        bids_Str.append("{");
        btid_Str.append("{");

        //遍历拼出bid id   1,2...
        for (int i = 0; i < musicJson.getP().size(); i++) {
            if(i!=0) {
                reportId = reportId + 1;
            }

            bids_Str.append(reportId+",");

            // An album with an empty id is reported as -1 so both lists keep the same length.
            if(TextUtils.isEmpty(musicJson.getP().get(i).getAlbumId())){
                //服务端容错
                btid_Str.append("-1,");
            } else {//部分兼容
                btid_Str.append(musicJson.getP().get(i).getAlbumId().trim()+",");
            }
        }
        // Moves past the last id used, so the next batch does not reuse it.
        reportId++;
        bids_Str.deleteCharAt(bids_Str.length()-1);
        bids_Str.append("}");
        btid_Str.deleteCharAt(btid_Str.length()-1);
        btid_Str.append("}");

        LogUtil.info("上报新闻数据测试------上报ID---bid==" + bids_Str.toString());
        LogUtil.info("上报新闻数据测试------新闻ID--btid==" + btid_Str.toString());

        HashMap<String, String> params_more_data = new HashMap<String, String>();
        params_more_data.put("bids[]", "" + bids_Str.toString());
        params_more_data.put("dingkaiaction", "左屏分类list曝光");
        params_more_data.put("btid[]", "" + btid_Str.toString());
        ApiClient.reportMaidianSimple(params_more_data);
    }

    private void showLoadFailed() {
        // Posted for the same reason as showNewsList; it ends any pull so the list can be pulled
        // again, and it leaves albums and pageIndex unchanged.
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                if (isPulling) {
                    refreshListView.onRefreshComplete();
                    isPulling = false;
                }
                if (loadListener != null) {
                    loadListener.onLoadFailed();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row position is shifted down by one before indexing albums; a click reported
        // at 1 opens albums[0].
        position=position-1;
        Intent intent=new Intent(context,MusicActivity.class);
        Bundle albumData_bundle=new Bundle();
        // The album is put in the bundle only when the index is in range; musicIndex is passed as
        // a string either way.
        if(albums.size()>position){
            albumData_bundle.putParcelable("AlbumBean", albums.get(position));
        }
        intent.putExtras(albumData_bundle);
        intent.setFlags(6);
        intent.putExtra("musicIndex",""+position);
        context.startActivity(intent);

        //点击上报
        if(position<400){
            int maidianIdBase = 14050;//开始上报点
            ApiClient.reportMaidian(AppContext.instance,maidianIdBase+position,albums.get(position).getAlbumId(),"");
        } else if(position>= 400 && position < 500){
            int maidianIdBase = 9600;//开始上报点
            ApiClient.reportMaidian(AppContext.instance,maidianIdBase+position,albums.get(position).getAlbumId(),"");
        } else if(position <759 && position>=500) {
            int maidianIdBase = 21242;//开始上报点
            ApiClient.reportMaidian(AppContext.instance, maidianIdBase + position, albums.get(position).getAlbumId(), "");
        }
    }

    public void setPlayingPosition(int currMusicPosition){
        // -1 leaves the adapter untouched, and a missing adapter is also skipped.
        if(currMusicPosition==-1){
        } else {
            if(adapter!=null){
                adapter.setMusicPosition(currMusicPosition);
            }
        }
    }

    @Override
    public void onResume() {
        // Brings the highlight back in line with playback: while the service plays, the stored
        // index is shown; otherwise both the highlight and AppConfig.selectedIndex are reset to
        // -1.
        if(adapter!=null) {
            LogUtil.error("MusicActivity","music state ==="+MusicService.isPlayerPlaying());
            if(MusicService.isPlayerPlaying()){
                adapter.setPlayingPosition(AppConfig.selectedIndex);
            } else {
                adapter.setPlayingPosition(-1);
                AppConfig.selectedIndex=-1;
                LogUtil.error("MusicActivity","else....."+AppConfig.selectedIndex);
            }
        }
        LogUtil.error("MusicActivity","onresume run");
    }

    @Override
    public void onPause() {
        // Dropping the adapter and clearing albums makes the next showNewsList build a new adapter
        // through its first-load branch.
        if(adapter!=null){
            adapter.clear();
            adapter=null;
            albums.clear();
        }

    }
}
