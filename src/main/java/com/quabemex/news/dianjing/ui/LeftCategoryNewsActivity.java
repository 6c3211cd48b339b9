/*
 * Shows one category's news as a list that grows page by page. loadNews fetches a page. Page 0
 * then goes through loadAds and, when both ads succeed, through loadAdPositions before reaching
 * showNews, while later pages go straight to showNews. showNews merges each page into newsList,
 * which keeps every page loaded so far, and hands that list to a single adapter. A failed or
 * unreadable response ends in showErrorDialog, whose retry reloads page 0. Read-news ids are kept
 * in a "#"-joined cache string: it is parsed at start and on each resume, and appended to when a
 * news item is opened.
 */
package com.quabemex.news.dianjing.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants.ServiceUrls;
import com.quabemex.news.dianjing.bean.LeftNewsJsonBean;
import com.quabemex.news.dianjing.bean.LianluoAdBean;
import com.quabemex.news.dianjing.bean.LianluoAdposition;
import com.quabemex.news.dianjing.bean.PageNewsBean;
import com.quabemex.news.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshLabels;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.download.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 某一分类下的新闻列表页面，支持上拉加载更多
 * 
 */
public class LeftCategoryNewsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	/** 数据来自緩存中的已读新闻id集合 */
	private HashSet<String> readNewsIds;

	/**
	 * Passed to ApiClient with each list request and used as the log tag.
	 */
	private String tag = LeftCategoryNewsActivity.class.getSimpleName();
	/**
	 * When true, the next showNews empties newsList before adding the new page. Pull-down and
	 * retry set it, and showNews clears it after use.
	 */
	private boolean clearOnLoad;
	private RelativeLayout coverLayout;
	/** 第一条广告请求 */
	private LianluoAdBean nativeAd;
	/** 第二条广告请求 */
	private LianluoAdBean photoAd;
	/**
	 * Holds the last parsed page. showNews reads its items and then points its item list at the
	 * whole newsList.
	 */
	private LeftNewsJsonBean newsJsonBean;
	/** 广告是否准备完毕 */
	private boolean adsReady = false;

	/**
	 * 缓存所有与广告位相关的信息：Map<分区名称，包含分区名称，位置id等信息的javaBean对象>
	 */
	private HashMap<String, LianluoAdposition.DataBean> adPositions;

	/**
	 * Built the first time news is shown and reused after that. The ads and ad positions reach it
	 * only through that first construction.
	 */
	private LeftNewsListAdapter adapter;
	/** 缓存此分类下的所有新闻的List ，用以记住每页的数据*/
	private List<PageNewsBean> newsList;
	/** 用以记录当前刷新的页码，0为首页 */
	private int pageIndex = 0;

	private DisplayImageOptions imageOptions;

	private AlertDialog errorDialog;

	/**
	 * True while a pull gesture's request is running, so onFailure knows to close the pull
	 * indicator.
	 */
	private boolean refreshing;
	/** 从哪个分类进来的新闻 */
	private int categoryId;
	/** 此类的标题栏的TextView */
	private TextView titleView;
	/** 分类名 */
	private String categoryName;

	/**
	 * The pending list request. It is set to null when that request answers or fails.
	 */
	private Request request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_category_news);
		initViews();
		loadIntentData();
	}

	private void initViews() {
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageForEmptyUri(R.drawable.ic_defaultic)
				.showImageOnFail(R.drawable.ic_defaultic)
				.showImageOnLoading(R.drawable.ic_defaultic)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		coverLayout = (RelativeLayout) findViewById(R.id.cover);
		listView = (PullToRefreshListView) findViewById(R.id.lv_left_news);
		// Only the pull-up gesture at the end of the list is enabled, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);

		PullToRefreshLabels startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getResources().getString(
				R.string.ptr_down_refresh_text));// 下拉刷新
		startLabels.setRefreshingLabel(getResources().getString(R.string.ptr_refreshing_text));// 刷新中...
		startLabels.setReleaseLabel(getResources().getString(
				R.string.ptr_release_to_refresh_text));// 释放即刷新

		PullToRefreshLabels endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(
				R.string.ptr_up_to_getmore_text));// 上拉加载更多
		endLabels.setRefreshingLabel(getResources()
				.getString(R.string.ptr_loading_more_text));// 获取更多中。。。
		endLabels.setReleaseLabel(getResources().getString(
				R.string.ptr_release_to_getmore_text));// 释放得到更多
		// The cache holds ids joined by "#" and starts with "#". For example, "#7#9" splits into
		// "", "7" and "9", and the empty piece is skipped.
		readNewsIds = new HashSet<String>();
		String cache = CacheStore.get(this, "has_read_news_ids");
		if (cache != null) {
			String[] split = cache.split("#");
			for (String string : split) {
				if (!TextUtils.isEmpty(string)) {
					readNewsIds.add(string);
				}
			}
		}
		titleView = (TextView) findViewById(R.id.tv_page_title);
	}

	private void loadIntentData() {
		newsList = new ArrayList<>();
		Intent intent = getIntent();
		// 12 is used when the intent has no categoryId extra.
		categoryId = intent.getIntExtra("categoryId", 12);
		categoryName = intent.getStringExtra("categoryName");
		titleView.setText(categoryName);
		// The first load is page 0, which also starts the ad requests.
		loadNews(categoryId, 0);
	}

	/**
	 * 加载该分类的新闻
	 * 
	 * @param categoryId
	 *            分类id
	 * @param pageNum
	 *            刷新页码，从第零页开始加载哦亲！
	 */
	private void loadNews(final int categoryId, final int pageNum) {
		// The cover stays over the list until showNews or showErrorDialog hides it.
		coverLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("categoryId", String.valueOf(categoryId));
		parms.put("page", String.valueOf(pageNum));
		// page is the zero-based page number and pagenum is the page size.
		parms.put("pagenum", String.valueOf(ServiceUrls.pageSizeDefault));
		parms.put("province", AppContext.province);
		request = ApiClient.getWithTag(tag, ServiceUrls.leftCategoryNewsUrl, parms,
				new Callback() {
					@Override
					public void onResponse(Response response)
							throws IOException {
						request = null;
						// A missing response or body counts as an error, and the response is
						// logged.
						if (response != null && response.body() != null) {
							String result = response.body().string();
							try {
								newsJsonBean = JSON.parseObject(result,
										LeftNewsJsonBean.class);
							} catch (Exception e) {
								// A body that fastjson cannot parse shows the error dialog and
								// stops here.
								showErrorDialog();
								return;
							}
							// An empty or unreadable body, or any result other than the success
							// string, counts as an error.
							if (newsJsonBean == null || !(getResources().getString(
									R.string.msg_success_return_state))
									.equals(newsJsonBean.getResult())) {
								showErrorDialog();
							} else {
								pageIndex = pageNum;
								// Only page 0 goes through the ad requests, and every ad path ends
								// in showNews whether or not the ads load.
								if (pageNum == 0) {
									loadAds();
								} else {
									showNews();
								}
							}
						} else {
							showErrorDialog();
							LogUtil.debug(tag, "result is null\t" + response);
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {
						if (refreshing) {
							// The callbacks are handled through runOnUiThread before touching
							// views, so ending the pull indicator is posted the same way.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listView.onRefreshComplete();
									refreshing = false;
								}

							});
						}
						showErrorDialog();
						LeftCategoryNewsActivity.this.request = null;
						LogUtil.logException(tag, e);
					}
				});
	}

	/** 依次加载两条广告，均成功则加载广告位，否则直接显示新闻 */
	private void loadAds() {
		// The second ad is requested only after the first has parsed, so the two never overlap.
		// Any failure, or a body without "{", shows the news at once without the remaining
		// requests.
		ApiClient.requestAdDomain("1", "39", new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showNews();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String result = response.body().string();
				// A body with no "{" cannot hold a JSON object, so it is treated as no ad.
				if (!result.contains("{")) {
					showNews();
				} else {
					try {
						nativeAd = JSON.parseObject(result, LianluoAdBean.class);
					} catch (Exception e) {
						showNews();
						return;
					}
					ApiClient.requestAdDomain("4", "27", new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							showNews();
						}

						@Override
						public void onResponse(Response response)
								throws IOException {
							String result = response.body().string();
							if (!result.contains("{")) {
								showNews();
							} else {
								try {
									photoAd = JSON.parseObject(result,
											LianluoAdBean.class);
								} catch (Exception e) {
									showNews();
									return;
								}
								// Both ads must report status 200. For example, 200 and 204 gives
								// false, and the news is shown without fetching ad positions.
								adsReady = nativeAd.getStatusCode() == 200
										&& photoAd.getStatusCode() == 200;
								if (adsReady) {
									loadAdPositions();
								} else {
									showNews();
								}
							}
						}
					});
				}
			}
		});
	}

	/** 加载广告位信息，按分类名缓存后显示新闻 */
	private void loadAdPositions() {
		ApiClient.fetchAdPositions(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showNews();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String result = response.body().string();
				if (!result.contains("{")) {
					showNews();
				} else {
					LianluoAdposition lianluoAdposition;
					try {
						lianluoAdposition = JSON.parseObject(
								result, LianluoAdposition.class);
					} catch (Exception e) {
						showNews();
						return;
					}
					// The map is created once and kept across page-0 reloads. A later entry with
					// the same category name replaces the earlier one.
					if (adPositions == null) {
						adPositions = new HashMap<String, LianluoAdposition.DataBean>();
					}
					for (LianluoAdposition.DataBean databean : lianluoAdposition
							.getData()) {
						adPositions.put(databean.getCategoryName(), databean);
					}
					showNews();
				}
			}
		});
	}

	/** 加载新闻列表失败，显示错误对话框 */
	private void showErrorDialog() {
		// Called from network callbacks, so all view work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				coverLayout.setVisibility(View.GONE);
				coverLayout.setVisibility(View.GONE);
				// A pull that failed ends its indicator, as a shown result does.
				listView.onRefreshComplete();
				refreshing = false;
				if (errorDialog == null) {
					// The dialog cannot be cancelled, so it closes only through its two buttons.
					// The cancel button only dismisses it and leaves the list as it was.
					errorDialog = new AlertDialog.Builder(
							LeftCategoryNewsActivity.this)
							.setTitle(
									getResources()
											.getString(R.string.WarmTishi))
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
											// Retry always reloads the first page, in place of
											// the pages shown so far.
											clearOnLoad = true;
											loadNews(categoryId, 0);
											coverLayout.setVisibility(View.GONE);
										}
									}).create();
					errorDialog.show();
				} else {
					// Any earlier dialog is dismissed before a new one is built and shown, so two
					// error dialogs never stack.
					errorDialog.dismiss();
					errorDialog = new AlertDialog.Builder(
							LeftCategoryNewsActivity.this)
							.setTitle(
									getResources()
											.getString(R.string.WarmTishi))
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
											clearOnLoad = true;
											loadNews(categoryId, 0);
											coverLayout.setVisibility(View.GONE);
										}
									}).create();
					errorDialog.show();
				}
			}
		});
	}


	/** 显示已加载的新闻 */
	private void showNews() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After a pull-down refresh or a retry the list is replaced instead of appended, and
				// the flag is cleared once it has been used.
				if (clearOnLoad && newsList != null) {
					newsList.clear();
					clearOnLoad = false;
				}
				refreshing = false;
				// newsList collects every page. For example, page 0 with 20 items followed by page
				// 1 with 20 items gives 40, and setP points the bean at that whole list.
				newsList.addAll(newsJsonBean.getP());
				newsJsonBean.setP(newsList);
				// A page reporting psize 0 is still shown, but the user is told there is nothing
				// more.
				if (newsJsonBean.getPsize() == 0) {
					Toast.makeText(
							LeftCategoryNewsActivity.this,
							getResources().getString(R.string.no_more_news),
							Toast.LENGTH_SHORT).show();
				}
				// 如果适配器没有实例化，实例化同时设置新闻与广告，否则重设已读新闻id列表并通知数据集更新
				if (adapter == null) {
					// The adapter gets the application context, not this activity.
					adapter = new LeftNewsListAdapter(AppContext.instance,
							readNewsIds, nativeAd, photoAd, adPositions);
					adapter.setNews(newsList, newsJsonBean.getCategoryName());
					listView.setAdapter(adapter);
				} else {
					adapter.setNews(newsList, newsJsonBean.getCategoryName());
					adapter.setReadNewsIds(readNewsIds);
					adapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
				// No item click listener exists until news has been shown, so rows cannot be
				// opened while the first page is loading.
				listView.setOnItemClickListener(LeftCategoryNewsActivity.this);
				coverLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 下拉刷新或加载更多操作
	 */
	public PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 重新加载首页，显示时清空已有新闻
			loadNews(categoryId, 0);
			clearOnLoad = true;
			// Lets onFailure close the pull indicator if this request fails.
			refreshing = true;
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The index moves to the next page once that page has loaded, so the first pull-up asks
			// for page 1 and a failed page is asked for again.
			loadNews(categoryId, pageIndex + 1);
			refreshing = true;
		}
	};

	@Override
	protected void onScreenOn() {

	}

	@Override
	protected void onScreenOff() {
		// Turning the screen off removes the loading cover if it is up.
		if (coverLayout != null && coverLayout.getVisibility() == View.VISIBLE) {
			coverLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions are one ahead of newsList indices, so position 1 is the first news item.
		position = position - 1;
		String linkurl = newsList.get(position).getLinkurl();
		LogUtil.warn("点击的Item的linkurl为：：" + linkurl);
		Intent intent;
		if (linkurl.contains("gameurl://")) {
			intent = new Intent(AppContext.instance,
					GameWebviewActivity.class);
			intent.putExtra("game", linkurl);
			intent.putExtra("from", 1);
		} else {
			// Marking an item read adds its id to the set and appends "#" plus the id to the
			// cache, so "#7" becomes "#7#9". An id already in the set is neither stored again nor
			// triggers a redraw.
			if (!readNewsIds.contains(newsList.get(position).getNewid())) {
				readNewsIds.add(newsList.get(position).getNewid());
				String oldCache = CacheStore.get(this, "has_read_news_ids");
				if (oldCache == null) {
					oldCache = "";
				}
				CacheStore.put(this, "has_read_news_ids", oldCache + "#"
						+ newsList.get(position).getNewid());
				// Refreshes the rows so the adapter sees the updated read set.
				adapter.notifyDataSetChanged();
			}
			intent = new Intent(this,
					NewsLeftActivity.class);
			intent.putExtra("newsurl", linkurl);
		}
		startActivity(intent);
	}

	/** 返回键,即是跳转到上一个Activity 所以finish即可 */
	public void goToBack(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Ids added to the cache since the last read are merged in. The set ignores ids it already
		// holds, so re-reading the whole string adds no duplicates.
		if (readNewsIds != null) {
			String cache = CacheStore.get(AppContext.instance,
					"has_read_news_ids");
			if (cache != null) {
				String[] split = cache.split("#");
				for (String string : split) {
					if (!TextUtils.isEmpty(string)) {
						readNewsIds.add(string);
					}
				}
			}
			if (adapter != null) {
				// The adapter gets the set again, but no redraw is requested here.
				adapter.setReadNewsIds(readNewsIds);
				LogUtil.warn("从新闻详情返回后，更新了 已读新闻列表------------------");
			}
		}
		super.onResume();
	}

}
