/*
 * A plain WebView subclass with the two usual constructors, used as the WebView type that
 * VideoEnabledWebChromeClient takes.
 */
package com.quabemex.news.dianjing.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView whose HTML5 video goes full screen through a VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
