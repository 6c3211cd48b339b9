/*
 * A ProgressBar that only adds debug logging, once per construction and once on detachment from
 * the window. setVisibility passes straight to ProgressBar, and both constructors go through
 * initAttributes, which ignores its AttributeSet.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.quabemex.news.dianjing.util.LogUtil;

public class ProgressView extends ProgressBar {

	private int maxProgress;
	private int lastProgress;

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attrs) {
		LogUtil.debug("ProgressView", "create");
	}

	@Override
	public void setVisibility(int v) {
		super.setVisibility(v);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.debug("ProgressView", "onDetachedFromWindow");
	}

	private Animation spinAnimation;

}
