/*
 * Draws a horizontal row of dot images in which one dot uses the selected drawable and the rest
 * use the normal one. buildDots recreates every dot from dotCount and selectedIndex;
 * setCountAndSelect changes both and rebuilds, while setSelectedIndex only swaps drawables on the
 * existing dots.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;

public class PageIndication extends LinearLayout {
	/**
	 * Padding in pixels on each side of a dot, so neighbouring dots sit 12 px apart.
	 */
	private final int dotSpacing = 6;
	private ImageView[] dots;
	private int dotCount = 3;
	private int selectedIndex = 1;
	private int normalDotResId = R.drawable.default_point;
	private int selectedDotResId = R.drawable.selected_point;

	/**
	 * 构造函数
	 */
	public PageIndication(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildDots();
	}

	/**
	 * 初始化数据
	 */
	private void buildDots() {
		removeAllViews();
		setGravity(Gravity.CENTER_VERTICAL);
		dots = new ImageView[dotCount];

		for (int i = 0; i < dotCount; i++) {
			ImageView imageView = new ImageView(AppContext.instance);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(dotSpacing, 0, dotSpacing, 0);
			dots[i] = imageView;
			if (i == selectedIndex) {
				imageView.setImageResource(selectedDotResId);
			} else {
				imageView.setImageResource(normalDotResId);
			}
			addView(imageView);
		}
	}

	/**
	 * 设置显示指示点数和被选中的点的索引
	 * 
	 * @param count
	 *            显示的指示点数
	 * @param selectIndex
	 *            被选中的点的索引
	 */
	public void setCountAndSelect(int count, int selectIndex) {
		// selectIndex is 1-based here: setCountAndSelect(4, 2) stores 1 and highlights the second
		// of four dots. A count of 0 or 1 skips the rebuild, so the old dots stay on screen.
		dotCount = count;
		selectedIndex = selectIndex - 1;
		if (count > 1) {
			buildDots();
		}
	}

	/**
	 * Takes a 0-based index, unlike setCountAndSelect; an index at or past dotCount is stored but
	 * redraws nothing.
	 */
	public void setSelectedIndex(int selectIndex) {
		selectedIndex = selectIndex;
		if (selectIndex < dotCount) {
			for (int i = 0; i < dotCount; i++) {
				ImageView imageView = dots[i];
				if (i != selectIndex) {
					imageView.setImageResource(normalDotResId);
				} else {
					imageView.setImageResource(selectedDotResId);
				}
			}
		}
	}
}
