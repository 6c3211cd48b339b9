/*
 * Hosts an H5 news page in a pull-to-refresh WebView and lets page scripts drive native features
 * through @JavascriptInterface methods: titles, share data, danmu (scrolling comments),
 * pull-to-refresh mode, music hand-off, ad visibility and error dialogs. initWebView wires views,
 * settings, clients and listeners once, then loads mUrl. Bridge methods run off the UI thread, so
 * anything that touches a view is posted to mUiHandler. The static fields category, titleH and
 * ADSHOWED are shared by every instance and read by click handlers, progress callbacks and
 * lifecycle methods. The host activity must implement OnFragmentInteractionListener and subclasses
 * supply onbackclick.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.bean.LianluoAdBean;
import com.quabemex.news.dianjing.ui.MusicActivity;
import com.quabemex.news.dianjing.ui.base.BaseH5Page;
import com.quabemex.news.dianjing.ui.customview.danmuview;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.news.dianjing.ui.media.VideoEnabledWebChromeClient;
import com.quabemex.news.dianjing.ui.media.VideoEnabledWebView;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.DeviceReportUtil;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.MediaFileUtil;
import com.quabemex.news.dianjing.util.NetworkUtil;
import com.quabemex.news.dianjing.util.ShareManager;
import com.quabemex.news.dianjing.util.CommonUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class News_Base_Fragment extends Fragment {

    /**
     * Broadcast action that videoReceiver listens for; on receipt a page whose category is
     * "shipin" is told to pause its video through javascript:vedioPause().
     */
    public static final String VIDEO_STOP = "com.news.dianjing.video.onpause";
    /**
     * H5各栏目的分类，在h5js里赋值
     */
    private ImageView mReturn;//公用组建
    protected TextView iv_base_webview_title2;//公用组建
    private TextView progress;
    private TextView progress_loading;
    private PullToRefreshWebView pulltorefreshwebview;//公用组建
    /**
     * Static, so one value is shared by all instances; the page sets it through
     * theFurrentClassification. "shipin" switches share analytics ids, hides danmu controls and
     * enables the video pause calls, while an empty value makes the progress callback hide the
     * danmu bar.
     */
    public static String category = "";
    private WebSettings webSettings;
    /**
     * Static and refreshed by the global layout listener on mReturn, so it is 0 until the first
     * layout pass. Example: screenHeight 1920 and titleH 144 give a danmu window of 1920/4 + 144 =
     * 624.
     */
    public static int titleH = 0;//自定义标题的高度，弹幕窗口的高度=屏幕高度的1/4+该标题的高度
    /**
     * Static and only ever set to true, when the user taps the cover ad; from then on the cover
     * layer stays hidden on resume and is not made visible for new ads in this process.
     */
    static boolean ADSHOWED = false;

    /**
     * 功能模块
     */
    private RelativeLayout mdanmulinearlayout;
    protected RelativeLayout full_screen_rel;
    private Button mdanmuButtonSend;
    private EditText mdanmu_edit;
    private danmuview mudanmu;
    private Button news_fenxiang_btn;
    private ImageView news_line;
    protected Button new_danmu_btn; // 弹幕按钮
    protected Button new_share_btn;
    /**
     * Created in initWebView on the main thread, so runnables posted to it run on the UI thread;
     * loadLianluoAd relies on this to touch views from its network callback.
     */
    private MyHandler handler;
    private ShareManager mShareUtils;

    /**
     * 广点通广告
     **/
    private FrameLayout mFramelayoutad;
    protected LinearLayout mLinearLayoutad;
    private BannerView mBannerView;

    /**
     * Bound to the main looper because it is created in initWebView; every bridge method that
     * changes views posts here, since page scripts call them on a non-UI thread. It must exist
     * before load() runs.
     */
    private Handler mUiHandler;

    private RelativeLayout videoLayout;
    private View cover;
    protected VideoEnabledWebView mWebView;
    private String mUrl;
    protected OnFragmentInteractionListener mListener;
    private String isfrom = "4";
    private String newsid;

    /**
     * Set on a load error or when the error dialog opens; while true, the progress callbacks leave
     * the error dialog open. The dialog's close and retry buttons reset it.
     */
    protected boolean isNetError = false;
    private ImageView dialogbg;

    /**
     * 0 means danmu off and 1 means on; the danmu button flips it together with isDanmuShown,
     * which the layout listeners read.
     */
    private int mdanmuFlag = 0;

    public VideoEnabledWebChromeClient videoWebChromeClient;
    private String netErrorTitle;
    private String title;
    private String icon;
    private String newsurl;
    private String from;
    protected boolean isFinishTrueAndFalse = true;
    private boolean canDownApk;

    protected ImageView ad_show_imageview;         // 连络广告展示图
    protected ImageView ad_button_imageview;         // 连络广告关闭按钮

    protected RelativeLayout mframeLayout;

    private LianluoAdBean lianluochapingBean;

    private ImageLoader imageLoader;
    private DisplayImageOptions.Builder lsoptions_builder;
    private videoReceiver mVideoReceiver;
    private boolean mviewishide = false;

    private int meditShownum = 0;

    /**
     * True while a danmu button click is being handled; further clicks are ignored until the
     * posted reset runs one second later.
     */
    private boolean isdanmuBtnCanClick = false;
    /**
     * Read by both global layout listeners: true keeps the danmu window at screenHeight/4 +
     * titleH, false collapses it to height 0.
     */
    private boolean isDanmuShown = false;
    /**
     * Sends 99 messages (what 1, arg1 running from 1 to 99) to handler, two seconds apart, so one
     * run blocks its thread for about 198 seconds.
     */
    private class CreateDanmuThread implements Runnable {

        @Override
        public void run() {
            synchronized (this) {
                for (int i = 1; i < 100; ++i) {
                    handler.obtainMessage(1, i, 0).sendToTarget();
                    SystemClock.sleep(2000);
                }
            }
        }
    }

    /**
     * Holds the fragment only through a WeakReference so queued messages do not keep it alive;
     * handleMessage defers to the default Handler behaviour.
     */
    private static class MyHandler extends Handler {

        private WeakReference<News_Base_Fragment> ref;
        MyHandler(News_Base_Fragment ac) {
            ref = new WeakReference<News_Base_Fragment>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A URL ending in ".apk" is not passed to super; it is handed to MediaFileUtil for
            // download when canDownApk() allows it. Null or empty URLs take the normal path.
            if (TextUtils.isEmpty(url) || !url.endsWith(".apk")) {
                super.onPageStarted(view, url, favicon);
            } else {
                if (canDownApk()) {
                    MediaFileUtil.downloadUpdate(AppContext.instance, url, getString(R.string.downloading));
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Tells the host activity first, then exposes the bridge for the new URL, then returns
            // the default result, which lets the WebView load the URL itself.
            mListener.onUrlRedirect(url);
            BaseH5Page.exposeBridgeFor(webView, News_Base_Fragment.this, url); // 本页也随之打开该地址
            return super.shouldOverrideUrlLoading(webView, url);
        }


        @Override
        public void onReceivedError(WebView webView, int errorCode,
                                    String description, String failingUrl) {
            LogUtil.info("alex H5 onReceivedError errorCode" + errorCode );
            isNetError = true;
            // Replaces the failed page with about:blank and hides the danmu bar, then opens the
            // dialog with pos "1", which selects the network-error layout. Its retry button
            // reloads mUrl, not failingUrl.
            webView.loadUrl("about:blank");
            mdanmulinearlayout.setVisibility(View.GONE);
            showNeterrorDialog("1", netErrorTitle, mUrl);
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

    }

    public String getmUrl() {
        return mUrl;
    }

    /**
     * Before onCreateView has run, this only stores the URL, and initWebView's load() picks it up;
     * once the WebView exists it exposes the bridge and loads right away.
     */
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
        if (mWebView != null) {
            BaseH5Page.exposeBridgeFor(mWebView, this, mUrl);
            mWebView.loadUrl(mUrl);
        }
    }


    /**
     * Back handling: asks the page to run checkTitles(), then a "getMore" page sets ismore and
     * broadcasts ISBACKGETMORE without finishing, a "shipin" page pauses video, resumes music this
     * page paused, blanks and finishes, and any other or null URL just finishes. If ismore is
     * still false afterwards, the pause and about:blank steps run again.
     */
    public void setnullmUrl() {
        LogUtil.info("alex H5  setnullmUrl " );
        mWebView.loadUrl("javascript:checkTitles()");
        if (mWebView != null) {
            if (mWebView.getUrl() != null) {
                if (mWebView.getUrl().contains("getMore")) {
                    LogUtil.info("alex H5 ismore setnullmUrl " );
                    ismore = true;
                    Intent play = new Intent();
                    play.setAction(BaseH5Page.ISBACKGETMORE);
                    AppContext.instance.sendBroadcast(play);
                } else if (category.equals("shipin")) {
                    mWebView.loadUrl("javascript:vedioPause()");
                    if (isH5MusicPause) {
                        if (!MusicService.isPlayerPlaying()) {
                            Intent play = new Intent();
                            play.setAction("com.news.dianjing.music.ispaly");
                            getActivity().sendBroadcast(play);
                            isH5MusicPause = false;
                        }
                    }
                    mWebView.loadUrl("about:blank");
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
            // ismore is never reset in this class, so once a getMore page has been seen this
            // trailing blanking is skipped on later calls.
            if (ismore == false) {
                if (category.equals("shipin")) {
                    mWebView.loadUrl("javascript:vedioPause()");
                    if (isH5MusicPause) {
                        if (!MusicService.isPlayerPlaying()) {
                            Intent play = new Intent();
                            play.setAction("com.news.dianjing.music.ispaly");
                            getActivity().sendBroadcast(play);
                            isH5MusicPause = false;
                        }
                    }
                }
                mWebView.loadUrl("about:blank");
            }
        } else {
            getActivity().finish();
        }
    }


    /**
     * Titles set before the views exist are kept in pendingTitle and applied near the end of
     * initWebView.
     */
    protected void setTitle(String msg) {
        if (iv_base_webview_title2 == null) {
            pendingTitle = msg;
        } else {
            iv_base_webview_title2.setText(msg);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(
                R.layout.fragment_news__level_one_, container, false);

        imageLoader = ImageLoader.getInstance();
        // Display options for the cover ad image: the same placeholder is shown while loading, for
        // an empty URI and on failure, and RGB_565 uses two bytes per pixel instead of four.
        lsoptions_builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).
                        cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageForEmptyUri(R.drawable.icon_left_all_category_default_bg)
                .showImageOnFail(R.drawable.icon_left_all_category_default_bg)
                .showImageOnLoading(R.drawable.icon_left_all_category_default_bg)
                .bitmapConfig(Bitmap.Config.RGB_565);



        initWebView(rootview);
        return rootview;
    }

    public WebView getWebView(){
        return mWebView;
    }

    /**
     * Steps run in a fixed order: share button, danmu views, pull-to-refresh (disabled), banner
     * ad, video receiver, WebView settings and client, full-screen chrome client, return button,
     * mUiHandler, then load(), followed by title, danmu, touch, share and cover-ad listeners.
     * load() posts to mUiHandler, so that handler has to be created before it.
     */
    protected void initWebView(View rootview) {
        netErrorTitle = getResources().getString(R.string.WarmTishi);

        new_danmu_btn =  (Button) rootview.findViewById(R.id.news_danmu_btn);//弹幕按钮
        new_share_btn = (Button)rootview.findViewById(R.id.news_share_btn);

        // The share button shows only when AppConfig.shareAndAdsEnabled is on; otherwise it loses
        // its background and is GONE.
        if(AppConfig.shareAndAdsEnabled){
            new_share_btn.setBackgroundResource(R.drawable.mdanmu_btn_share);
        }else{
            new_share_btn.setBackgroundResource(0);

            new_share_btn.setVisibility(View.GONE);
        }

        mudanmu = (danmuview) rootview.findViewById(R.id.news_danmu);  //弹幕窗口

        mdanmu_edit = (EditText) rootview.findViewById(R.id.mdanmu_edit);
        mdanmulinearlayout = (RelativeLayout) rootview.findViewById(R.id.mdanmu_bottom_line);
        mdanmuButtonSend = (Button) rootview.findViewById(R.id.mdanmu_button_send);
        news_fenxiang_btn = (Button) rootview.findViewById(R.id.news_fenxiang_btn);
        news_line = (ImageView) rootview.findViewById(R.id.news_line);

        handler = new MyHandler(this);
        pulltorefreshwebview = (PullToRefreshWebView) rootview.findViewById(R.id.webview);


        pulltorefreshwebview.setScrollingWhileRefreshingEnabled(false);

        // A pull asks the page to run loadMore(); the page ends the spinner by calling
        // loadComplete().
        pulltorefreshwebview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // 刷新时交给H5加载更多
                mWebView.loadUrl("javascript:loadMore()");

            }
        });

        mShareUtils = new ShareManager(getActivity());

        // Starts disabled; the page turns pulling on later through pullFromStart, pullFromEnd or
        // pullBoth.
        pulltorefreshwebview.setMode(PullToRefreshBase.Mode.DISABLED);
        mFramelayoutad = (FrameLayout) rootview.findViewById(R.id.guangdiantongg_framelayout);
        full_screen_rel = (RelativeLayout)rootview.findViewById(R.id.full_screen_relativelayout);

        // The banner is built only when the preference (default true) and shareAndAdsEnabled both
        // hold; otherwise mLinearLayoutad and mBannerView stay null, which is why showorhidead and
        // showadview test the same two conditions.
        if (AppPreferences.getBooleanWithDefault("is_show_guangdiantong", true)) {
            if(AppConfig.shareAndAdsEnabled) {
                mLinearLayoutad = (LinearLayout) rootview.findViewById(R.id.guangdiantong_linearl);

                initBanner();

                mBannerView.loadAD();
            }
        }

        mVideoReceiver = new videoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VIDEO_STOP);
        // Registered on the application context and unregistered in onDestroy, so each instance
        // must be destroyed to release its receiver.
        AppContext.instance.registerReceiver(mVideoReceiver, filter);

        cover = rootview.findViewById(R.id.cover);
        // The WebView is the refreshable child of the pull-to-refresh wrapper, not a separate view
        // in the layout.
        mWebView = (VideoEnabledWebView) pulltorefreshwebview.getRefreshableView();
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mReturn = (ImageView) rootview.findViewById(R.id.iv_base_webview_return);
        iv_base_webview_title2 = (TextView) rootview.findViewById(R.id.iv_base_webview_title2);
        progress_loading = (TextView) rootview.findViewById(R.id.progress_loading);

        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        dialogbg = (ImageView) rootview.findViewById(R.id.dialog_bg);
        // 无网络时优先使用缓存
        String currentNetworkType = NetworkUtil.getNetworkType(getActivity());
        if ("无".equals(currentNetworkType)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The argument is in bytes, so the app cache is capped at 5120 bytes.
        webSettings.setAppCacheMaxSize(5120L);
        // enable HTML 5 local storage
        webSettings.setDatabaseEnabled(true);
        // Geolocation data goes to the app-private "database" directory, created by getDir if
        // absent.
        String dir = getActivity().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();

        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // for better rendering
        webSettings.setUseWideViewPort(true);
        // for zoom setting
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        // Every load path in this class (initial load, setmUrl, redirects and the retry button)
        // calls exposeBridgeFor with the target URL before loading.
        BaseH5Page.exposeBridgeFor(mWebView, this, mUrl);
        // html5 localStorage
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient());

        // Needs mWebView already assigned, because the chrome client is built around it and then
        // installed on it.
        setFullScreenVideoSupport(rootview);
        int tmpcolor = (int) (1 + (Math.random() * 2));
        if (tmpcolor == 1) {
            mudanmu.setBackgroundResource(R.drawable.danmu_huise_bg);
        } else {
            mudanmu.setBackgroundResource(R.drawable.danmu_huise_bg);
        }

        mReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls exposeBridgeForHistory with -1 before passing the WebView to the
                // subclass's onbackclick.
                BaseH5Page.exposeBridgeForHistory(mWebView, News_Base_Fragment.this, -1); // 第一层可在本页历史里后退
                onbackclick(mWebView);
            }
        });

        mUiHandler = new Handler();
        load();
        // The hardware-layer call runs only on API 19 (KITKAT) and API 20 (KITKAT_WATCH).
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            disableHardwareAcc();
        }
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            disableHardwareAcc();
        }

        // Applies a title that setTitle received before iv_base_webview_title2 existed.
        if (!pendingTitle.equals("")) {
            iv_base_webview_title2.setText(pendingTitle);
        }

        mudanmu.setDanmuSpeed(30);// 设置滚动速度

        mudanmu.setDanmuColor(Color.BLUE);
        // The danmu view shows four lines at speed 30, blue by default; mdanmuJavainterface sets
        // blue again before each added item.
        mudanmu.setDanmuLines(4);//弹幕行数

        new_danmu_btn.setOnClickListener(new View.OnClickListener() { // 弹幕按钮

            @Override
            public void onClick(View view) {
                if (!isdanmuBtnCanClick) {
                    isdanmuBtnCanClick = true;
                    // Opening clears old items, sizes the window, slides the WebView down and asks
                    // the page to start subtitles; closing reverses this. Each branch reports its
                    // own analytics id, 40020 for on and 40021 for off, keyed by newsid.
                    if (mdanmuFlag == 0) {
                        isDanmuShown = true;
                        mdanmuFlag = 1;
                        mudanmu.clearDanmu();//删除上一条弹幕

                        // Height is a quarter of the screen plus the title bar; with screenHeight
                        // 1920 and titleH 144 that is 480 + 144 = 624 pixels.
                        mudanmu.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                AppConfig.screenHeight / 4 + titleH)); //大小 设置 为屏幕的1/4+标题高度

                        initdanmushow();
                        mWebView.loadUrl("javascript:showSubtitles()");
                        new_danmu_btn.setBackgroundResource(R.drawable.mdanmu_btn_hongse);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("beanid", "40020");
                        map.put("dingkaiaction", "弹幕开");
                        map.put("beantitle", newsid);
                        ApiClient.reportMaidianFromMap(map);
                    } else {
                        isDanmuShown = false;
                        new_danmu_btn.setBackgroundResource(R.drawable.mdanmu_btn_huise);
                        mdanmuFlag = 0;
                        mWebView.loadUrl("javascript:stopSubtitles()");
                        initdanmuhide();

                        mudanmu.clearDanmu();//删除上一条弹幕

                        HashMap<String, String> map = new HashMap<>();
                        map.put("beanid", "40021");
                        map.put("dingkaiaction", "弹幕关");
                        map.put("beantitle", newsid);
                        ApiClient.reportMaidianFromMap(map);
                    }
                    // Re-enables the button after one second, which is also the length of the show
                    // and hide animations.
                    mUiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isdanmuBtnCanClick = false;
                        }
                    }, 1000L);//1秒内防止重复点击
                }

            }
        });

        mdanmuButtonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String msg = mdanmu_edit.getText().toString();
                // Blank or whitespace-only text sends nothing, but the box is still cleared and
                // the keyboard hidden below.
                if (!msg.trim().equals("")) {
                    if (!msg.trim().equals("")) {
                        // 转义后作为JS字符串参数传入
                        String url = "javascript:addSubtitle(" + JSON.toJSONString(msg) + ")";
                        mWebView.loadUrl(url);

                        mdanmu_edit.setText("");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("beanid", "40025");
                        map.put("dingkaiaction", "编辑弹幕后点击发送按钮");
                        map.put("beantitle", title);
                        ApiClient.reportMaidianFromMap(map);
                    }

                }
                mdanmu_edit.setText("");
                InputMethodManager imm = (InputMethodManager) mdanmu_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 得到InputMethodManager的实例
                if (imm.isActive()) {
                    // 如果开启
                    imm.hideSoftInputFromWindow(mdanmu_edit.getApplicationWindowToken(), 0);
                }
            }
        });

        mdanmu_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME Done action is handled: it sends like the send button, then clears
                // the on-screen danmu and toggles the keyboard off whether or not text was sent.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    String msg = mdanmu_edit.getText().toString();

                    if (!msg.trim().equals("")) {
                        // 转义后作为JS字符串参数传入
                        String url = "javascript:addSubtitle(" + JSON.toJSONString(msg) + ")";
                        mWebView.loadUrl(url);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("beanid", "40025");
                        map.put("dingkaiaction", "编辑弹幕后点击发送按钮");
                        map.put("beantitle", title);
                        ApiClient.reportMaidianFromMap(map);

                        mdanmu_edit.setText("");
                    }

                    mudanmu.clearDanmu();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Returning false lets the default editor handling run as well.
                return false;
            }
        });

        mReturn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                titleH = mReturn.getMeasuredHeight();// 获得标题栏的高度
                // setLayoutParams requests another layout pass, which fires this listener again;
                // comparing heights first stops that from repeating.
                if (isDanmuShown && mudanmu.getLayoutParams().height != AppConfig.screenHeight / 4 + titleH) { // 高度不变时不再重新布局
                    mudanmu.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            AppConfig.screenHeight / 4 + titleH));
                }
            }
        });

        mudanmu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                mudanmu.getLocationInWindow(location);
                // A negative y means the danmu view has moved above the window's top edge, so its
                // items are cleared.
                if (location[1] < 0) {
                    mudanmu.clearDanmu();
                }
                // While danmu is off, the WebView is pinned to top 0 and the danmu window
                // collapsed to height 0, using the same height check to avoid repeated layouts.
                if (isDanmuShown == false) {
                    mWebView.setTop(0);
                    if (mudanmu.getLayoutParams().height != 0) { // 高度不变时不再重新布局
                        mudanmu.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                0)); //弹幕关闭时高度为0
                    }
                }
            }
        });


        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                // Any touch that starts on the page hides the keyboard; returning false leaves the
                // touch for the WebView to handle.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager m = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (m.isActive()) {
                        m.hideSoftInputFromWindow(mdanmu_edit
                                .getApplicationWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        news_fenxiang_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // All four share fields come from the page's show_share_dialog call; until each is
                // non-null the tap does nothing. Video pages report 66701 with the title, others
                // 40022 with newsid.
                if (title != null && icon != null && newsurl != null &&  from != null) {
                    mShareUtils = new ShareManager(getActivity());
                    showsharedialog(title, icon, newsurl, from);
                    HashMap<String, String> map = new HashMap<>();

                    if(category.equals("shipin")){
                        map.put("beanid", "66701");
                        map.put("beantitle", title);
                    }else{
                        map.put("beanid", "40022");
                        map.put("beantitle", newsid);
                    }
                    map.put("dingkaiaction", "打开分享");
                    map.put("sharetype", "打开分享");

                    ApiClient.reportMaidianFromMap(map);
                }

            }
        });

        new_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.info("sharebtn","title:"+(title != null) + "     icon:"+(icon != null) + "    newsurl:"+(newsurl != null) +"   from:"+(from != null));
                if (title != null && icon != null && newsurl != null &&  from != null) {
                    mShareUtils = new ShareManager(getActivity());

                    showsharedialog(title, icon, newsurl, from);
                    HashMap<String, String> map = new HashMap<>();

                    if(category.equals("shipin")){
                        map.put("beanid", "66701");
                        map.put("beantitle", title);
                    }else{
                        map.put("beanid", "40022");
                        map.put("beantitle", newsid);
                    }
                    map.put("dingkaiaction", "打开分享");
                    map.put("sharetype", "打开分享");

                    ApiClient.reportMaidianFromMap(map);
                }
            }
        });

        // Cover layer for the full-screen ad filled by loadLianluoAd; the close button only hides
        // it and does not touch ADSHOWED.
        mframeLayout = (RelativeLayout) rootview.findViewById(R.id.cover_framelayout_lianluo_ad);        //覆盖层，广告层
        ad_show_imageview = (ImageView) rootview.findViewById(R.id.cover_imageview_lianluo_ad);               //显示广告
        ad_button_imageview = (ImageView) rootview.findViewById(R.id.cover_button_lianluo_ad);          //关闭广告按钮
        ad_button_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mframeLayout.setVisibility(View.GONE);
            }
        });
        loadLianluoAd();          //连络广告请求
    }

    private String pendingTitle = "";


    /**
     * Slides the WebView from a quarter-screen offset back to 0 over one second (with screenHeight
     * 1920, from 480 to 0) and hides the danmu view once the same second has passed.
     */
    private void initdanmuhide() {

        TranslateAnimation animation = new TranslateAnimation(
                0, 0, AppConfig.screenHeight/4, 0);
        animation.setDuration(1000);
        mWebView.startAnimation(animation);
        mWebView.setTop(0);
        mUiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mudanmu.setVisibility(View.GONE);//将 view不可见化
            }
        }, 1000);

        mviewishide = true;
    }

    private void loadLianluoAd() {
        // When shouldReset() says so, the stored list of already-shown ad image URLs is emptied,
        // letting earlier ads appear again.
        if (CommonUtil.shouldReset()) {
            AppPreferences.setString("lianluo_zutu_image_url", "");
        }
        // The failure callback is empty, so a failed request just leaves the cover layer hidden.
        ApiClient.requestAdDomain("3", "36", new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String nativeAdStr = response.body().string();
                // Only a body containing "{" is parsed, and only status code 200 proceeds; the
                // first image in getAdImageDatas() is the one used.
                if (nativeAdStr.contains("{")) {//返回内容为json时才解析
                    lianluochapingBean = JSON.parseObject(nativeAdStr, LianluoAdBean.class);
                    LogUtil.info("lianluoad", "xiangqing_lianluonativeBean___string:" + lianluochapingBean.getStatusCode());
                    LogUtil.info("lianluoad", "xiangqing_lianluonativeBean___nativeAdStr:" + nativeAdStr);
                    if (lianluochapingBean.getStatusCode() == 200) {
                        LogUtil.info("lianluoad", "xiangqing_lianluonativeBean preference:" + AppPreferences.getString("lianluo_zutu_image_url"));
                        LogUtil.info("lianluoad", "xiangqing_lianluonativeBean   getdataimage:" + lianluochapingBean.getData().getAdImageDatas().get(0).getUrl());
                        // 同一张广告图只展示一次
                        if (!AppPreferences.getString("lianluo_zutu_image_url").contains(lianluochapingBean.getData().getAdImageDatas().get(0).getUrl())) {
                            AppPreferences.appendString("lianluo_zutu_image_url", lianluochapingBean.getData().getAdImageDatas().get(0).getUrl());

                            final Runnable r = new Runnable() {
                                public void run() {
                                    // The image is still loaded and the display report ("2") still
                                    // sent when ADSHOWED keeps the layer hidden.
                                    if (!ADSHOWED) {
                                        mframeLayout.setVisibility(View.VISIBLE);
                                    }
                                    imageLoader.displayImage(lianluochapingBean.getData().getAdImageDatas().get(0).getUrl(), ad_show_imageview, lsoptions_builder.build());
                                    ApiClient.reportAdUpdate(lianluochapingBean.getReportUrl() , lianluochapingBean.getData().getAdId() , "2");
                                    ad_show_imageview.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            String url = lianluochapingBean.getData().getClickUrl();
                                            ADSHOWED = true;


                                            String reporturl = lianluochapingBean.getReportUrl();
                                            String adid = lianluochapingBean.getData().getAdId();
                                            if(url.contains("gameurl://")){
                                                Intent intent = new Intent(AppContext.instance,
                                                        GameWebviewActivity.class);
                                                intent.putExtra("game", url);
                                                intent.putExtra("from", 2);
                                                intent.putExtra("reporturl",reporturl);
                                                intent.putExtra("adId",adid);
                                                getActivity().startActivity(intent);
                                            } else{
                                                Intent intent = new Intent(AppContext.instance,
                                                        WebActivity.class);
                                                intent.setData(Uri.parse(url));
                                                intent.putExtra("from", "2");
                                                intent.putExtra("reporturl",reporturl);
                                                intent.putExtra("adId",adid);
                                                getActivity().startActivity(intent);
                                            }
                                            // Clicks are reported with type "1", displays with
                                            // type "2", both against the same report URL and ad
                                            // id.
                                            ApiClient.reportAdUpdate(lianluochapingBean.getReportUrl() , lianluochapingBean.getData().getAdId() , "1");
                                        }
                                    });

                                }
                            };


                            // The OkHttp callback runs on a background thread, so view work is
                            // posted through handler to the main thread.
                            handler.post(r);
                        }
                    }
                }
            }
        });
    }

    /**
     * Makes the danmu view visible first, then slides the WebView down a quarter screen over one
     * second.
     */
    private void initdanmushow() {
        mviewishide = false;
        mudanmu.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                0, 0, 0, AppConfig.screenHeight/4);// 向下移动屏幕高度的1/4
        animation.setDuration(1000);
        mWebView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation moves only the drawing, not the view, so once it ends the
                // animation is cleared and a top margin of screenHeight/4 holds the WebView in its
                // new place.
                mWebView.clearAnimation();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, AppConfig.screenHeight / 4, 0, 0);
                mWebView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Builds the banner with a 30-second refresh and adds it to mFramelayoutad; the listener shows
     * or hides mLinearLayoutad, so that field has to be assigned before an ad callback arrives.
     */
    private void initBanner() {

        LogUtil.info("AD_DEMO", "ad_init_view");
        mBannerView = new BannerView(getActivity(), ADSize.BANNER,
                "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        LogUtil.info("AD_DEMO", "ad_init_view_init");
        mBannerView.setRefresh(30);
        LogUtil.info("AD_DEMO", "ad_init_view_set_refresh");

        // 打印回调信息
        mBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(int errorCode) {
                Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);
                mLinearLayoutad.setVisibility(View.GONE);
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
                mLinearLayoutad.setVisibility(View.VISIBLE);
            }
        });

        LogUtil.info("AD_DEMO", "ad_init_view_listener");

        mFramelayoutad.addView(mBannerView);
        LogUtil.info("AD_DEMO", "ad_init_view_addview");
    }

    /**
     * 除小米外，将WebView的图层类型设为硬件图层
     */
    protected void disableHardwareAcc() {
        // Despite its name, this sets a hardware layer on the WebView for every manufacturer
        // except the one whose name the check matches.
        if (!Build.MANUFACTURER.toLowerCase().trim().contains("xiaomi")) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    //是否允许下载apk
    protected boolean canDownApk() {
        // Returns true here; subclasses override it to stop .apk URLs from being downloaded in
        // onPageStarted.
        return true;
    }


    public  void  shareweixin(String title,String icon,String newsurl,String from){

        // shareweixin and sharepengyouquan make the same ShareManager call and differ only in the
        // final flag, false here and true below.
        mShareUtils.shareWebpageWithPic(icon,title,from,newsurl,false);
    }
    public  void  sharepengyouquan(String title,String icon,String newsurl,String from){

        mShareUtils.shareWebpageWithPic(icon,title,from,newsurl,true);
    }
    /**
     * Shows a short toast for success, error or cancel of a QQ share.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Toast.makeText(AppContext.instance, "成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError error) {
            Toast.makeText(AppContext.instance, "异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(AppContext.instance, "取消", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareqq(String title,String icon,String newsurl,String from){
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, from);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, newsurl);

        // An empty or null icon falls back to ApiConstants.ServiceUrls.logoUrl; the from text
        // becomes the share summary.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
                TextUtils.isEmpty(icon) ? ApiConstants.ServiceUrls.logoUrl : icon);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "点睛");
        mShareUtils.tencent.shareToQQ(getActivity(), params, new BaseUiListener());
    }
    public void shareweibo(String title,String icon,String newsurl,String from){
        LogUtil.info("alex  sendMultiMessage2");
        // Weibo gets plain text only, built as the title, "   >>>  " and the URL.
        mShareUtils.shareTextToWeibo(title + "   >>>  " + newsurl);
    }


    /**
     * True only when this page paused the app's music, so music is resumed only in that case.
     */
    private boolean isH5MusicPause = false;
    @JavascriptInterface
    public void isMusicPlay(String index){
        LogUtil.info("alex  H5 isMusicPlay"+index);
        if(index.equals("1")){
            LogUtil.info("alex  H5 isMusicPlay 状态" + MusicService.isPlayerPlaying() );
            if (MusicService.isPlayerPlaying()) {
                Intent play = new Intent();
                play.setAction("com.news.dianjing.music.ispaly");
                getActivity().sendBroadcast(play);
                isH5MusicPause = true;
            }
        }else if(index.equals("0")){
            if(isH5MusicPause){
                if (!MusicService.isPlayerPlaying()) {
                    Intent play = new Intent();
                    play.setAction("com.news.dianjing.music.ispaly");
                    getActivity().sendBroadcast(play);
                    isH5MusicPause = false;
                }
            }
        }
    }

    /**
     * 在js出口调用此方法。判断是否显示广点通。
     */
    @JavascriptInterface
    public void showorhidead(boolean isshow) {
        if (AppPreferences.getBooleanWithDefault("is_show_guangdiantong", true)) {
            if(AppConfig.shareAndAdsEnabled) {

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (isshow) {
                            mLinearLayoutad.setAlpha(1.0f);
                            full_screen_rel.setBackgroundColor(Color.WHITE);
                        } else {
                            mLinearLayoutad.setAlpha(0.0f);
                            full_screen_rel.setBackgroundColor(Color.BLACK);
                        }
                    }
                });
            }
        }
    }

    /**
     * 在js出口调用此方法。-》统计标题
     */
    @JavascriptInterface
    public void settitle(String title,String newsid) {
        this.title = title;
        this.newsid = newsid;
    }


    /**
     * 在js出口调用此方法。保存分享所需的信息
     */
    @JavascriptInterface
    public void show_share_dialog(String title,String icon,String newsurl,String from) {
        LogUtil.info(" show_share_dialog title " + title + " icon"+ icon+ "  newsurl" +newsurl+"  "+from);

        this.title = title;
        this.icon = icon;
        this.newsurl = newsurl;
        this.from = from;
    }

    @JavascriptInterface
    public void editviewShow() {
    }

    /**
     * 在js出口调用此方法。获得是否是五栏目
     */
    @JavascriptInterface
    public void isFiveChannel(String trueandfalse) {
        LogUtil.info("alex isFiveChannel"+trueandfalse );

        if (Integer.parseInt(trueandfalse) == 1) {
            isFinishTrueAndFalse = true;
            if(ismore){
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("about:blank");
                    }
                });
            }
            getActivity().finish();
        } else {
            isFinishTrueAndFalse = false;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            AppContext.instance,
                            getResources().getString(R.string.base_fragment_nofivechannel),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @JavascriptInterface
    public void intentMp3Activity(String msg,String index) {

        Intent it = new Intent(AppContext.instance,
                MusicActivity.class);
        AlbumBean albumData = JSON.parseObject(msg, AlbumBean.class);
        Bundle album_bundle = new Bundle();
        album_bundle.putParcelable("AlbumBean", albumData);
        it.putExtras(album_bundle);
        it.putExtra("musicIndex", index);
        it.setFlags(Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(it);
    }
    @JavascriptInterface
    public void intentMp3BtnActivity() {

        Intent intent = new Intent(AppContext.instance,
                MusicActivity.class);
        // Sets the shared selectedIndex to 1 before opening the music screen without an album.
        AppConfig.selectedIndex=1;
        startActivity(intent);

    }
    /**
     * js interface for danmu
     */
    @JavascriptInterface
    public void mdanmuJavainterface(final String msg) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mudanmu.setDanmuColor(Color.BLUE);
                mudanmu.addDanmu("" + msg);
            }
        });
    }

    /**
     * js interface for Judge classification
     */
    @JavascriptInterface
    public void theFurrentClassification(String msg) {
        LogUtil.info("theFurrentClassification " + msg);
        category = msg;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (category.equals("shipin")) {
                    new_danmu_btn.setVisibility(View.GONE);
                }
            }
        });
    }

    //JS调用 返回原生json数据

    @JavascriptInterface
    public String getmaidian() {
        return DeviceReportUtil.buildReportJson(
                AppContext.instance, 1, "").toString();
    }


    @JavascriptInterface
    public void canLoadMore() {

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

    // 设置下拉刷新模式
    // DISABLED 不启用
    // BOTH pull from start or pull from end
    // PULL_FROM_END 从底部拉
    // PULL_FROM_START 从 顶部拉
    private void setMode(final PullToRefreshBase.Mode mode) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.info("mode", "mode:" + String.valueOf(mode));
                pulltorefreshwebview.setMode(mode);
            }
        });

    }

    @JavascriptInterface
    public void loadComplete() {
        if (AppConfig.testEnvironmentEnabled) {
        }

        // 由于该方法为非UI线程，所以刷新必须用handler来进行
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                pulltorefreshwebview.onRefreshComplete();
            }
        });
    }

    @JavascriptInterface
    public void showadview() {
        LogUtil.info("jsmoth", "showadview" + "____start");
        if (AppPreferences.getBooleanWithDefault("is_show_guangdiantong", true) && AppConfig.shareAndAdsEnabled) { // 同建广告栏的条件
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.info("jsmoth", "uithread" + "__showadview"+"____start");
                    mLinearLayoutad.setVisibility(View.VISIBLE);
                    if (mBannerView == null) {
                        initBanner();
                    }
                    mBannerView.loadAD();
                }
            });
        }
        LogUtil.info("jsmoth", "showadview"+"____end");
    }

    @JavascriptInterface
    public void showMessage(final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.instance, message + "", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Clears any refresh state twice, once posted and once directly, then loads mUrl; mUrl stays
     * null when setmUrl was not called first.
     */
    private void load() {
        loadComplete();
        pulltorefreshwebview.onRefreshComplete();
        mWebView.loadUrl(getmUrl());
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onPause() {
        LogUtil.info("alex h5 onPause");
        super.onPause();

        if (mWebView != null) {
            if (category.equals("shipin")) {
                mWebView.loadUrl("javascript:vedioPause()");
            }
        }
        if (mDlg != null) {
            mDlg.cancel();
            mDlg.dismiss();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (sharedialog != null) {
                    sharedialog.cancel();
                    sharedialog.dismiss();
                }
            }
        }, 1500);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callbacks to the host activity; only onUrlRedirect and onFragmentInteraction are called
     * here.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);

        public void onUrlRedirect(String url);

        public void goback(final int level);
    }

    /**
     * A single dialog reused for every error; each call rebuilds its content view and listeners.
     */
    AlertDialog mDlg;

    @JavascriptInterface
    public void showNeterrorDialog(String pos, String title, String url) {
        // Off the main thread, the call is re-posted to mUiHandler with the same arguments and
        // returns, so the body below always runs on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) { // 页面脚本经桥线程调用，对话框只能在主线程建
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNeterrorDialog(pos, title, url);
                }
            });
            return;
        }
        LogUtil.info("alex  h5  showNeterrorDialog" + url);
        isNetError = true;
        if (mDlg == null) {
            // show() comes before the window is sized and given content, and the Window calls
            // below act on the dialog already showing.
            mDlg = new AlertDialog.Builder(getActivity()).create();
            if (!mDlg.isShowing()) {
                mDlg.show();
            }
        } else {
            if (!mDlg.isShowing()) {

                mDlg.show();
            }
        }
        mDlg.setCanceledOnTouchOutside(true);
        mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogbg.setVisibility(View.GONE);
            }
        });
        mDlg.setCancelable(true);
        Window window = mDlg.getWindow();

        // The dialog is three quarters of the screen wide: with screenWidth 1080 the offset is 270
        // and the width 810.
        final int offsetW = AppConfig.screenWidth / 4;

        window.setLayout(AppConfig.screenWidth - offsetW, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.step_dialog_layout); // 在setLayout之后调用可防止特殊机型上高度和宽度被设成全屏

        WindowManager.LayoutParams lp = window.getAttributes();
        // Moves the window 30 pixels up from its gravity position.
        lp.y = -30;
        window.setAttributes(lp);


        TextView titleText = (TextView) window
                .findViewById(R.id.tv_dialog_title_text);
        TextView messageText = (TextView) window.findViewById(R.id.tv_dialog_text);
        ImageView dismissImg = (ImageView) window
                .findViewById(R.id.iv_dialog_dismiss);

        ImageView step_2_title = (ImageView) window.findViewById(R.id.step_2_title);
        TextView step_2_bottom = (TextView) window.findViewById(R.id.step_2_bottom);
        LinearLayout step1Linearlayout = (LinearLayout) window.findViewById(R.id.step1_dialog_linearlayout);
        LinearLayout step2Linearlayout = (LinearLayout) window.findViewById(R.id.step2_dialog_linearlayout);
        TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);
        View lineview = window.findViewById(R.id.step_line);
        Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
        titleText.setText(title);

        // pos must parse as an integer; only 1 configures the network-error layout and shows the
        // dim background, and other values keep the layout's defaults.
        if (Integer.parseInt(pos) == 1) {// 网络错误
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
            public void onClick(View v) {
                // Clearing isNetError here lets later progress callbacks dismiss the dialog again.
                isNetError = false;
                mDlg.cancel();
                mDlg.dismiss();
                dialogbg.setVisibility(View.GONE);
            }
        });

        // 重试：重新加载出错的地址
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.cancel();
                mDlg.dismiss();
                isNetError = false;
                // Retry reloads the url given to this call, not necessarily the current mUrl, and
                // exposes the bridge for it first.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseH5Page.exposeBridgeFor(mWebView, News_Base_Fragment.this, url);
                        mWebView.loadUrl(url);
                    }
                });
                dialogbg.setVisibility(View.GONE);
            }
        });
    }


    Dialog sharedialog;

    /**
     * Same reuse, sizing and offset scheme as the error dialog; the four share targets and cancel
     * report analytics ids that depend on category (66702 or 40022 for shares, 66703 or 40023 for
     * cancel).
     */
    protected void showsharedialog(final String title, final String icon, final String newsurl, final String from) { // 分享dialog
        if (sharedialog == null) {
            sharedialog = new Dialog(getActivity(), R.style.DialogStyle);
            if (!sharedialog.isShowing()) {

                sharedialog.show();
            }
        } else {
            if (!sharedialog.isShowing()) {

                sharedialog.show();
            }
        }

        sharedialog.setCanceledOnTouchOutside(true);
        sharedialog.setCancelable(true);
        Window window = sharedialog.getWindow();
        final int offsetW = AppConfig.screenWidth / 4;

        window.setLayout(AppConfig.screenWidth - offsetW, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.share_dialog_layout); // 在setLayout之后调用可防止特殊机型上高度和宽度被设成全屏

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = -30;
        window.setAttributes(lp);
        TextView qqtextview = (TextView) window.findViewById(R.id.qqtext);
        qqtextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareqq(title,icon,newsurl,from);
                HashMap<String, String> map = new HashMap<>();
                if (category.equals("shipin")) {
                    map.put("beanid", "66702");
                    map.put("beantitle", title);
                }else{
                    map.put("beanid", "40022");
                    map.put("beantitle", newsid);
                }
                map.put("dingkaiaction", "打开QQ分享");
                map.put("sharetype", "QQ");
                ApiClient.reportMaidianFromMap(map);
            }
        });

        final TextView weixintextview = (TextView) window.findViewById(R.id.weixintext);
        weixintextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareweixin(title,icon,newsurl,from);
                HashMap<String, String> map = new HashMap<>();
                if(category.equals("shipin")){
                    map.put("beanid", "66702");
                    map.put("beantitle", title);
                }else{
                    map.put("beanid", "40022");
                    map.put("beantitle", newsid);
                }
                map.put("dingkaiaction", "打开微信分享");
                map.put("sharetype", "微信");

                ApiClient.reportMaidianFromMap(map);

            }
        });

        final TextView pengyouquantextview = (TextView) window.findViewById(R.id.pengyouquantext);
        pengyouquantextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharepengyouquan(title,icon,newsurl,from);
                HashMap<String, String> map = new HashMap<>();
                if(category.equals("shipin")){
                    map.put("beanid", "66702");
                    map.put("beantitle", title);
                }else{
                    map.put("beanid", "40022");
                    map.put("beantitle", newsid);
                }
                map.put("dingkaiaction", "打开朋友圈分享");
                map.put("sharetype", "朋友圈");
                ApiClient.reportMaidianFromMap(map);
            }
        });

        final TextView weibotextview = (TextView) window.findViewById(R.id.weibotext);
        weibotextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.info("alex  sendMultiMessage3");
                shareweibo(title,icon,newsurl,from);
                HashMap<String, String> map = new HashMap<>();
                if(category.equals("shipin")){
                    map.put("beanid", "66702");
                    map.put("beantitle", title);
                }else{
                    map.put("beanid", "40022");
                    map.put("beantitle", newsid);
                }
                map.put("dingkaiaction", "打开微博分享");
                map.put("sharetype", "微博");
                ApiClient.reportMaidianFromMap(map);
            }
        });


        final Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedialog.cancel();
                sharedialog.dismiss();
                HashMap<String, String> map = new HashMap<>();
                if(category.equals("shipin")){
                    map.put("beanid", "66703");
                    map.put("beantitle", title);
                }else{
                    map.put("beanid", "40023");
                    map.put("beantitle", newsid);
                }
                map.put("dingkaiaction", "取消分享");
                map.put("sharetype", "取消分享");
                ApiClient.reportMaidianFromMap(map);


            }
        });
    }

    @Override
    public void onResume() {
        // Clears leftover danmu and hides the cover ad once one has been clicked.
        mudanmu.clearDanmu();
        if (ADSHOWED) {
            mframeLayout.setVisibility(View.GONE);
        }
        // 同步音乐播放状态到H5
        if (AppConfig.STATE == 100010) {
            String url = "javascript:musicOn(" + AppConfig.selectedIndex + ")";
            mWebView.loadUrl(url);
        } else if (AppConfig.STATE == 100011) {
            mWebView.loadUrl("javascript:musicOff()");
        }
        super.onResume();
    }

    private RelativeLayout nonVideoLayout;

    /**
     * Builds the chrome client that moves full-screen video between nonVideoLayout and
     * videoLayout; it must be installed after mWebView is assigned.
     */
    private void setFullScreenVideoSupport(View rootview) {


        nonVideoLayout = (RelativeLayout) rootview.findViewById(R.id.nonVideoLayout);
        videoLayout = (RelativeLayout) rootview.findViewById(R.id.video_webview_Layout);
        RelativeLayout loadingView = (RelativeLayout) View.inflate(getActivity(), R.layout.view_loading_video, null);

        videoWebChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, mWebView) {

            // Runs on every progress event: "getMore" pages are retitled and lose their danmu
            // controls, video pages lose the danmu button, and a null URL hides it as well.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.info("mira","4");
                LogUtil.info("MyWebChromeClient2",newProgress+ "" +category );
                if(view.getUrl() != null) {
                    if (view.getUrl().contains("getMore")) {
                        iv_base_webview_title2.setText("添加频道");
                        new_danmu_btn.setVisibility(View.GONE);
                        mdanmulinearlayout.setVisibility(View.GONE);
                    } else {
                        if (category.equals("shipin")) {
                            new_danmu_btn.setVisibility(View.GONE);
                        }
                    }
                }else{
                    new_danmu_btn.setVisibility(View.GONE);
                }
                progress_loading.setText(newProgress + "");


                // Below 80 the page stays hidden behind cover; at 80 or more it is revealed, so
                // progress 79 keeps the cover and 80 removes it.
                if (newProgress >= 80) {
                    cover.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    if (!category.equals("shipin")) {
                        if(view.getUrl()!=null) {
                            if (view.getUrl().contains("getMore")) {
                                mdanmulinearlayout.setVisibility(View.GONE);
                            } else {
                                if (category.equals("")){
                                    mdanmulinearlayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // Video pages keep the bar but show only the share-video button, dropping
                        // the send button, divider and edit box.
                        if(view.getUrl()!=null){
                            if(view.getUrl().contains("getMore")){
                                mdanmulinearlayout.setVisibility(View.GONE);
                            }else{
                                news_fenxiang_btn.setText("分享该视频");
                                mdanmuButtonSend.setVisibility(View.GONE);
                                news_line.setVisibility(View.GONE);
                                mdanmu_edit.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The error dialog is closed by progress only when no error is pending, so a
                    // failed load keeps it open.
                    if(mDlg != null) {
                        if (!isNetError) {
                            mDlg.cancel();
                            mDlg.dismiss();
                        }
                    }

                } else {
                    view.setVisibility(View.INVISIBLE);
                    cover.setVisibility(View.VISIBLE);
                }
            }
        };


        videoWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {

                // Full screen allows any orientation the user picks and shows videoLayout; leaving
                // it forces portrait and hides videoLayout.
                if (fullscreen) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    videoLayout.setVisibility(View.VISIBLE);

                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoLayout.setVisibility(View.GONE);
                }

            }
        });
        mWebView.setWebChromeClient(videoWebChromeClient);
    }

    public class videoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to VIDEO_STOP, and only for video pages while the WebView exists.
            if (intent.getAction().equals(VIDEO_STOP)) {
                if (mWebView != null) {
                    if (category.equals("shipin")) {
                        mWebView.loadUrl("javascript:vedioPause()");
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that initWebView registered on the application context.
        if (mVideoReceiver != null) {
            AppContext.instance.unregisterReceiver(mVideoReceiver);
        }
        super.onDestroy();
    }

    private boolean mviewEditishide = false;
    /**
     * Set by setnullmUrl on a "getMore" page; it changes how setnullmUrl and isFiveChannel blank
     * the WebView.
     */
    private boolean ismore = false;
    /**
     * Subclasses decide what the return button does with the WebView.
     */
    protected abstract void onbackclick(WebView webview);


    /**
     * Does the same cover and error-dialog handling as the client in setFullScreenVideoSupport, at
     * the same 80 threshold, without category or danmu handling.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.info("mira","3");
            LogUtil.info("MyWebChromeClient",newProgress+ "");
            progress_loading.setText(newProgress + "");


            if (newProgress >= 80) {
                cover.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                if(mDlg != null) {
                    if (!isNetError) {
                        mDlg.cancel();
                        mDlg.dismiss();
                    }
                }

            } else {
                view.setVisibility(View.INVISIBLE);
                cover.setVisibility(View.VISIBLE);
            }

        }
    }

}
