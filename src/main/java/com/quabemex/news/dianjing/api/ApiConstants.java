/*
 * Holds the strings and numbers the app shares. These are the broadcast action names, intent extra
 * keys and request parameter names, plus the endpoint URLs of several backends. Nested classes
 * group them by use, and none declares methods or any state beyond static fields. Each
 * host-dependent value is chosen once, when its nested class first initialises, from
 * AppConfig.testEnvironmentEnabled, which selects a staging or a production host. Final fields
 * with literal initialisers are compile-time constants that get inlined into callers. The
 * flag-dependent fields are read from these classes at run time.
 */
package com.quabemex.news.dianjing.api;

import com.quabemex.news.dianjing.AppConfig;

public final class ApiConstants {

    /**
     * Action strings for broadcasts inside the app. A receiver only matches when its filter holds
     * the identical string, so sender and receiver should both refer to these fields. Two prefixes
     * are in use, news.dianjing.intent.action and com.news.dianjing.
     */
    public static final class IntentActions {

        public static final String actionScreenOnResume = "news.dianjing.intent.action.SCREEN_ONRESUME";
        public static final String actionScreenOn = "news.dianjing.intent.action.SCREEN_ON";// 屏幕亮
        public static final String actionScreenOff = "news.dianjing.intent.action.SCREEN_OFF";// 屏幕灭
        public static final String actionPageInit = "news.dianjing.intent.action.PAGE_INIT";
        public static final String actionPageSwitch = "news.dianjing.intent.action.PAGE_SWITCH";
        public static final String actionMainPageSwitch = "news.dianjing.intent.action.main.PAGE_SWITCH";
        public static final String actionChangeWallpaper = "news.dianjing.intent.action.changeWallpaper";// 改变壁纸
        public static final String actionMusicCompletion = "com.news.dianjing.music.completion";// 音乐播放完毕刷新
        public static final String actionMusicInitLrc = "com.news.dianjing.music.initlrc";
        public static final String actionMusicSetBg = "com.news.dianjing.music.setbg";// 音乐播放界面设置背景
        public static final String actionMusicChange = "com.news.dianjing.music.change";// 更换下一首音乐
        public static final String actionMusicSecondChange = "com.news.dianjing.music.second.change";
        public static final String actionMusicTextChange = "com.news.dianjing.music.textchange";// 刷新音乐歌词
        public static final String actionDiskStart = "com.news.dianjing.disk.start";// 旋转音乐碟片
        public static final String actionDiskStop = "com.news.dianjing.disk.stop";// 停止音乐碟片旋转
        public static final String actionDiskInit = "com.news.dianjing.disk.init";// 初始化音乐碟片
        public static final String actionGotoFullscreen = "com.news.dianjing.goto_fullscreen";// 视频进入全屏播放
        public static final String actionOutofFullscreen = "com.news.dianjing.outof_fullscreen";// 视频退出全屏播放
        public static final String actionPhoneStateRing = "news.dianjing.intent.action.PHONE_STATE_RING";// 电话响铃时触发此广播
        public static final String actionPhoneStateOff = "news.dianjing.intent.action.PHONE_STATE_OFF";
        public static final String actionUnlockScreen = "news.dianjing.intent.action.UNLOCK_SCREEN";
        public static final String actionLockScreen = "news.dianjing.intent.action.LOCK_SCREEN";
        public static final String actionSetLockscreenFinish = "news.dianjing.intent.action.set_lockscreen_finish";// 开启关闭锁屏设置成功
        public static final String actionWallpaperLocalChange = "news.dianjing.intent.action.wallpaper_local_change";// 本地壁纸设置成功
        public static final String actionOpenAdUnlockScreen = "news.dianjing.intent.action.open_ad_unlock_screen";// 开屏程序解锁
    }

    /**
     * The key strings are not derived from the field names (chargeLevelKey has its own spelling).
     * The code that puts an extra and the code that reads it must both use these fields rather
     * than retyping the text.
     */
    public static final class BatteryExtras {

        public static final String chargerConnectedKey = "chargerConnected";
        public static final String chargeLevelKey = "chargeLLevel";
    }

    /**
     * Each code is named only by its own value. Renaming a field changes nothing, but changing a
     * number changes every comparison made against it.
     */
    public static final class ResultCodes {

        public static final int codeNegativeTwo = -2;
        public static final int codeNegativeOne = -1;
        public static final int code2 = 2;
        public static final int code3 = 3;
        public static final int code4 = 4;
        public static final int code5 = 5;
        public static final int code6 = 6;
        public static final int code11 = 11;
        public static final int code12 = 12;
        public static final int code13 = 13;
    }

    /**
     * ServiceUrls.adAppIdFirst and adAppIdSecond copy these two values. Every one of them is a
     * compile-time constant inlined into its readers, so after a change here every class that
     * reads them must be recompiled.
     */
    public static final class AdAppIds {

