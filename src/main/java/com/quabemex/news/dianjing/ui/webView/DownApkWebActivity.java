/*
 * Shows the page from the url extra with refresh disabled and a fixed title. Any download the page
 * starts goes to MediaFileUtil.downloadUpdate instead of being left to the WebView.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.webkit.DownloadListener;
import android.widget.Toast;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.base.BaseWebviewActivity;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.util.MediaFileUtil;

/**
 * 广告位的网页：打开 extra "url"，页面里的下载（apk）在后台下载。
 */
public class DownApkWebActivity extends BaseWebviewActivity {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected void load() {
        iv_base_webview_title.setText(R.string.dianjingLife);
        // 链接不以 .apk 结尾的下载（由服务器的响应头决定）也交给下载服务
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The listener is registered before super.load runs, so downloads requested by the
                // first page go through it. Only the url is used; the user agent, disposition,
                // mime type and length are ignored.
                MediaFileUtil.downloadUpdate(AppContext.instance, url, getString(R.string.downloading));
                // The toast only confirms that the url was passed on; it does not wait for the
                // download to start or finish.
                Toast.makeText(getApplicationContext(), "正在后台下载中", Toast.LENGTH_SHORT).show();
            }
        });
        super.load();
    }
}
