/*
 * Supplies an icon resource id for each index, plus the item count.
 */
package com.quabemex.news.dianjing.ui.customview.viewpagerindicator;

public interface IconPagerAdapter {
	/**
	 * 获取图标
	 */
	int getIconResId(int index);

	/**
	 * 计数
	 */
	int getCount();
}
