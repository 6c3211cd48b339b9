/*
 * Keeps the app's settings in one private SharedPreferences file, named by CACHE_NAME, behind
 * static typed getters and setters. Most accessors open that file through AppContext.instance,
 * while the uid, gesture, lockscreen and wallpaper-flag accessors use the Context the caller
 * passes, which opens the same file. Every accessor holds the AppPreferences class lock while it
 * reads or edits, so calls from different threads of this process run one at a time. Setters use
 * apply, and removeWallpapers uses commit. The public string constants are the keys callers pass
 * to the generic methods, and WALLPAPER_CATEGORY_MAP turns a wallpaper category label into its
 * key.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabemex.news.dianjing.AppContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * preference储存工具类
 */
public final class AppPreferences {
    // 储存key
    public static final String WEATHER_INFO_TIME = "weatherinfotime";
    /**
     * Keys for the generic methods: a value stored under a key must be read back with the matching
     * type, so a key written with setLong has to be read with getLong and not getString.
     */
    public static final String APP_TIME = "apptime";
    public static final String SERVER_VERSION = "serverversion";
    public static final String WALLPAPER_INFO_TIME = "wallpaperinfotime";
    public static final String IS_GUIDE_FIRST = "isguidefirst";
    public static final String IS_LIFT_FIRST = "isliftfirst";
    public static final String IS_RIGHT_FIRST = "isrightfirst";
    public static final String MESSAGE_AD = "messagead";

    //壁纸分类
    public static final String WALLPAPER_CATEGORY = "wallpaperinfofenlei";
    /**
     * Each category key is WALLPAPER_CATEGORY followed by an underscore and a suffix, and
     * WALLPAPER_CATEGORY_MAP lists these keys as its values.
     */
    public static final String WALLPAPER_CATEGORY_CHAHUA = "wallpaperinfofenlei_chahua";
    public static final String WALLPAPER_CATEGORY_DONGWU = "wallpaperinfofenlei_dongwu";
    public static final String WALLPAPER_CATEGORY_FENGJING = "wallpaperinfofenlei_fengjing";
    public static final String WALLPAPER_CATEGORY_JIJIAN = "wallpaperinfofenlei_jijian";
    public static final String WALLPAPER_CATEGORY_JINGWU = "wallpaperinfofenlei_jingwu";
    public static final String WALLPAPER_CATEGORY_MEINV = "wallpaperinfofenlei_meinv";
    public static final String WALLPAPER_CATEGORY_MEISHI = "wallpaperinfofenlei_meishi";
    public static final String WALLPAPER_CATEGORY_MENGMENGDA = "wallpaperinfofenlei_mengmengda";
    public static final String WALLPAPER_CATEGORY_MENGHUAN = "wallpaperinfofenlei_menghuan";
    public static final String WALLPAPER_CATEGORY_RENWU = "wallpaperinfofenlei_renwu";
    public static final String WALLPAPER_CATEGORY_SHENGHUO = "wallpaperinfofenlei_shenghuo";
    public static final String WALLPAPER_CATEGORY_SUYA = "wallpaperinfofenlei_suya";
    public static final String WALLPAPER_CATEGORY_WEIMEI = "wallpaperinfofenlei_weimei";
    public static final String WALLPAPER_CATEGORY_WENYI = "wallpaperinfofenlei_wenyi";
    public static final String WALLPAPER_CATEGORY_QINGXIN = "wallpaperinfofenlei_qingxin";
    /**
     * Unlike most keys in this group, it is not a value in WALLPAPER_CATEGORY_MAP, so no label
     * lookup returns it.
     */
    public static final String WALLPAPER_CATEGORY_ZHIWU = "wallpaperinfofenlei_zhiwu";
    /**
     * This key sits among the category keys but does not carry the category prefix and is not in
     * WALLPAPER_CATEGORY_MAP.
     */
    public static final String LOCK_OTHER_PAGE = "lockOtherPage";
    public static final String WALLPAPER_CATEGORY_ERCIYUAN = "wallpaperinfofenlei_erciyuan";
    public static final String WALLPAPER_CATEGORY_JIERI = "wallpaperinfofenlei_jieri";
    public static final String LEFT_CHANNEL_LIST_ORDER = "MY_LEFT_CHANNEL_LIST_ORDER";

