/*
 * Shows a web page or game, whose URL comes from the launching intent, inside a pull-to-refresh
 * WebView, and reports ad landing results. onCreate reads the extras, rewrites custom scheme
 * prefixes to http or https, and calls initWebView. initWebView sets up settings, clients, the
 * bridge and the title, then calls load, which clears cookies and loads gameUrl. MyWebViewClient
 * toggles the jindu view, hands .apk links to a downloader, and on error blanks the page and opens
 * a retry dialog that reloads gameUrl. Page script calls the @JavascriptInterface methods off the
 * UI thread, so they change the refresh mode through mUiHandler.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.base.BaseH5Page;
import com.quabemex.news.dianjing.ui.customview.ProgressView;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.news.dianjing.util.DeviceReportUtil;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.MediaFileUtil;
import com.quabemex.news.dianjing.util.NetworkUtil;

public class GameWebviewActivity extends BaseActivity {

    /**
     * Made visible when a page starts or an in-page link is followed, and hidden when a page
     * finishes or fails.
     */
    protected View jindu;


    protected WebView mWebView;
    protected ProgressView loadingImage;
    protected TextView progress_loading;
    protected TextView progress;
    protected TextView iv_base_webview_title;
    private ImageView dialogbg;
    /**
     * Target URL after prefix rewriting; the retry button in the error dialog reloads it too.
     */
    private String gameUrl = "";
    private PullToRefreshWebView pulltorefreshwebview;
    private Handler mUiHandler;
    private ImageView mReturn;

    /**
     * Values of the "from" intent extra that pick the title; an absent extra means
     * FROM_DEFAULT_TIP.
     */
    private final static int FROM_DEFAULT_TIP = 0;
    public final static int FROM_LEFT_GAME_XIUXIAN = 1;
    public final static int FROM_RIGHT_LIFE_SERVICE = 2;

    /**
     * Created once by showNeterrorDialog and reused on later errors.
     */
    AlertDialog mDlg;

    private boolean canDownApk;
    private boolean isNetError = false;

    private String adid;
    private String adreporturl;
    private WebSettings webSettings;
    private FrameLayout webframe;
    private boolean adLandingReported; // 落地成功只报一次，出错后不再报

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the views already exist while
        // BaseActivity's onCreate executes.
        setContentView(getLayoutResId());
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        gameUrl = getIntent().getStringExtra("game");
        adreporturl = getIntent().getStringExtra("reporturl");
        adid  = getIntent().getStringExtra("adId");

        // 将自定义协议前缀替换为 http/https
        if (!TextUtils.isEmpty(gameUrl) && gameUrl.startsWith("sgameurl")) {
            gameUrl = gameUrl.replace("sgameurl", "https");
        }
        if (!TextUtils.isEmpty(gameUrl) && gameUrl.startsWith("gameurl")) {
            gameUrl = gameUrl.replace("gameurl", "http");
        }
        if (!TextUtils.isEmpty(gameUrl) && gameUrl.startsWith("dianjingurl")) {
            gameUrl = gameUrl.replace("dianjingurl", "http");
        }
        if (!TextUtils.isEmpty(gameUrl) && gameUrl.startsWith("sdianjingurl")) {
            gameUrl = gameUrl.replace("sdianjingurl", "https");
        }


        initWebView();

        // On API levels 19 and 20 only, disableHardwareAcc runs after the WebView exists.
        if (Build.VERSION.SDK_INT == 19) {
            disableHardwareAcc();
        }
        if (Build.VERSION.SDK_INT == 20) {
            disableHardwareAcc();
        }
    }

    protected void disableHardwareAcc() {
        // Puts the WebView on a hardware layer unless Build.MANUFACTURER, lowercased and trimmed,
        // contains the vendor name checked here.
        if (!Build.MANUFACTURER.toLowerCase().trim().contains("xiaomi")) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through WebView history and notifies the bridge with -1 first. With no
        // history left, the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            BaseH5Page.exposeBridgeForHistory(mWebView, this, -1);
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    protected int getLayoutResId() {
        return R.layout.activity_webview;
    }

    @SuppressWarnings("JavascriptInterface")
    protected void initWebView() {
        // The pull-to-refresh wrapper owns the WebView; mWebView is taken from it below.
        pulltorefreshwebview = (PullToRefreshWebView) findViewById(R.id.webview);
        pulltorefreshwebview.setOverScrollEnabled(false);
        pulltorefreshwebview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // A pull asks the page's own loadMore script to fetch more. The page later calls
                // loadComplete to end the refresh spinner.
                mWebView.loadUrl("javascript:loadMore()");
            }
        });

        // Pulling stays off until the page enables it through pullFromStart, pullFromEnd or
        // pullBoth.
        pulltorefreshwebview.setMode(PullToRefreshBase.Mode.DISABLED);

        jindu = findViewById(R.id.jindu2);
        webframe = (FrameLayout) findViewById(R.id.webframe);
        webframe.setBackgroundDrawable(AppContext.pageBackground);
        mWebView = pulltorefreshwebview.getRefreshableView();
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Downloads are not handled in-app; the URL goes to whichever activity handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
        mReturn = (ImageView) findViewById(R.id.iv_base_webview_return);
        iv_base_webview_title = (TextView) findViewById(R.id.iv_base_webview_title);
        progress_loading = (TextView) findViewById(R.id.progress_loading);
        dialogbg = (ImageView) findViewById(R.id.dialog_bg);


        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true); // 关键点
        webSettings.setSupportMultipleWindows(true);
        String network = NetworkUtil.getNetworkType(this);// 得到当前的网络状态
        // When the reported network type equals this fixed label, cached content is used before
        // the network; otherwise normal cache rules apply.
        if ("无".equals(network)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setAppCacheEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        progress_loading = (TextView) findViewById(R.id.progress_loading);
        webSettings.setDatabaseEnabled(true);
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true); // 关键点
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setBuiltInZoomControls(false); // 不显示放大缩小控件
        webSettings.setSupportZoom(true); // 可以缩放
        webSettings.setLoadWithOverviewMode(true);
        // The bridge is registered for gameUrl before any page loads; shouldOverrideUrlLoading and
        // the retry button register it again for each URL they load.
        BaseH5Page.exposeBridgeFor(mWebView, this, gameUrl);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 设置可以运行JS脚本
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mWebView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });
        // Sets a title from BaseH5Page.isLeft, but the switch below overrides it for the three
        // known "from" values. Only an unknown value, such as 7, keeps this title.
        if (BaseH5Page.isLeft) {
            iv_base_webview_title.setText(R.string.dianjingGames);
        } else {
            iv_base_webview_title.setText(R.string.dianjingLife);
        }

        int pageType = getIntent().getIntExtra("from", FROM_DEFAULT_TIP);
        switch (pageType) {
            case FROM_DEFAULT_TIP:
                iv_base_webview_title.setText("点睛服务");
                break;
            case FROM_LEFT_GAME_XIUXIAN:
                iv_base_webview_title.setText(R.string.dianjingGames);
                break;
            case FROM_RIGHT_LIFE_SERVICE:
                iv_base_webview_title.setText(R.string.dianjingLife);
                break;
            default:
                break;
        }

        // Must exist before load() runs, because load calls loadComplete, which posts to this
        // handler.
        mUiHandler = new Handler();

        load();
    }

    protected void load() {

        // Ends any refresh left in progress before the new page loads.
        loadComplete();
        pulltorefreshwebview.onRefreshComplete();
        CookieSyncManager.createInstance(GameWebviewActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        // All cookies are dropped and the sync flushed before loading, so gameUrl is always
        // requested with no stored cookies.
        cookieManager.removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
        mWebView.loadUrl(gameUrl);
    }


    /**
     * Hook checked by onPageStarted; it is always true here, so any .apk URL is downloaded.
     */
    protected boolean canDownApk() {
        return true;
    }

    @Override
    protected void onScreenOn() {
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            jindu.setVisibility(View.VISIBLE);

            // For a URL ending in ".apk", the file goes to MediaFileUtil.downloadUpdate and the
            // activity closes. super.onPageStarted is skipped in that case.
            if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
                if (canDownApk()) {
                    MediaFileUtil.downloadUpdate(AppContext.instance,
                            url, getString(R.string.downloading));
                    finish();
                }
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            jindu.setVisibility(View.GONE);
            // The flag is set before reporting, so code "5" is sent at most once per activity.
            // Later page finishes, and the about:blank load after an error, send nothing.
            if(!adLandingReported&&adid!=null&&!"".equals(adid)&&adreporturl!=null&&!"".equals(adreporturl)){
            adLandingReported = true;
            ApiClient.reportAdUpdate(adreporturl, adid, "5");
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            jindu.setVisibility(View.GONE);
            // The flag blocks the code-"5" report that the about:blank page would otherwise
            // trigger when it finishes. Code "4" is not guarded and is sent on every error when
            // both ad extras are non-empty.
            isNetError = true;
            adLandingReported = true; // 之后的空白页不是落地成功
            webView.loadUrl("about:blank");
            showNeterrorDialog(1, getResources().getString(R.string.WarmTishi));
            if(adid!=null&&!"".equals(adid)&&adreporturl!=null&&!"".equals(adreporturl)){
                ApiClient.reportAdUpdate(adreporturl, adid, "4");
            }
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtil.info("shouldOverrideUrlLoading" + "  " + url);
            // Any URL containing "gameurl", including "sgameurl" ones, opens a new instance of
            // this activity with the URL as its "game" extra. That instance's onCreate rewrites
            // the prefix, and the current page stays put. The new intent carries no ad extras, so
            // that instance reports nothing.
            if (url.contains("gameurl")) {
                Intent intent = new Intent(getApplicationContext(), GameWebviewActivity.class);
                intent.putExtra("game", url);
                startActivity(intent);
            } else {
                jindu.setVisibility(View.VISIBLE);
                // Other URLs load in this WebView with the bridge registered again for them. The
                // method always returns true, so the WebView never navigates on its own.
                BaseH5Page.exposeBridgeFor(webView, GameWebviewActivity.this, url);
                webView.loadUrl(url);
            }
            return true;
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.info("xiaodan", "1");
            LogUtil.info("MyWebChromeClient", "" + newProgress);
            // Shows the raw progress value, 0 to 100, as text.
            progress_loading.setText(newProgress + "");
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Child views are removed before destroy() releases the WebView; super.onDestroy has
        // already run.
        mWebView.removeAllViews();
        mWebView.destroy();

    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onScreenOff() {
        // Turning the screen off closes the page; onScreenOn does nothing.
        finish();
    }


    @JavascriptInterface
    public String getmaidian() {
        // Lets page script fetch the device report built by DeviceReportUtil as a JSON string.
        return DeviceReportUtil.buildReportJson(this, 1, "").toString();
    }

    @JavascriptInterface
    public void canLoadMore() {
        // Despite its name, this turns pulling off.
        setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @JavascriptInterface
    public void pullFromStart() {
        setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @JavascriptInterface
    public void pullFromEnd() {
        setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @JavascriptInterface
    public void pullBoth() {
        setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Bridge calls arrive on a WebView background thread, so the mode change is posted to the UI
     * thread through mUiHandler.
     */
    private void setMode(final PullToRefreshBase.Mode mode) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                pulltorefreshwebview.setMode(mode);
            }
        });
    }

    @JavascriptInterface
    public void loadComplete() {
        if (AppConfig.testEnvironmentEnabled) {
        }
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                pulltorefreshwebview.onRefreshComplete();
            }
        });
    }


    protected void showNeterrorDialog(int pos, String title) {
        // The dialog is shown before its window content is replaced. This way AlertDialog's own
        // content setup cannot overwrite the custom layout set below.
        if (mDlg == null) {
            mDlg = new AlertDialog.Builder(this).create();
            if (!mDlg.isShowing()) {
                mDlg.show();
            }
        } else {
            if (!mDlg.isShowing()) {
                mDlg.show();
            }
        }
        mDlg.setCanceledOnTouchOutside(true);
        mDlg.setCancelable(true);
        Window window = mDlg.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.step_dialog_layout);
        WindowManager.LayoutParams lp = window.getAttributes();
        /**
         * 设置弹出位置的y
         */
        lp.y = -30;
        window.setAttributes(lp);
        final TextView titleText = (TextView) window.findViewById(R.id.tv_dialog_title_text);
        final TextView messageText = (TextView) window.findViewById(R.id.tv_dialog_text);
        final ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);


        ImageView step_2_title = (ImageView) window.findViewById(R.id.step_2_title);
        TextView step_2_bottom = (TextView) window.findViewById(R.id.step_2_bottom);

        LinearLayout step1Linearlayout = (LinearLayout) window.findViewById(R.id.step1_dialog_linearlayout);
        LinearLayout step2Linearlayout = (LinearLayout) window.findViewById(R.id.step2_dialog_linearlayout);
        TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);

        View lineview = window.findViewById(R.id.step_line);
        Button submit_btn = (Button) window.findViewById(R.id.submit_btn);

        titleText.setText(title);
        // Only pos 1 is configured: the network-error text, the dismiss icon and a retry-styled
        // button, with the activity's dialogbg overlay shown behind. Other values leave the
        // layout's default visibility.
        if (pos == 1) {

            step_2_title.setVisibility(View.GONE);
            lineview.setVisibility(View.VISIBLE);

            step_2_bottom.setText(R.string.dialogNeterror);
            step2Linearlayout.setVisibility(View.VISIBLE);
            step1Linearlayout.setVisibility(View.GONE);
            step3_bottom_text.setVisibility(View.GONE);
            dismissImg.setVisibility(View.VISIBLE);
            dialogbg.setVisibility(View.VISIBLE);
            submit_btn.setBackgroundResource(R.drawable.retry_selector);
        }
        dismissImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing clears the error flag and hides the overlay without reloading; the page
                // stays on about:blank.
                isNetError = false;
                mDlg.cancel();
                mDlg.dismiss();
                dialogbg.setVisibility(View.GONE);
            }
        });


        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDlg.cancel();
                mDlg.dismiss();
                isNetError = false;
                // Retry always reloads the starting gameUrl, not the URL that failed, with the
                // bridge registered again for it.
                BaseH5Page.exposeBridgeFor(mWebView, GameWebviewActivity.this, gameUrl);
                mWebView.loadUrl(gameUrl);
                dialogbg.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onPause() {
        // Any open error dialog is closed when the activity leaves the foreground, and isNetError
        // is set.
        if (mDlg != null) {
            mDlg.cancel();
            mDlg.dismiss();
        }
        isNetError = true;
        super.onPause();
    }
}
