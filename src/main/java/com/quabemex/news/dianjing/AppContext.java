/*
 * Keeps process-wide state in plain, unsynchronised static fields that activities read and write
 * directly, and sets it up once per process. attachBaseContext publishes instance before anything
 * else. onCreate then measures the screen, starts push, sets the default page background,
 * initialises the image loader and location client, and records the current network. Two receivers
 * stay registered for the life of the process: one refreshes networkType and wifiConnected on
 * every connectivity change, the other relays the system screen on/off broadcasts as the app's own
 * actions.
 */
package com.quabemex.news.dianjing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.news.dianjing.bean.MusicBean;
import com.quabemex.news.dianjing.bean.UpdateInfoBean;
import com.quabemex.news.dianjing.jni.Jni;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.OkHttpImageDownloader;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用程序类：保存进程内共享的状态
 */
public class AppContext extends Application {

    private static final String TAG = "AppContext";

    /**
     * Non-null from attachBaseContext onwards, so any component created later in the process, such
     * as AppStart, can reach the application through it.
     */
    public static AppContext instance;

    /** 当前播放列表 */
    public static List<MusicBean> musicList = new ArrayList<MusicBean>();
    public static UpdateInfoBean updateInfo;
    /** 新闻频道，编辑频道时与 EditCategoryActivity 共用同一个列表 */
    public static ArrayList<Category> categories;
    public static LeftNewsCategoryJsonBean leftCategoryData;
    /** 拍照壁纸的输出 Uri */
    public static Uri cameraPhotoUri;
    /** 定位得到的省份，新闻列表请求以 province 发送 */
    public static String province = "";
    /** 当前频道是"视频" */
    public static boolean videoChannelShown;
    public static boolean analyticsEnabled;
    /** 是否连着 Wi-Fi */
    public static boolean wifiConnected;
    /** 6 Wi-Fi，5 移动网络，-1 无网络（与 BaseActivity.netStateChanged 相同） */
    public static int networkType = -1;
    /** 非 Wi-Fi 提示已显示，重新连上 Wi-Fi 后清除 */
    public static boolean wifiHintShown;
    /** 网页和设置页的背景 */
    public static Drawable pageBackground;

    /** 共用的百度定位客户端 */
    public LocationClient locationClient;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 早于 onCreate：清单里的接收器（PushReceiver）在字段初始化时就用 instance
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 每种启动（桌面、推送）都量屏幕：BaseActivity 的右滑关闭区域用 screenWidth
        AppConfig.initScreenMetrics(this);
        JPushInterface.init(this);
        // A single shared drawable; replacing this field changes the background of every page that
        // reads it afterwards.
        pageBackground = new ColorDrawable(Color.WHITE);
        // ImageLoader must be initialised before any view asks it for an image, so this runs here,
        // ahead of every activity.
        initImageLoader();
        locationClient = new LocationClient(this);
        // Sets networkType and wifiConnected before the first activity runs, instead of waiting
        // for the first connectivity broadcast.
        updateNetworkState();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkState();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // 系统的亮屏、灭屏广播只能动态注册，收到后发出各页面监听的应用内动作
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter holds only SCREEN_OFF and SCREEN_ON, so any action other than
                // SCREEN_OFF is relayed as actionScreenOn.
                sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                        ? ApiConstants.IntentActions.actionScreenOff : ApiConstants.IntentActions.actionScreenOn));
            }
        }, screenFilter);
    }

    /**
     * Configures the global ImageLoader once per process; only the downloader is set, and every
     * other setting keeps the library's default.
     */
    private void initImageLoader() {
        // 图片经 OkHttp 下载，连接和读取各 30 秒超时
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new OkHttpImageDownloader(this, 30 * 1000, 30 * 1000))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Maps the active network to a code. Connected Wi-Fi gives 6 and connected mobile gives 5; no
     * active network, one still connecting, or any other type gives -1. wifiConnected is derived
     * from that code, so after a call the two fields never disagree.
     */
    private void updateNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = 6;
        } else if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            networkType = 5;
        } else {
            networkType = -1;
        }
        wifiConnected = networkType == 6;
    }

    /**
     * 把包名和本机注册的地址交给原生的卸载监听（jni.Jni）。它的原生库不在本项目中，
     * 没有它时不做监听，只记一条日志。
     */
    public void startUninstallTracking() {
        // The stored uid is appended to profilesUrl as it is; no separator is added here.
        String apiurl = ApiConstants.MpjUrls.profilesUrl + AppPreferences.getUid(this);
        // Only a failed native link is caught and logged, and the app then carries on without
        // tracking; any other error from the call propagates.
        try {
            new Jni().getCallback(getPackageName(), apiurl);
        } catch (UnsatisfiedLinkError e) {
            LogUtil.logException(TAG, e);
        }
    }
}