    public static final String IS_CONNECTED = "isconnected";
    public static final String CHANGE_TO_APP_VERSION = "change_to_app_version";

    /**
     * 记录浮窗随机显示的版本 更新日期
     */
    public static final String FLOAT_VERSION_UPDATE_TIME_DAY = "float_verison_update_time_day";

    /**
     * 记录ACTIVITY随机显示的版本 更新日期
     */
    public static final String ACTIVITY_VERSION_UPDATE_TIME_DAY = "activity_verison_update_time_day";


    /**
     * 更新ACTIVITY界面应用版本的时间
     */
    public static final String UPDATE_ACTIVITY_CONNECT_TIME = "update_activity_connect_time";
    /**
     * 更新浮动设置界面应用版本的时间
     */
    public static final String UPDATE_FLOAT_CONNECT_TIME = "update_float_connect_time";


    /**
     * 记录全屏广告是否显示过的标志位
     */
    public static final String FULLSCREEN_AD_SHOWED = "fullscreen_ad_showed";


    public static final String DAY_OF_YEAR = "day_of_year";


    public static final String LIANLUOAD_TIME_COUNT = "lianluoad_time_count";



    /**
     * 记录是否显示过广告图片
     */
    public static final String IS_SHOW_AD_PIC = "is_show_ad_pic";


    /**
     * 记录是否显示过自定义图片
     */
    public static final String IS_SHOW_CUSTOM_PIC = "is_show_coustum_pic";


    /**
     * Keys whose values are read and written only through the generic methods; nothing in this
     * class interprets them.
     */
    public static final String APK_LAST_DOWN_URL = "apk_last_down_url";
    public static final String LIANLUO_ZUTU_IMAGE_URL = "lianluo_zutu_image_url";
    public static final String IS_SHOW_GUANGDIANTONG = "is_show_guangdiantong";
    /**
     * 已保存壁纸的文件路径集合
     */
    public static final String WALLPAPER = "wallpaper";

    /**
     * 唯一标识用户的ID
     */
    private static final String UID = "uid";

    /**
     * This single string key is separate from the WALLPAPER string set used by addWallpaper and
     * getWallpapers.
     */
    public static final String WALLPAPER_FILE_PATH = "wallpaperFilePath";
    public static final String AD_DATA = "ad_data";
    // 最后天气更新的时间
    public static final String LAST_WEATHER_DATE = "last_weather_date";
    public static final String WALLPAPER_DATA = "wallpaper_data";
    // 自动更换壁纸
    public static final String AUTOMATIC_WALLPAPER = "automatic_wallpaper";
    public static final String UPDATA = "updata";
    // 视频自动播放
    public static final String AUTO_PLAY = "auto_play";
    public static final String ADVERTISING = "advertising";
    public static final String ATOK = "atok";
    public static final String TIME = "time";
    public static final String WEATHER_URL = "weather_url";
    public static final String TINY_WEATHER_CONTENT = "TinyWeatherContent";

    /**
     * 首次使用
     */
    public static final String FIRST_USE = "firstuse";

    /**
     * 更多提示
     */
    public static final String SHOW_MORE_HINT = "showmorehint";
    public static final String CLOSE_SELF = "close_self";
    /**
     * 是否联网
     */
    public static final String NET_CONNECT = "net_connect";
    /*
     * 免流量手机号码
     */
    public static final String FREE_DATA_PHONE_NUMBER = "freedataPhoneNumber";
    // 手势类型
    public static final String GESTURE_TYPE = "gesture_type";
    // 锁屏号码
    public static final String LOCKSCREEN_NUMBER = "lockscreen_number";
    // 是否关闭
    public static final String IS_CLOSE = "is_close";
    /**
     * These keys are used by the dedicated Context-taking string accessors at the end of the
     * class.
     */
    public static final String IS_LAST_WALLPAPER = "is_last_wallpaper";
    public static final String IS_LAST_AD_WALLPAPER = "is_last_adwallpaper";
    public static final String IS_LOCAL_AD_WALLPAPER = "is_local_adwallpaper";
    public static final String IS_LOCAL_AND_HTTP = "is_localandhttp";
    public static final String IS_OPEN_EMERGENCY_UNLOCK = "is_openemergencyUnLock";