        public static final String appIdFirst = "AD_APP_ID_FIRST";
        public static final String appIdSecond = "AD_APP_ID_SECOND";
    }

    /**
     * All five limits are 35. They are separate fields, so each can be changed without affecting
     * the others.
     */
    public static final class LengthLimits {

        public static final int limitA = 35;
        public static final int limitB = 35;
        public static final int limitC = 35;
        public static final int limitD = 35;
        public static final int limitE = 35;
    }

    /**
     * Settings for the advertising service: its authentication URL, two paths, the app id and the
     * parameter keys sent with ad requests.
     */
    public static final class AdvConstants {

        private static final String testAuthenUrl = "http://adv.staging.example/appService/authen";
        private static final String releaseAuthenUrl = "https://adv.prod.example/appService/authen";
        /**
         * testEnvironmentEnabled picks the staging or production host. It is read once when this class
         * initialises, so changing the flag later moves no URL here. This field is public and
         * non-final, so it can still be reassigned.
         */
        public static String authenUrl = AppConfig.testEnvironmentEnabled ? testAuthenUrl : releaseAuthenUrl;
        /**
         * These are paths with no host, so a caller must put a base URL in front of them. Both are
         * public and non-final, so they can be reassigned at run time.
         */
        public static String adpushPath = "/appService/adpush";
        public static String adeventPath = "/appService/adevent";
        /**
         * Picked by the same flag as authenUrl. The conditional expression is not a compile-time
         * constant, so it is fixed when this class initialises rather than inlined into callers.
         */
        public static final String appIdValue = AppConfig.testEnvironmentEnabled
                ? "TEST_AD_SERVICE_APP_ID" : "RELEASE_AD_SERVICE_APP_ID"; // ad service app id
        public static final String appKeyName = "appKey";
        public static final String bundleIdKey = "bundleId";
        public static final String asIdKey = "asId";
        public static final String aisIdKey = "aisId";
        public static final String sysTypeKey = "sysType";
        public static final String netEnvirKey = "netEnvir";
        public static final String adIdKey = "adId";
        public static final int defaultLimit = 10;
        public static final String networkKey = "network";
        public static final String sdkVersionKey = "sdkver";
        public static final String osVersionKey = "osv";
        public static final String makerKey = "pmaker";
        public static final String udidKey = "udid";
        public static final String appNameKey = "Aname";
        public static final String languageKey = "language";
        public static final String countryKey = "pcountry";
        public static final String longitudeKey = "lon";
        public static final String latitudeKey = "lat";
        public static final int authenticationType = 6;
        public static final String adTypeKey = "lianluoadtype";
        public static final String stateKey = "state";
        public static final int maxItemCount = 28;
        public static final String reportUrlKey = "reporturl";
    }

    /**
     * URLs of the mpj backend, each built from one base chosen by the test flag. Concatenation
     * happens once at class initialisation, so each URL keeps the host picked at that moment and
     * ends with a slash.
     */
    public static final class MpjUrls {

        private static final String testMpjBaseUrl = "http://testmpj.staging.example:8000";
        private static final String mpjBaseUrl = "https://mpjapi.prod.example:8100";
        /**
         * Reassigning this later would change none of the URLs below, because they were built from
         * its value during initialisation. It must stay above them, since Java rejects a forward
         * reference by simple name in a static initialiser.
         */
        private static String mpjBaseUrlByEnv = AppConfig.testEnvironmentEnabled ? testMpjBaseUrl : mpjBaseUrl;
        public static final String beaconsUrl = mpjBaseUrlByEnv + "/beacons/";
        /**
         * Unlike its neighbours this field is not final, so it alone can be replaced at run time.
         */
        public static String appVersionsUrl = mpjBaseUrlByEnv + "/appversions/";
        public static final String profilesUrl = mpjBaseUrlByEnv + "/profiles/";
        public static final String feedbacksUrl = mpjBaseUrlByEnv + "/feedbacks/";
        public static final String beaconBatchUrl = mpjBaseUrlByEnv + "/beaconbatch/";
        public static final String notShowInfoKey = "not_show_info";
    }

    /**
     * Parameter names for requests to the main service, together with its endpoint URLs.
     */
    public static final class ServiceUrls {

