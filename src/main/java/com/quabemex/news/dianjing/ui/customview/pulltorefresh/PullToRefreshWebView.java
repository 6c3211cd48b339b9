/*
 * Gives PullToRefreshBase a VideoEnabledWebView and decides from its vertical scroll position
 * whether a pull may start at the top or the bottom of the page.
 */
package com.quabemex.news.dianjing.ui.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.quabemex.news.dianjing.ui.media.VideoEnabledWebView;

/**
 * A WebView with pull-to-refresh; the WebView is a VideoEnabledWebView, so pages can show HTML5
 * video full screen.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new VideoEnabledWebView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected boolean isReadyForPullEnd() {
		WebView webView = getRefreshableView();
		// Content height is in unscaled units, and times the zoom scale it is in pixels. For
		// example, 1000 × 1.5 = 1500, and with a view height of 800 the end is reached once
		// scrollY is at least 700.
		float contentHeight = webView.getContentHeight() * webView.getScale();
		return webView.getScrollY() >= (int) Math.floor(contentHeight) - webView.getHeight();
	}
}
