/*
 * Hosts a web page in a WebView wrapped by a pull-to-refresh view. initWebView configures the
 * settings, exposes the script bridge through BaseH5Page and calls load(), which opens the
 * subclass's getPageUrl(). The back key and the return icon share the same navigation rule: they
 * step back one or two history entries, depending on how often "http" occurs in the current URL.
 * Methods marked @JavascriptInterface post their work (refresh mode, toasts, ending a refresh) to
 * mUiHandler. PageWebViewClient shows the jindu indicator, hands .apk URLs to a download and sends
 * links containing "gameurl" to GameWebviewActivity. It also sends ad reports: "5" once after a
 * page finishes and "4" on each load error, using the intent extras.
 */
package com.quabemex.news.dianjing.ui.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.customview.ProgressView;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase.Mode;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.util.DeviceReportUtil;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.MediaFileUtil;
import com.quabemex.news.dianjing.util.NetworkUtil;

/**
 * 类描述：webview
 */
@SuppressWarnings("rawtypes")
public abstract class BaseWebviewActivity extends BaseActivity {

	protected WebView mWebView;
	protected TextView progress;
	protected TextView progress_loading;
	protected ProgressView loadingImage;
	protected View jindu;
	private FrameLayout webframe;
	private ImageView dialog_bg;
	private ImageView mReturn;
	protected TextView iv_base_webview_title;
	protected String from = "4";
    /**
     * Set by onReceivedError and onPause, and cleared when the step dialog is closed or retried.
     */
    private boolean   isNetError=false;
    private AlertDialog netErrorDialog;
	private WebSettings webSettings;
	/**
	 * Step-layout error dialog, built once by showNeterrorDialog and reused on later calls.
	 */
	AlertDialog mDlg;
	/**
	 * 广告上报参数
	 */
	private String adid;
	/**
	 * Read from the "reporturl" extra; ad reports are sent only when both this and adid are
	 * non-empty.
	 */
	private String adreporturl;
	private boolean canDownApk;
	private PullToRefreshWebView pulltorefreshwebview;
	/**
	 * Created in initWebView on the main thread, so runnables posted from bridge calls run on the
	 * UI thread.
	 */
	private Handler mUiHandler;
	/**
	 * Set by the first finished page or by any load error and never reset, so at most one "5"
	 * report is sent per activity.
	 */
	private boolean adLandingReported; // 落地成功只报一次，出错后不再报

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist when BaseActivity's
		// onCreate runs.
		setContentView(getLayoutResId());
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// initWebView ends by calling load(), so the page starts loading inside onCreate.
		initWebView();

