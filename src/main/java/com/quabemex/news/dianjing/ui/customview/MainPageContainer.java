/*
 * Holds three fixed pages (news at index 0, O2O at 1, settings at 2) in a pager whose page objects
 * live in one static list shared by every instance. getPage builds each page on demand from the
 * AppConfig flags and caches it under the class lock. refresh clears that list, rebuilds all three
 * pages in index order and wraps them in an adapter over plain views. onResume first requests the
 * remote lockscroll setting, then forwards resume to every page except H5 pages; onPause and
 * stopPages forward to all pages. Both touch handlers return false, so swipes never change the
 * page here.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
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
import com.quabemex.news.dianjing.ui.page.SettingsPage;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageContainer extends ViewPager implements PauseResumeCallback {
	public static final int PAGE_SETTINGS = 2;
	public static final int PAGE_O2O = 1;
	public static final int PAGE_NEWS = 0;
	private final int initialPage = PAGE_NEWS;

	private String tag = MainPageContainer.class.getSimpleName();

	private Context context;

	private ViewListAdapter pagerAdapter;
	/**
	 * Static, so every container and every caller of getPage share it; a page's position in the
	 * list equals its PAGE_ constant.
	 */
	private static List<BasePage> pages = new ArrayList<BasePage>();

	public MainPageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void refresh() {
		loadPages(false);
	}

	/**
	 * Clearing the shared list first forces getPage to build fresh pages under the current
	 * AppConfig flags. The three getPage calls must run in ascending index order: on a short list
	 * getPage inserts at its index, which needs index <= size, so asking for the O2O page on an
	 * empty list would throw.
	 */
	private void loadPages(boolean sendBroadcast) {
			ArrayList<View> viewList = new ArrayList<View>();
			viewList.clear();
			pages.clear();
			
			// 设置新闻页面
			getPage(PAGE_NEWS);
			getPage(PAGE_O2O);
			// 设置设置页面

			getPage(PAGE_SETTINGS);
			viewList.add(pages.get(PAGE_NEWS));
			viewList.add(pages.get(PAGE_O2O));
			viewList.add(pages.get(PAGE_SETTINGS));
			pagerAdapter = new ViewListAdapter(viewList);
			setAdapter(pagerAdapter);
			// A limit equal to the page count keeps all three pages attached at once, so the
			// adapter does not remove pages in normal paging.
			setOffscreenPageLimit(viewList.size());
	}

	


	/**
	 * 检查是否显示广点通广告
	 */
	private void fetchLockScrollConfig() {
		// Any lockscroll value other than 1, including a missing key (optInt gives 0), turns the
		// ad flag on; exactly 1 turns it off. The flag is set both in memory and in preferences.
		ApiClient.checkGuangdiantong(new Callback() {
			@Override
			public void onFailure(Request request, final IOException e) {
					LogUtil.debugWithMethod("dev", "onFailure", e.getMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				
				if (null == response || null == response.body()) {
					return;
				}
				// string() reads the whole body at once, and a body can only be read this way one
				// time.
				final String responseBody = response.body().string();
				LogUtil.info("dev   isShowGuangdiantong", responseBody);
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					int lockscroll = jsonObject
								.optInt("lockscroll");
					if(lockscroll ==1){
						AppConfig.guangdiantongEnabled =false;
						 AppPreferences.setBoolean("is_show_guangdiantong", false);
					}else{
						AppConfig.guangdiantongEnabled =true;
						 AppPreferences.setBoolean("is_show_guangdiantong", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		fetchLockScrollConfig();
		for (BasePage page : pages) {
			// H5页面不让调用onResume
			if (!(page instanceof H5NewsPage)) {
				page.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		for (BasePage page : pages) {
			page.onPause();
		}
	}
	


	public void stopPages() {
		for (BasePage page : pages) {
			if (page != null) {
				page.stop();
			}
		}
	}

	/**
	 * Returns the cached page at the index when that slot holds one, and builds and stores a new
	 * page only when the slot is missing or null. Building and storing happen inside the class
	 * lock, so two threads asking for the same index cannot both build it.
	 */
	public BasePage getPage(int index) {
		BasePage page = null;
		synchronized (MainPageContainer.class) {
			if (pages.size() > index) {
				page = pages.get(index);
			}
			if (page == null) {
				switch (index) {
				case PAGE_NEWS:
					if (AppConfig.altPagesEnabled) {

						page = new AltLeftNewsPage(context);
					} else {
						if(!AppConfig.newLeftNewsPageEnabled) {
							page = new LeftNewsPageClient(context);
						} else {
					
							page = new LeftNewsPageClient_new(context);
						}	

					}
					break;
				case PAGE_O2O:
					if (AppConfig.altPagesEnabled) {

						page = new RightPage(context);
					} else {
						page = new RightO2OPageClient(context);
					}
					break;
				case PAGE_SETTINGS:
					page = new SettingsPage(context);
					break;
				
				default:
					break;

				}

				// Until the list holds three entries the page is inserted, afterwards the slot is
				// replaced. Example: on an empty list, getPage(0), getPage(1) and getPage(2)
				// insert at 0, 1 and 2, giving size 3; later calls find a page and build nothing.
				if (pages.size() < (PAGE_SETTINGS + 1)) {
					pages.add(index, page);
				} else {
					pages.set(index, page);
				}
			}
		}
		return page;
	}

	/**
	 * Returning false from both handlers means child views get every event and the pager never
	 * starts a drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Serves a fixed view list; instantiateItem returns the view itself as the key, which is why
	 * isViewFromObject compares by identity.
	 */
	private class ViewListAdapter extends PagerAdapter {
		private List<View> views;

		public ViewListAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
