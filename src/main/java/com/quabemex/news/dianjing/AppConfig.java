/*
 * Holds app-wide settings shared as static fields: compile-time feature flags, runtime switches,
 * storage directory names, cache lifetimes and the screen size. initScreenMetrics fills the screen
 * fields from a Context, and the rest of the app reads and writes the others directly. STATE is
 * the playback state that MusicService writes, using its STATE_PLAYING and STATE_STOPPED values.
 */
package com.quabemex.news.dianjing;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 应用配置类
 * <p>
 * 包含应用的全局配置常量与屏幕参数。
 */
public class AppConfig {

    public static final boolean DEBUG = false;

    public static final boolean STAGING_SERVER = false;

    public static final boolean MOCK_DATA = false;

    public static final boolean VERBOSE_NET_LOG = false;

    public static final boolean SPLASH_ENABLED = true;

    public static final boolean COMPRESS_IMAGES = false;
    /**
     * Unlike the final flags above, these switches are plain static fields, so they can change at
     * runtime.
     */
    public static boolean logEnabled = false;
    public static boolean testEnvironmentEnabled = false;
    public static boolean guangdiantongEnabled = true;
    public static boolean shareAndAdsEnabled = true;
    public static boolean firstUseOverlayEnabled = false;
    public static boolean autoPlayEnabled = true;
    public static boolean testModeEnabled = false;
    public static boolean altPagesEnabled = false;
    public static boolean newLeftNewsPageEnabled = true;

    // ==================== 目录配置 ====================

    /** 缓存目录名 */
    public static final String CACHE_DIR = "newsdianjing/cache";

    /** 保存目录名 */
    public static final String SAVE_DIR = "newsdianjing/save";

    /** 调试文件目录 */
    public static final String DEBUG_DIR = "newsdianjing/debug";

    // ==================== 缓存配置 ====================

    /** 一周（毫秒） */
    public static final long CACHE_WEEK_MS = 7 * 24 * 60 * 60 * 1000L;

    /** 三天（毫秒） */
    public static final long CACHE_THREE_DAYS_MS = 3 * 24 * 60 * 60 * 1000;

    // ==================== 屏幕相关 ====================

    /** 屏幕密度 */
    public static float screenDensity;

    /** 屏幕宽度（像素） */
    public static int screenWidth;

    /** 屏幕高度（像素） */
    public static int screenHeight;

    public static final com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator fileNameGenerator;
    /**
     * Starts at one week: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The L suffix in CACHE_WEEK_MS
     * makes that product a long.
     */
    public static long cacheExpireMs = CACHE_WEEK_MS;
    // 音乐播放状态：100010 播放中，100011 已停止
    public static int STATE = 100011;
    public static int selectedIndex = -1;
    public static String pendingMessage = "";
    public static int clickCount = 0;
    public static int musicScreenOpen = 0;

    static {

        // One generator is created when the class loads and is shared by all its users.
        fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator();
    }

    /**
     * 初始化屏幕参数
     * <p>
     * 获取屏幕尺寸信息。
     *
     * @param context 上下文
     */
    public static void initScreenMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics. Until this method runs, screenWidth and
        // screenHeight hold 0 and screenDensity holds 0.0f.
        display.getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
    }

}
