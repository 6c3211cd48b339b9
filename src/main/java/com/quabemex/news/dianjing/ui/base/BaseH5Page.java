/*
 * Hosts an H5 page inside a pull-to-refresh WebView with a loading cover and an overlay VideoView,
 * and exposes this object to page scripts under the name "native". load() loads getPageUrl() and
 * starts a 30-second timeout. Progress reports from MyWebChromeClient hide the cover at 80%. No
 * network, a load error or a slow load opens a retry dialog that reloads the URL. Page scripts
 * call the bridge methods to change the refresh mode, share, open music, play inline video and
 * clear caches; methods that touch views repost themselves to mUiHandler. Subclasses supply the
 * URL, the from tag, the starting refresh mode and the report for app launches.
 */
package com.quabemex.news.dianjing.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.ui.MusicActivity;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase.Mode;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.news.dianjing.ui.webView.NewsLeftMoreActivity;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.DeviceReportUtil;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.MediaFileUtil;
import com.quabemex.news.dianjing.util.NetworkUtil;
import com.quabemex.news.dianjing.util.ShareManager;
import com.quabemex.news.dianjing.util.ToastUtil;
import com.quabemex.news.dianjing.util.CommonUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;

public abstract class BaseH5Page extends BasePage {

    /**
     * Taken from the runtime class, so logs carry the subclass name rather than BaseH5Page.
     */
    private String TAG = getClass().getSimpleName();
    private TextView progress_loading, progress;
    private View root, cover;
    private FrameLayout base_webid;
    private Context mContext;
    private WebView webview;
    private WebSettings webSettings;
    private ShareManager mShareUtils;
    private FrameLayout cover_FrameLayout;
    /**
     * Static, so one value is shared by every page instance; shouldOverrideUrlLoading sets it from
     * the URL text and then reads it to route app-scheme links.
     */
    public static Boolean isLeft = true;
    private Handler mUiHandler;
    /**
     * The network-error dialog, created once and reused by showNeterrorDialog; stop() and the
     * progress handler both close it.
     */
    AlertDialog mDlg;
    /**
     * The share dialog, created on first use and reused; showsharedialog replaces its content each
     * time.
     */
    AlertDialog sharedialog;
    private VideoView videoview_in_webview;

    private MoreReceiver moreReceiver;
    /**
     * Broadcast action that MoreReceiver listens for; on receipt the page is asked to reread its
     * cookies.
     */
    public static String ISBACKGETMORE = "com.quabemex.news.dianjing.isgetmoreback";


    /**
     * 下载应用的埋点信息
     */
    protected HashMap<String, Integer> dkApkBeacon;

    /**
     * 所有已安装程序的包名和启动Intent集合
     */
    protected HashMap<String, Intent> dkLauncherIntents;
    private PullToRefreshWebView pulltorefreshwebview;
    private AlertDialog netErrorDialog;
    /**
     * True while an error dialog should stay open; the progress handler closes mDlg only when this
     * is false, and closing or retrying the dialog resets it.
     */
    private boolean isNetError = false;
    protected ImageView infoView;

    /**
     * The first page that load() opens, and the page that error dialogs retry.
     */
    abstract protected String getPageUrl();

    /**
     * Sent as the "from" extra with right-side app-scheme links.
     */
    abstract protected String getPagefrom();

    /**
     * Read once in initView to set the starting pull-to-refresh mode. This runs during the
     * BaseH5Page constructor, before subclass field initializers, so the result must not depend on
     * subclass fields.
     */
    abstract protected Mode getMode();

    /**
     * Called just before a launcher Intent from dkLauncherIntents is started, with the package
     * name taken from the link.
     */
    abstract protected void apkClickReport(String pkgName);

    /**
     * All views are built here, during construction. The loadTimeoutTimer field initializer has
     * already run at this point, because field initializers run before the constructor body.
     */
    public BaseH5Page(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Attaches the layout to this view, so every later findViewById on root searches this
        // page's own tree.
        root = LayoutInflater.from(mContext).inflate(
                R.layout.base_weblayout, this, true);
        initView();
    }

