/*
 * Shows a categorised news list with a rotating banner, and loads it through a chain of network
 * callbacks. load() fetches the category list and names the radio buttons in both category bars.
 * It then picks a category, either directly or by checking the first button, which goes through
 * onCheckedChanged. loadNewsData fetches one page and, on success, asks for two ad replies and the
 * ad positions. Every branch of that ad chain ends in showNewsData, which draws on the view's
 * thread. The flags isReloading, isRefreshing and isFirstLoad, plus pageIndex, categoryId and
 * categoryName, are shared by these callbacks and decide what a reply may replace. Tagged requests
 * are cancelled on stop(), on a category change and after each display.
 */
package com.quabemex.news.dianjing.ui.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.news.dianjing.bean.LeftNewsJsonBean;
import com.quabemex.news.dianjing.bean.LianluoAdBean;
import com.quabemex.news.dianjing.bean.LianluoAdposition;
import com.quabemex.news.dianjing.bean.PageNewsBean;
import com.quabemex.news.dianjing.ui.LeftNewsMoreActivity;
import com.quabemex.news.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.news.dianjing.ui.base.BasePage;
import com.quabemex.news.dianjing.ui.customview.RollViewPager;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshLabels;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.news.dianjing.util.DensityUtil;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.download.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 左屏新闻展示的整个页面
 */
public class LeftNewsPageClient extends BasePage implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {
	private Context context;
	/* flagment是否可见 */
	private boolean isActive;
	/* 顶部轮播是否已开始 */
	private boolean isTopAdShown;
	private boolean isFirstLoad = false;
	/**
	 * Reused on every scroll callback to receive the window coordinates of the list's category
	 * bar, so no array is allocated per scroll.
	 */
	private int[] location = new int[2];
	/* 标题栏距离屏幕顶部的高度 */
	private int checkBarPosition = DensityUtil
			.convertDimension(AppContext.instance,
					getResources().getDimension(R.dimen.flow_check_bar_position));
	/* 标题栏 */
	private LinearLayout topCheckBar;
	/* 顶部检索 */
	private RadioGroup topRadioGroup;
	/* 栏目列表检索 */
	private RadioGroup listRadioGroup;
	/* 顶部轮播 */
	private RollViewPager topViewPager;
	private View loadingCover;
	/* 列表新闻 */
	private PullToRefreshListView newsListView;
	private LeftNewsListAdapter newsAdapter;
	private RelativeLayout defaultBg;
	private View whiteBg;
	/* 简介 */
	private TextView topNewsDesc;
	private AlertDialog errorDialog;
	private int scrollY;
	/**
	 * Last list reply that parsed and passed the success check; showNewsData and the banner click
	 * listener both read from it.
	 */
	private LeftNewsJsonBean newsData;
	private LeftNewsCategoryJsonBean categoryData;
	/**
	 * Button id of the category last chosen through selectCategory; it stays 0 until a category is
	 * selected.
	 */
	private int checkedRadioId;
	// 日志标签
	private String tag = LeftNewsPageClient.class.getSimpleName();
	// 分类id
	private int categoryId;
	private String categoryName;
	/**
	 * Page number of the last page that loaded successfully; it is set only in loadNewsData's
	 * success branch and is reset to 0 on each category change.
	 */
	private int pageIndex = 0;
	/* 标志当前是否正处于刷新过程中 */
	private boolean isRefreshing;
	/*标志是否RadioGroup被程序拉起来的点击所触发---为避免死循环*/
	private boolean isTopSyncEnabled=true;
	private boolean isListSyncEnabled=true;	
	private List<PageNewsBean> newsList = new ArrayList<PageNewsBean>();
	/**
	 * Ids of opened news items, shared with the adapter and rebuilt from the cache in onResume.
	 */
	private HashSet<String> readNewsIds;
	private LianluoAdBean firstAdBean;
	private LianluoAdBean secondAdBean;
	private DisplayImageOptions displayOptions;
	/* 广告是否可用 */
	private boolean isAdReady=false;
	/*接收顶部列表点击请求，如果是true，则在结束刷新的时候listview要跳转到顶部*/
	private boolean isReloading;
	/**
	 * Set when a tagged request is issued and cleared to null when its callback runs.
	 */
	private Request currentRequest;
	/**
	 * Ad position entries keyed by category name; the map is created once and kept across loads,
	 * so a name from an earlier reply stays until a later reply replaces it.
	 */
	private HashMap<String, LianluoAdposition.DataBean> adPositions ;

