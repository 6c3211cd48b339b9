/*
 * Moves a WebView's full-screen video between the page and a holder view. onShowCustomView adds
 * the video view to activityVideoView and hides activityNonVideoView, and onHideCustomView
 * reverses this and answers the WebView's callback. The optional ToggledFullscreenCallback hears
 * both changes. isVideoFullscreen, videoView and videoViewCallback are set together on show and
 * cleared on hide.
 */
package com.quabemex.news.dianjing.ui.media;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's HTML5 video full screen: the video view goes into activityVideoView while
 * activityNonVideoView is hidden, and back again when the video leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private final View activityNonVideoView;
	private final ViewGroup activityVideoView;
	private final View loadingView;

	private boolean isVideoFullscreen;
	private View videoView;
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
			View loadingView, VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
	}

	public boolean isVideoFullscreen() {
		return isVideoFullscreen;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one video can be full screen at a time, so a second request is dismissed at once
		// through its own callback.
		if (isVideoFullscreen) {
			callback.onCustomViewHidden();
			return;
		}
		isVideoFullscreen = true;
		videoView = view;
		videoViewCallback = callback;
		// INVISIBLE keeps the page's space in the layout while it is hidden.
		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		// Ignored when no video is full screen, so a repeated hide does nothing.
		if (!isVideoFullscreen) {
			return;
		}
		isVideoFullscreen = false;
		activityVideoView.removeView(videoView);
		activityVideoView.setVisibility(View.GONE);
		activityNonVideoView.setVisibility(View.VISIBLE);
		videoView = null;
		// Tells the WebView that the video has left full screen, also when the app closes it.
		if (videoViewCallback != null) {
			videoViewCallback.onCustomViewHidden();
			videoViewCallback = null;
		}
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// The given loadingView is made visible and handed to the WebView. Without one, the
		// default from WebChromeClient is used.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		return super.getVideoLoadingProgressView();
	}
}
