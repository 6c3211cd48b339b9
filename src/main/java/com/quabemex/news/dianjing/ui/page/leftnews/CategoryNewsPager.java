/*
 * Shows one news category as a paged video list and loads more pages on a pull-up gesture.
 * loadData resets to page 0 and calls loadNews. For page 0 the response handler first runs a
 * two-step ad check (loadAdInfo, then loadAdPositions), and each parsed branch of that check ends
 * in showNewsList; later pages go straight to showNewsList. showNewsList runs on the UI thread,
 * merges the page into newsList, may insert one ad placeholder, binds or refreshes the adapter and
 * calls reportExposure. The flags isRefreshing and isPullRefresh are set before a load and decide
 * whether the list is replaced and how the loading views end.
 */
package com.quabemex.news.dianjing.ui.page.leftnews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import com.quabemex.news.dianjing.ui.adapter.VideoListAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshLabels;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.news.dianjing.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryNewsPager extends BasePage2 implements AdapterView.OnItemClickListener {

/**
 * Set only from a parsed ad-switch response, where status code 200 means on; until then it is
 * false, so page 0 gets no placeholder.
 */
private boolean adEnabled = false;
private LianluoAdBean adBean;
private LianluoAdposition adPosition;
/**
 * Ad slot settings keyed by category name; showNewsList reads the "视频" entry to find the
 * placeholder index.
 */
private HashMap<String, LianluoAdposition.DataBean> adPositionMap;
private View rootView;
private PullToRefreshListView listView;
private RelativeLayout loadingLayout;
private Category category;
private Request newsRequest;
private VideoListAdapter newsAdapter;
private LeftNewsJsonBean newsJson;
private ArrayList<PageNewsBean> newsList;
private int categoryId;
private String TAG = CategoryNewsPager.class.getSimpleName();
/**
 * True while the next showNewsList should replace newsList rather than append to it; loadData sets
 * it and only the end of showNewsList clears it.
 */
private boolean isRefreshing;
/**
 * True when the current load came from a pull gesture; it keeps the full-screen loading flow
 * hidden and makes the list end the gesture with onRefreshComplete.
 */
private boolean isPullRefresh;
/**
 * Last page that loaded with a success result; only the response handler in loadNews changes it
 * after the reset in loadData.
 */
private int pageNum = 0;
private DisplayImageOptions displayOptions;
private int reportId = 49605;
/**
 * Running counter for exposure ids; reportExposure uses one value per reported item and never
 * resets it.
 */
private int bidCounter = 49605;

public CategoryNewsPager(Context context, Category category, DisplayImageOptions displayOptions) {
	super(context);
	this.category = category;
	this.displayOptions = displayOptions;
}

@Override
public View createView() {
	// Views are built once; later calls return the same rootView, so labels and the refresh
	// listener are not bound twice.
	if (rootView == null) {
		rootView = View.inflate(context, R.layout.pager_left_news, null);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_left_news);
		// Only the end (pull-up) gesture is enabled, which drives onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshLabels startLabels = listView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(context.getResources().getString(
				R.string.ptr_down_refresh_text));
		startLabels.setRefreshingLabel(context.getResources().getString(
				R.string.ptr_refreshing_text));
		startLabels.setReleaseLabel(context.getResources().getString(
				R.string.ptr_release_to_refresh_text));

		PullToRefreshLabels endLabels = listView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel(context.getResources().getString(
				R.string.ptr_up_to_getmore_text));// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel(context.getResources().getString(
				R.string.ptr_loading_more_text));// 刷新时
		endLabels.setReleaseLabel(context.getResources().getString(
				R.string.ptr_release_to_getmore_text));// 下来达到一定距离时，显示的提示

		loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_left_default_bg);
		bindRefreshListener();
	}
	return rootView;
}

private void bindRefreshListener() {
	listView.setOnRefreshListener(refreshListener);
}