	/**
	 * Both constructors build the whole view tree at once, so a page is usable as soon as it is
	 * constructed.
	 */
	public LeftNewsPageClient(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LeftNewsPageClient(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		// Sets isFirstLoad so the first loadCategories shows the default background and
		// onCheckedChanged skips the white cover.
		Log.d(tag, "initView执行了-----------------");
		this.isFirstLoad=true;
		this.context = context;
		// 定义图像显示选项
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageForEmptyUri(R.drawable.ic_defaultic).showImageOnFail(R.drawable.ic_defaultic)
				.showImageOnLoading(R.drawable.ic_defaultic).bitmapConfig(Bitmap.Config.RGB_565).build();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates straight into this page; the later lookups use the returned root.
		View root = inflater.inflate(R.layout.left_layout_client, this, true);
		// 顶部栏目
		topCheckBar = (LinearLayout) root.findViewById(R.id.ll_top_check_bar);
		// 新闻列表框
		newsListView = (PullToRefreshListView) root
				.findViewById(R.id.lv_left_news);

		// 上拉加载更多
		newsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 设置监听器
		newsListView.setOnRefreshListener(refreshListener);
		// 设置文字一
		PullToRefreshLabels startLabels = newsListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getResources().getString(
				R.string.ptr_down_refresh_text));
		// 设置文字二
		startLabels.setRefreshingLabel(getResources().getString(
				R.string.ptr_refreshing_text));
		startLabels.setReleaseLabel(getResources().getString(
				R.string.ptr_release_to_refresh_text));
		// These labels belong to the end (pull-up) indicator, the one the PULL_FROM_END mode
		// actually uses.
		PullToRefreshLabels endLabels = newsListView.getLoadingLayoutProxy(false, true);
		// 设置文字三
		endLabels.setPullLabel(getResources().getString(
				R.string.ptr_up_to_getmore_text));
		endLabels.setRefreshingLabel(getResources().getString(
				R.string.ptr_loading_more_text));
		endLabels.setReleaseLabel(getResources().getString(
				R.string.ptr_release_to_getmore_text));

		// 顶部栏目RadioGroup
		topRadioGroup = (RadioGroup) root
				.findViewById(R.id.rg_top_left_page);
		loadingCover = root.findViewById(R.id.cover);
		whiteBg = root.findViewById(R.id.white_bg);
		// 找新闻列表的头部
		LinearLayout headOfListView = (LinearLayout) inflater.inflate(
				R.layout.left_news_list_head, null, false);
		// 获取头部视图的中的RadioGroup
		listRadioGroup = (RadioGroup) headOfListView
				.findViewById(R.id.rg_list);
		// 获取轮播viewpager
		topViewPager = (RollViewPager) headOfListView
				.findViewById(R.id.vp_left_top);
		// 设置监听器
		newsListView.setOnItemClickListener(this);
		// 新闻简介
		topNewsDesc = (TextView) headOfListView
				.findViewById(R.id.tv_top_news_desc);
		// 点击更多按钮
		Button bt_more_list = (Button) headOfListView
				.findViewById(R.id.bt_more_list);
		// This button sits in the floating bar in the root layout; the other one sits in the list
		// header. Both go to onClick.
		Button bt_more_top = (Button) root.findViewById(R.id.bt_more_top);
		// 设置监听器
		bt_more_list.setOnClickListener(this);
		bt_more_top.setOnClickListener(this);
		// 添加列表头部
		((ListView) newsListView.getRefreshableView()).addHeaderView(headOfListView);
		// 设置监听器
		listRadioGroup.setOnCheckedChangeListener(this);
		topRadioGroup.setOnCheckedChangeListener(this);
		// Starts empty; onResume fills it from the cached string.
		readNewsIds = new HashSet<String>();
		// 默认页面
		defaultBg = (RelativeLayout) root
				.findViewById(R.id.rl_left_default_bg);
	}

