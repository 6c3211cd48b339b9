/*
 * Shows the page named by the url extra with pull-to-refresh disabled. It sets the title to the
 * dianjingLife string only when the from extra is "2"; for any other value the base title stays.
 */
package com.quabemex.news.dianjing.ui.webView;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.base.BaseWebviewActivity;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;

/**
 * 春雨的网页：打开调用方给的 extra "url"，标题按 extra "from"（"2" 点睛生活）。
 * 不同于 WebActivity，暂停或离开时不重新加载也不关闭页面。
 */
public class ChunyuWebActivity extends BaseWebviewActivity {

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
        // from is stored in the inherited field and the title is set before super.load runs, so
        // the title is already in place when the page starts loading.
        from = getIntent().getStringExtra("from");
        if ("2".equals(from)) {
            iv_base_webview_title.setText(R.string.dianjingLife);
        }
        super.load();
    }
}