    protected void initView() {

        // Binds to the looper of the constructing thread. Bridge methods post here to reach the UI
        // thread, so the page has to be built on the main thread for that to work.
        mUiHandler = new Handler();
        pulltorefreshwebview = (PullToRefreshWebView) root
                .findViewById(R.id.webview);
        /**
         * pull to reresh false true 特殊变式
         */
        pulltorefreshwebview.setDisableScrolling(false);

        pulltorefreshwebview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<WebView> refreshView) {
                        // Pulling asks the page script to load more. The page then ends the
                        // spinner by calling the loadComplete bridge method.
                        webview.loadUrl("javascript:loadMore()");
                    }
                });

        // Only the starting mode; page scripts change it later through canLoadMore, pullFromStart,
        // pullFromEnd and pullBoth.
        pulltorefreshwebview.setMode(getMode());

        cover = root.findViewById(R.id.cover);
        cover_FrameLayout = (FrameLayout) root
                .findViewById(R.id.cover_FrameLayout);
        infoView = (ImageView) root.findViewById(R.id.info);

        progress = (TextView) root.findViewById(R.id.progress);
        progress_loading = (TextView) root.findViewById(R.id.progress_loading);

        base_webid = (FrameLayout) root.findViewById(R.id.base_webid);

        // The real WebView sits inside the pull-to-refresh wrapper. All loads, settings and
        // clients go to this inner view.
        webview = pulltorefreshwebview.getRefreshableView();

        webSettings = webview.getSettings();
        mShareUtils = new ShareManager(getContext()); // 页面可直接调分享桥，不必先开分享框

        // Registers the bridge at construction. Before each later load, exposeBridgeFor adds or
        // removes it depending on the target host.
        webview.addJavascriptInterface(this, "native");

        webview.setWebViewClient(new MyWebViewClient());

        webview.setWebChromeClient(new MyWebChromeClient());
        // Renders the WebView in software for every API level; the API 19 and 20 check below adds
        // a further hook on top of this.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 设置WebView属性，能够执行Javascript脚本
        initWebSetting();

        // Only API 19 (KITKAT) and API 20 (KITKAT_WATCH) reach disableHardwareAcc. Its base body
        // is empty, so what happens there is up to subclasses.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            disableHardwareAcc();
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
            disableHardwareAcc();
        }

        moreReceiver = new MoreReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ISBACKGETMORE);
        // Registered with the page's context. MoreReceiver reacts only to ISBACKGETMORE.
        getContext().registerReceiver(moreReceiver, filter);

        videoview_in_webview = (VideoView) root.findViewById(R.id.videoview_in_webview);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void disableHardwareAcc() {
    }

    /**
     * True for a page of the app's own hosts: its H5 host (that of its video share page) and its API
     * host (that of its H5 news page), as ApiConstants names them. Only these get the native bridge
     * and the location.
     */
    public static boolean isOwnPage(String url) {
        // Compares hosts case-insensitively with the hosts of two ApiConstants URLs. A null URL,
        // or one with no host such as "javascript:foo()" or "about:blank", gives a null host and
        // returns false.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(ApiConstants.ServiceUrls.videoShareUrl).getHost())
                || host.equalsIgnoreCase(Uri.parse(ApiConstants.ServiceUrls.leftServiceHtml5Url).getHost()));
    }

    /**
     * Puts the native bridge on the page to load if it is one of the app's own, and takes it off
     * any other. WebView applies this from the next page load on, so it comes before each load.
     */
    public static void exposeBridgeFor(WebView view, Object bridge, String url) {
        // A host match adds the bridge under "native"; any other URL removes it, so a page from
        // another host finds no "native" object.
        if (isOwnPage(url)) {
            view.addJavascriptInterface(bridge, "native");
        } else {
            view.removeJavascriptInterface("native");
        }
    }

    /**
     * As exposeBridgeFor, for the page that goBackOrForward(steps) is about to show.
     */
    public static void exposeBridgeForHistory(WebView view, Object bridge, int steps) {
        // Works on a snapshot of the history. For example, with the current index at 3 and steps =
        // -1, the target is item 2. An index outside 0..size-1 changes nothing and keeps the
        // current bridge state.
        WebBackForwardList history = view.copyBackForwardList();
        int index = history.getCurrentIndex() + steps;
        if (index >= 0 && index < history.getSize()) {
            exposeBridgeFor(view, bridge, history.getItemAtIndex(index).getUrl());
        }
    }


    @Override
    public void onResume() {
        // Each resume asks the page to reread cookies and then syncs the page's music icon with
        // AppConfig.
        LogUtil.info("liym baseH5page onResume ismore");

        webview.loadUrl("javascript:getCookies()");

        //通知使用播放音频那个播放图标
        if (AppConfig.STATE == 100010) {
            String strjs ="javascript:musicOn(" + AppConfig.selectedIndex  + ")";
            webview.loadUrl(strjs);
        }else if (AppConfig.STATE == 100011) {
            webview.loadUrl("javascript:musicOff()");
        }

        super.onResume();
    }

    private void initWebSetting() {
        // Lets pages open new windows; JavaScript window opening is also allowed further down.
        webSettings.setSupportMultipleWindows(true);

        String currentNetworkType = NetworkUtil.getNetworkType(mContext);
        // "无" is the network type that load() and checknet() also treat as offline. Offline, the
        // cache is used even when stale; otherwise normal caching applies. The mode is chosen only
        // once, at construction.
        if ("无".equals(currentNetworkType)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        File externalCacheDir = mContext.getExternalCacheDir();
        if (externalCacheDir != null) {
            // The app cache path is set only when external storage is available;
            // getExternalCacheDir() returns null otherwise.
            String appCachePath = externalCacheDir.getPath() + File.separator + "webCache";
            webSettings.setAppCachePath(appCachePath);
        }

        // 5 * 1024 = 5120 bytes. The next line disables the app cache, so the size and path only
        // matter if that flag is changed.
        webSettings.setAppCacheMaxSize(5 * 1024);
        webSettings.setAppCacheEnabled(false);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        // getDir creates the folder if it is missing; it holds the geolocation database.
        String dir = mContext.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        // 数据库路径
        webSettings.setGeolocationDatabasePath(dir);
        // 支持地理位置
        webSettings.setGeolocationEnabled(true);
        // 设置是否允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // 支持本地缓存
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public void load() {
        // The mask background shows while loading; stop() switches it back to white.
        root.setBackgroundColor(getResources().getColor(R.color.background_mask));

        // Ends any pull-to-refresh spinner left over from a previous visit before a new load
        // starts.
        loadComplete();
        // Offline, no load is attempted: the cover stays visible and the retry dialog opens for
        // getPageUrl().
        if (NetworkUtil.getNetworkType(mContext).equals("无")) {
            cover_FrameLayout.setVisibility(View.VISIBLE);
            showNeterrorDialog("1", "温馨提示", getPageUrl());
        } else {
            LogUtil.info("liym  load  " + getPageUrl());
            // The bridge state has to be set before loadUrl, because WebView applies interface
            // changes from the next load on. The timeout timer is then started or restarted.
            exposeBridgeFor(webview, this, getPageUrl());
            webview.loadUrl(getPageUrl());
            startLoadTimeoutTimer();
        }

    }

    @Override
    public void stop() {
        // Undoes load(): restores the white background, closes both dialogs, clears isNetError so
        // a later progress update can close mDlg, and stops the current load.
        root.setBackgroundColor(Color.WHITE);
        if (netErrorDialog != null) {
            netErrorDialog.hide();
            netErrorDialog.dismiss();
        }

        if (mDlg != null) {
            isNetError = false;
            mDlg.cancel();
            mDlg.dismiss();
        }

        webview.stopLoading();
    }

    @JavascriptInterface
    public void shareweixin(String title, String icon, String newsurl, String from) {
        // ShareManager takes icon, title, from and URL in that order. The last argument is false
        // here and true in sharepengyouquan, which is the only difference between the two.
        mShareUtils.shareWebpageWithPic(icon, title, from, newsurl, false);

    }

    @JavascriptInterface
    public void sharepengyouquan(String title, String icon, String newsurl, String from) {

        mShareUtils.shareWebpageWithPic(icon, title, from, newsurl, true);

    }


    public void shareqq(String title, String icon, String newsurl, String from) {
        LogUtil.info("liym H5 shareqq" + title + " " + icon + " " + newsurl + " " + from);


        Bundle params = new Bundle();

        params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, from);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, newsurl);
        // An empty or null icon falls back to ApiConstants' logoUrl, so the share always carries
        // an image URL.
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, TextUtils.isEmpty(icon) ? ApiConstants.ServiceUrls.logoUrl : icon);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, "点睛");
        mShareUtils.tencent.shareToQQ((Activity) getContext(), params, new QqUiListener());
    }


    @JavascriptInterface
    public void shareweibo(String title, String icon, String newsurl, String from) {

        // Shares only when all four values are non-null. The shared text is the title, then "
        // >>>  ", then the URL; icon and from are checked but not sent.
        if (title != null && icon != null && newsurl != null && from != null) {
            mShareUtils.shareTextToWeibo(title + "   >>>  " + newsurl);
        }

    }


    @JavascriptInterface
    public void show_share_dialog(String title, String icon, String newsurl, String from) {
        // Bridge calls arrive on a WebView background thread. This posts the same call to
        // mUiHandler, and the re-entered call passes the check on the main thread. The parameters
        // are captured because they are effectively final.
        if (Looper.myLooper() != Looper.getMainLooper()) { // 页面脚本经桥线程调用，对话框只能在主线程建
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    show_share_dialog(title, icon, newsurl, from);
                }
            });
            return;
        }
        // Replaces the ShareManager built in initView each time a share dialog is requested from
        // the page.
        mShareUtils = new ShareManager(getContext());
        if (title != null && icon != null && newsurl != null && from != null) {
            showsharedialog(title, icon, newsurl, from);
            // Records the dialog-opening event with the page title, but only when the dialog was
            // actually shown.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("beanid", "66705");
            map.put("dingkaiaction", "打开分享");
            map.put("beantitle", title);
            map.put("sharetype", "打开分享");
            ApiClient.reportMaidianFromMap(map);
        }
    }

    /**
     * @param msg   往music传递数据：具体某首歌数据
     * @param index 往music传递数据：第几首
     */
    @JavascriptInterface
    public void intentMp3Activity(String msg, String index) {
        LogUtil.info("intentMp3Activity 音频数据" + msg);
        Intent it = new Intent(getContext(), MusicActivity.class);
        // msg must be JSON that fastjson can map to AlbumBean. index goes to MusicActivity
        // unchanged, as a string extra named "musicIndex".
        AlbumBean albumData = JSON.parseObject(msg, AlbumBean.class);
        Bundle album_bundle = new Bundle();
        album_bundle.putParcelable("AlbumBean", albumData);
        it.putExtras(album_bundle);

        it.putExtra("musicIndex", index);
        it.setFlags(Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        getContext().startActivity(it);
    }

    /**
     * 用于展示全部音频的音频，板块中的音频按钮进入点。
     */
    @JavascriptInterface
    public void intentMp3BtnActivity() {
        // Opens MusicActivity with no album or index extras.
        Intent intent = new Intent(getContext(), MusicActivity.class);
        getContext().startActivity(intent);

    }

    @JavascriptInterface
    public String h5Musicindex() {
        LogUtil.info("liymh5Musicindex +" + AppConfig.STATE + "   " + AppConfig.selectedIndex);
        String ret = "";
        if (AppConfig.STATE == 100010) {
            ret += AppConfig.selectedIndex;
        }else if (AppConfig.STATE == 100011) {
            ret = "-1";
        }

        return ret;
    }

    @JavascriptInterface
    public String getmaidian() {
        // Hands the page the JSON report that DeviceReportUtil builds for arguments 1 and "".
        return DeviceReportUtil.buildReportJson(mContext, 1, "").toString();
    }


    /**
     * Despite its name, this turns pull-to-refresh off entirely by setting Mode.DISABLED.
     */
    @JavascriptInterface
    public void canLoadMore() {
        setMode(Mode.DISABLED);
    }

    @JavascriptInterface
    public void pullFromStart() {
        setMode(Mode.PULL_FROM_START);
    }

    @JavascriptInterface
    public void pullFromEnd() {
        setMode(Mode.PULL_FROM_END);
    }

    @JavascriptInterface
    public void pullBoth() {
        setMode(Mode.BOTH);
    }

    /**
     * Bridge calls come off the UI thread, so the mode change is posted to this view's queue. The
     * toast shows on every call, not only in test builds.
     */
    private void setMode(final Mode mode) {
        ToastUtil.showToast(mContext, "setMode" + "\t" + mode);
        post(new Runnable() {
            @Override
            public void run() {
                pulltorefreshwebview.setMode(mode);
            }
        });
    }

    @JavascriptInterface
    public String checknet() {
        String netType = NetworkUtil.getNetworkType(mContext);
        if (netType.equals("无")) {
            CommonUtil.showToast(AppContext.instance,
                    getResources().getString(R.string.netError));
            return "0";
        } else {
            return "1";
        }
    }

    @JavascriptInterface
    public void loadComplete() {
        if (AppConfig.testEnvironmentEnabled) {
            ToastUtil.showToast(mContext, "loadComplete");
        }
        post(new Runnable() {
            @Override
            public void run() {
                pulltorefreshwebview.onRefreshComplete();
            }
        });
    }

    @JavascriptInterface
    public void umengEvent(String eventId) {
        ToastUtil.showToast(mContext, "umengEvent" + "\t" + eventId);
        com.umeng.analytics.MobclickAgent.onEvent(mContext, eventId);
    }

    @JavascriptInterface
    public String screenSize() {
        // Width and height joined by "#"; for example, a 1080x1920 screen gives "1080#1920".
        return AppConfig.screenWidth + "#" + AppConfig.screenHeight;
    }

    @JavascriptInterface
    public void currentVersion(String where, String version) {
        ToastUtil.showToast(mContext, "where:" + where + "\tversion:" + version);
        if (TextUtils.isEmpty(where) || TextUtils.isEmpty(version)) {
            return;
        }
        String oldversion = AppPreferences.getStringWithDefault(where, version);
        if (!oldversion.equals(version)) {
            LogUtil.debug(TAG, "old:" + oldversion + "\tnew:" + version);
            clearCache();
        }
        AppPreferences.setString(where, version);
    }

    @JavascriptInterface
    public void showMessage(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    // 清除缓存
    private void clearCache() {
        // The WebView cache and its databases are cleared on the UI thread through post. The
        // directory deletions below run on the calling thread, and any exception they throw is
        // only printed.
        try {
            // h5 缓存
            post(new Runnable() {
                @Override
                public void run() {
                    webview.clearCache(true);
                    mContext.deleteDatabase("webview.db");
                    mContext.deleteDatabase("webviewCache.db");
                }
            });

            // 缓存网页到本地
            File externalCacheDir = mContext.getExternalCacheDir();
            String cacheDir = externalCacheDir.getPath() + File.separator + "webCache";
            File cache = new File(cacheDir);
            if (cache.exists()) {
                deleteFile(cache);
            }

            // Removes the app's WebView data folders under its data directory as well as the
            // webCache folder.
            File cacheDir2 = new File("/data/data/com.quabemex.news.dianjing/app_webview");
            if (cacheDir2.exists()) {
                deleteFile(cacheDir2);
            }

            File cacheDir3 = new File("/data/data/com.quabemex.news.dianjing/cache/org.chromium.android_webview");
            if (cacheDir3.exists()) {
                deleteFile(cacheDir3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, so each directory is already empty when its own delete() runs. A
     * missing path is only logged.
     */
    public void deleteFile(File file) {
        LogUtil.info(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件
            } else if (file.isDirectory()) {// 否则如果它是一个目录
                File[] files = file.listFiles();// 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                    deleteFile(files[i]);// 把每个文件用这个方法进行迭代
                }
            }
            file.delete();// 删除文件夹
        } else {
            LogUtil.error(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Intercepts every navigation and routes it by URL pattern, checked in order: app news links,
     * game links, app-launch links, and then everything else in this WebView.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A URL containing "lift" sets isLeft to true and one containing "right" sets it to
            // false; any other URL keeps the earlier value, which all pages share.
            if (url.contains("lift")) {
                isLeft = true;
            } else if (url.contains("right")) {
                isLeft = false;
            }

            LogUtil.info("liym baseH5page  shouldOverrideUrlLoading" + url);

            if (url != null) {
                AppContext.analyticsEnabled = true;
                // Both dianjingurl and sdianjingurl prefixes count as app news links. The left
                // side picks NewsLeftMoreActivity for URLs containing "getMore" and
                // NewsLeftActivity otherwise. The right side sends a VIEW intent carrying the
                // subclass's "from" tag.
                if (url.startsWith("dianjingurl") || url.startsWith("sdianjingurl")) {
                    if (isLeft) {
                        if (url.contains("getMore")) {
                            Intent it = new Intent(mContext,
                                    NewsLeftMoreActivity.class);
                            it.putExtra("newsurl", url);
                            mContext.startActivity(it);
                        } else {
                            Intent it = new Intent(mContext,
                                    NewsLeftActivity.class);
                            it.putExtra("newsurl", url);
                            mContext.startActivity(it);
                        }
                    } else {

                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        intent.putExtra("from", getPagefrom());
                        mContext.startActivity(intent);
                    }
                } else if (url.contains("gameurl")) {
                    Intent it = new Intent(mContext, GameWebviewActivity.class);
                    it.putExtra("game", url);
                    mContext.startActivity(it);
                } else if (url.startsWith("dianjingapp") && null != dkLauncherIntents) {
                    String pkgName = url.replace("dianjingapp://", "");
                    Intent launcherIntent = dkLauncherIntents.get(pkgName);
                    if (null != launcherIntent) {
                        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        apkClickReport(pkgName);
                        mContext.startActivity(launcherIntent);
                    } else {
                        Toast.makeText(mContext, "没找到指定程序", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other URL stays in this WebView. The bridge is set for its host before
                    // the load.
                    exposeBridgeFor(webView, BaseH5Page.this, url);
                    webView.loadUrl(url);
                }

            } else {
                webView.loadUrl(url);
            }

            // Always returns true, so WebView never navigates by itself; every load goes through
            // the branches above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A URL ending in ".apk" starts a download with a progress message; the page-start
            // callback still runs.
            if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
                MediaFileUtil.downloadUpdate(AppContext.instance, url, "正在下载...");
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) { // 连接不到服务器
            LogUtil.errorWithMethod(TAG, "onReceivedError", "description:" + description + "\turl:" + failingUrl);

            // Setting isNetError keeps the progress handler from closing the dialog. The retry
            // reloads getPageUrl(), not failingUrl.
            isNetError = true;
            showNeterrorDialog("1", getResources().getString(R.string.WarmTishi),
                    getPageUrl());
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }


    /**
     * Shows a toast for each outcome of a QQ share started by shareqq.
     */
    public class QqUiListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(getContext(), "取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(getContext(), "成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(getContext(), "异常", Toast.LENGTH_SHORT).show();
        }

    }


    private void startLoadTimeoutTimer() {
        // Cancelling first makes a repeated call restart the full 30-second countdown instead of
        // running two.
        loadTimeoutTimer.cancel();
        loadTimeoutTimer.start();
    }

    class LoadTimeoutTimer extends CountDownTimer {
        public LoadTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            LogUtil.info("liym", "webview超时");
            // Runs 30 s after the last start. With progress below 60 (for example, 45) the retry
            // dialog opens; at 60 or above (for example, 70) nothing happens.
            if (webview.getProgress() < 60) {
                showNeterrorDialog("1", getResources().getString(R.string.WarmTishi),
                        getPageUrl());
            }


        }
    }

    /**
     * 30,000 ms in total with 1,000 ms ticks; onTick is empty, so only onFinish matters.
     */
    final LoadTimeoutTimer loadTimeoutTimer = new LoadTimeoutTimer(30 * 1000, 1000);

    /**
     * Builds the same two-button dialog in both branches; an existing one is dismissed first.
     * Cancel hides the cover, and retry reloads getPageUrl() and restarts the timeout. Both
     * buttons clear isNetError.
     */
    private void initdialog() {
        LogUtil.info("liym onReceivedError" + netErrorDialog);
        if (netErrorDialog != null) {
            netErrorDialog.dismiss();
        }

        if (netErrorDialog == null) {
            netErrorDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.WarmTishi))
                    .setCancelable(false)
                    .setMessage(
                            getResources().getString(R.string.dialogNeterror))
                    .setPositiveButton(
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    cover_FrameLayout
                                            .setVisibility(View.GONE);
                                    dialog.dismiss();
                                    isNetError = false;

                                }
                            })
                    .setNegativeButton(
                            getResources().getString(
                                    R.string.lockpattern_retry_button_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // 重新加载
                                    webview.loadUrl(getPageUrl());
                                    startLoadTimeoutTimer();
                                    isNetError = false;
                                }
                            }).create();
            netErrorDialog.show();
        } else {
            netErrorDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.WarmTishi))
                    .setCancelable(false)
                    .setMessage(
                            getResources().getString(R.string.dialogNeterror))
                    .setPositiveButton(
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    cover_FrameLayout
                                            .setVisibility(View.GONE);
                                    dialog.dismiss();
                                    isNetError = false;
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(
                                    R.string.lockpattern_retry_button_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // 重新加载
                                    webview.loadUrl(getPageUrl());
                                    startLoadTimeoutTimer();
                                    isNetError = false;
                                }
                            }).create();
            LogUtil.info("liym onReceivedError show");
            netErrorDialog.show();
        }
    }

    @JavascriptInterface
    public void showNeterrorDialog(String pos, String title, final String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) { // 页面脚本经桥线程调用，对话框只能在主线程建
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNeterrorDialog(pos, title, url);
                }
            });
            return;
        }
        LogUtil.info("显示弹窗-----pos::" + pos + "__title：：" + title);
        isNetError = true;
        // mDlg is shown before its window content is set, so the step_dialog_layout set below
        // replaces the layout AlertDialog installs when it first shows.
        if (mDlg == null) {
            mDlg = new AlertDialog.Builder(getContext()).create();
            if (!mDlg.isShowing()) {
                mDlg.show();
            }
        } else if (!mDlg.isShowing()) {
            mDlg.show();
        }

        // A touch outside the dialog can close it, but the back key cannot, because cancelable is
        // false.
        mDlg.setCanceledOnTouchOutside(true);
        mDlg.setCancelable(false);
        Window window = mDlg.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.step_dialog_layout);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Moves the dialog 30 px up from its default centered position.
        lp.y = -30;
        window.setAttributes(lp);

        TextView titleText = (TextView) window
                .findViewById(R.id.tv_dialog_title_text);

        TextView messageText = (TextView) window
                .findViewById(R.id.tv_dialog_text);
        ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);
        ImageView step_2_title = (ImageView) window.findViewById(R.id.step_2_title);
        TextView step_2_bottom = (TextView) window.findViewById(R.id.step_2_bottom);
        LinearLayout step1Linearlayout = (LinearLayout) window
                .findViewById(R.id.step1_dialog_linearlayout);
        LinearLayout step2Linearlayout = (LinearLayout) window
                .findViewById(R.id.step2_dialog_linearlayout);
        TextView step3_bottom_text = (TextView) window
                .findViewById(R.id.step3_text_dialog);
        View lineview = window.findViewById(R.id.step_line);

        Button submit_btn = (Button) window.findViewById(R.id.submit_btn);

        titleText.setText(title);

        // pos must parse as an int, or NumberFormatException is thrown. Only 1 sets up the
        // network-error layout; every caller shown passes "1". Any other value leaves the layout's
        // own defaults.
        switch (Integer.parseInt(pos)) {
            case 1:
                step_2_title.setVisibility(View.GONE);
                lineview.setVisibility(View.VISIBLE);
                step_2_bottom.setText(R.string.dialogNeterror);
                step2Linearlayout.setVisibility(View.VISIBLE);
                step1Linearlayout.setVisibility(View.GONE);
                step3_bottom_text.setVisibility(View.GONE);
                dismissImg.setVisibility(View.VISIBLE);
                submit_btn
                        .setBackgroundResource(R.drawable.retry_selector);
                break;
            default:
                break;
        }

        dismissImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the dialog hides the loading cover and clears isNetError, so later
                // progress updates behave normally.
                cover_FrameLayout.setVisibility(View.GONE);
                isNetError = false;
                mDlg.cancel();
                mDlg.dismiss();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry loads the url given to this call, which can differ from getPageUrl(). The
                // bridge is set for that URL's host first, and the timeout restarts.
                mDlg.cancel();
                mDlg.dismiss();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        exposeBridgeFor(webview, BaseH5Page.this, url);
                        webview.loadUrl(url);
                    }
                });
                startLoadTimeoutTimer();
                isNetError = false;
            }

        });

    }

    /**
     * 视频播放
     */

    @JavascriptInterface
    public void setVideoPosition(float yPosition) {
        if (Looper.myLooper() != Looper.getMainLooper()) { // 视图只能在主线程改
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setVideoPosition(yPosition);
                }
            });
            return;
        }
        if (videoview_in_webview != null) {
            videoview_in_webview.setY(yPosition);
        }
    }

    @JavascriptInterface
    public void showAndPlayVideo(float yPosition, String videoUrl) {
        if (Looper.myLooper() != Looper.getMainLooper()) { // 视图只能在主线程改
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAndPlayVideo(yPosition, videoUrl);
                }
            });
            return;
        }
        if (videoview_in_webview != null) {
            videoview_in_webview.setY(yPosition);
            videoview_in_webview.setVisibility(View.VISIBLE);
            // 设置地址
            videoview_in_webview.setVideoPath(videoUrl);
            // 获取焦点
            videoview_in_webview.requestFocus();

            videoview_in_webview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 播放开始
                    mp.start();
                }
            });

            //监听视频播放完
            videoview_in_webview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放完停止
                    stopVideo();
                    webview.loadUrl("javascript:videoPlayCompleted()");
                }
            });
        }
    }

    @JavascriptInterface
    public void stopVideo() {
        if (Looper.myLooper() != Looper.getMainLooper()) { // 视图只能在主线程改
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                }
            });
            return;
        }
        if (videoview_in_webview != null) {
            videoview_in_webview.stopPlayback();
            videoview_in_webview.setVisibility(View.GONE);
        }
    }


    /**
     * Sizes the dialog to three quarters of the screen width; for example, a width of 1080 gives
     * 1080 - 270 = 810 px. Each share target calls its share method, closes the dialog and reports
     * which target was chosen; cancel reports a cancellation.
     */
    protected void showsharedialog(final String title, final String icon, final String newsurl, final String from) {
        if (sharedialog == null) {
            sharedialog = new AlertDialog.Builder(getContext()).create();
            if (!sharedialog.isShowing()) {
                sharedialog.show();
            }
        } else if (!sharedialog.isShowing()) {
            sharedialog.show();
        }

        sharedialog.setCanceledOnTouchOutside(true);
        sharedialog.setCancelable(true);
        Window window = sharedialog.getWindow();
        window.setLayout(AppConfig.screenWidth - AppConfig.screenWidth / 4,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.share_dialog_layout);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = -30;
        window.setAttributes(lp);
        TextView qqtextview = (TextView) window.findViewById(R.id.qqtext);
        qqtextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareqq(title, icon, newsurl, from);
                sharedialog.cancel();
                sharedialog.dismiss();
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("beanid", "66706");
                map2.put("dingkaiaction", "分享至QQ平台");
                map2.put("beantitle", title);
                map2.put("sharetype", "QQ");
                ApiClient.reportMaidianFromMap(map2);
            }
        });
        TextView weixintextview = (TextView) window.findViewById(R.id.weixintext);

        weixintextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareweixin(title, icon, newsurl, from);
                sharedialog.cancel();
                sharedialog.dismiss();
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("beanid", "66706");
                map2.put("dingkaiaction", "分享至微信平台");
                map2.put("beantitle", title);
                map2.put("sharetype", "微信");
                ApiClient.reportMaidianFromMap(map2);
            }
        });

        TextView pengyouquantextview = (TextView) window.findViewById(R.id.pengyouquantext);

        pengyouquantextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharepengyouquan(title, icon, newsurl, from);
                sharedialog.cancel();
                sharedialog.dismiss();
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("beanid", "66706");
                map2.put("dingkaiaction", "分享至朋友圈");
                map2.put("beantitle", title);
                map2.put("sharetype", "朋友圈");
                ApiClient.reportMaidianFromMap(map2);
            }
        });


        TextView weibotextview = (TextView) window.findViewById(R.id.weibotext);

        weibotextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareweibo(title, icon, newsurl, from);
                sharedialog.cancel();
                sharedialog.dismiss();
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("beanid", "66706");
                map2.put("dingkaiaction", "分享至微博平台");
                map2.put("beantitle", title);
                map2.put("sharetype", "微博");
                ApiClient.reportMaidianFromMap(map2);
            }
        });


        Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                sharedialog.cancel();
                sharedialog.dismiss();
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("beanid", "66707");
                map2.put("dingkaiaction", "取消分享");
                map2.put("beantitle", title);
                map2.put("sharetype", "取消分享");
                ApiClient.reportMaidianFromMap(map2);
            }
        });

    }


    /**
     * Drives the loading cover from page progress and answers location prompts. Its MediaPlayer
     * callbacks only log, except onError, which also sets isNetError.
     */
    class MyWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.info("MyWebChromeClient H5", newProgress + "");
            progress_loading.setText(newProgress + "");
            // At 80% or more, the cover hides, the page shows, and mDlg closes unless an error is
            // pending. Below 80%, the page is hidden behind the cover. For example, progress 79
            // still shows the cover.
            if (newProgress >= 80) {
                cover.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                LogUtil.info("MyWebChromeClient  MyWebChromeClient" + isNetError);
                if (mDlg != null && !isNetError) {
                    mDlg.cancel();
                    mDlg.dismiss();
                }
            } else {
                view.setVisibility(View.INVISIBLE);
                cover.setVisibility(View.VISIBLE);
                cover_FrameLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location, and keeps the grant, only for origins on the app's own hosts; all
            // others are refused.
            boolean allow = isOwnPage(origin); // 只有应用自己的页面可以定位
            callback.invoke(origin, allow, allow);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.d("BaseH5Page", "onCompletion fullScreen");
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            Log.d("BaseH5Page", "onError fullScreen");
            isNetError = true;
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Log.d("BaseH5Page", "onPrepared fullScreen");
        }
    }

    /**
     * Answers the ISBACKGETMORE broadcast by asking the page, on the UI thread, to reread its
     * cookies, as onResume does.
     */
    public class MoreReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info("次数", "MusicReceiver" + intent.getAction());
            // Checks the action even though the filter accepts only ISBACKGETMORE; a null action
            // would throw here.
            if (intent.getAction().equals(ISBACKGETMORE)) {

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl("javascript:getCookies()");

                    }
                });


            }


        }
    }
}