private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		isPullRefresh = true;
		isRefreshing = true;
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pull-up loads the next page; pageNum moves to it once it has loaded, so a failed page is
		// asked for again. Setting isPullRefresh keeps the full-screen loading layout hidden and
		// makes showNewsList call onRefreshComplete instead of jumping to the top.
		isPullRefresh = true;
		loadNews(pageNum + 1);
	}
};

@Override
public void loadData() {
	ApiClient.reportMaidian(context, 40040, "在左屏点击视频分类","");
	// A fresh list on each call; showNewsList does nothing while newsList is null, so it must
	// exist before any response arrives.
	newsList = new ArrayList<PageNewsBean>();
	LogUtil.warn("kongzhizhen category name ::" + category.getName() + "   Id::" //$NON-NLS-2$//$NON-NLS-1$
			+ category.getId());
	categoryId = category.getId();
    pageNum = 0;
	isRefreshing = true;
	// Because isRefreshing is true, the first page replaces whatever the list held before.
	loadNews(pageNum);
}

private void loadNews(int pageNum) {
	// Pull-up loads keep the loading layout hidden and skip onLoadStart, because the list's end
	// labels already show progress.
	if(null != loadListener && !isPullRefresh){
		loadingLayout.setVisibility(View.VISIBLE);
		loadListener.onLoadStart();
	}

	HashMap<String, String> parms = new HashMap<String, String>();
	parms.put("categoryId",String.valueOf(categoryId));
	parms.put("page",String.valueOf(pageNum));
	// The "page" key carries the page index, while "pagenum" carries the page size from
	// pageSizeDefault.
	parms.put("pagenum",String.valueOf(ApiConstants.ServiceUrls.pageSizeDefault));
	parms.put("province", AppContext.province);

	// The call is tagged with LeftNewsPageClient_new.TAG, not this class's TAG; the stored handle
	// is cleared in both callbacks.
	newsRequest = ApiClient.getWithTag(LeftNewsPageClient_new.TAG, ApiConstants.ServiceUrls.leftCategoryNewsUrl, parms, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				newsRequest = null;
				if(null != response && null != response.body()){
					String result = response.body().string();
					LogUtil.warn("json数据异常引起左屏崩溃，json数据的字符串是：===》" + result);
					// A body without any brace cannot be a JSON object, so it counts as a failure
					// before fastjson parses it.
					if(!result.contains("{")){
						showLoadError();
					}else{
						try {
							newsJson = JSON.parseObject(result, LeftNewsJsonBean.class);
						} catch (Exception e){
							showLoadError();
							return;
						}
						// Success means the result field equals the success-state string resource;
						// any other value, null included, goes to showLoadError.
						if(context.getResources().getString(R.string.msg_success_return_state).equals(newsJson.getResult())){
							// The parameter pageNum shadows the field, so the field is set through
							// CategoryNewsPager.this.
							CategoryNewsPager.this.pageNum = pageNum;
							// Page 0 refreshes the ad settings before display; later pages reuse
							// whatever adEnabled and adPositionMap already hold.
							if(pageNum == 0){
								loadAdInfo();
							}else{
								showNewsList();
							}
						}else{
							showLoadError();
						}
					}
				}else{
					LogUtil.debug(TAG, "result is null" + "\t" + response);
					showLoadError();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				LogUtil.warn("请求失败，onFailure（），弹窗-----错误信息，左屏 loadNewsData()"+e.getMessage());
				newsRequest = null;
				// Cancellations (a cancelled call may also end in "Socket closed") end the request
				// quietly, without showLoadError or logging.
				if(null != e && !("Canceled".equals(e.getMessage()) || "Socket closed".equals(e.getMessage()))){
					showLoadError();
					LogUtil.logException(TAG, e);
				}
			};
	});
}

/**
 * 请求广告开关信息
 */
