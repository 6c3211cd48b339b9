/*
 * Hosts the app's left and right content pages in a ViewPager. AppConfig flags decide which page
 * classes get built. The "lockOtherPage" preference and a server "lockscroll" value decide whether
 * the right page appears at all. The page objects live in a static list shared by every instance;
 * getPage fills it and rebuildPages rebuilds it, then resets the adapter and either selects the
 * home position or broadcasts it. onResume and onPause forward lifecycle calls to the stored
 * pages, and onResume rechecks the lock so that a change rebuilds the pager.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.base.BasePage;
import com.quabemex.news.dianjing.ui.base.PauseResumeCallback;
import com.quabemex.news.dianjing.ui.page.AltLeftNewsPage;
import com.quabemex.news.dianjing.ui.page.H5NewsPage;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.news.dianjing.ui.page.RightO2OPageClient;
import com.quabemex.news.dianjing.ui.page.RightPage;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageContainer extends ViewPager implements PauseResumeCallback {

	/**
	 * 右屏页编号
	 */
	public static final int RIGHT_PAGE = 1;

	/**
	 * 左屏页编号
	 */
	public static final int LEFT_PAGE = 0;

	private String tag = PageContainer.class.getSimpleName();
	private Context context;
	/**
	 * While true, both touch handlers return false, so the pager neither intercepts nor scrolls;
	 * only setLockWhenWeatherShow changes it.
	 */
	private boolean lockWhenWeatherShow = false;
	// 起始坐标
	private int touchStartX;
	private int touchStartY;

	private int touchCurrentX;
	private int touchCurrentY;

	/**
	 * Set once a drag in the blocked direction is seen and cleared only on ACTION_UP; while set,
	 * onTouchEvent refuses every event of that gesture.
	 */
	private boolean swipeIntercepted;

	/**
	 * Static, so every PageContainer shares the same page objects; index LEFT_PAGE holds the left
	 * page and RIGHT_PAGE the right one, and getPage locks on the class while reading or filling
	 * it.
	 */
	private static List<BasePage> pages = new ArrayList<>();
	private ViewListPagerAdapter pagerAdapter;

	private final int initialPage = 0;

	// 是否锁定其他页
	private boolean lockOtherPage;

	public PageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Read here as the baseline that onResume later compares the preference and the server
		// value against.
		lockOtherPage = AppPreferences.getBooleanWithDefault("lockOtherPage", false);
	}

	public void reload() {
		rebuildPages(false);
	}

	/**
	 * When lockOtherPage is set only the left page is added and the home position is LEFT_PAGE;
	 * otherwise both pages are rebuilt and the home position is RIGHT_PAGE.
	 */
	private void rebuildPages(boolean notifyActivity) {
		// Re-read so that the rebuild follows the latest stored preference.
		lockOtherPage = AppPreferences.getBooleanWithDefault("lockOtherPage", false);

		int homePage = RIGHT_PAGE;

		ArrayList<View> pageViewList = new ArrayList<View>();
		pageViewList.clear();

		if (lockOtherPage) {
			homePage = LEFT_PAGE;
			pageViewList.add(getPage(LEFT_PAGE));
		} else {
			// Clearing discards the cached page objects so the getPage calls below create both
			// anew; the locked branch keeps whatever left page is cached.
			pages.clear();

			// Order matters: on the empty list the left page must be created first, because
			// getPage inserts at its index and List.add(1, page) on an empty list throws
			// IndexOutOfBoundsException.
			getPage(LEFT_PAGE);
			getPage(RIGHT_PAGE);

			pageViewList.add(pages.get(LEFT_PAGE));
			pageViewList.add(pages.get(RIGHT_PAGE));
		}
		pagerAdapter = new ViewListPagerAdapter(pageViewList);
		this.setAdapter(pagerAdapter);
		// Keeping the limit equal to the page count keeps every page view attached instead of
		// letting the pager destroy and re-create it while swiping.
		this.setOffscreenPageLimit(pageViewList.size());
		// When notifyActivity is set, the receiver of the PAGE_INIT broadcast gets
		// homePagePosition instead of this view selecting the page itself; reload passes false and
		// both lock-change paths pass true.
		if (notifyActivity) {
			LogUtil.info(tag, "发送了广播");
			Intent pageInitIntent = new Intent("news.dianjing.intent.action.PAGE_INIT");
			pageInitIntent.putExtra("homePagePosition", homePage);
			getContext().sendBroadcast(pageInitIntent);
		} else {
			this.setCurrentItem(homePage);
		}
	}

	private void fetchAdConfig() {
		ApiClient.checkGuangdiantong(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				LogUtil.debugWithMethod("dev", "onFailure", e.getMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response != null && response.body() != null) {
					String responseBody = response.body().string();
					LogUtil.info("dev   isShowGuangdiantong", responseBody);
					try {
						JSONObject jsonObject = new JSONObject(responseBody);
						int lockscroll = jsonObject.optInt("lockscroll");// 0锁定，
																			// 1解锁
						if (lockscroll == 1) {
							AppConfig.guangdiantongEnabled = false;
							AppPreferences.setBoolean("is_show_guangdiantong", false);
						} else {
							AppConfig.guangdiantongEnabled = true;
							AppPreferences.setBoolean("is_show_guangdiantong", true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		LogUtil.info("Pagecontainer onResume");
		// H5NewsPage pages are skipped on resume, though onPause below pauses every page.
		for (BasePage page : pages) {
			if (!(page instanceof H5NewsPage)) {
				page.onResume();
			}
		}

		// A preference changed elsewhere since the last rebuild triggers a rebuild and a PAGE_INIT
		// broadcast.
		boolean tempLockOtherPage = AppPreferences.getBooleanWithDefault("lockOtherPage",
				false);
		if (tempLockOtherPage != lockOtherPage) {
			LogUtil.info(tag, "lockOtherPage!=mLockOtherPage");
			AppPreferences.setBoolean("lockOtherPage", tempLockOtherPage);
			rebuildPages(true);
		}

		// The server value then overrides the preference: lockscroll 0 locks and any other value
		// unlocks. A missing field reads as 0 and so locks.
		ApiClient.fetchLockPage(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				LogUtil.debugWithMethod(tag, "onFailure", e.getMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response != null && response.body() != null) {
					String responseBody = response.body().string();
					LogUtil.info(tag, responseBody);
					try {
						JSONObject jsonObject = new JSONObject(responseBody);
						int lockscroll = jsonObject.optInt("lockscroll");// 0锁定，
																			// 1解锁
						boolean netTempLockOtherPage = false;
						if (lockscroll == 0) {
							netTempLockOtherPage = true;
						} else {
							netTempLockOtherPage = false;
						}

						// Compared with the field, which rebuildPages refreshes from the
						// preference, so a server value matching the current state causes no
						// rebuild.
						if (netTempLockOtherPage != lockOtherPage) {
							final boolean tempLockOtherPage = netTempLockOtherPage;
							// post runs the preference write and the rebuild on this view's UI
							// thread, where the adapter and child views may be changed.
							post(new Runnable() {

								@Override
								public void run() {
									AppPreferences.setBoolean("lockOtherPage", tempLockOtherPage);
									rebuildPages(true);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onPause() {
		for (BasePage page : pages) {
			page.onPause();
		}
	}

	/**
	 * 停止各个page
	 */
	public void stopPages() {
		for (BasePage page : pages) {
			if (page != null) {
				page.stop();
			}
		}
	}

	/**
	 * Returns the cached page at pageIndex or builds one. With altPagesEnabled it builds
	 * AltLeftNewsPage or RightPage. Otherwise it builds LeftNewsPageClient_new or
	 * LeftNewsPageClient for the left, chosen by newLeftNewsPageEnabled, and RightO2OPageClient
	 * for the right. A new page is inserted while the list holds fewer than two entries and
	 * replaces its slot once it holds two.
	 */
	public BasePage getPage(int pageIndex) {
		BasePage page = null;
		synchronized (PageContainer.class) {

			if (pages.size() > pageIndex) {
				page = pages.get(pageIndex);
			}

			if (page == null) {

				switch (pageIndex) {
				case LEFT_PAGE:
					if (AppConfig.altPagesEnabled) {
						page = new AltLeftNewsPage(context);
					} else {
						if (AppConfig.newLeftNewsPageEnabled) {
							page = new LeftNewsPageClient_new(context);
						} else {
							page = new LeftNewsPageClient(context);
						}

					}
					break;
				case RIGHT_PAGE:
					if (AppConfig.altPagesEnabled) {
						page = new RightPage(context);
					} else {
						page = new RightO2OPageClient(context);
					}
					break;
				}

				if (pages.size() < 2) {
					pages.add(pageIndex, page);
				} else {
					pages.set(pageIndex, page);
				}
			}
		}
		return page;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lockWhenWeatherShow || swipeIntercepted)
			return false;

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (lockWhenWeatherShow)
			return false;

		// getAction is not masked, so pointer-down and pointer-up actions of extra fingers fall
		// through to the ViewPager handling.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = (int) ev.getX();
			touchStartY = (int) ev.getY();
			LogUtil.info("dev  onInterceptTouchEvent11111111111 downY   " + touchStartY);
			break;

		case MotionEvent.ACTION_UP:
			swipeIntercepted = false;
			break;

		case MotionEvent.ACTION_MOVE:
			touchCurrentY = (int) ev.getY();
			touchCurrentX = (int) ev.getX();
			int moveX = Math.abs(touchStartX - touchCurrentX);
			int moveY = Math.abs(touchStartY - touchCurrentY);

			// With "isliftfirst" false or unset, any leftward drag (start X greater than current
			// X) is refused; otherwise, with "isrightfirst" false or unset, any rightward drag is
			// refused. Example: isliftfirst false, down at x=100, move to x=96 gives 4 > 0, so the
			// gesture is blocked even before the 5 px threshold.
			if (!AppPreferences.getBooleanWithDefault("isliftfirst", false)) {
				// 先左后右	，左
				if ((touchStartX - touchCurrentX) > 0) {
					swipeIntercepted = true;
					return false;
				}
			} else {
				if (!AppPreferences.getBooleanWithDefault("isrightfirst", false)) {
					// 先右后左	，右
					if ((touchStartX - touchCurrentX) < 0) {
						swipeIntercepted = true;
						return false;
					}
				}
			}

			// Claims the gesture once horizontal travel beats vertical and exceeds 5 px. Example
			// with both preferences true: down (100,50), move (92,53) gives moveX 8 > moveY 3 and
			// 8 > 5, so the pager intercepts and swipes.
			if (moveX > moveY && moveX > 5) {
				return true;
			}

			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void setLockWhenWeatherShow(boolean lockWhenWeatherUp) {
		this.lockWhenWeatherShow = lockWhenWeatherUp;
	}

	/**
	 * Serves a fixed list of ready-made views; each view is its own key object, which is why
	 * isViewFromObject compares by identity.
	 */
	private class ViewListPagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public ViewListPagerAdapter(List<View> pageViews) {
			super();
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is added at child index 0, and destroyItem later removes the same view by
			// its position.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes the key event to every child page view, ignoring their return values, before the
		// pager's own handling, whose result is returned.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