	@Override
	public void load() {
		// Marks the page visible so showNetworkError may open its dialog; the banner only restarts
		// if an earlier display started it.
		isActive = true;
		if (isTopAdShown) {
			topViewPager.startRoll();
		}
		// With no earlier successful reply, or an empty one, the next load counts as a first load
		// and shows the default background instead of keeping old content.
		if (newsData == null
				|| !getResources().getString(
						R.string.msg_success_return_state).equals(
						newsData.getResult())
				|| newsData.getPsize() == 0) {
			this.isFirstLoad = true;
		}
		LogUtil.debug(tag, "左屏新闻load执行了=========================");
		// 加载栏目数据
		loadCategories();
	}

	@Override
	public void stop() {
		LogUtil.debug(tag, "左屏新闻STOP执行了=========================");
		isActive = false;
		// 停止轮播图
		topViewPager.stopRoll();
		if (errorDialog != null) {
			errorDialog.hide();
			errorDialog.dismiss();
		}
		if (isRefreshing && newsListView != null) {
			newsListView.onRefreshComplete();
			isRefreshing = false;
		}
		// Cancels every request issued with this tag. Their failures arrive as "Canceled" or
		// "Socket closed" and are ignored by the failure callbacks.
		ApiClient.cancelByTag(tag);
	}
	private void reset(){
		
	}

	private void loadCategories() {
		LogUtil.debug(tag, "左屏新闻loadCategorys执行了=========================");
		// Covers the page for the whole chain; showNewsData or showNetworkError hides it again.
		loadingCover.setVisibility(VISIBLE);
		if (isFirstLoad) {
			defaultBg.setVisibility(View.VISIBLE);
		} else {
			defaultBg.setVisibility(View.GONE);
		}
		// First step of the chain: everything below depends on categoryData, which selectCategory
		// indexes directly.
		currentRequest = ApiClient.getWithTag(tag, ApiConstants.ServiceUrls.newsCategoryUrl, null,new Callback() {
							@Override
							public void onResponse(Response response) throws IOException {
								currentRequest=null;
								if (response != null && response.body()!=null) {
									String result = response.body().string();
									LogUtil.warn(tag+ "获取的json内容"+ "，json数据的字符串是：===》"+result);
									// A body without any brace cannot be JSON, so it is reported
									// as a network error without trying to parse it.
									if(!result.contains("{")){
										showNetworkError();
									}else{
										try {
											categoryData = JSON.parseObject(result,LeftNewsCategoryJsonBean.class);
										} catch (JSONException e) {
											showNetworkError();
											return;
										}
										// Success is read from the reply's msg field against a
										// string resource; only then are the buttons labelled.
										if (!getResources()
												.getString(
														R.string.msg_success_return_state)
												.equals(categoryData
														.getMsg())) {
											showNetworkError();
										} else {
											initCheckNewsBar();
										}
									}
								} else {
									showNetworkError();
									LogUtil.debug(tag, "result is null\t" + response);
								}
							}
							@Override
							public void onFailure(Request request, IOException e) {
								LogUtil.debug(tag, "请求失败，onFailure（），弹窗-----错误信息，左屏 loadCategorys()" + e.getMessage());
								currentRequest=null;
								// A cancelled call ends in "Canceled" or "Socket closed".
								if ("Canceled".equals(e.getMessage())
										|| "Socket closed".equals(e.getMessage())) {
									// 请求被取消时不弹窗
								} else {
									showNetworkError();
									LogUtil.logException(tag, e);
								}
							}
						});
	}