private void loadAdInfo() {
	// A network failure, a non-JSON body or a parse error still shows the news, only without ads;
	// adEnabled then keeps its previous value.
	ApiClient.requestAdDomain("1", "38", new Callback() {
		@Override
		public void onFailure(Request request, IOException e) {
			showNewsList();
		}

		@Override
		public void onResponse(Response response) throws IOException {
			String result = response.body().string();
			if(!result.contains("{")){
				showNewsList();
			}else{
				try {
					adBean = JSON.parseObject(result, LianluoAdBean.class);
				} catch (Exception e){
					showNewsList();
					return;
				}
				// Status code 200 turns ads on and leads to the slot request; any other code shows
				// the list without a placeholder.
				adEnabled = adBean.getStatusCode() == 200;
				if(adEnabled){
					loadAdPositions();
				}else{
					showNewsList();
				}
			}
		}
	});
}

/**
 * 请求广告位配置
 */
private void loadAdPositions() {
	ApiClient.fetchAdPositions(new Callback() {
		@Override
		public void onFailure(Request request, IOException e) {
			showNewsList();
		}

		@Override
		public void onResponse(Response response) throws IOException {
			String resStr = response.body().string();
			LogUtil.info("lianluo", "lianluoAdposition:" + resStr);

			if(!resStr.contains("{")){
				showNewsList();
			}else{
				try {
					adPosition = JSON.parseObject(resStr, LianluoAdposition.class);
				} catch (Exception e){
					showNewsList();
					return;
				}
				// The map is rebuilt from scratch each time; a later entry with the same category
				// name replaces an earlier one.
				if(adEnabled){
					adPositionMap = new HashMap<String, LianluoAdposition.DataBean>();
					for(LianluoAdposition.DataBean data :  adPosition.getData()){
						adPositionMap.put(data.getCategoryName(), data);
					}
				}

				showNewsList();
			}
		}
	});
}

