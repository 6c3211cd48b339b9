/*
 * Shows a tabbed news screen: it inflates a layout holding a ViewPager and a TabPageIndicator,
 * fetches the category list over HTTP, builds one BasePage2 per category and shows up to five
 * chosen "my channel" tabs. On first display, load() starts the category fetch. Its OkHttp
 * callback posts initCategoryPages' runnable, which builds the adapter on the UI thread; later
 * loads only reload the first tab. Pages report back through pageListener, which hides the loading
 * cover and default background, and every failure goes through showErrorDialog, throttled by
 * canRetry and hasPendingError. On resume it restores read-news ids and syncs the music icon, and
 * inside MainActivity it checks for forced and optional updates.
 */
package com.quabemex.news.dianjing.ui.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.news.dianjing.bean.UpdateInfoBean;
import com.quabemex.news.dianjing.ui.EditCategoryActivity;
import com.quabemex.news.dianjing.ui.MusicActivity;
import com.quabemex.news.dianjing.ui.adapter.CategoryPagerAdapter;
import com.quabemex.news.dianjing.ui.base.BasePage;
import com.quabemex.news.dianjing.ui.customview.MyMusicStateIcon;
import com.quabemex.news.dianjing.ui.customview.viewpagerindicator.TabPageIndicator;
import com.quabemex.news.dianjing.ui.page.leftnews.BasePage2;
import com.quabemex.news.dianjing.ui.page.leftnews.CategoryNewsPager;
import com.quabemex.news.dianjing.ui.page.leftnews.LeftNewsPager;
import com.quabemex.news.dianjing.ui.page.leftnews.MusicChannelPage;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.MediaFileUtil;
import com.quabemex.news.dianjing.util.CommonUtil;
import com.quabemex.news.dianjing.util.UpdateChecker;
import com.quabemex.news.dianjing.util.download.CacheStore;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Behaviour depends on the host: the string form of context is tested for "MainActivity" (or
 * "Main") to pick icon visibility, exposure reporting and update checks.
 */
