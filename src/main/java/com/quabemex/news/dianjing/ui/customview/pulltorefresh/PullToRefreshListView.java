/*
 * Gives PullToRefreshBase its ListView and the two edge tests it needs. A pull from the start is
 * allowed only when the list is scrolled fully to the top, and a pull from the end only when it is
 * scrolled fully to the bottom. The three setters forward to the inner list, so callers need not
 * reach into it.
 */
package com.quabemex.news.dianjing.ui.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh and pull-up load-more. The list takes the layout's ListView
 * attributes (divider, selector, ...).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The layout's id belongs to this container.
		listView.setId(android.R.id.list);
		// The list's first row is the (empty) pull header, so item positions start at 1.
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// An empty list sits at both edges, so a pull is allowed.
		if (listView.getCount() == 0) {
			return true;
		}
		if (listView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = listView.getChildAt(0);
		// With position 0 on screen, the top counts as reached only when the first child's top
		// edge is not above the top padding. A null child, as before layout, also counts as
		// reached.
		return first == null || first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int count = listView.getCount();
		if (count == 0) {
			return true;
		}
		if (listView.getLastVisiblePosition() < count - 1) {
			return false;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// Mirror test for the end. For example, with height 800 and bottom padding 16, the pull is
		// allowed when the last child's bottom is at most 784.
		return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