		// API 19 and API 20 both call disableHardwareAcc, which does nothing here unless a
		// subclass overrides it.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			disableHardwareAcc();
		}

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
			disableHardwareAcc();
		}


	}

	protected void disableHardwareAcc() {

	}

	/**
	 * Takes over the back key only while the WebView has history; otherwise the default handling
	 * applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {

			final String netStatus = NetworkUtil
					.getNetworkType(getApplicationContext());
			// With no network the activity finishes instead of navigating back.
			if ("无".equals(netStatus)) {
				finish();
			} else {
				if (mWebView.canGoBack()) {
					int httpCount=count(mWebView.getUrl(),"http");
					BaseH5Page.exposeBridgeForHistory(mWebView, BaseWebviewActivity.this, httpCount > 1 ? -2 : -1);
					if(httpCount>1){
					    mWebView.goBackOrForward(-2);
					}else{
						mWebView.goBack();
					}
				} else {
					finish();
				}

			}
			// Consuming the key keeps the default back handling from finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected int getLayoutResId() {
		return R.layout.activity_webview;
	}

	protected void initWebView() {
		pulltorefreshwebview = (PullToRefreshWebView)findViewById(R.id.webview);
		pulltorefreshwebview.setOverScrollEnabled(false);
		// A pull runs the page's loadMore() function; pulling stays off until the page calls one
		// of the pull* bridge methods.
		pulltorefreshwebview.setOnRefreshListener(new OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				mWebView.loadUrl("javascript:loadMore()");
			}
		});
		pulltorefreshwebview.setMode(Mode.DISABLED);
		jindu = findViewById(R.id.jindu2);
		webframe = (FrameLayout) findViewById(R.id.webframe);
		webframe.setBackgroundDrawable(AppContext.pageBackground);
		dialog_bg = (ImageView) findViewById(R.id.dialog_bg);
		// The actual WebView is the refreshable child of the pull-to-refresh wrapper.
		mWebView = pulltorefreshwebview.getRefreshableView();
		mReturn = (ImageView) findViewById(R.id.iv_base_webview_return);
		iv_base_webview_title = (TextView) findViewById(R.id.iv_base_webview_title);
		progress_loading = (TextView) findViewById(R.id.progress_loading);
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(true);
		// The cache mode is chosen once here: offline uses cached content first, otherwise the
		// default network rules apply.
		final String netStatus = NetworkUtil.getNetworkType(this);
		if ("无".equals(netStatus)) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		
		// 开启Application Cache功能
		webSettings.setAppCacheEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 设置滚动条的样式

		progress_loading = (TextView) findViewById(R.id.progress_loading);

		// 启用数据库
		webSettings.setDatabaseEnabled(true);
		// 设置定位的数据库路径
		String dir = getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		// Geolocation data goes to the app-private "database" directory.
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		// 隐藏原生的缩放控件
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);// 设置是否支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
		// The bridge is exposed for the page URL before the first loadUrl.
		BaseH5Page.exposeBridgeFor(mWebView, this, getPageUrl());

		// 启用javascript JS方法
		webSettings.setJavaScriptEnabled(true);
		// 开启DOM storage API功能
		webSettings.setDomStorageEnabled(true);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new PageWebViewClient());

		// Hides the soft keyboard, then applies the same back rule as onKeyDown. When there is no
		// history this path finishes the activity.
		mReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// 隐藏软键盘
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mWebView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				final String netStatus = NetworkUtil
						.getNetworkType(getApplicationContext());
				if ("无".equals(netStatus)) {
					finish();
				} else {
					if (mWebView.canGoBack()) {
						int httpCount=count(mWebView.getUrl(),"http");
						BaseH5Page.exposeBridgeForHistory(mWebView, BaseWebviewActivity.this, httpCount > 1 ? -2 : -1);
						if(httpCount>1){
						    mWebView.goBackOrForward(-2);
						}else{
							mWebView.goBack();
						}
					} else {
						finish();
					}

				}
			}
		});
		mUiHandler = new Handler();
		// The extras are read before load(), so onPageFinished already sees them for the first
		// page.
		adreporturl = getIntent().getStringExtra("reporturl");
		adid = getIntent().getStringExtra("adId");
		load();
	}

	/**
	 * 统计目标字符串在text中出现的次数
	 */
	private int count(String text, String target) {
		// Counts non-overlapping matches, because start moves past each match. Example: "httphttp"
		// with "http" gives 2.
		int count = 0, start = 0;
		while ((start = text.indexOf(target, start)) >= 0) {
			start += target.length();
			count++;
		}
		return count;
	}

	protected void load() {
		// Ends any running refresh animation (loadComplete posts onRefreshComplete) before loading
		// the page.
		this.loadComplete();
		pulltorefreshwebview.onRefreshComplete();
		mWebView.loadUrl(""+getPageUrl());
	}

	protected abstract String getPageUrl();

	protected abstract Mode getMode();

	/**
	 * Subclasses return false to stop .apk URLs from being downloaded in onPageStarted.
	 */
	protected boolean canDownApk() {
		return true;
	}

	@Override
	protected void onScreenOn() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loading is stopped and child views removed before destroy(), because the WebView cannot
		// be used after destroy.
		mWebView.stopLoading();

		mWebView.removeAllViews();

		mWebView.destroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 锁屏时，关闭页面
	 */
	@Override
	protected void onScreenOff() {
		// Finishes the page when the screen turns off.
		this.finish();

	}

	/**
	 * 提供给h5的埋点数据
	 */
	@JavascriptInterface
	public String getmaidian() {

		// Returns the DeviceReportUtil JSON as a string to page script.
		return (DeviceReportUtil.buildReportJson(this,
				1, "").toString());
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initdialog() {
		// Builds the network-error dialog on first use. Later calls dismiss the old one and build
		// a fresh one. Retry reloads getPageUrl(). The builder's setCancelable(false) is
		// overridden by setCancelable(true) on the created dialog.
		if(netErrorDialog == null){
			netErrorDialog = new AlertDialog.Builder(BaseWebviewActivity.this)
			.setTitle(getResources().getString(R.string.WarmTishi))
			.setCancelable(false)
			.setMessage(getResources().getString(R.string.dialogNeterror))
			.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton(getResources().getString(R.string.lockpattern_retry_button_text), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mWebView.loadUrl(getPageUrl());
				}
			}).create();
			netErrorDialog.setCancelable(true);
			netErrorDialog.show();
		}else{
			netErrorDialog.dismiss();
			netErrorDialog = new AlertDialog.Builder(BaseWebviewActivity.this)
			.setTitle(getResources().getString(R.string.WarmTishi))
			.setCancelable(false)
			.setMessage(getResources().getString(R.string.dialogNeterror))
			.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton(getResources().getString(R.string.lockpattern_retry_button_text), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mWebView.loadUrl(getPageUrl());
				}
			}).create();
			netErrorDialog.setCancelable(true);
			netErrorDialog.show();
		}
		
	}

	protected void showNeterrorDialog(int pos, String title) {

		// Shows mDlg before filling its window, because AlertDialog installs its own layout when
		// first shown and would replace content set earlier.
		if (mDlg == null) {
			mDlg = new AlertDialog.Builder(BaseWebviewActivity.this).create();
			if (!mDlg.isShowing()) {
				mDlg.show();
			}
		} else {
			if (!mDlg.isShowing()) {
				mDlg.show();
			}
		}

		mDlg.setCanceledOnTouchOutside(true);
		// Every call rebinds this listener and the button listeners below to the same dialog.
		mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog_bg.setVisibility(View.GONE);
			}
		});
		mDlg.setCancelable(true);
		final Window window = mDlg.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Sets the width to three quarters of the screen. Example: 1080 px gives 1080 - 270 = 810
		// px, replacing the WRAP_CONTENT width set just before.
		window.setLayout(AppConfig.screenWidth
				- (AppConfig.screenWidth / 4),
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.step_dialog_layout);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// With the default centred gravity, this moves the dialog 30 px up.
		lp.y = -30;
		window.setAttributes(lp);
		final TextView textviewtitle = (TextView) window
				.findViewById(R.id.tv_dialog_title_text);
		final TextView textview = (TextView) window
				.findViewById(R.id.tv_dialog_text);
		final ImageView ivdismiss = (ImageView) window
				.findViewById(R.id.iv_dialog_dismiss);
		// 步骤二
		final ImageView step_2_title = (ImageView) window
				.findViewById(R.id.step_2_title);
		final TextView step_2_bottom = (TextView) window
				.findViewById(R.id.step_2_bottom);
		final LinearLayout step1Linearlayout = (LinearLayout) window
				.findViewById(R.id.step1_dialog_linearlayout);
		final LinearLayout step2Linearlayout = (LinearLayout) window
				.findViewById(R.id.step2_dialog_linearlayout);
		// 步骤三
		final TextView step3_bottom_text = (TextView) window
				.findViewById(R.id.step3_text_dialog);

		final View linearlayout_line_2 = window
				.findViewById(R.id.step_line);

		final Button submit_btn = (Button) window
				.findViewById(R.id.submit_btn);

		textviewtitle.setText(title);

		// 步骤二
		if (pos == 1) {
			step_2_title.setVisibility(View.GONE);
			linearlayout_line_2.setVisibility(View.VISIBLE);
			step_2_bottom
					.setText(R.string.dialogNeterror);
			step2Linearlayout.setVisibility(View.VISIBLE);
			step1Linearlayout.setVisibility(View.GONE);
			step3_bottom_text.setVisibility(View.GONE);
			ivdismiss.setVisibility(View.VISIBLE);

			submit_btn.setBackgroundResource(R.drawable.retry_selector);
			dialog_bg.setVisibility(View.VISIBLE);

		}

		// The close icon clears isNetError and hides the background without reloading.
		ivdismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isNetError=false;
				mDlg.cancel();
				mDlg.dismiss();
				dialog_bg.setVisibility(View.GONE);
			}
		});

		// Retry re-exposes the bridge for the page URL before reloading it, then closes the
		// dialog.
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseH5Page.exposeBridgeFor(mWebView, BaseWebviewActivity.this, getPageUrl());
				mWebView.loadUrl(getPageUrl());
				mDlg.cancel();
				mDlg.dismiss();
				dialog_bg.setVisibility(View.GONE);
				isNetError=false;
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the step dialog when the activity pauses and marks isNetError.
		if (mDlg != null) {
			mDlg.cancel();
			mDlg.dismiss();
		}
		
		isNetError=true;
		
	}

    @JavascriptInterface
    public void canLoadMore () {
        // Turns pulling off entirely.
        setMode(Mode.DISABLED);
    }

    @JavascriptInterface
    public void pullFromStart () {
        setMode(Mode.PULL_FROM_START);
    }

    @JavascriptInterface
    public void pullFromEnd () {
        setMode(Mode.PULL_FROM_END);
    }

    @JavascriptInterface
    public void pullBoth () {
        setMode(Mode.BOTH);
    }

    /**
     * Bridge calls do not arrive on the UI thread, so the mode change is posted to mUiHandler.
     */
    private void setMode (final Mode mode) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run () {
                pulltorefreshwebview.setMode(mode);
            }
        });
    }

    @JavascriptInterface
    public void showMessage(final String message){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    @SuppressWarnings("unchecked")
    public void loadComplete () {
        if (AppConfig.testEnvironmentEnabled) {
        }
        // Posted for the same thread reason; load() also calls this to reset the pull state.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                pulltorefreshwebview.onRefreshComplete();
            }
        });
    }

	/**
	 * 内置h5组件
	 */
	protected class PageWebViewClient extends WebViewClient {

		public PageWebViewClient() {
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// The indicator is shown on every page start, including .apk URLs, and hidden in
			// onPageFinished.
			jindu.setVisibility(View.VISIBLE);

				// 对apk下载进行特殊处理
				if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
					if (canDownApk()) {
						MediaFileUtil.downloadUpdate(AppContext.instance, url,
								getString(R.string.downloading));
						Toast.makeText(getApplicationContext(), "正在后台下载中", Toast.LENGTH_SHORT).show();
					}
				} else {
					super.onPageStarted(view, url, favicon);
				}

		}

		public void onPageFinished(final WebView view, String url) {
			
			if (jindu.getVisibility() == View.VISIBLE) {
				jindu.setVisibility(View.GONE);
			}

			super.onPageFinished(view, url);

			// The flag is set before the call, so later pages never send "5" again.
			if (!adLandingReported && adid != null && !"".equals(adid)) {
				if (adreporturl != null && !"".equals(adreporturl)) {
					// 上报广告
					adLandingReported = true;
					ApiClient.reportAdUpdate(adreporturl, adid, "5");
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,

		String description, String failingUrl) {
        
			// Marks the failure and blocks later "5" reports, because the blank page loaded next
			// also fires onPageFinished.
			isNetError=true;
			adLandingReported = true; // 之后的空白页不是落地成功

			view.loadUrl("about:blank");
			// pos 1 selects the step-two error layout of the dialog.
			showNeterrorDialog(1, getResources().getString(R.string.WarmTishi));
			// The "4" report is not gated by adLandingReported, so each load error sends one.
			if (adid != null && !"".equals(adid)) {
				if (adreporturl != null && !"".equals(adreporturl)) {
					// 上报广告
					ApiClient.reportAdUpdate(adreporturl, adid, "4");
				}
			}
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.info("shouldOverrideUrlLoading  "+url);

			// Any URL containing "gameurl" opens GameWebviewActivity with the full URL as the
			// "game" extra. Other URLs load in this view after the bridge is re-exposed for them.
			// Returning true in both cases keeps the WebView from handling the URL itself.
			if (url.contains("gameurl")) {
				Intent i = new Intent(getApplicationContext(),
						GameWebviewActivity.class);
				i.putExtra("game", url);

				startActivity(i);
			} else {
				jindu.setVisibility(View.VISIBLE);
				BaseH5Page.exposeBridgeFor(view, BaseWebviewActivity.this, url);
				view.loadUrl(url);
			}
			return true;
		}
	}

}
