/*
 * Runs the app's main screen: a MainPageContainer with three pages selected from bottom tabs,
 * where the tab icons and labels are recoloured by hand and each switch among pages 0 and 1 is
 * reported with timing through recordPageTime and the shared startTime field. On creation it
 * registers a province listener on the shared location client, shows a one-time overlay, and
 * checks whether a fully downloaded forced update should be installed. It repeats that check on
 * every onResume. A wallpaper chosen from the camera or gallery returns through onActivityResult
 * and is decoded, scaled and saved by WallpaperImageTask on a worker thread, which reports back on
 * the UI thread. Back needs two presses within 2000 ms to exit, and losing Wi-Fi shows a hint that
 * closes itself.
 */
package com.quabemex.news.dianjing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppStart;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.base.BasePage;
import com.quabemex.news.dianjing.ui.customview.MainPageContainer;
import com.quabemex.news.dianjing.ui.customview.PageIndication;
import com.quabemex.news.dianjing.ui.customview.TitleImageDialog;
import com.quabemex.news.dianjing.ui.customview.WallpaperView;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.news.dianjing.util.DigestUtil;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.MediaFileUtil;
import com.quabemex.news.dianjing.util.CommonUtil;
import com.quabemex.news.dianjing.util.download.DownloadHelper;

import io.vov.vitamio.Vitamio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 框架主页面
 */

public class MainActivity extends BaseActivity {

    /**
     * Bottom tabs for container positions 0, 1 and 2; each has a matching dot icon and label text
     * that the switch code recolours together.
     */
    private FrameLayout newsTab, shangjiaTab, shezhiTab;
    private ImageView newsDot, shangjiaDot, shezhiDot;
    /**
     * Pages are fetched from pageContainer by position. leftPage is loaded in initViews. lifePage
     * is loaded on the first switch to position 1. settingsPage is loaded on every tap of the
     * third tab.
     */
    private BasePage leftPage, lifePage, settingsPage;
    private MainPageContainer pageContainer;
    private PageIndication pageIndication;
    /**
     * Assigned first in onCreate and used as the Context for resources and event reports here;
     * being static, it holds the most recently created instance.
     */
    public static Context currentActivity;// 当前运行的activity实例，供其他地方使用
    private TextView newsBtnText, shangjiaBtnText, shezhiBtnText;
    /**
     * True during the 2000 ms after a first back press; a second press while it is true exits.
     */
    private boolean exitArmed = false;

    private static boolean startupFlag = true;
    /**
     * Static, so it outlives one instance. It is cleared by onPause, by the hint countdown and by
     * a page selection while Wi-Fi is down, and set back to true in onDestroy.
     */
    private static boolean pageShownFlag = true;

    private PopupWindow popupWindow;

    /**
     * Uri of the image being made into a wallpaper; set when the camera is launched or a result
     * arrives, and set to null on any result other than RESULT_OK.
     */
    private Uri photoUri;
    /**
     * Recreated on every onResume; dismissed and nulled on screen-off and in onDestroy.
     */
    private ProgressDialog progressDialog;