    /**
     * Logging tag built from the class name.
     */
    private static String TAG = AppPreferences.class.getSimpleName();
    /**
     * Name of the preference file opened by every accessor; renaming it makes values already
     * stored unreachable through these methods.
     */
    private static String CACHE_NAME = "dj_longCache";
    /**
     * Value getUid returns when no uid has been stored.
     */
    private static String DEFAULT_UID = "";




    /**
     * Public and mutable map from a category label to its category key, filled once by the static
     * block below.
     */
    public static HashMap<String,String> WALLPAPER_CATEGORY_MAP = new HashMap<String,String>();

    /**
     * Runs once when the class is loaded, before any caller can use the map, and adds 17 entries;
     * for example, looking up "风景" returns "wallpaperinfofenlei_fengjing".
     */
    static
    {
        WALLPAPER_CATEGORY_MAP.put("插画", AppPreferences.WALLPAPER_CATEGORY_CHAHUA);
        WALLPAPER_CATEGORY_MAP.put("动物", AppPreferences.WALLPAPER_CATEGORY_DONGWU);
        WALLPAPER_CATEGORY_MAP.put("风景", AppPreferences.WALLPAPER_CATEGORY_FENGJING);
        WALLPAPER_CATEGORY_MAP.put("极简", AppPreferences.WALLPAPER_CATEGORY_JIJIAN);
        WALLPAPER_CATEGORY_MAP.put("静物", AppPreferences.WALLPAPER_CATEGORY_JINGWU);
        WALLPAPER_CATEGORY_MAP.put("美女", AppPreferences.WALLPAPER_CATEGORY_MEINV);
        WALLPAPER_CATEGORY_MAP.put("美食", AppPreferences.WALLPAPER_CATEGORY_MEISHI);
        WALLPAPER_CATEGORY_MAP.put("萌萌哒", AppPreferences.WALLPAPER_CATEGORY_MENGMENGDA);
        WALLPAPER_CATEGORY_MAP.put("梦幻", AppPreferences.WALLPAPER_CATEGORY_MENGHUAN);
        WALLPAPER_CATEGORY_MAP.put("人物", AppPreferences.WALLPAPER_CATEGORY_RENWU);
        WALLPAPER_CATEGORY_MAP.put("生活", AppPreferences.WALLPAPER_CATEGORY_SHENGHUO);
        WALLPAPER_CATEGORY_MAP.put("素雅", AppPreferences.WALLPAPER_CATEGORY_SUYA);
        WALLPAPER_CATEGORY_MAP.put("唯美", AppPreferences.WALLPAPER_CATEGORY_WEIMEI);
        WALLPAPER_CATEGORY_MAP.put("文艺儿范", AppPreferences.WALLPAPER_CATEGORY_WENYI);
        WALLPAPER_CATEGORY_MAP.put("小清新", AppPreferences.WALLPAPER_CATEGORY_QINGXIN);
        WALLPAPER_CATEGORY_MAP.put("二次元", AppPreferences.WALLPAPER_CATEGORY_ERCIYUAN);
        WALLPAPER_CATEGORY_MAP.put("节日", AppPreferences.WALLPAPER_CATEGORY_JIERI);

    }

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private AppPreferences() {
    }

    /**
     * Returns null for a null context, and the callers chain edit or get calls onto the result
     * directly, so every caller needs a non-null context; MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (context != null) {
            return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        } else {

            return null;
        }
    }

    /**
     * apply updates the in-memory copy at once and writes to disk later, so a getBoolean right
     * after this returns the new value.
     */
    public static void setBoolean(String key, boolean value) {
        synchronized (AppPreferences.class) {
            getPreferences(AppContext.instance).edit().putBoolean(key, value).apply();

        }
    }

    /**
     * Returns false when the key has never been stored.
     */
    public static boolean getBoolean(String key) {
        synchronized (AppPreferences.class) {
            return getPreferences(AppContext.instance).getBoolean(key, false);
        }
    }

    /**
     * Same as getBoolean but lets the caller choose the value returned when the key is absent.
     */
    public static boolean getBooleanWithDefault(String key, boolean defaultBoolean) {
        synchronized (AppPreferences.class) {
            return getPreferences(AppContext.instance).getBoolean(key, defaultBoolean);
        }
    }

    public static void setString(String key, String value) {
        synchronized (AppPreferences.class) {
            getPreferences(AppContext.instance).edit().putString(key, value).apply();
        }
    }

