/*
 * Shows a swipeable set of category pages built from the serialized category list passed in the
 * launching intent. onCreate creates one O2OBusinessPager per category and stores it in pagerMap,
 * keyed by the category itself. CategoryPagerAdapter2 and the tab indicator then share that list
 * and map. The category whose id matches the "categoryId" extra sets the title and the starting
 * index in the static currPage. After that, mPageChangeListener drives loading: it cancels
 * requests under TAG, updates the title, loads the selected page and records its position.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.RightO2OJsonBean;
import com.quabemex.news.dianjing.ui.adapter.CategoryPagerAdapter2;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.customview.viewpagerindicator.TabPageIndicator;
import com.quabemex.news.dianjing.ui.page.leftnews.BasePage2;
import com.quabemex.news.dianjing.ui.page.leftnews.O2OBusinessPager;
import com.quabemex.news.dianjing.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类的描述：和o2o网点界面
 */
public class RightO2oSortListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private String TAG = RightO2oSortListActivity.class.getSimpleName(); // tag
	private ViewPager viewpager;
	private CategoryPagerAdapter2 mPagerAdapter;
	private RelativeLayout cover;
	private TextView tv_page_title;
	private TabPageIndicator tabPageIndicator;
	private String className_from;

	/**
	 * Defaults to 0 when the intent has no "categoryId" extra; the initial tab is chosen only by
	 * matching this value against each category's id.
	 */
	private int categoryId; // 列表id
	/**
	 * Lookups in onPageSelected use the same Category objects taken from categoryList, so every
	 * key put here is found again.
	 */
	private Map<RightO2OJsonBean.Category, BasePage2>  pagerMap = new HashMap<RightO2OJsonBean.Category, BasePage2>();
	private List<RightO2OJsonBean.Category>  categoryList; //分类list

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_right_o2o_sort_list);
		
		initView();
		Intent intent = getIntent();
		className_from = intent.getStringExtra("from");
		intent.getBooleanExtra("isBaseOnCatetoryId",true);
		//从n个标签中获取标签集合，和所需标签索引，如从全部详情，获取全部详情的item和索引
		RightO2OJsonBean o2OJsonBean = (RightO2OJsonBean) intent.getSerializableExtra("categorylist");
		categoryList = o2OJsonBean.getCategory(); //分类list
		categoryId = intent.getIntExtra("categoryId", 0);
	
		// If no category id matches, currPage keeps its earlier value, which is 0 for the first
		// launch or the last position set by any instance.
		for (int i = 0 ; i< categoryList.size() ; i++) {
			
			RightO2OJsonBean.Category category = categoryList.get(i);
			O2OBusinessPager pager = new O2OBusinessPager(this, category);
	
			if (category.getCategoryId() == categoryId) {
				tv_page_title.setText(category.getName());
				currPage = i;
			}
			pagerMap.put(category, pager);
		}
		
		//适配器
		mPagerAdapter = new CategoryPagerAdapter2(this, categoryList, pagerMap);
		viewpager.setAdapter(mPagerAdapter);

		tabPageIndicator.setViewPager(viewpager);
		tabPageIndicator.setOnPageChangeListener(mPageChangeListener);
		tabPageIndicator.setCurrentItem(currPage);

		// Only start index 0 is loaded directly here. Other positions get loadData from the
		// listener's onPageSelected handler, which loads the page for the position it receives.
		if (currPage == 0) {
			pagerMap.get(categoryList.get(currPage)).loadData();
		}

	}

	@Override
	protected void onScreenOn() {
	}

	@Override
	protected void onScreenOff() {
	}

	public void goToBack(View v) {

		this.finish();

	}

	/**
	 * Static, so the selected position is shared by every instance of this screen and outlives it.
	 */
	public static int currPage;
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			LogUtil.info(TAG, " OnPageChangeListener ");
			// Guards the get below when the category list is empty.
			if (categoryList.size() != 0) {
				final RightO2OJsonBean.Category category = categoryList.get(position);
				BasePage2 currPager = pagerMap.get(category);
				if (currPager != null) {
					// Drops requests still tagged with TAG before the newly selected page starts
					// its own load.
					ApiClient.cancelByTag(TAG);
					tv_page_title.post(new Runnable() {
						@Override
						public void run() {
							tv_page_title.setText(category.getName());
						}
					});
					currPager.loadData();
					currPage = position;

					// The event code grows with the tab index, so position 0 reports 21006 and
					// position 3 reports 21009.
					ApiClient.reportMaidian(AppContext.instance, 21006+position, category.getName(), category.getName());
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
					  int positionOffsetPixels) {
			LogUtil.info(TAG, "viewpager状态------onPageScrolled  i的值" + position);

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			LogUtil.info("viewpager状态------onPageScrollStateChanged  i的值" + state);

		}
	};
	
	/**
	 * 加载控件
	 */
	private void initView() {
		cover = (RelativeLayout) findViewById(R.id.cover);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tabPageIndicator = (TabPageIndicator) findViewById(R.id.o2o_sort_indicator);
		viewpager = (ViewPager) findViewById(R.id.vp_right_sort_page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		parent.getId();
		
	
	}
	
	

}