    private View popupView;
    /**
     * Created on the first showStepDialog call and reused afterwards.
     */
    AlertDialog stepDialog;
    /**
     * Application-wide client taken from AppContext; locationListener is registered on it in
     * initLocation and removed in onDestroy.
     */
    private LocationClient locationClient;
    public LocationCallback locationListener;
    // Handler用来发送消息，当2秒后没有按键退出推出提示标识。
    @SuppressLint("HandlerLeak")
    private Handler exitHandler = new Handler() {
        // Any message clears the flag, since what is not checked; onKeyDown posts one 2000 ms
        // after the first back press.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 当接受到消息后，将退出提示标识置为false。
            exitArmed = false;
        }
    };
    /**
     * Overlay shown only while the stored "firstuse" flag is still true.
     */
    private ImageView overImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(R.layout.activity_main);
        // ADJUST_NOTHING keeps the window from being resized or panned when the soft keyboard
        // opens.
        this.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        setSwipeBackEnable(false);
        if(AppConfig.firstUseOverlayEnabled) {
            // A missing "firstuse" entry counts as true, so a fresh install shows the overlay.
            boolean first = AppPreferences.getBooleanWithDefault("firstuse", true);
            if (first) {
                //第一次启动
                overImage = (ImageView) findViewById(R.id.mainactivity_over_image);
                overImage.setVisibility(View.VISIBLE);
                // An alpha from 1 to 1 changes nothing visible; it serves as a 3000 ms timer whose
                // end hides the overlay and stores firstuse as false, so later launches skip it.
                Animation myAnimation = new AlphaAnimation(1, 1);
                myAnimation.setDuration(3000);
                myAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        overImage.setVisibility(View.GONE);
                        AppPreferences.setBoolean("firstuse", false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                overImage.startAnimation(myAnimation);
            }
        }
        // initLocation must run first so the listener is registered before resetLocation asks for
        // a fix.
        initLocation();
        resetLocation();
        // Built here so netStateChanged finds it ready; its own null check covers calls that come
        // earlier.
        wifiHintDialog = new TitleImageDialog(MainActivity.this,
         getResources().getString(R.string.WarmTishi), null
         , getResources().getString(R.string.wifi_hint_text));
        initViews();
        if(!AppConfig.altPagesEnabled) {
            Vitamio.isInitialized(this);
        }

        ApiClient.reportMaidian(currentActivity,14049,"启动activity","");
        // After this block "updata" is false whether it was missing or true.
        if (AppPreferences.getBooleanWithDefault("updata", true)) {
            AppPreferences.setBoolean("updata", false);
        }
        // Forced-update check: update info is present, its lowest supported version code is at
        // least the installed one, forceup is 1, and a download URL was saved. Example:
        // lowversioncode 12 with installed 12 passes; installed 13 does not.
        if (AppContext.updateInfo != null &&
         (AppContext.updateInfo.getLowversioncode() >= CommonUtil
           .getVersionCode(AppContext.instance)) && 1==AppContext.updateInfo
          .getForceup() && null != AppPreferences
          .getString("apk_last_down_url") && !"".equals
           (AppPreferences.getString("apk_last_down_url"))){
            // The local file name comes from the saved URL. The prompt appears only if that file
            // exists, is a regular file and has a digest equal to the one stored under its name
            // ("nofile" when none was stored).
            String rname = AppConfig.fileNameGenerator.generate(AppPreferences
              .getString("apk_last_down_url"));
            String rfilepath = DownloadHelper.downloadDir + File.separator + rname;
            File mfile = new File(rfilepath);
            if(mfile.exists()&&mfile.isFile()&&
              DigestUtil.getFileDigest(rfilepath).equals(AppPreferences.getStringWithDefault(rname,"nofile"))) {
                showUpdateDialog();
            }
        }
        // Overwrites the start time that initViews recorded for page 0, so the first news-page
        // duration is counted from the end of onCreate.
        startTime = System.currentTimeMillis();
    }

    /**
     * The reused AlertDialog is shown first and then given step_dialog_layout, because an
     * AlertDialog installs its own content when it is first shown and would replace anything set
     * before. Only pos 1 changes the layout, to the network-error and retry form; other values
     * keep the layout's default visibility.
     */
    protected void showStepDialog(int pos,String title) {
        if (null == stepDialog) {
            stepDialog = new AlertDialog.Builder(this).create();
            if (!stepDialog.isShowing()) {
                stepDialog.show();
            }
        } else {
            if (!stepDialog.isShowing()) {
                stepDialog.show();
            }
        }
        stepDialog.setCanceledOnTouchOutside(true);
        stepDialog.setCancelable(true);
        Window window = stepDialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT,
         LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.step_dialog_layout);
        WindowManager.LayoutParams  lp = window.getAttributes();
        // Offsets the dialog's vertical position by -30 px from the default.
        lp.y = -30;
        window.setAttributes(lp);
        TextView titleText = (TextView) window.findViewById(R.id
          .tv_dialog_title_text);
        TextView view1 = (TextView) window.findViewById(R.id.tv_dialog_text);
        ImageView dismissImg = (ImageView) window.findViewById(R.id
          .iv_dialog_dismiss);
        ImageView step_2_title = (ImageView) window.findViewById(R.id
          .step_2_title);
        TextView step_2_bottom = (TextView) window.findViewById(R.id
          .step_2_bottom);
        LinearLayout step1Linearlayout = (LinearLayout) window.findViewById
          (R.id.step1_dialog_linearlayout);
        LinearLayout
          step2Linearlayout = (LinearLayout) window.findViewById(R.id
          .step2_dialog_linearlayout);
        TextView step3_bottom_text = (TextView) window.findViewById(R.id
          .step3_text_dialog);
        View lineview = window.findViewById(R.id.step_line);
        Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
        titleText.setText(title);
        if (pos == 1) {
            step_2_title.setVisibility(View.GONE);
            lineview.setVisibility(View.VISIBLE);
            step_2_bottom.setText(R.string.dialogNeterror);
            step2Linearlayout.setVisibility(View.VISIBLE);
            step1Linearlayout.setVisibility(View.GONE);
            step3_bottom_text.setVisibility(View.GONE);
            dismissImg.setVisibility(View.VISIBLE);
            submit_btn.setBackgroundResource(R.drawable.retry_selector);
        }
        // Both the close icon and the submit button only close the dialog; the retry background
        // adds no other action.
        dismissImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stepDialog.cancel();
                stepDialog.dismiss();
            }
        });
        submit_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stepDialog.cancel();
                stepDialog.dismiss();
            }
        });

    }

    private AlertDialog updateDialog;

    /*
     * 应用更新的对话框
     */
    private void showUpdateDialog() {
        // Reusing one instance and checking isShowing keeps the calls from onCreate and onResume
        // from stacking two prompts.
        if (null == updateDialog) {
            updateDialog = new AlertDialog.Builder(this).create();
            if (!updateDialog.isShowing()) {
                updateDialog.show();
            }
        } else {
            if (!updateDialog.isShowing()) {
                updateDialog.show();
            }
        }
        updateDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes it, so the button is the only way out, and that
        // starts the install.
        updateDialog.setCancelable(false);
        Window window = updateDialog.getWindow();
        // Three quarters of the screen width: 1080 px gives 1080 - 270 = 810 px.
        window.setLayout(AppConfig.screenWidth - AppConfig.screenWidth/4,
         LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.step_dialog_layout);
        WindowManager.LayoutParams  lp = window.getAttributes();
        lp.y = -30;
        window.setAttributes(lp);
        Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
        TextView titleText = (TextView) window.findViewById(R.id
          .tv_dialog_title_text);
        titleText.setText("版本更新");
        TextView view2 = (TextView) window.findViewById(R.id
          .step3_text_dialog);
        view2.setText("您有新的安装包，请安装。");
        ImageView dismissImg = (ImageView) window.findViewById(R.id
          .iv_dialog_dismiss);
        // The close icon is hidden so the prompt cannot be dismissed without installing.
        dismissImg.setVisibility(View.GONE);
        submit_btn.setText("确定");
        submit_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.cancel();
                updateDialog.dismiss();
                // Installs from the same saved URL whose downloaded file passed the digest check.
                DownloadHelper.install(MainActivity.this, AppPreferences
                  .getString("apk_last_down_url"));
                ApiClient.reportMaidian(AppContext.instance,10374,"强制升级系统安装提示","强制升级系统安装提示");
            }
        });
    }

    private void initLocation() {
        locationClient = AppContext.instance.locationClient;
        // Address data is switched on in the client's current option so fixes carry a province for
        // LocationCallback.
        LocationClientOption locOption = locationClient.getLocOption();
        locOption.setIsNeedAddress(true);
        locationClient.setLocOption(locOption); // 设置LocationClientOption
        locationListener = new LocationCallback();
        locationClient.registerLocationListener(locationListener);
    }

    private void resetLocation() {
        if (locationClient != null) {
            locationClient.start();
            // A location is requested only if start() left the client marked as started.
            if (locationClient.isStarted()) {
                locationClient.requestLocation();
            }
        }
    }

    @Override
    protected void onScreenOn() {
    }

    @Override
    protected void onScreenOff() {
        LogUtil.info("mainactivity","onscreenoff___is_runing");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        //关闭软键盘
        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    private void initViews() {
        pageContainer = (MainPageContainer) findViewById(R.id.page_container);
        newsTab = (FrameLayout) findViewById(R.id.xinwen);
        shangjiaTab = (FrameLayout) findViewById(R.id.shangjia);
        shezhiTab = (FrameLayout) findViewById(R.id.shezhi);
        newsDot = (ImageView) findViewById(R.id.xinwen_dian);
        shangjiaDot = (ImageView) findViewById(R.id.shangjia_dian);
        shezhiDot = (ImageView) findViewById(R.id.shezhi_dian);
        newsBtnText = (TextView) findViewById(R.id.xinwen_BtnText);
        shangjiaBtnText = (TextView) findViewById(R.id.shangjia_BtnText);
        shezhiBtnText = (TextView) findViewById(R.id.shezhi_BtnText);
        // The container is refreshed before any page is selected or fetched, so getPage finds the
        // pages.
        pageContainer.refresh();

        // Page 0 is selected and its timing started before the change listener is attached.
        pageContainer.setCurrentItem(0);
        recordPageTime(0,"starttime");
        pageContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page selection while Wi-Fi is down only logs and clears the flag, once per
                // flag cycle; the tab icons change only in the switch code.
                if (!AppContext.wifiConnected && pageShownFlag) {
                    LogUtil.info("MainActivity-------onPageSelected");
                    pageShownFlag = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        leftPage = pageContainer.getPage(0);
        leftPage.load();

        // Tabs 0 and 1 share switchToNews and switchToLife with the push handlers, so the icons
        // and timing stay the same whichever path switches.
        newsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToNews();
            }
        });
        shangjiaTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToLife();

            }
        });

        shezhiTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The old position is read before switching so its timing can be ended.
                int oldpagenumber = pageContainer.getCurrentItem();
                ApiClient.reportMaidian(currentActivity, 14046, "进入我的页面", "");
                pageContainer.setCurrentItem(2);
                newsDot.setBackgroundResource(R.drawable.xinwe_b);
                shangjiaDot.setBackgroundResource(R.drawable.shenghuo_b);
                shezhiDot.setBackgroundResource(R.drawable.wode_h);
                newsBtnText.setTextColor(currentActivity.getResources().getColor(R.color.white));
                shangjiaBtnText.setTextColor(currentActivity.getResources().getColor(R.color.white));
                shezhiBtnText.setTextColor(currentActivity.getResources().getColor(R.color.color_icon_btnbg_h));
                if (leftPage != null) {
                    leftPage.onPause();
                }
                // Unlike the life page, the third page is loaded again on each tap.
                if (settingsPage == null) {
                    settingsPage = pageContainer.getPage(2);
                    settingsPage.load();
                } else {
                    settingsPage.load();
                }
                // Only an end time is sent: recordPageTime ignores position 2, so no start time is
                // recorded here, and leaving page 2 later sends nothing.
                if (oldpagenumber != 2) {
                    recordPageTime(oldpagenumber, "endtime");
                }

            }
        });
        popupView = getLayoutInflater().inflate(R.layout.popwindow, null);
        // The popup spans the full width and is 180 dp high, converted to px for this display.
        int px = MediaFileUtil.dipToPx(this, 180);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, px);
        popupWindow.setFocusable(true);
        // A focusable popup with a background drawable closes on the back key and on touches
        // outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        String pagename = this.getIntent().getStringExtra("pagename");
        // A "shangjia" extra opens the life tab at launch; this immediately ends the timing that
        // initViews started for page 0.
        if(pagename != null && "shangjia".equals(pagename)) {
            switchToLife();
        }
    }

    private void switchToLife() {
        int oldpagenumber = pageContainer.getCurrentItem();
        ApiClient.reportMaidian(currentActivity, 37003, "进入生活页面", "");
        pageContainer.setCurrentItem(1);
        newsDot.setBackgroundResource(R.drawable.xinwe_b);
        shangjiaDot.setBackgroundResource(R.drawable.shenghuo_h);
        shezhiDot.setBackgroundResource(R.drawable.wode_b);
        newsBtnText.setTextColor(currentActivity.getResources().getColor(R.color.white));
        shangjiaBtnText.setTextColor(currentActivity.getResources().getColor(R.color.color_icon_btnbg_h));
        shezhiBtnText.setTextColor(currentActivity.getResources().getColor(R.color.white));
        // The news page is paused when it is hidden; switchToNews does not resume it.
        if (leftPage != null) {
            leftPage.onPause();
        }
        // Loaded only on the first switch; later switches show the page as it was left.
        if (lifePage == null) {
            lifePage = pageContainer.getPage(1);
            lifePage.load();
        }
        // Timing is recorded only when the page actually changes, so tapping the current tab again
        // reports nothing.
        if (oldpagenumber != 1) {
            recordPageTime(oldpagenumber, "endtime");
            recordPageTime(1, "starttime");
        }
    }

    private void switchToNews() {
        int oldpagenumber = pageContainer.getCurrentItem();
        ApiClient.reportMaidian(currentActivity, 40064, "进入资讯页面", "");
        pageContainer.setCurrentItem(0);
        newsDot.setBackgroundResource(R.drawable.xinwe_h);
        shangjiaDot.setBackgroundResource(R.drawable.shenghuo_b);
        shezhiDot.setBackgroundResource(R.drawable.wode_b);
        newsBtnText.setTextColor(currentActivity.getResources().getColor(R.color.color_icon_btnbg_h));
        shezhiBtnText.setTextColor(currentActivity.getResources().getColor(R.color.white));
        shangjiaBtnText.setTextColor(currentActivity.getResources().getColor(R.color.white));
        // leftPage is normally set by initViews, so this load runs only if it is still null.
        if (leftPage == null) {
            leftPage = pageContainer.getPage(0);
            leftPage.load();
        }
        if (oldpagenumber != 0) {
            recordPageTime(oldpagenumber, "endtime");
            recordPageTime(0, "starttime");
        }
    }

    /**
     * 推送在应用运行时发来的页号：0 新闻，2 商家（生活）
     */
    @Override
    protected void pageSwitch(int toTab) {
        if (toTab == 0) {
            switchToNews();
        } else if (toTab == 2) {
            switchToLife();
        }
    }

    @Override
    protected void mainpageSwitch(int toTab) {
        LogUtil.info("push___main_receive_totab:" + toTab);
        // This push path uses 1 for the life tab, while pageSwitch uses 2.
        if (toTab == 0) {
            switchToNews();
            LogUtil.info("push___main_receive0");
        } else if (1 == toTab) {
            LogUtil.info("push___main_receive1");
            switchToLife();
        }
        // The base class handling runs after the local tab switch.
        super.mainpageSwitch(toTab);
    }

    private void startDismissCountdown() {
        // Runs for 2000 ms with a tick every 1000 ms, so the hint closes after two seconds.
        new DismissCountdown(2000, 1000).start();
    }

    public void showWallpaperChooser() {
        ApiClient.reportMaidian(AppContext.instance,14000,"自定义修改壁纸","");
        // The popup is placed at the bottom of the window that holds shezhiTab. The listeners
        // below are set again on every call, replacing the earlier ones.
        popupWindow.showAtLocation(shezhiTab, Gravity.BOTTOM, 0, 0);
        Button bt_photograph = (Button) popupView.findViewById(R.id.bt_photograph);

        Button bt_photochoosertask = (Button) popupView.findViewById(R.id.bt_photochoosertask);
        Button bt_cancel = (Button) popupView.findViewById(R.id.bt_cancel);
        // 拍照
        bt_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Uri also goes into AppContext.cameraPhotoUri, because the camera result (request
                // 10) reads it from there rather than from this field. The field is lost if the
                // activity is recreated while the camera is open.
                photoUri = MediaFileUtil.getCameraOutputUri();
                // The Uri is published to AppContext only when its text is non-empty.
                if (!TextUtils.isEmpty(photoUri.toString())) {
                    LogUtil.error("photo", "path write===" + photoUri);
                    AppContext.cameraPhotoUri = photoUri;
                }
                // When no camera app can be launched this returns false and a toast appears; the
                // popup closes either way.
                boolean success = MediaFileUtil.startCameraCapture(MainActivity.this, photoUri);

                if (!success) {
                    Toast.makeText(AppContext.instance, R.string.cameraMiss, Toast.LENGTH_SHORT).show();
                }
                ApiClient.reportMaidian(AppContext.instance,14008,"通过拍照设置壁纸","");

                popupWindow.dismiss();

            }
        });
        // 选择本地图片
        bt_photochoosertask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picked image comes back in onActivityResult as the Uri in the result data.
                boolean success = MediaFileUtil.startGalleryPick(MainActivity.this);
                ApiClient.reportMaidian(AppContext.instance,14009,"选取本机图片设置壁纸","");

                if (!success) {
                    Toast.makeText(AppContext.instance, R.string.galleryMiss, Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
            }
        });
        // 取消
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApiClient.reportMaidian(AppContext.instance,14010,"放弃自定义修改","");

                // Closes only if still showing, so a repeated tap does nothing.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info("MainActivity----onDestroy()---");
        // The dialog is dismissed only when it exists and is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Resets the static flag so the next instance starts with it set.
        pageShownFlag = true;
        // 共享的定位客户端不再持有已关闭的主页
        locationClient.unRegisterLocationListener(locationListener);
        // 主页已关闭：之后的推送要重新打开主页，而不只是发切换页面的广播
        AppStart.appStarted = false;
    }


    private long startTime;

    /**
     * Sends a page-timing event for positions 0 and 1. "starttime" first resets startTime to now;
     * "endtime" adds the stored start and the elapsed time.
     */
    private void recordPageTime(int pagenumber, String timetype) {
        LogUtil.info("readtime___pagenumber_mainactivity:" + pagenumber + "      timetype:" + timetype);
        // Position 2 and any other value send nothing.
        if (pagenumber >= 0 && pagenumber <= 1) {
            if ("starttime".equals(timetype)) {
                startTime = System.currentTimeMillis();
            }
            long currentime = System.currentTimeMillis();
            String[] pageid = new String[]{"10301", "10302"};
            String[] pagename = new String[]{"资讯", "生活"};
            HashMap<String, String> pagemap = new HashMap<>();
            pagemap.put("beanid", pageid[pagenumber]);
            pagemap.put("dingkaiaction", pagename[pagenumber]);
            pagemap.put("timetype", timetype);
            pagemap.put("newstime", currentime + "");
            if ("endtime".equals(timetype)) {
                pagemap.put("starttime", startTime + "");
                // Example: startTime 1000 and now 4000 for position 1 with "endtime" give beanid
                // 10302, newstime 4000, starttime 1000 and duration 3000.
                pagemap.put("duration", (currentime - startTime) + "");
            }
            ApiClient.reportMaidianFromMap(pagemap);
        }
    }

    /**
     * 图片处理线程
     */
    private static class WallpaperImageTask implements Runnable {

        Bitmap cachedBitmap;

        /**
         * Passed to scaleAndRotateBitmap to choose whether the image is rotated.
         */
        private boolean rotate;

        /**
         * Callbacks are always posted through activity.runOnUiThread, so implementations may touch
         * views.
         */
        interface ImageHandleListener {

            void onComplete(); // 完成时的动作，通知ui线程

            void onFailure(); // 失败时，通知ui线程

        }

        /**
         * Used only to post callbacks to the UI thread; the class is static, so this is its only
         * link to the activity.
         */
        private Activity activity;

        private ImageHandleListener listener;

        private File targetFile;

        public WallpaperImageTask(boolean rotate, @NonNull Activity activity, File targetFile, @NonNull ImageHandleListener imageHandleListener) {
            this.rotate = rotate;
            this.activity = activity;
            this.targetFile = targetFile;
            this.listener = imageHandleListener;
        }

        @Override
        public void run() {
            // A null or missing file reports failure at once, without decoding.
            if (null == targetFile || !targetFile.exists()) {
                LogUtil.infoWithMethod("MainActivity", "ImageHandle", "targetFile not exists");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure();
                    }
                });
                return;
            }

            long startTime = System.currentTimeMillis();
            String targetFilePath = targetFile.getPath();

            BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inPurgeable = true;
            opt.inInputShareable = true;

            // 获取图片基本参数
            opt.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
            // allocated.
            BitmapFactory.decodeFile(targetFilePath, opt);

            // Both ratios use the image height. Example: height 3000 on a 1080 x 1920 screen gives
            // scaleX about 2.78 and scaleY about 1.56.
            float scaleX = opt.outHeight * 1.0f / (AppConfig.screenWidth
              * 1.0f);
            float scaleY = opt.outHeight * 1.0f / (AppConfig.screenHeight
              * 1.0f);
            // A null file here means the image directory could not be provided, and the task stops
            // with onFailure.
            File cacheImgFile = MediaFileUtil.getOutputMediaFile(MediaFileUtil.TYPE_IMAGE);
            // 图片目录建不成时同样报失败
            if (cacheImgFile == null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure();
                    }
                });
                return;
            }

            BitmapFactory.Options options = new  BitmapFactory.Options ();

            // With the ratios above, max is 2.78, so inSampleSize is 3 and each side is decoded at
            // about one third. At scale 1 or below the default leaves the image unsampled.
            float scale = Math.max(scaleX, scaleY);  // 图片过大时缩小采样，防止加载时内存溢出
            if(scale > 1 && scale <= 4){
                options.inSampleSize = 3;
            }else if (scale > 4){
                options.inSampleSize = 4;
            }
            Bitmap cameraBitmap = BitmapFactory.decodeFile(targetFilePath, options);
            // A PNG copy of the sampled bitmap goes to the download directory under the source
            // file's name.
            saveBitmap(cameraBitmap,DownloadHelper.downloadDir + File.separator + targetFile.getName());
            // The result is fitted to the screen size and may be rotated; the returned bitmap
            // replaces the sampled one.
            cameraBitmap = MediaFileUtil.scaleAndRotateBitmap(
             targetFilePath, rotate, cameraBitmap, AppConfig.screenWidth,
              AppConfig.screenHeight);

            MediaFileUtil.saveBitmapToFile(
              cacheImgFile.getPath(), cameraBitmap, 99); // 保存壁纸图片

            // The new path is stored before reloadWallpaper is called.
            AppPreferences.setString("wallpaperFilePath",
              cacheImgFile.getPath());

            LogUtil.error("photo", "setting run...." + cacheImgFile.getPath());

            // onComplete is posted to the UI thread from the wallpaper's ready callback, not right
            // after saving.
            WallpaperView.reloadWallpaper(new
              WallpaperView.WallpaperReadyListener() {

                @Override
                public void onReady() {
                    LogUtil.infoWithMethod("Mainactivity", "ImageHandle", "cost time:" + (System
                      .currentTimeMillis() - startTime));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete();
                        }
                    });

                }
            });

            // The bitmap is recycled only if it has not been recycled already.
            if (!cameraBitmap.isRecycled()) {
                cameraBitmap.recycle();    // 回收图片所占的内存
                System.gc();  // 提醒系统及时回收
            }
        }
    }

    /**
     * A null bitmap is only logged. Otherwise the file is overwritten (append false), and any
     * write error is printed and not passed on.
     */
    public static void saveBitmap(Bitmap photo,String spath) {
        if(photo==null) {
            LogUtil.debug("photo is null");
        }else {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                  new FileOutputStream(spath, false));
                // PNG is lossless, so the quality value 100 has no effect.
                photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An inner class, so it can stop this activity's locationClient once a province arrives.
     */
    public class LocationCallback implements BDLocationListener {

        /**
         * Empty province names are ignored. Only a non-empty one is stored in
         * AppContext.province and followed by locationClient.stop().
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            String provinceName = location.getProvince();
            if(!TextUtils.isEmpty(provinceName)) {
                AppContext.province = provinceName;
                locationClient.stop();
            }
        }

    }

    /**
     * Also used by DismissCountdown, which closes it when the 2000 ms run ends.
     */
    private TitleImageDialog wifiHintDialog;

    class DismissCountdown extends CountDownTimer {
        public DismissCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            LogUtil.info("devtag", "计时完毕");
            // Closes the hint and clears pageShownFlag once the full 2000 ms have passed.
            wifiHintDialog.dismiss();
            pageShownFlag = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtil.info("devtag", "倒计时" + millisUntilFinished);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result codes other than RESULT_OK clear photoUri.
        if (resultCode == Activity.RESULT_OK) {

            // Request 8 takes the Uri from the returned data, and request 10 takes it from
            // AppContext.cameraPhotoUri. The success toast appears before the image is processed, so a
            // later failure shows photoMiss as well.
            if (requestCode == MediaFileUtil.REQUEST_CODE_CAPTURE  || requestCode == MediaFileUtil.REQUEST_CODE_PICK) {
                // Shown as soon as a result arrives, before the file is resolved or processed.
                Toast.makeText(AppContext.instance, "自定义壁纸设置成功", Toast.LENGTH_SHORT).show();
                LogUtil.info("devtag", "data" + data);

                if (requestCode == MediaFileUtil.REQUEST_CODE_PICK) {
                    photoUri = data.getData();
                }
                if (requestCode == MediaFileUtil.REQUEST_CODE_CAPTURE) {
                    photoUri = AppContext.cameraPhotoUri;
                }
                LogUtil.error("photo", "path read===" + photoUri);
                // A Uri that cannot be turned into a file ends handling here with only a log line.
                File imageFile = MediaFileUtil.getFileFromUri(this, photoUri);

                if (imageFile == null) {
                    LogUtil.error("photo", "photo===nullnullnull");
                    return;
                }

                // rotate true asks the scaling step to rotate the image; the task runs on a new
                // thread started below.
                WallpaperImageTask imageHandle = new WallpaperImageTask(true, this,
                  imageFile, new WallpaperImageTask
                  .ImageHandleListener() {

                    @Override
                    public void onComplete() {

                        // Broadcast after the wallpaper is ready, with gone_ad_text true; the
                        // stored source type is set to "3".
                        Intent intent = new Intent("news.dianjing" +
                          ".intent.action.changeWallpaper");
                        intent.putExtra("gone_ad_text", true);
                        LogUtil.info("wallpaper","Mainactivity____789");
                        LogUtil.error("photo", "setting onComplete");
                        AppPreferences.setIsLocalAndHttp(MainActivity.this,"3");
                        sendBroadcast(intent);
                        ApiClient.reportMaidian(currentActivity,14045,"自定义壁纸设置成功","");
                        LogUtil.info("wallpaper","Mainactivity  ad__pic:"+AppPreferences.getBoolean("is_show_ad_pic"));
                        // The custom-picture flag is set only when the advertising-picture flag is
                        // already true.
                        if(AppPreferences.getBoolean("is_show_ad_pic")){
                            AppPreferences.setBoolean("is_show_coustum_pic",true);
                        }

                    }

                    @Override
                    public void onFailure() {

                        // Runs on the UI thread, posted there by the task.
                        Toast.makeText(MainActivity.this, R.string.photoMiss, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });

                new Thread(imageHandle).start();

            }
        } else {
            // RESULT_OK is -1, so the result code 1 checked below also comes through this branch.
            photoUri = null;
        }
        LogUtil.warn("onActivityResult执行了-----------------");
        LogUtil.warn("onActivityResult执行了---------请求码---" + requestCode+"__"+resultCode);
        // Request and result code 1 both mean the subscribed categories changed; the news page
        // gets the new list.
        if (requestCode == 1&&resultCode==1) {// 订阅栏目修改后，更新资讯页
            ArrayList<Category> myChannelCategoryList = AppContext.categories;
            BasePage page = pageContainer.getPage(0);
            // Applied only to a news page of the expected type and only for a non-empty list.
            if(page != null && page instanceof  LeftNewsPageClient_new && myChannelCategoryList != null && myChannelCategoryList.size() != 0) {
                ((LeftNewsPageClient_new)page).updateCategories(myChannelCategoryList);
                // Clearing the shared lists after use stops the same list from being applied
                // twice.
                AppContext.leftCategoryData = null;
                AppContext.categories = null;
            }
        }
    }

    /***
     * 按下返回按钮。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called for the back key, so its default handling does not run
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断是否设置退出提示标识。
            if (exitArmed) {
                // 标识为true，直接退出应用。
                exitArmed = false;
                killDetailProcess();
                // Timing for the visible page ends before the activity finishes; for position 2
                // recordPageTime sends nothing.
                recordPageTime(pageContainer.getCurrentItem(), "endtime");
                noanimfinish();
            } else {
                // 标识为false，显示退出提示，同时将提示标识置为true。
                Toast.makeText(AppContext.instance, "再按一次退出点睛PRO", Toast.LENGTH_SHORT).show();
                // 设置标识为true。
                exitArmed = true;
                // 设置一个Handler，当2秒不触发事件时将标识自动设置为false。
                Message message = new Message();
                message.what = 1;
                // Clears exitArmed 2000 ms later if no second press comes first.
                exitHandler.sendMessageDelayed(message, 2000);
            }
            return false;
        } else {
            // 使用系统默认的事件结束事件。
            return super.onKeyDown(keyCode, event);
        }
    }

    private void killDetailProcess() {
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);
        // Kills the first process named ":newsDetail" found among running processes and stops
        // searching; killProcess affects only processes that Android lets this app kill.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if ("com.quabemex.news.dianjing:newsDetail".equals(appProcess.processName)) {
                android.os.Process.killProcess(appProcess.pid);
                break;
            }
        }
    }

    @Override
    protected void musicStart() {
        // Music state is shown only when page 0 is the news page type; otherwise nothing happens.
        BasePage leftPage = pageContainer.getPage(0);
        if (leftPage != null && leftPage instanceof LeftNewsPageClient_new) {
            ((LeftNewsPageClient_new) leftPage).showMusicPlaying();
        }
    }

    @Override
    protected void musicStop() {
        BasePage leftPage = pageContainer.getPage(0);
        if (leftPage != null && leftPage instanceof LeftNewsPageClient_new) {
            ((LeftNewsPageClient_new) leftPage).showMusicPaused();
        }
    }

    @SuppressWarnings("unused")
    private void openAppSettings(Context context, String service_Name) {
        // Logs the running tasks and processes, then opens the system application settings with
        // this package as data.
        ActivityManager manager = (ActivityManager) context
          .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            LogUtil.debug("task is ===" + task.topActivity.toString());
        }
        for (ActivityManager.RunningAppProcessInfo task : manager
          .getRunningAppProcesses()) {
            LogUtil.debug("task processName is ===" + task.processName);
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);

        Uri uri = Uri.fromParts("package", "com.quabemex.news.dianjing", null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.info("Main", "onresume_1");
        // A new non-cancelable ProgressDialog replaces the previous one on every resume.
        progressDialog = new ProgressDialog(this);
        LogUtil.info("Main", "onresume_2");
        progressDialog.setCancelable(false);
        LogUtil.info("Main", "onresume_3");
        // Covers a resume where leftPage was not set; it is only fetched here, not loaded.
        if (leftPage == null) {
            leftPage = pageContainer.getPage(0);
        }
        LogUtil.info("Main", "onresume_4");
        if (pageContainer != null) {
            pageContainer.onResume();
        }
        LogUtil.info("Main", "onresume_5");
        ApiClient.getOperatorName(getApplicationContext());
        LogUtil.info("Main", "onresume_6");
        // Same forced-update check as in onCreate, so returning to the screen brings the prompt
        // back until the update is installed.
        if (AppContext.updateInfo != null &&
          (AppContext.updateInfo.getLowversioncode() >= CommonUtil
            .getVersionCode(AppContext.instance)) && 1==AppContext.updateInfo
          .getForceup() && null != AppPreferences
          .getString("apk_last_down_url") && !"".equals
          (AppPreferences.getString("apk_last_down_url"))){
            String rname = AppConfig.fileNameGenerator.generate(AppPreferences
              .getString("apk_last_down_url"));
            String rfilepath = DownloadHelper.downloadDir + File.separator + rname;
            File mfile = new File(rfilepath);
            if(mfile.exists()&&mfile.isFile()&&
              DigestUtil.getFileDigest(rfilepath).equals(AppPreferences.getStringWithDefault(rname,"nofile"))) {
                showUpdateDialog();
            }
        }
        LogUtil.info("Main", "onresume_7");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing clears the flag so that later page selections do not log it again.
        pageShownFlag = false;
        if (pageContainer != null) {
            pageContainer.onPause();
        }
    }

    /**
     * The hint shows only when disconnected with a network type other than -1 and no hint pending.
     * wifiHintShown keeps it from showing again until a reconnection clears the flag. It closes
     * itself after 2000 ms.
     */
    @Override
    protected void netStateChanged(int currState) {
        if (!AppContext.wifiConnected && AppContext.networkType != -1
          && !AppContext.wifiHintShown) {
            // Normally created in onCreate; this builds it again only if it is missing.
            if(wifiHintDialog == null) {
                wifiHintDialog = new TitleImageDialog(MainActivity.this,
                 getResources().getString(R.string.WarmTishi), null
                 , getResources().getString(R.string.wifi_hint_text));
            }
            wifiHintDialog.show();
            AppContext.wifiHintShown = true;
            // Each new show starts a fresh 2000 ms countdown that closes it.
            startDismissCountdown();
        }

        if (AppContext.wifiConnected && AppContext.wifiHintShown) {
            AppContext.wifiHintShown = false;
        }
    }

}