    /**
     * Reads, joins and writes back while holding the class lock, so two appends from different
     * threads cannot lose one another. With "a" stored, appending "b" stores "a::b"; with nothing
     * stored, the read gives "" and the stored value becomes "::b". Each call logs the whole
     * joined string.
     */
    public static void appendString(String key, String value) {
        synchronized (AppPreferences.class) {
            String last = getPreferences(AppContext.instance).getString(key, "");
            last = last + "::" + value;
            LogUtil.info("lianluoad", "xiangqing_lianluonativeBean preference save:" + last);
            getPreferences(AppContext.instance).edit().putString(key, last).apply();
        }
    }

    /**
     * Delegates to getLongWithDefault, so an absent key reads as 0.
     */
    public static long getLong(String key) {
        return getLongWithDefault(key, 0);
    }

    public static long getLongWithDefault(String key, long defaultLong) {
        synchronized (AppPreferences.class) {
            return getPreferences(AppContext.instance).getLong(key, defaultLong);
        }

    }

    /**
     * apply makes the value visible to later reads at once and writes it to disk later.
     */
    public static void setLong(String key, long value) {
        synchronized (AppPreferences.class) {
            getPreferences(AppContext.instance).edit().putLong(key, value).apply();
        }

    }

    /**
     * Delegates to getStringWithDefault, so an absent key reads as an empty string.
     */
    public static String getString(String key) {
        return getStringWithDefault(key, "");
    }

    public static String getStringWithDefault(String key, String defaultString) {
        synchronized (AppPreferences.class) {
            return getPreferences(AppContext.instance).getString(key, defaultString);
        }
    }

    /**
     * Uses the given context instead of AppContext.instance; the file is the same because
     * getPreferences always opens CACHE_NAME.
     */
    public static void setUid(Context context, String uid) {
        synchronized (AppPreferences.class) {
            getPreferences(context).edit().putString(UID, uid).apply();

        }
    }

    /**
     * The uid key is private, so these two methods are the only way to reach it.
     */
    public static String getUid(Context context) {
        synchronized (AppPreferences.class) {
            return getPreferences(context).getString(UID, DEFAULT_UID);
        }
    }

    /**
     * 获得最后一次获取天气数据的时间
     */
    public static long getLastWeatherDate() {

        // Same result as getLong(LAST_WEATHER_DATE): 0 until setLastWeatherDate has stored a time.
        synchronized (AppPreferences.class) {
            return getPreferences(AppContext.instance).getLong(LAST_WEATHER_DATE, 0);
        }
    }

    /**
     * 设置最后一次获取天气数据的时间
     *
     * @param date 13位时间
     */
    public static void setLastWeatherDate(long date) {
        // Same effect as setLong(LAST_WEATHER_DATE, date), written as separate editor steps.
        synchronized (AppPreferences.class) {
            SharedPreferences preferences = getPreferences(AppContext.instance);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(LAST_WEATHER_DATE, date);
            editor.apply();
        }
    }

    /**
     * 添加一个壁纸
     *
     * @param localPath 壁纸文件路径
     */
    public static void addWallpaper(String localPath) {
        synchronized (AppPreferences.class) {
            SharedPreferences shareReferences = AppPreferences.getPreferences(AppContext.instance);
            /* 以前保存的文件位置 */
            Set<String> stringSet = shareReferences.getStringSet(WALLPAPER, null);
            // Because the stored value is a set, adding a path that is already present leaves it
            // unchanged.
            if (stringSet != null) {
                // 不能直接修改getStringSet返回的集合,否则不会写入
                stringSet = new HashSet<>(stringSet);
                stringSet.add(localPath);
            } else {

                // First wallpaper ever added: no set is stored yet, so a new set holding just this
                // path is created.
                stringSet = new HashSet<>();
                stringSet.add(localPath);
            }
            // Stores the whole set back under WALLPAPER; every add rewrites the full collection.
            shareReferences.edit().putStringSet(WALLPAPER, stringSet).apply();
        }
    }

    /**
     * 获取全部以保存的壁纸
     *
     * @return list of wallpaper file path
     */
    public static Set<String> getWallpapers() {
        synchronized (AppPreferences.class) {
            SharedPreferences shareReferences = AppPreferences.getPreferences(AppContext.instance);

            // Returns an empty set instead of null when no wallpaper has been added.
            return shareReferences.getStringSet(WALLPAPER, Collections.<String>emptySet());
        }

    }