private void showNewsList() {
	// Network callbacks may arrive off the UI thread, so every list and view change is queued with
	// listView.post.
	listView.post(new Runnable() {
		@Override
		public void run() {
			if(null != newsList){
				if(isRefreshing){
					newsList.clear();
				}
				newsList.addAll(newsJson.getP());
				// A psize of 0 means the server had nothing more. Otherwise the load-completed
				// toast shows only when older items were kept; for example, 10 kept plus 10 new
				// gives 20, which is more than 10.
				if(newsJson.getPsize() == 0){
					Toast.makeText(context, context.getResources().getString(R.string.no_more_news), Toast.LENGTH_SHORT).show();
				}else{
					if(newsList.size() > newsJson.getP().size()){
						Toast.makeText(context, context.getResources().getString(R.string.load_completed), Toast.LENGTH_SHORT).show();
					}
				}
				if(pageNum == 0 && adEnabled){
					int nativeAdIndex;   //占位图的位置
					// The slot index is parsed from the "视频" entry's nativeAd string, or is 6 when
					// there is no entry. For example, with 10 items and index 6, a "lianluoadtype"
					// bean goes in at position 6 and the list grows to 11; with 6 items or fewer,
					// nothing is inserted.
					if(adPositionMap != null && adPositionMap.containsKey("视频")){
						nativeAdIndex = Integer.valueOf(adPositionMap.get("视频").getNativeAd());
					} else {
						nativeAdIndex = 6;  //占位图的位置
					}
					LogUtil.info("lianluoad","nativeid_:"+nativeAdIndex);
					if(newsList.size() > nativeAdIndex){
						PageNewsBean bean = new PageNewsBean();
						bean.setNewstype("lianluoadtype");
						newsList.add(nativeAdIndex,bean);
					}

				}
				if(newsAdapter == null){
					// The adapter is always given an adBean: when none was parsed, one is created
					// with status 300, which is not the 200 that loadAdInfo treats as ads on.
					if(adBean == null){
						adBean = new LianluoAdBean();
						adBean.setStatusCode(300);
					}
					if(adPositionMap == null){
						adPositionMap = new HashMap<String, LianluoAdposition.DataBean>();
					}
					// Created once per adapter lifetime; after onPause drops the adapter, the next
					// list is shown through a new one.
					newsAdapter = new VideoListAdapter(context, displayOptions, listView, adBean);
					newsAdapter.setNewsData(newsList);
					listView.setAdapter(newsAdapter);
				}else{
					newsAdapter.notifyDataSetChanged();
				}
				// Pull loads end the gesture and keep the scroll position; other loads jump to the
				// top and tell the listener they succeeded.
				if(isPullRefresh){
					listView.onRefreshComplete();
					isPullRefresh = false;
				} else {
					((ListView) listView.getRefreshableView()).setSelection(0);
					if(null != loadListener) {loadListener.onLoadSuccess();}
				}
				loadingLayout.setVisibility(View.GONE);
				AppContext.videoChannelShown = true;
				// Must run before isRefreshing is cleared, because reportExposure sends the
				// channel view event only while it is still true.
				reportExposure();
				isRefreshing = false;
			}
		}
	});
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
}
private void reportExposure(){
		// The channel view event goes out only on a replacing load, not on each extra page.
		if(isRefreshing){
			reportId = 49605;
			ApiClient.reportMaidian(AppContext.instance, reportId, "视频频道","");
		}
		if(newsJson.getP().size() != 0){
			StringBuffer bids_Str = new StringBuffer();
			StringBuffer btid_Str = new StringBuffer();
			bids_Str.append("{");
			btid_Str.append("{");
			// Each item gets one counter value. For example, bidCounter 49605 with three items
			// gives bids {49605,49606,49607}, and the counter ends at 49608, so the next page
			// starts past them.
			for(int i=0;i<newsJson.getP().size();i++){
					if(i != 0){
						bidCounter++;
					}
					bids_Str.append(bidCounter+",");
					// Items with an empty id are reported as -1, so btid keeps one entry per bid.
					if(TextUtils.isEmpty(newsJson.getP().get(i).getNewid())){
						btid_Str.append("-1,");  //若id传过来的为空，则btid为-1.上报给服务器
					} else {
						btid_Str.append(newsJson.getP().get(i).getNewid().trim()+",");
					}

			}
			bidCounter++;
			// Drops the trailing comma before closing each brace; this needs at least one item,
			// which the size check above ensures.
			bids_Str.deleteCharAt(bids_Str.length()-1);
			bids_Str.append("}");
			btid_Str.deleteCharAt(btid_Str.length()-1);
			btid_Str.append("}");
			LogUtil.info("上报新闻数据测试------上报ID---bid==" + bids_Str.toString());
			LogUtil.info("上报新闻数据测试------新闻ID--btid==" + btid_Str.toString());

			HashMap<String, String> params_more_data = new HashMap<String, String>();
			params_more_data.put("bids[]", ""+bids_Str.toString());
			params_more_data.put("dingkaiaction", "左屏分类list曝光");
			params_more_data.put("btid[]", ""+btid_Str.toString());
			ApiClient.reportMaidianSimple(params_more_data);
		}
}

/**
 * 销毁数据
 */
@Override
public void onPause() {
	// Releases the adapter and empties the list; newsList itself stays non-null, so later loads
	// still apply and build a new adapter.
	if(null != newsAdapter){
		newsAdapter.release();
		newsAdapter = null;
		newsList.clear();
	}
}

public void pauseAdapter(){
	if(newsAdapter != null	){
		newsAdapter.resetVideo();
	}
}

public void stopPlay(){
	if(newsAdapter != null){
		newsAdapter.stopPlay();
	}
}

/**
 * 在请求接口出错时显示
 */
private void showLoadError() {
	listView.post(new Runnable() {
		@Override
		public void run() {
			// Only the pull gesture is ended here; isRefreshing stays set, so the next successful
			// load still replaces the list.
			if(isPullRefresh){
				listView.onRefreshComplete();
				isPullRefresh = false;
			}
			if(null != loadListener){
			    loadListener.onLoadFailed();
			}
		}
	});
}

}
