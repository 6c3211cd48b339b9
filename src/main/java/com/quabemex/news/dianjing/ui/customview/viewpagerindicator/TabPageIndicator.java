/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps tabs and
 * ViewPager in step both ways. A tap calls setCurrentItem, and the pager's onPageSelected,
 * received because this class registers itself as the pager's listener, marks the tab and scrolls
 * it to the middle. Since that takes the pager's only listener slot, outside code listens through
 * setOnPageChangeListener and gets every callback forwarded. setViewPager must come first, with an
 * adapter already on the pager, because notifyDataSetChanged and setCurrentItem use both.
 */
package com.quabemex.news.dianjing.ui.customview.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of the bound ViewPager, titled by the adapter's
 * getPageTitle. Tapping a tab shows its page; the selected tab is kept in view. The adapter's
 * IconPagerAdapter drawable, if any, is the tab background (its selected state marks the current
 * tab).
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Opaque ARGB text colours. selectTab gives the first to the current tab and the second to all
	 * others.
	 */
	private static final int SELECTED_TEXT_COLOR = 0xFFE5322D;
	private static final int NORMAL_TEXT_COLOR = 0xFF333333;

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	/**
	 * One shared listener for all tabs. The Integer tag set in notifyDataSetChanged tells it which
	 * page to show.
	 */
	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		// A WRAP_CONTENT width lets the row grow past the scroll view's width, so it can scroll.
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPagerAt(ViewPager view, int position) {
		setViewPager(view);
		setCurrentItem(position);
	}

	@Override
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// 12 dp of side padding in pixels, for example 24 px at density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(padding, 0, padding, 0);
			if (adapter instanceof IconPagerAdapter) {
				tab.setBackgroundResource(((IconPagerAdapter) adapter).getIconResId(i));
			}
			tab.setOnClickListener(tabClickListener);
			tabLayout.addView(tab, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Every tab was just recreated unselected, so the pager's current page is marked again.
		selectTab(viewPager.getCurrentItem());
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// Also marked directly, because the pager reports no selection when asked for the page it
		// already shows.
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	/** Marks the tab at index and scrolls it to the middle once laid out. */
	private void selectTab(int index) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? SELECTED_TEXT_COLOR : NORMAL_TEXT_COLOR);
		}
		final View selected = tabLayout.getChildAt(index);
		if (selected != null) {
			// Posted because a freshly added tab has zero position and width until it is laid out.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. For example, tab left 300, tab width 100 and view width 500
					// give 300 − 200 = 100, and HorizontalScrollView clamps this to its scroll
					// range.
					smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
				}
			});
		}
	}
}