    /**
     * 去除对应的wallpaper
     *
     * @param localPaths 文件地址集合
     */
    public static void removeWallpapers(Collection<String> localPaths) {
        synchronized (AppPreferences.class) {
            // A null or empty collection returns at once and leaves storage untouched.
            if (localPaths == null || localPaths.size() == 0) {
                return;
            } else {
                // Removes every matching path from the set getWallpapers returned; paths that are
                // not stored are ignored.
                Set<String> downloadWallpaper = getWallpapers();
                downloadWallpaper.removeAll(localPaths);
                SharedPreferences pre = getPreferences(AppContext.instance);
                // Both edits use commit, which blocks until the write finishes, so the reduced set
                // is on disk when this method returns, unlike the apply-based setters.
                pre.edit().remove(WALLPAPER).commit();
                pre.edit().putStringSet(WALLPAPER, downloadWallpaper).commit();
            }

        }
    }

    /**
     * 保存手势类型
     */
    public static void setGestureType(Context mContext, String gestureName) {
        // Stores the gesture name as a string under GESTURE_TYPE, using the caller's context.
        synchronized (AppPreferences.class) {
            getPreferences(mContext).edit().putString(GESTURE_TYPE, gestureName).apply();
        }
    }

    /**
     * Returns "0" when no gesture type has been stored.
     */
    public static String getGestureType(Context mContext) {
        synchronized (AppPreferences.class) {
            return getPreferences(mContext).getString(GESTURE_TYPE, "0");
        }
    }

    public static void setLockscreenNumber(Context mContext, String value) {
        synchronized (AppPreferences.class) {
            getPreferences(mContext).edit().putString(LOCKSCREEN_NUMBER, value).apply();
        }
    }

    /**
     * Returns an empty string when no lockscreen number has been stored.
     */
    public static String getLockscreenNumber(Context mContext) {
        synchronized (AppPreferences.class) {
            return getPreferences(mContext).getString(LOCKSCREEN_NUMBER, "");
        }
    }

    public static void setIsClose(Context mContext, String value) {
        synchronized (AppPreferences.class) {
            getPreferences(mContext).edit().putString(IS_CLOSE, value).apply();
        }
    }

    /**
     * Unlike the other flag getters, this one returns "1" when nothing has been stored.
     */
    public static String getIsClose(Context mContext) {
        synchronized (AppPreferences.class) {
            return getPreferences(mContext).getString(IS_CLOSE, "1");
        }
    }

    /**
     * These wallpaper flag pairs store and return raw strings; each getter returns an empty string
     * when its key is absent.
     */
    public static void setIsLastWallpaper(Context mContext, String value) {
        synchronized (AppPreferences.class) {
            getPreferences(mContext).edit().putString(IS_LAST_WALLPAPER, value).apply();
        }
    }

    public static String getIsLastWallpaper(Context mContext) {
        synchronized (AppPreferences.class) {
            return getPreferences(mContext).getString(IS_LAST_WALLPAPER, "");
        }
    }

    public static void setIsLastAdWallpaper(Context mContext, String value) {
        synchronized (AppPreferences.class) {
            getPreferences(mContext).edit().putString(IS_LAST_AD_WALLPAPER, value).apply();
        }
    }

    public static String getIsLastAdWallpaper(Context mContext) {
        synchronized (AppPreferences.class) {
            return getPreferences(mContext).getString(IS_LAST_AD_WALLPAPER, "");
        }
    }

    public static void setIsLocalAdWallpaper(Context mContext, String value) {
        synchronized (AppPreferences.class) {
            getPreferences(mContext).edit().putString(IS_LOCAL_AD_WALLPAPER, value).apply();
        }
    }

    public static String getIsLocalAdWallpaper(Context mContext) {
        synchronized (AppPreferences.class) {
            return getPreferences(mContext).getString(IS_LOCAL_AD_WALLPAPER, "");
        }
    }

    public static void setIsLocalAndHttp(Context mContext, String value) {
        synchronized (AppPreferences.class) {
            getPreferences(mContext).edit().putString(IS_LOCAL_AND_HTTP, value).apply();
        }
    }

    public static String getIsLocalAndHttp(Context mContext) {
        synchronized (AppPreferences.class) {
            return getPreferences(mContext).getString(IS_LOCAL_AND_HTTP, "");
        }
    }
}