	private void initCheckNewsBar() {
		LogUtil.debug(tag, "左屏新闻initCheckNewsBar()执行了=========================");
		post(new Runnable() {
			@Override
			public void run() {
				// Names button i of both groups from category i, so the category list must hold at
				// least as many entries as the top group has buttons.
				for (int i = 0; i < topRadioGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) topRadioGroup.getChildAt(i);
					RadioButton rb1 = (RadioButton) listRadioGroup.getChildAt(i);
					LogUtil.warn("正式包出错-----Category 的集合大小====》"
							+ categoryData.getCategorys().size());
					rb.setText(categoryData.getCategorys().get(i).getName());
					rb1.setText(categoryData.getCategorys().get(i).getName());
				}
				LogUtil.debug(tag, "currCheckId==" + checkedRadioId
						+ "__isFirstLoad==" + isFirstLoad + "__R.id.rb_1=="
						+ R.id.rb_1);
				//当前选中的是第一个栏目时，直接加载第一页
				if (checkedRadioId == R.id.rb_1) {
					LogUtil.debug(tag, "isFirstLoad 为false，且当前rb是第一个 直接加载第一页，不选择rg");
					// Checking a button that is already checked raises no change event, so this
					// branch loads page 0 itself and sets isReloading so showNewsData clears the
					// old list.
					isReloading=true;
					loadNewsData(categoryId,0);
				} else {
					//否则选中第一个栏目，由RadioGroup里的 OnCheckedChanged 加载相应栏目
					RadioButton rb1 = (RadioButton) listRadioGroup
							.findViewById(R.id.rb_1);
					rb1.setChecked(true);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtil.debug(tag, "左屏新闻onCheckedChanged执行了=========================");
		// After the first load, a white cover hides the old category's list until the new one is
		// shown.
		if (!isFirstLoad) {
			whiteBg.setVisibility(VISIBLE);
		}
		// A load already in progress for another category is cancelled so its reply cannot replace
		// the new one.
		if (isReloading) {
			ApiClient.cancelByTag(tag);
		}
		isReloading = true;
		pageIndex = 0;
		// 当用户点击的是list的radioGroup，并且监听器允许同步两个导航栏的state
		if (group == listRadioGroup&&isListSyncEnabled) {
			Log.d("导航栏同步","list导航栏点击了-----------------------");
			//禁止触发top导航栏，以免出现死循环
			isTopSyncEnabled=false;
			// Checking the matching button in the other group fires this listener again at once.
			// The cleared flag makes that nested call skip both sync branches, so only this call
			// loads data.
			RadioButton rb = (RadioButton) topRadioGroup.findViewById(checkedId);
			if (rb != null) {
				rb.setChecked(true);
			}
			//允许再次触发top导航栏对list的点击事件，用于同步其他导航的点击事件
			isTopSyncEnabled=true;
			// Only the outer call gets here, so each user tap starts exactly one load.
			selectCategory(checkedId);
		}
		if (group == topRadioGroup&&isTopSyncEnabled) {
			Log.d("导航栏同步","top导航栏点击了-----------------------");
			//禁止触发list导航栏，以免出现死循环
			isListSyncEnabled=false;
			RadioButton rb = (RadioButton) listRadioGroup.findViewById(checkedId);
			if (rb != null) {
				rb.setChecked(true);
			}
			//允许再次触发lis导航栏对top的点击事件，用于同步其他导航的点击事件
			isListSyncEnabled=true;
			selectCategory(checkedId);
		}
	}

	/**
	 * 给当前的分类id赋值，并调用loadNewsData()完成列表加载
	 * 
	 * @param checkedId 选中的rbid
	 */
	private void selectCategory(int checkedId) {
		// Maps buttons rb_1..rb_4 to category indexes 0..3 and always asks for page 0; any other
		// id changes nothing.
		switch (checkedId) {
		case R.id.rb_1:
			checkedRadioId = R.id.rb_1;
			categoryId = categoryData.getCategorys().get(0).getId();
			categoryName=categoryData.getCategorys().get(0).getName();
			loadNewsData(categoryId,0);
			break;
		case R.id.rb_2:
			checkedRadioId = R.id.rb_2;
			categoryId = categoryData.getCategorys().get(1).getId();
			categoryName=categoryData.getCategorys().get(1).getName();
			loadNewsData(categoryId,0);
			break;

		case R.id.rb_3:
			checkedRadioId = R.id.rb_3;
			categoryId = categoryData.getCategorys().get(2).getId();
			categoryName=categoryData.getCategorys().get(2).getName();
			loadNewsData(categoryId,0);
			break;
		case R.id.rb_4:
			checkedRadioId = R.id.rb_4;
			categoryId = categoryData.getCategorys().get(3).getId();
			categoryName=categoryData.getCategorys().get(3).getName();
			loadNewsData(categoryId,0);
			break;
		}
	}
	
	
	private void loadNewsData(int categoryId,int pageNum) {
		LogUtil.debug(tag, "左屏新闻loadNewsData()执行了=========================");
		// During a pull the list shows its own indicator, so the full cover is only raised for
		// other loads.
		if (loadingCover.getVisibility() == GONE && !isRefreshing) {
			loadingCover.setVisibility(View.VISIBLE);
		}
		// 发送网络请求，加载对应分类的新闻列表
		try {
			// The request sends the category, the page, the default page size and the stored
			// province as query values.
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("categoryId", String.valueOf(categoryId));
			parms.put("page", String.valueOf(pageNum));
			parms.put("pagenum", String.valueOf(ApiConstants.ServiceUrls.pageSizeDefault));
			parms.put("province", AppContext.province);
			// Replies go to this callback; only a parsed reply whose result field matches the
			// success string moves on to the ad chain.
			currentRequest= ApiClient.getWithTag(tag, ApiConstants.ServiceUrls.leftCategoryNewsUrl,
					parms, new Callback() {
						@Override
						public void onResponse(Response response) throws IOException {
							currentRequest=null;
							if (response != null&& response.body()!=null) {
								String result = response.body().string();
								LogUtil.debug(tag,"json数据异常引起左屏崩溃，json数据的字符串是：===》"+result);
								if(!result.contains("{")){
									showNetworkError();
								}else{
									try {
										newsData = JSON.parseObject(result,LeftNewsJsonBean.class);
									} catch (JSONException e) {
										showNetworkError();
										return;
									}
									if (!getResources().getString(R.string.msg_success_return_state).equals(newsData.getResult())) {
										showNetworkError();
									} else {
										// The page number is kept only after success. For example,
										// a pull-up from pageIndex 2 asks for page 3, and
										// pageIndex becomes 3 only here.
										pageIndex = pageNum;
										//检索数据完毕后，请求广告数据
										loadTopAds();
									}
								}
							} else {
								// A null response or body is only logged here; no dialog is shown.
								LogUtil.debug(tag, "result is null\t"+ response);
							}
						}

						@Override
						public void onFailure(Request request, IOException e) {
							LogUtil.debug(tag, "请求失败，onFailure（），弹窗-----错误信息，左屏 loadNewsData()" + e.getMessage());
							currentRequest=null;
							// Cancellations follow from stop() or a category change cancelling
							// tagged requests (a cancelled call may also end in "Socket closed"),
							// so they raise no dialog.
							if ("Canceled".equals(e.getMessage())
									|| "Socket closed".equals(e.getMessage())) {
								// 请求被取消时不弹窗
							} else {
								// On a real failure the pending reload is ended on the view's
								// thread, so the next category change does not cancel requests
								// needlessly.
								if (isReloading) {
									post(new Runnable() {
										@Override
										public void run() {
											newsListView.onRefreshComplete();
											isReloading = false;
										}
									});
								}
								showNetworkError();
								LogUtil.logException(tag, e);
							}
						}
					});
		} catch (JSONException e1) {
			currentRequest = null;
			showNetworkError();
		}
		} 
	private void loadTopAds(){
		// Asks for two ad replies one after the other, then the ad positions. A failure or an
		// unparsable reply at any step still ends in showNewsData, so the news appears without
		// ads.
		ApiClient.requestAdDomain("6", "28", new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showNewsData();
			}
			@Override
			public void onResponse(Response response) throws IOException {
				String result = response.body().string();
				if(!result.contains("{")){
					showNewsData();
				}else{
					try {
						firstAdBean = JSON.parseObject(result,LianluoAdBean.class);
					} catch (JSONException e) {
						showNewsData();
						return;
					}
					// The second ad request starts only after the first reply parsed, so
					// firstAdBean is set whenever secondAdBean is.
					ApiClient.requestAdDomain("4", "27", new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							showNewsData();
						}
						@Override
						public void onResponse(Response response) throws IOException{
							String result = response.body().string();
							if(!result.contains("{")){
								showNewsData();
							}else{
								try {
									secondAdBean = JSON.parseObject(result,LianluoAdBean.class);
								} catch (JSONException e) {
									showNewsData();
									return;
								}
								// Ads count as usable only when both replies report status 200;
								// otherwise the positions are not fetched.
								isAdReady=firstAdBean.getStatusCode()==200&&secondAdBean.getStatusCode()==200;
								//如果检索和广告数据都拿到了
								if(isAdReady){
									loadAdPositions();
								}else{
									showNewsData();
								}
							}
						}
					});
				}
			}
		});
	}
	private void loadAdPositions(){
		ApiClient.fetchAdPositions(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showNewsData();
			}
			@Override
			public void onResponse(Response response) throws IOException{
				String result = response.body().string();
				if(!result.contains("{")){
					showNewsData();
				}else{
					LianluoAdposition lianluoAdposition;
					try {
						lianluoAdposition = JSON.parseObject(result,LianluoAdposition.class);
					} catch (JSONException e) {
						showNewsData();
						return;
					}
					// Created lazily on the first positions reply; the same map object is given to
					// the adapter when it is created.
					if (adPositions == null) {
						adPositions = new HashMap<String, LianluoAdposition.DataBean>();
					}
					// A later entry with the same category name overwrites an earlier one.
					for (LianluoAdposition.DataBean databean : lianluoAdposition.getData()) {
						adPositions.put(databean.getCategoryName(),databean);
					}
					showNewsData();
				}
			}
		});
	}
	
	/**
	 * 将得到的列表和广告数据显示到界面
	 */
	private void showNewsData() {
		LogUtil.debug(tag, "左屏新闻initNewsData()执行了=========================");
		post(new Runnable() {
			@Override
			public void run() {
				// The ad requests of a category run on after a switch to another one. A result that
				// is not the selected category's, or that was already shown, is dropped, so it
				// neither shows nor cancels the selected category's request.
				if (!isReloading && !isRefreshing
						|| categoryName != null && !categoryName.equals(newsData.getCategoryName())) {
					// The guard reads as (no reload and no refresh) or (a category is chosen and
					// the reply is for another one). For example, a late ad reply after the list
					// was shown finds both flags false and stops here.
					return;
				}
				//刷新过程中的加载请求需要清空list，否则会越加越多
				if(isReloading){
					newsList.clear();					
				}
				// For a reload the list was just cleared, so it holds only page 0. For a pull-up
				// the new page is appended after the pages already shown.
				newsList.addAll(newsData.getP());
				// An empty page means there is nothing more to load; the list keeps what it had.
				if(newsData.getPsize()==0){
					Toast.makeText(context, getResources().getString(R.string.no_more_news), Toast.LENGTH_SHORT).show();
				}
				Log.d("viewpager空指针","viewpager中数据bean中的数据集合大小是：----"+newsData.getTop_ad().size());
				// The banner is rebuilt from this reply's top ads on every display, then
				// restarted; isTopAdShown lets load() restart it later.
				topViewPager.clearAdapter();
				topViewPager.setBannerData(newsData.getTop_ad());
				topViewPager.setDescriptionView(topNewsDesc);
				isTopAdShown = true;
				topViewPager.startRoll();
				// 设置新闻滚动图片监听器
				topViewPager.setOnItemClickListener(topAdClickListener);
				// The ad beans and positions reach the adapter only when it is created; later
				// displays pass only the news list and category name.
				if (newsAdapter == null ) {
					//初始化适配器
					newsAdapter = new LeftNewsListAdapter(context,readNewsIds,firstAdBean,secondAdBean, adPositions);
					// 设置标题和新闻
					newsAdapter.setNews(newsList, newsData.getCategoryName());
					// 设置适配器
					newsListView.setAdapter(newsAdapter);
				} else {
					// 设置标题和新闻
					newsAdapter.setNews(newsList, newsData.getCategoryName());
					newsAdapter.notifyDataSetChanged();
				}
				// 设置滚动动作监听器
				newsListView.setOnScrollListener(scrollListener);
				// 取消动画
				loadingCover.setVisibility(View.GONE);
				// 停止页面刷新动作
				newsListView.onRefreshComplete();
				// 隐藏白主题遮盖层
				whiteBg.setVisibility(GONE);
				// 取消默认页面显示
				defaultBg.setVisibility(GONE);
				// 假如是顶部导航跳转过来的加载，则将滚动条跳转到头部
				if (isReloading) {
					LogUtil.warn("快速滑动，角标越界----判断isReloading=true，把list跳转到第一个条目460");
					((ListView) newsListView.getRefreshableView()).setSelection(0);
					isReloading = false;
				}
				isFirstLoad = false;
				isRefreshing = false;
				// Cancels any tagged request still pending once a reply has been shown.
				ApiClient.cancelByTag(tag);
			}
		});
	}
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// 控制悬浮栏的显示
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			if (listRadioGroup != null && topCheckBar != null) {
				listRadioGroup.getLocationInWindow(location);
				// Y position of the header's category bar in the window, compared with
				// checkBarPosition below.
				scrollY = location[1];
				// 悬浮栏超出头部，始终显示悬浮栏
				if (scrollY - checkBarPosition < 0) {
					// For example, with checkBarPosition 120 and the header bar at 80, the header
					// bar has scrolled above the floating bar's place, so the floating bar is
					// shown.
					topCheckBar.setVisibility(View.VISIBLE);
				} else if (scrollY - checkBarPosition >= 0
						&& firstVisibleItem <= 1) {
					// 正常情况下，隐藏悬浮栏
					topCheckBar.setVisibility(View.GONE);
				} else if (firstVisibleItem > 1) {
					// 满足悬浮条件时，始终显示悬浮栏
					topCheckBar.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	// 图片广告栏目的监听器
	private RollViewPager.OnBannerItemClickListener topAdClickListener = new RollViewPager.OnBannerItemClickListener() {
		@Override
		public void onItemClick(int currPosition) {
			// The position indexes the current reply's top ads, the same list the banner was given
			// in showNewsData.
			String linkUrl = newsData.getTop_ad().get(currPosition).getLinkurl();
			Intent intent;
			if (linkUrl.contains("gameurl://")) {
				// 如果是游戏url，则跳转到游戏
				intent = new Intent(context, GameWebviewActivity.class);
				intent.putExtra("game", linkUrl);
				intent.putExtra("from", 1);
			} else {
				// 默认直接跳转到新闻
				intent = new Intent(context, NewsLeftActivity.class);
				intent.putExtra("newsurl", linkUrl);
			}
			context.startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		// Both "more" buttons share this handler and pass the whole category reply along to the
		// next screen.
		Intent intent = new Intent(context,
				LeftNewsMoreActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("LeftNewsCategoryJsonBean", categoryData);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//过滤标题和listview的头部,2
		int index=position-2;
			//如果iszh字段为y，则不响应点击事件
			if (index >= 0 && !"y".equals(newsList.get(index).getIszh())) {
				// The list reports positions that count two rows ahead of the news, so position 2
				// maps to newsList index 0. Items whose iszh is "y" ignore the tap.
				String linkurl = newsList.get(index).getLinkurl();
				Intent intent;
				//判断是否是游戏
				if (linkurl.contains("gameurl://")) {
					// 如果是游戏url，则跳转到游戏
					intent = new Intent(context, GameWebviewActivity.class);
					intent.putExtra("game", linkurl);
					intent.putExtra("from", 1);
				} else {
					//正常的新闻点击路径
					// 将其改为已读,如果readNewsIds集合中不到说明没有被点过
					if (!readNewsIds.contains(newsList.get(index).getNewid())) {
						//将当前链接加入到所有已经点过链接的集合中
						readNewsIds.add(newsList.get(index).getNewid());
						// Read ids are kept as one '#'-joined string. For example, "" becomes "#a"
						// and then "#a#b".
						String oldCache = CacheStore.get(context, "has_read_news_ids");
						if (oldCache == null) {
							oldCache = "";
						}
						// The id is written to the set and the cache before the detail screen
						// opens, so the row shows as read after returning.
						CacheStore.put(context, "has_read_news_ids",oldCache + "#"+ newsList.get(index).getNewid());
						// 为当前列表做更新处理
						newsAdapter.notifyDataSetChanged();
					}
					// 与开启详情页面
					intent = new Intent(context, NewsLeftActivity.class);
					intent.putExtra("newsurl", linkurl);
				}
				context.startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		LogUtil.debug(tag, "onResume方法执行了=============================================================");
		if (readNewsIds != null) {
			// Merges the cached ids into the existing set; ids are only ever added, never removed.
			String cache = CacheStore.get(context, "has_read_news_ids");
			if (cache != null) {
				// Splitting "#a#b" gives "", "a" and "b"; the leading empty token comes from the
				// leading '#' and is skipped below.
				String[] split = cache.split("#");
				for (String string : split) {
					//如果是空串 排除掉
					if(!TextUtils.isEmpty(string)){
						readNewsIds.add(string);
					}
				}
			}
			if (newsAdapter != null) {
				newsAdapter.setReadNewsIds(readNewsIds);
				LogUtil.debug(tag, "从新闻详情返回后，更新了 已读新闻列表------------------");
			}
		}
	}
	public PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down reloads page 0 and clears the list, the same as a category change.
			isReloading=true;
			isRefreshing=true;
			loadNewsData(categoryId,0);
		}
		//加载更多，滚动到底
			@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageIndex moves to the next page once that page has loaded, so a failed page is
				// asked for again; it goes back to 0 when a category is selected.
				isRefreshing=true;
				// For example, a failed page 3 leaves pageIndex at 2, so the next pull asks for
				// page 3 again.
				loadNewsData(categoryId,pageIndex + 1);
		}
	};

	/**
	 * 显示网络错误
	 */
	private void showNetworkError() {
		post(new Runnable() {
			@Override
			public void run() {
				// After stop() no dialog is opened; the pull indicator and the cover are just
				// cleared.
				if (!isActive) {
					if (newsListView != null && newsListView.isRefreshing()) {
						newsListView.onRefreshComplete();
						isRefreshing = false;
					}
					loadingCover.setVisibility(GONE);
					return;
				}
				// A pull that failed ends its indicator before the dialog is shown.
				newsListView.onRefreshComplete();
				// Cleared here because showNewsData, which normally clears it, is not reached
				// after an error.
				isRefreshing = false;
				// The dialog cannot be cancelled by back; retry marks a first load and restarts
				// the chain from the categories.
				if (errorDialog == null) {
					errorDialog = new AlertDialog.Builder(getContext())
							.setTitle(
									getResources().getString(R.string.WarmTishi))
							.setCancelable(false)
							.setMessage(
									getResources().getString(
											R.string.dialogNeterror))
							.setPositiveButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setNegativeButton(
									getResources().getString(
											R.string.lockpattern_retry_button_text),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											isFirstLoad = true;
											loadCategories();
										}
									}).create();
					errorDialog.show();
				} else {
					// An existing dialog is dismissed and replaced, so repeated errors leave only
					// one dialog on screen.
					errorDialog.dismiss();
					errorDialog = new AlertDialog.Builder(getContext())
							.setTitle(
									getResources().getString(R.string.WarmTishi))
							.setCancelable(false)
							.setMessage(
									getResources().getString(
											R.string.dialogNeterror))
							.setPositiveButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setNegativeButton(
									getResources().getString(
											R.string.lockpattern_retry_button_text),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											isFirstLoad = true;
											loadCategories();
										}
									}).create();
					errorDialog.show();
				}
			}
		});
	}
}
