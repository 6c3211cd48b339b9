/*
 * Tracks the page URL apart from ShadowWebView's load record, so tests can read both the page
 * shown and the last script run.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * Robolectric's WebView with getUrl() as a real one answers it: a "javascript:" load runs a script
 * in the page and leaves the page's URL, where Robolectric's own shadow would report the script.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    private String pageUrl;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        // A null URL is stored too, so getUrl gives null after such a load, as it does before any
        // load.
        if (url == null || !url.startsWith("javascript:")) {
            pageUrl = url;
        }
    }

    @Implementation
    @Override
    protected String getUrl() {
        return pageUrl;
    }
}
