package com.quabemex.news.dianjing.ui.customview.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator bound to a ViewPager; it also extends ViewPager.OnPageChangeListener and takes a separate listener of
 * that same type.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener  {

	/**
	 * 绑定ViewPager并指定当前页
	 */
    void setViewPagerAt(ViewPager view, int position);
	/**
	 * 绑定ViewPager
	 */
	void setViewPager(ViewPager view);

	/**
	 * 设置当前显示页
	 */
	void setCurrentItem(int item);

	/**
	 * 设置页面切换监听
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 通知数据已改变
	 */
	void notifyDataSetChanged();

}
