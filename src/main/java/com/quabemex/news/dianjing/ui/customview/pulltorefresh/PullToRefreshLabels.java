/*
 * Declares setters for the three texts of a pull-to-refresh indicator: while pulling, when far
 * enough to release, and while refreshing.
 */
package com.quabemex.news.dianjing.ui.customview.pulltorefresh;

/**
 * The texts a pull-to-refresh header or footer shows: while pulling, once far enough to release,
 * and while refreshing.
 */
public interface PullToRefreshLabels {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