public class LeftNewsPageClient_new extends BasePage implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the request tag, so stop() and page changes can cancel every
	 * request started here through ApiClient.cancelByTag(TAG).
	 */
	public static String TAG = LeftNewsPageClient_new.class.getSimpleName();

	/**
	 * Set in initView and before a retry, cleared in onLoadSuccess. load() refetches categories
	 * only while this is true and pageMap is still empty.
	 */
	private boolean needsCategoryLoad = false;

	private View rootView;

	private ViewPager viewPager;

	/**
	 * Loading overlay: shown when the fetch starts and by onLoadStart, hidden on success or when
	 * the error dialog appears.
	 */
	private View coverView;


	private ImageView leftLayoutImg;

	private MyMusicStateIcon musicStateIcon;

	/**
	 * One set shared by every LeftNewsPager; onResume merges ids cached under "has_read_news_ids"
	 * into it, and nothing here removes entries.
	 */
	private HashSet<String> readNewsIds;

	/**
	 * Static, so it is shared by all instances; the index into categories of the last selected
	 * tab, read by error retry, onPause and the scroll-state handler.
	 */
	public static int currentPageIndex = 0;

	/**
	 * Position of the selected tab counted without the audio and video tabs, e.g. tabs [news,
	 * audio, news] with index 2 selected gives 1.
	 */
	public static int newsChannelIndex = 0;

	private LeftNewsCategoryJsonBean categoryData;

	/**
	 * Holds the pending category call; both callbacks reset it to null.
	 */
	private Request categoryRequest;

	private Context context;

	/**
	 * Set in load() to the current time as yyyy-MM-dd HH:mm:ss and only logged there.
	 */
	private String lastFloatUpdateTime = "";

	/**
	 * Current time set by checkActivityUpdate; showUpdateDialog persists it through
	 * CommonUtil.formatDate as the last connect time.
	 */
	private String lastActivityUpdateTime = "";

	/**
	 * Runs the 3-second retry cooldown after the user taps retry.
	 */
	private Handler handler = new Handler();

	/**
	 * Records an error that arrived while canRetry was false; the cooldown runnable shows it once
	 * and clears it.
	 */
	private boolean hasPendingError = false;

	/**
	 * Allows one retry dialog at a time: the first error shows the dialog and sets this false,
	 * later errors only set hasPendingError. Three seconds after a retry tap it becomes true
	 * again.
	 */
	private boolean canRetry = true;
	private LayoutInflater inflater;
	private CategoryPagerAdapter pagerAdapter;

	/**
	 * Holds a page for every category the server returns, not only the visible tabs, so channels
	 * picked later in the editor already have pages. categories is filled from the same Category
	 * objects, so lookups by tab find them.
	 */
	private Map<Category, BasePage2> pageMap = new HashMap<Category, BasePage2>();

	/**
	 * Memory and disk caching, power-of-two downsampling, RGB_565 and one placeholder for the
	 * empty, failed and loading states; passed to the audio and video pages.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Kept so onAttachedToWindow can post it again if it was built while the view was detached.
	 */
	private Runnable initPageRunnable;

	/**
	 * Created on first use and reused for every later error.
	 */
	private AlertDialog errorDialog;

	private AlertDialog updateDialog;

	private RelativeLayout defaultBgLayout;

	private TabPageIndicator tabIndicator;

	/**
	 * True between load() and stop(); showErrorDialog does nothing while it is false.
	 */
	private boolean isVisible;

	/**
	 * -1 until updateMusicPosition is called; passed to the audio page whenever that tab is
	 * selected.
	 */
	private int musicPosition = -1;

	/**
	 * Retry action refetches the category list.
	 */
	private static final int ERROR_RETRY_STATE = 0;

	/**
	 * Retry action reloads the current tab's page.
	 */
	private static final int ERROR_DIALOG_STATE = 1;

	public LeftNewsPageClient_new(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LeftNewsPageClient_new(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * Both constructors end here. context must be stored before findViews, because findViews reads
	 * context.toString() to choose visibility. The layout is inflated straight into this view.
	 */
	private void initView(Context context) {
		Log.d(TAG, "initView执行了-----------------");
		needsCategoryLoad = true;
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageForEmptyUri(R.drawable.icon_left_all_category_default_bg).showImageOnFail(R.drawable.icon_left_all_category_default_bg).showImageOnLoading(R.drawable.icon_left_all_category_default_bg).bitmapConfig(Bitmap.Config.RGB_565).build();
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.left_layout_client_new, this, true);
		coverView = rootView.findViewById(R.id.cover);

		findViews();
	}

	/**
	 * Also creates readNewsIds, so the set exists before any LeftNewsPager is built.
	 */
	private void findViews() {
		readNewsIds = new HashSet<String>();
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		ImageView iv_edit_category = (ImageView) rootView.findViewById(R.id.iv_edit_category);

		iv_edit_category.setOnClickListener(this);

		viewPager = (ViewPager) rootView.findViewById(R.id.vp_left_news_page);
		leftLayoutImg = (ImageView) rootView.findViewById(R.id.left_layout_img);

		// A context whose name contains "Main" hides the side image; the music icon further on
		// appears only when it contains "MainActivity".
		if (context.toString().contains("Main")) {
			leftLayoutImg.setVisibility(View.GONE);
		} else {
			leftLayoutImg.setVisibility(View.VISIBLE);
		}

		musicStateIcon = (MyMusicStateIcon) rootView.findViewById(R.id.my_music_state_icon);
		musicStateIcon.setOnClickListener(this);
		if (context.toString().contains("MainActivity")) {
			musicStateIcon.setVisibility(View.VISIBLE);
		} else {
			musicStateIcon.setVisibility(View.GONE);
		}
		defaultBgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_new_left_default_bg);
	}

	/**
	 * Runs when the screen becomes visible. Outside MainActivity it first reports exposure event
	 * 40000.
	 */
	@Override
	public void load() {
		isVisible = true;
		if(!context.toString().contains("MainActivity")){
			ApiClient.reportMaidian(context, 40000, "左屏曝光", "");

		}
		LogUtil.debug(TAG, "左屏新闻load执行了=========================");
		// Fetches categories only on the first show, or after a retry request, while no pages
		// exist yet.
		if (needsCategoryLoad && pageMap.size() == 0) {
			loadCategories();
		} else {
			if (pageMap != null && pageMap.size() > 0 && tabIndicator != null) {
				// If tab 0 is already selected it is reloaded directly. Otherwise switching to tab
				// 0 relies on the page-change listener to load it.
				if (viewPager.getCurrentItem() == 0) {
					pageMap.get(categories.get(0)).loadData();
				} else {
					tabIndicator.setCurrentItem(0);
				}
			}
		}
		if (!context.toString().contains("MainActivity")) {
			if (!CommonUtil.isEmpty(AppPreferences.getLong("float_verison_update_time_day"))) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				lastFloatUpdateTime = sDateFormat.format(new Date());
				String date = AppPreferences.getStringWithDefault("update_float_connect_time", "");
				LogUtil.info("upAppUpinfo " + lastFloatUpdateTime + "  date1" + date);

			}
		}

	}

	/**
	 * Cancels every request tagged with TAG. A cancelled category fetch then ends in onFailure
	 * with "Canceled", which the callback ignores. The default background stays visible until the
	 * next successful load.
	 */
	@Override
	public void stop() {
		LogUtil.debug(TAG, "左屏新闻stop执行了=========================");
		isVisible = false;
		ApiClient.cancelByTag(TAG);
		defaultBgLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes any pending copy first, so the runnable is queued once and not twice.
	 */
	@Override
	protected void onAttachedToWindow() {
		if (initPageRunnable != null) {
			removeCallbacks(initPageRunnable);
			post(initPageRunnable);
		}
		super.onAttachedToWindow();
	}

	/**
	 * The OkHttp callback runs off the UI thread, so UI work goes through post: showErrorDialog
	 * posts its dialog code, and initCategoryPages posts the page build.
	 */
	private void loadCategories() {
		LogUtil.debug(TAG, "============loadCategorys=========================");
		coverView.setVisibility(View.VISIBLE);
		categoryRequest = ApiClient.getWithTag(TAG, ApiConstants.ServiceUrls.newsCategoryUrl, null, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {


				categoryRequest = null;

				if (response != null && response.body() != null) {
					String result = response.body().string();

					LogUtil.debug(TAG, "json数据异常引起左屏崩溃，json数据的字符串是：1===》" + result);
					// A body with no "{" is treated as non-JSON and sent to the throttled error
					// path without being parsed.
					if (!result.contains("{")) {
						if (canRetry) {
							showErrorDialog(ERROR_RETRY_STATE);
							canRetry = false;
						} else
							hasPendingError = true;

					} else {
						LogUtil.debug(TAG, "json__shuju_zhengchang 2");
						try {
							// On a parse error categoryData keeps its earlier value, and the
							// method returns after the error handling.
							categoryData = JSON.parseObject(result, LeftNewsCategoryJsonBean.class);
						} catch (Exception e) {
							if (canRetry) {
								showErrorDialog(ERROR_RETRY_STATE);
								canRetry = false;
								return;
							} else
								hasPendingError = true;

							return;
						}
						LogUtil.debug(TAG, "json__shuju_zhuanhuanchengong 3");
						// The request counts as a success only when msg equals the
						// msg_success_return_state string resource; any other msg is an error.
						if (getResources().getString(R.string.msg_success_return_state).equals(categoryData.getMsg())) {
							LogUtil.debug(TAG, "json__shuju_zhengch_shifouchenggong 4");

							initCategoryPages();
							LogUtil.debug(TAG, "json__shuju_initNewPageData  5");

						} else {
							if (canRetry) {
								showErrorDialog(ERROR_RETRY_STATE);
								canRetry = false;
							} else
								hasPendingError = true;
						}
					}
				} else {
					if (canRetry) {
						showErrorDialog(ERROR_RETRY_STATE);
						canRetry = false;
					} else
						hasPendingError = true;
					LogUtil.debug(TAG, "result is null\t" + response);
				}
			}

			@Override
			public void onFailure(Request request, IOException exception) {
				LogUtil.debug(TAG, "请求失败，onFailure（），弹窗-----错误信息，左屏 loadCategorys()" + exception.getMessage());
				categoryRequest = null;
				// Cancelled requests (a cancelled call may also end in "Socket closed") do not show the error dialog
				if (!"Canceled".equals(exception.getMessage()) && !"Socket closed".equals(exception.getMessage())) {
					if (canRetry) {
						showErrorDialog(ERROR_RETRY_STATE);
						canRetry = false;
					} else
						hasPendingError = true;
					LogUtil.logException(TAG, exception);
				}
			}
		});

	}

	/**
	 * Returns the saved tab names only when the stored value splits on '&' into exactly five
	 * parts, e.g. "a&b&c&d&e". Anything else, such as "a&b" or nothing saved, returns null, which
	 * makes the caller take the first five categories. The list from Arrays.asList has a fixed
	 * size.
	 */
	private List<String> getSavedChannelOrder() {
		String savedOrders = AppPreferences.getStringWithDefault("MY_LEFT_CHANNEL_LIST_ORDER", "");

		if (!TextUtils.isEmpty(savedOrders)) {
			String[] savedOrdersStrings = savedOrders.split("&");
			if (savedOrdersStrings != null && savedOrdersStrings.length == 5) {
				return Arrays.asList(savedOrdersStrings);
			}

		}
		return null;
	}

	/**
	 * Joins the names with '&' and drops the trailing separator with deleteCharAt. An empty list
	 * makes that deleteCharAt(-1), which throws StringIndexOutOfBoundsException, so the list must
	 * not be empty.
	 */
	private void saveChannelOrder(ArrayList<Category> myChannelCategoryList) {
		StringBuffer buffer = new StringBuffer();
		for (Category category : myChannelCategoryList) {
			buffer.append(category.getName());
			buffer.append("&");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		LogUtil.info(TAG, "保存到本地的分类顺序信息：：" + buffer.toString());
		AppPreferences.setString("MY_LEFT_CHANNEL_LIST_ORDER", buffer.toString());
	}

	/**
	 * Builds the page-building runnable, keeps it for onAttachedToWindow and posts it so the
	 * adapter is set up on the UI thread.
	 */
	private void initCategoryPages() {
		LogUtil.info(TAG, "initNewPageData____0");
		initPageRunnable = new Runnable() {
			@Override
			public void run() {
				LogUtil.info(TAG, "initNewPageData____1");

				pageMap.clear();


				LogUtil.info(TAG, "initNewPageData____2");

				LogUtil.info(TAG, "initNewPageData_____r");
				// With no data it fetches the categories again instead of building pages.
				if (categoryData == null || categoryData.getSize() == 0) {
					LogUtil.info(TAG, "newsCategory____1");
					loadCategories();
					return;
				}
				LogUtil.info(TAG, "initNewPageData____3");

				categories.clear();

				LogUtil.info(TAG, "initNewPageData____4");
				List<Category> allCategoryList = categoryData.getCategorys();
				LogUtil.info(TAG, "MainActivity__Category___1");

				LogUtil.info(TAG, "MainActivity__Category___2");
				List<String> savedOrder = getSavedChannelOrder();

				// Page type is chosen by name: audio gives MusicChannelPage, video gives
				// CategoryNewsPager, and every other category gives a LeftNewsPager that shares
				// readNewsIds.
				for (int i = 0; i < categoryData.getCategorys().size(); i++) {
					Category category = allCategoryList.get(i);
					BasePage2 pager;

					if ("音频".equals(category.getName())) {
						pager = new MusicChannelPage(context, category, imageOptions);
					} else if ("视频".equals(category.getName())) {
						pager = new CategoryNewsPager(context, category, imageOptions);
					} else {
						pager = new LeftNewsPager(context, category, readNewsIds);
					}

					pager.setLoadListener(pageListener);
					pageMap.put(category, pager);
					// 我的频道（5个）：本地保存的顺序，没有保存时取前5个
					if (savedOrder == null && categories.size() < 5) {
						categories.add(category);
					}
				}
				// Tabs follow the saved order. Each saved name appends every category with that
				// name, and names the server no longer returns are skipped, so there can be fewer
				// than five tabs.
				for (int j = 0; savedOrder != null && j < savedOrder.size(); j++) {
					for (Category category : allCategoryList) {
						if (savedOrder.get(j).equals(category.getName())) {
							categories.add(category);
						}
					}
				}
				LogUtil.info(TAG, "MainActivity__Category___3");

				categoryData.setCategorys(allCategoryList);
				LogUtil.info(TAG, "MainActivity__Category___4");

				LogUtil.info(TAG, "initNewPageData____5");

				pagerAdapter = new CategoryPagerAdapter(context, pageMap, categories);

				LogUtil.info(TAG, "initNewPageData____6");
				viewPager.setAdapter(pagerAdapter);
				LogUtil.info(TAG, "initNewPageData____7");

				tabIndicator.setViewPager(viewPager);
				LogUtil.info(TAG, "initNewPageData____8");

				// The page-change listener is attached only at the end of this runnable, so
				// neither this reset nor the direct load below triggers onPageSelected. The first
				// tab is loaded once, here.
				if (currentPageIndex != 0) {
					tabIndicator.setCurrentItem(0);
				}
				LogUtil.info(TAG, "initNewPageData____9");

				pageMap.get(categories.get(0)).loadData();

				LogUtil.info(TAG, "initNewPageData____10");

				tabIndicator.setOnPageChangeListener(pageChangeListener);
				LogUtil.info(TAG, "initNewPageData____11");

			}
		};
		post(initPageRunnable);
	}

	/**
	 * Every callback here reads categories and pageMap, both filled by initCategoryPages.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int i) {

			LogUtil.info(TAG, "viewpager状态------onPageSelected  i的值" + i + "___myChannelList.size::" + categories.size());

			if (categories.size() == 0) {
				return;
			}



			// Tagged requests are cancelled below before the new page loads, which stops an
			// earlier page's in-flight loads.
			BasePage2 currPager = pageMap.get(categories.get(i));
			LogUtil.info(TAG, "----initData()-----currPager" + pageMap.get(categories.get(i)));
			if (currPager == null) {
				return;
			}

			ApiClient.cancelByTag(TAG);

			currPager.loadData();

			if ("音频".equals(categories.get(i).getName())) {
				((MusicChannelPage) currPager).setPlayingPosition(musicPosition);
			}

			// onPause reads this flag to decide whether to stop video playback.
			if ("视频".equals(categories.get(i).getName())) {
				AppContext.videoChannelShown = true;
			} else {
				AppContext.videoChannelShown = false;
			}

			currentPageIndex = i;
			// Maps the news position to a statistics event id. Example: selecting index 4 of
			// [news, audio, news, video, news] gives newsIndex 2, which is 40031+2=40033.
			// newsIndex 7 gives 40054+2=40056, 12 gives 40063, 13 gives 49601, 14 gives 49603, and
			// values above 14 go back to 40031+newsIndex.
			if (!categories.get(i).getName().equals("音频") && !categories.get(i).getName().equals("视频")) {
				int newsIndex = i;
				for (int j = 0; j < i; j++) {
					if (categories.get(j).getName().equals("音频") || categories.get(j).getName().equals("视频")) {
						newsIndex--;
					}
				}

				newsChannelIndex = newsIndex;
				// Map the news channel index (audio and video tabs skipped) to a statistics event id
				int eventBase = 40031;
				int offset = newsIndex;

				if (offset > 4 && offset < 12) {
					eventBase = 40054;
					offset = offset - 5;
				} else if (offset == 12) {
					eventBase = 40063;
					offset = offset - 12;
				} else if (offset == 13) {
					eventBase = 49601;
					offset = 0;
				} else if (offset == 14) {
					eventBase = 49603;
					offset = 0;
				}
				ApiClient.reportMaidian(AppContext.instance, eventBase + offset, categories.get(i).getName(), "");

			}

		}

		@Override
		public void onPageScrolled(int i, float v, int i2) {
			LogUtil.info(TAG, "viewpager状态------onPageScrolled  i的值" + i + "");

		}

		// Only in MainActivity: when the pager starts settling while currentPageIndex, the last
		// selected tab, is the video tab, its adapter is paused.
		@Override
		public void onPageScrollStateChanged(int i) {
			LogUtil.info("viewpager状态------onPageScrollStateChanged  i的值" + i + "");

			if (context.toString().contains("MainActivity")) {
				if (pageMap == null || pageMap.size() == 0 || i != ViewPager.SCROLL_STATE_SETTLING || !"视频".equals(categories.get(currentPageIndex).getName())) {
					return;
				}
				LogUtil.info(TAG, "viewpager状态------进入判断，停止视频");
				((CategoryNewsPager) pageMap.get(categories.get(currentPageIndex))).pauseAdapter();
			}
		}

	};

	/**
	 * Checked before opening the channel editor and set to true again in onResume.
	 */
	private boolean canEditCategory = true;
	/**
	 * The visible tabs in display order. The adapter, tab selection and lifecycle forwarding all
	 * index into it; updateCategories replaces it.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();

	/**
	 * The music icon is debounced: a second tap within 1000 ms is ignored. selectedIndex -1
	 * becomes 0 before MusicActivity opens.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.my_music_state_icon:
			if (musicClickEnabled) {
				musicClickEnabled = false;
				musicStateIcon.postDelayed(new Runnable() {
					@Override
					public void run() {
						musicClickEnabled = true;
					}
				}, 1000);

				if (AppConfig.selectedIndex == -1) {
					AppConfig.selectedIndex = 0;
				}
				Intent intent = new Intent(getContext(), MusicActivity.class);
				getContext().startActivity(intent);
				ApiClient.reportMaidian(getContext(), 40061, "快速启动音乐", "");
			}
			break;
		case R.id.iv_edit_category:



			// The editor opens only once pages exist. It receives the current tabs and the full
			// category data through static AppContext fields and is started for result with
			// request code 1, which requires the context to be an Activity.
			if (pageMap != null && pageMap.size() != 0) {
				if (canEditCategory) {
					ApiClient.reportMaidian(context, 40060, "进入编辑频道", "");

					if (pageMap == null && pageMap.size() == 0)
						return;
					Intent intent_edit_category = new Intent(context, EditCategoryActivity.class);
					AppContext.categories = categories;
					AppContext.leftCategoryData = categoryData;
					((Activity) getContext()).startActivityForResult(intent_edit_category, 1);
				}
			}

		}
	}

	/**
	 * One listener shared by every page. A failure on any page shows the dialog that reloads the
	 * current tab, and the first success clears needsCategoryLoad so later load() calls reuse the
	 * pages.
	 */
	private BasePage2.LoadListener pageListener = new BasePage2.LoadListener() {

		@Override
		public void onLoadStart() {
			coverView.setVisibility(View.VISIBLE);

		}

		@Override
		public void onLoadSuccess() {
			needsCategoryLoad = false;
			coverView.setVisibility(View.GONE);
			tabIndicator.setVisibility(View.VISIBLE);
			defaultBgLayout.setVisibility(View.GONE);

		}

		@Override
		public void onLoadFailed() {
			showErrorDialog(ERROR_DIALOG_STATE);
		}
	};

	/**
	 * Takes the tab list returned from the editor; the logging reads index 0 of both the old and
	 * the new list, so neither may be empty. Once the adapter exists it refreshes the tabs and
	 * reloads the first one the same way load() does, then persists the new order.
	 */
	public void updateCategories(ArrayList<Category> newChannelCategoryList) {


		LogUtil.warn("对象不一致----原来的--0位置的category=名字===" + categories.get(0).getName());
		categories = newChannelCategoryList;
		LogUtil.warn("对象不一致----返回的--0位置的category=名字===" + categories.get(0).getName());
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
			tabIndicator.notifyDataSetChanged();
			if (viewPager.getCurrentItem() == 0) {
				pageMap.get(categories.get(0)).loadData();
			} else {
				tabIndicator.setCurrentItem(0);
			}
		}
		saveChannelOrder(categories);
	}

	/**
	 * Forwards onResume to each visible tab's page, merges the '#'-separated read ids cached under
	 * "has_read_news_ids" and matches the icon animation to MusicService's playing state.
	 */
	@Override
	public void onResume() {
		LogUtil.debug(TAG, "onResume方法执行了=============================================================");
		for (Category category : categories) {
			pageMap.get(category).onResume();
		}

		if (readNewsIds != null) {
			String readIdsCache = CacheStore.get(context, "has_read_news_ids");
			if (readIdsCache != null) {
				String[] readIds = readIdsCache.split("#");
				for (String id : readIds) {
					if ((!TextUtils.isEmpty(id))) {
						readNewsIds.add(id);
					}
				}
			}
		}
		canEditCategory = true;

		if (musicStateIcon != null) {
			if (MusicService.isPlayerPlaying()) {
				musicStateIcon.startAnimation();
			} else {
				musicStateIcon.stopAnimation();
			}
		}
		if (context.toString().contains("MainActivity"))
			checkMustUpdate();

	}

	/**
	 * The optional update dialog is skipped while a forced update applies, that is lowversioncode
	 * is at least the installed version code and forceup is 1. It also requires
	 * activity_verison_update_time_day to be set. It then shows when no connect time was saved, or
	 * when CommonUtil.compareDate(now, saved) returns 1.
	 */
	private void checkActivityUpdate() {
		boolean mustupdate = false;

		if (AppContext.updateInfo != null && AppContext.updateInfo.getLowversioncode() >= CommonUtil.getVersionCode(AppContext.instance) && AppContext.updateInfo.getForceup() == 1) {

			mustupdate = true;
		}
		if (!CommonUtil.isEmpty(AppPreferences.getLong("activity_verison_update_time_day")) && !mustupdate) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			lastActivityUpdateTime = sDateFormat.format(new Date());
			String date = AppPreferences.getStringWithDefault("update_activity_connect_time", "");
			LogUtil.info("upAppUpinfo " + lastActivityUpdateTime + "  date1" + date);
			if (date.equals("")) {
				showUpdateDialog(this, context);
			} else {
				if (CommonUtil.compareDate(lastActivityUpdateTime, date) == 1) {
					showUpdateDialog(this, context);

				}
			}
		}
	}

	/**
	 * Dialog work is posted because the callers include OkHttp callbacks off the UI thread. The
	 * dialog is shown before setContentView so that its window carries the custom layout. Its
	 * width is three quarters of the screen, e.g. 1080 gives 810.
	 */
	private void showErrorDialog(final int error_state) {
		LogUtil.info("tester", "zheli");

		if (!isVisible) {
			return;
		}

		post(new Runnable() {
			@Override
			public void run() {

				coverView.setVisibility(View.GONE);

				if (errorDialog == null) {
					errorDialog = new AlertDialog.Builder(getContext()).create();
					if (!errorDialog.isShowing())
						errorDialog.show();
				} else {
					if (!errorDialog.isShowing())
						errorDialog.show();
				}
				errorDialog.setCanceledOnTouchOutside(true);
				errorDialog.setCancelable(true);
				Window window = errorDialog.getWindow();
				window.setLayout(AppConfig.screenWidth - AppConfig.screenWidth / 4, WindowManager.LayoutParams.WRAP_CONTENT);
				window.setContentView(R.layout.step_dialog_layout);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.y = -30;

				window.setAttributes(lp);
				Button submit_btn = (Button) window.findViewById(R.id.submit_btn);

				ImageView dialogBg = (ImageView) window.findViewById(R.id.dialog_bg);
				TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);

				step3_bottom_text.setText(R.string.dialogNeterror);

				ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);
				submit_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						errorDialog.cancel();
						errorDialog.dismiss();
						switch (error_state) {
						// Retry refetches categories and closes the retry window for 3 s. An error
						// arriving in that time sets hasPendingError and is shown once when the
						// window reopens.
						case ERROR_RETRY_STATE:
							needsCategoryLoad = true;
							loadCategories();
							canRetry = false;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (hasPendingError) {
										showErrorDialog(ERROR_RETRY_STATE);
										hasPendingError = false;
									}
									canRetry = true;
								}
							}, 3000);
							break;
						case ERROR_DIALOG_STATE:
							pageMap.get(categories.get(currentPageIndex)).loadData();
							break;
						}

					}

				});

				dismissImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						errorDialog.cancel();
						errorDialog.dismiss();

					}
				});

			}
		});

	}

	/**
	 * The connect time is saved before the check, so the next comparison uses this moment even if
	 * no update is found.
	 */
	private void showUpdateDialog(final View v, final Context mContext) {

		AppPreferences.setString("update_activity_connect_time", CommonUtil.formatDate(lastActivityUpdateTime));
		UpdateChecker.checkUpdate(v, true, 1, new UpdateChecker.UpdateCallback() {

			@Override
			public void onUpdateError(Exception e) {
			}

			@Override
			public void onUpdateFound(final String appUrl, String updateInfo, final String version) {

				if (updateDialog == null) {
					updateDialog = new AlertDialog.Builder(getContext()).create();
					if (!updateDialog.isShowing())
						updateDialog.show();
				} else {
					if (!updateDialog.isShowing())
						updateDialog.show();
				}
				updateDialog.setCanceledOnTouchOutside(true);
				updateDialog.setCancelable(true);
				Window window = updateDialog.getWindow();
				window.setLayout(AppConfig.screenWidth - AppConfig.screenWidth / 4, WindowManager.LayoutParams.WRAP_CONTENT);
				window.setContentView(R.layout.step_dialog_layout);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.y = -30;

				window.setAttributes(lp);
				Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
				TextView submit_btn_title = (TextView) window.findViewById(R.id.tv_dialog_title_text);
				TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);

				submit_btn_title.setText("版本更新");
				step3_bottom_text.setText(updateInfo);

				ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);

				submit_btn.setText("确定");

				// Cancelling stores the current time in activity_verison_update_time_day, the
				// preference checkActivityUpdate reads before showing the dialog.
				updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						AppPreferences.setLong("activity_verison_update_time_day", System.currentTimeMillis());
					}
				});

				// Confirming reports event 14005 with the version and starts the download of
				// appUrl.
				submit_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						updateDialog.cancel();
						updateDialog.dismiss();

						ApiClient.reportMaidian(AppContext.instance, 14005, "主动更新版本" + version, "");
						MediaFileUtil.downloadUpdate(AppContext.instance, appUrl, version);

					}

				});

				dismissImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						updateDialog.cancel();
						updateDialog.dismiss();
					}
				});

			}
		}, mContext);
	}

	/**
	 * Posted to the UI thread before fetching the forced-update info. A failure falls back to the
	 * optional check, and a JSON reply is stored in AppContext.updateInfo, which
	 * checkActivityUpdate reads too.
	 */
	private void checkMustUpdate() {
		post(new Runnable() {
			@Override
			public void run() {
				ApiClient.fetchForceUpdateInfo(new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						LogUtil.info("error", "getMustUpdateInfo__onFailure");
						checkActivityUpdate();
					}

					@Override
					public void onResponse(Response response) throws IOException {
						String result = response.body().string();

						if (result.contains("{")) {
							LogUtil.info("mustupdate", "result:" + result);

							AppContext.updateInfo = JSON.parseObject(result, UpdateInfoBean.class);
							// When a forced update applies, the download path runs if downway is 1
							// and also when Wi-Fi is connected; otherwise the optional check runs.
							// A reply without "{" does nothing.
							if (AppContext.updateInfo.getLowversioncode() >= CommonUtil.getVersionCode(AppContext.instance) && AppContext.updateInfo.getForceup() == 1) {
								if (AppContext.updateInfo.getDownway() == 1) {
									showForceUpdateDialog(LeftNewsPageClient_new.this);
								}
								if (CommonUtil.isWifiConnected(AppContext.instance)) {
									showForceUpdateDialog(LeftNewsPageClient_new.this);
								}

							} else {
								checkActivityUpdate();
							}

						}

					}

				});
			}
		});
	}

	/**
	 * No dialog is built here: when UpdateChecker finds an update, the download starts right away
	 * with "not_show_info" passed in place of the version.
	 */
	private void showForceUpdateDialog(View v) {

		UpdateChecker.checkUpdate(v, true, 1, new UpdateChecker.UpdateCallback() {

			@Override
			public void onUpdateError(Exception e) {

			}

			@Override
			public void onUpdateFound(String appUrl, String updateInfo, String version) {

				MediaFileUtil.downloadUpdate(AppContext.instance, appUrl, "not_show_info");
			}
		}, AppContext.instance);
	}

	/**
	 * Lets the host sync the icon when playback starts or pauses elsewhere.
	 */
	public void showMusicPlaying() {
		musicStateIcon.startAnimation();
	}

	public void showMusicPaused() {
		musicStateIcon.stopAnimation();
	}

	/**
	 * Debounce flag for the music icon, set back to true 1000 ms after a tap.
	 */
	private boolean musicClickEnabled = true;

	/**
	 * The position is always stored, so the audio page receives it the next time that tab is
	 * selected. It is also pushed at once to any audio tab already built.
	 */
	public void updateMusicPosition(int currMusicPosition) {
		this.musicPosition = currMusicPosition;

		if (categories == null || categories.size() == 0 || pageMap == null || pageMap.size() == 0) {
			return;
		}

		for (Category category : categories) {
			if ("音频".equals(category.getName())) {
				((MusicChannelPage) pageMap.get(category)).setPlayingPosition(currMusicPosition);
			}
		}
	}

	/**
	 * Stops playback only when the video flag is set and the current tab's page really is a
	 * CategoryNewsPager; the instanceof check guards the cast.
	 */
	@Override
	public void onPause() {
		LogUtil.debug(TAG, "左屏新闻onPause执行了=========================");
		if (AppContext.videoChannelShown && categories.size() != 0 && pageMap.get(categories.get(currentPageIndex)) instanceof CategoryNewsPager) {
			((CategoryNewsPager) pageMap.get(categories.get(currentPageIndex))).stopPlay();
		}
		super.onPause();
	}

}
