/*
 * Abstract page that subclasses complete with load and stop. onResume and onPause do nothing by
 * default, so a page overrides only the callbacks it needs.
 */
package com.quabemex.news.dianjing.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 页面基类。页面把自己的布局加载到自身，MainPageContainer 和 PageContainer 把页面放进 ViewPager，
 * 页面被选中时调用 load，停止时调用 stop，并转发 onResume/onPause。
 */
public abstract class BasePage extends FrameLayout implements PauseResumeCallback {

	public BasePage(Context context) {
		super(context);
	}

	public BasePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 加载页面数据
	 */
	public abstract void load();

	/**
	 * 停止页面的加载和动作
	 */
	public abstract void stop();

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}
}
