/*
 * Hosts an H5 page in the base web-view screen. getPageUrl turns the launching intent's
 * custom-scheme data into an http or https address, or falls back to the "url" extra. load
 * installs MyWebChromeClient and picks a title from the "from" extra before the base class loads.
 * The chrome client updates the progress text, hides the loading view at 80 percent, and grants
 * geolocation only to the app's own pages. The page is reloaded on pause and blanked on stop, and
 * the activity finishes whenever it stops.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.base.BaseH5Page;
import com.quabemex.news.dianjing.ui.base.BaseWebviewActivity;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.util.LogUtil;

public class WebActivity extends BaseWebviewActivity {

    @Override
    protected String getPageUrl() {
        Intent intent = getIntent();
        String url = intent.getDataString();
        LogUtil.info("alex", "urlll——dataString" + url);
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("dianjingurl")) {
                url = url.replace("dianjingurl", "http");
            } else if (url.startsWith("gameurl://")) {
                url = url.replace("gameurl", "http");
            } else if (url.startsWith("sdianjingurl")) {
                url = url.replace("sdianjingurl", "https");
            } else if (url.startsWith("sgameurl://")) {
                url = url.replace("sgameurl", "https");
            }
            if (!url.startsWith("https") && !url.startsWith("http")) {
                url = url.replace(intent.getScheme(), "http");
                LogUtil.info("alex", "urlll——data" + url);
            }
        } else {
            LogUtil.info("alex", "urlll" + intent.getStringExtra("url"));
            // Without intent data the address comes from the "url" extra, which is null when that
            // extra is absent.
            url = intent.getStringExtra("url");
        }
        return url;//处理H5的跳转链接
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected void load() {
        // The client and title are set before super.load, so they are in place when the base class
        // starts loading.
        mWebView.setWebChromeClient(new MyWebChromeClient());
        from = getIntent().getStringExtra("from");
        if ("1".equals(from)) {
            iv_base_webview_title.setText(R.string.dianjingNews);
        } else if ("2".equals(from)) {
            iv_base_webview_title.setText(R.string.dianjingLife);
        } else if ("0".equals(from)) {
            iv_base_webview_title.setText(R.string.dianjingQuestion);
        }
        super.load();
    }

    /**
     * H5界面处理类
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.info("jamie", "6");
            LogUtil.info("MyWebChromeClient", newProgress + "");
            progress_loading.setText(newProgress + "");
            // Progress from 80 on hides the loading view, and nothing here shows it again if
            // progress later drops.
            if (newProgress >= 80) {
                jindu.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        // Android判断是否允许的javascript的定位功能
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // 只有应用自己的页面可以读取位置
            boolean allow = BaseH5Page.isOwnPage(origin);
            // The same flag is passed for allow and retain, so a grant to an own page is
            // remembered and every other origin is refused.
            callback.invoke(origin, allow, allow);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.reload();
        LogUtil.info("alex  H5 onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        LogUtil.info("alex  H5 onStop");
        // Blanking the page and finishing means that leaving the screen closes it instead of
        // keeping it in the back stack.
        mWebView.loadUrl("about:blank");
        finish();
        super.onStop();
    }
}