        public static final String ctxtKey = "ctxt";
        public static final String emailKey = "email";
        public static final String uidKey = "uid";
        public static final String versionKey = "ver";
        public static final String atokKey = "atok";
        public static final String timeKey = "time";
        public static final String osKey = "os";
        public static final String osVersionParamKey = "osver";
        public static final String deviceIdKey = "devid";
        public static final String macKey = "mac";
        public static final String makerParamKey = "maker";
        public static final String imeiKey = "imei";
        public static final String imsiKey = "imsi";
        public static final String pidKey = "pid";
        public static final String newsIdKey = "newsid";
        public static final String newsChannelKey = "newschannel";
        public static final String startTimeKey = "starttime";
        public static final String endTimeKey = "endtime";
        public static final String timeTypeKey = "timetype";
        public static final String newsPositionKey = "newsposition";
        public static final String newsTimeKey = "newstime";
        public static final String modelKey = "model";
        public static final String categoryIdKey = "categoryId";
        public static final String autoUserKey = "autouser";
        public static final String pageKey = "page";
        public static final String provinceKey = "province";
        public static final String pageNumKey = "pagenum";
        public static final String successKey = "success";
        public static final String userTypeKey = "usertype";
        public static final int pageSizeDefault = 20;
        public static final String separatorKey = "##$$##";
        public static final String beanIdKey = "beanid";
        public static final String dingkaiActionKey = "dingkaiaction";
        public static final String beanTitleKey = "beantitle";
        public static final String shareTypeKey = "sharetype";
        /**
         * The [] suffix is part of these two key strings and is sent exactly as written.
         */
        public static final String bidsKey = "bids[]";
        public static final String btidsKey = "btid[]";
        public static final String durationKey = "duration";

        /**
         * Aliases of the AdAppIds values. Both sides are compile-time constants, so they always
         * hold the same strings.
         */
        public static final String adAppIdFirst = AdAppIds.appIdFirst;
        public static final String adAppIdSecond = AdAppIds.appIdSecond;
        /**
         * Non-final, unlike the other keys in this class, so it can be reassigned at run time.
         */
        public static String packageNameKey = "pkg"; // 包名
        
        
        private static final String suopingBaseUrl = "https://suopingapi.newsapp.example";

        private static final String testSuopingBaseUrl = "http://suopingapi.staging.example";

        /**
         * Selected once at class initialisation. Each service URL below is this base plus a fixed
         * path, so the flag alone switches them all, and URLs already built keep their host.
         */
        private static final String suopingBaseUrlByEnv = AppConfig.testEnvironmentEnabled ? testSuopingBaseUrl : suopingBaseUrl;
        public static final String serviceMaidianResultUrl = suopingBaseUrlByEnv + "/service/maidianResult";
        public static final String leftServiceUrl = suopingBaseUrlByEnv + "/service/leftservice";
        public static final String rightPicUrl = suopingBaseUrlByEnv + "/service/rightpic";
        public static final String scrollLockUrl = suopingBaseUrlByEnv + "/service/scrolllock";
        public static final String loveBizhiUrl = suopingBaseUrlByEnv + "/service/lovebizhi";
        public static final String middlePaperUrl = suopingBaseUrlByEnv + "/service/middlepaper";
        public static final String freeInfoUrl = suopingBaseUrlByEnv + "/service/freeinfo";
        public static final String weatherFlashUrl = suopingBaseUrlByEnv + "/service/getWeatherFlash";
        public static final String scrollLockGdtUrl = suopingBaseUrlByEnv + "/service/scrolllock_gdt";
        public static final String leftServiceHtml5Url = suopingBaseUrlByEnv + "/service/leftservicehtml5";
        public static final String leftClickMostUrl = suopingBaseUrlByEnv + "/service/leftclickmost";
        public static final String forceUpTypeUrl = suopingBaseUrlByEnv + "/service/forceuptype";
        public static final String newsCategoryUrl = suopingBaseUrlByEnv + "/service/newscategory";
        public static final String newDetailUrl = suopingBaseUrlByEnv + "/service/newdetail";
        public static final String rightPicActivityUrl = suopingBaseUrlByEnv + "/service/rightpicativity";
        public static final String rightBcDetailUrl = suopingBaseUrlByEnv + "/service/rightBcDetail";
        public static final String rightSearchUrl = suopingBaseUrlByEnv + "/service/rightSearch";
        /**
         * 分类内容列表（参数 categoryId、page、pagenum、province）：新闻频道返回 LeftNewsJsonBean，
         * "音频"频道返回 LeftMusicJsonBean
         */
        public static final String leftCategoryNewsUrl = suopingBaseUrlByEnv + "/service/leftcategorynews";
        public static final String configUrl = suopingBaseUrlByEnv + "/service/config";
        /**
         * Ends with the newid query parameter left open, so a caller appends the id directly. The
         * host is chosen by the flag here, not taken from the base URL above.
         */
        public static final String videoShareUrl = AppConfig.testEnvironmentEnabled ? "http://htmlnew.staging.example/detailVideoShare?vedioShare=1&newid=" :
                "https://other.prod.example/detailVideoShare?vedioShare=1&newid=";
        /**
         * Likewise ends with an open mediaId parameter for the caller to append a value to.
         */
        public static final String audioUrl = AppConfig.testEnvironmentEnabled ? "http://htmlnew.staging.example/getAudio?mediaId=" :
                "https://other.prod.example/getAudio?mediaId=";
        /**
         * A complete image URL that needs nothing appended.
         */
        public static final String logoUrl = AppConfig.testEnvironmentEnabled ? "http://htmlnew.staging.example/images/logo.png"
                : "https://other.prod.example/images/logo.png";
        public static final int constantFour = 4;
    }
}
