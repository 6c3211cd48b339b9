/*
 * Builds tracking links by appending comma-separated device values to a fixed prefix. buildUrl and
 * buildClickUrl walk PARAM_KEYS in order and skip any key in EXCLUDED_PARAM_KEYS. They ask
 * getParamValue for each remaining key and append only the non-empty results. getParamValue draws
 * on getImei, DeviceIdUtil.getDeviceId and getLocalIp, using the application context in
 * AppContext.instance. getImsi and getChannel read telephony and manifest data on their own.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quabemex.news.dianjing.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class AdTrackingUtil {
    public static final String  VIDEO_TRACK_URL      = "http://v.admaster.com.cn/v/a50231,b03753846,c3194,i0,m201,h,0a__OS__,0c__IMEI__,0d __AndroidID__,0e__DUID__,n__MAC__,o__OUID__,z__IDFA__,f__IP__,t__TS__,r__TER M__,l__LBS__";
    public static final String  CLICK_TRACK_URL      = "http://c.admaster.com.cn/c/a50231,b03753846,c3194,i0,m201,h,0a__OS__,0c__IMEI__,0d__AndroidID__,0e__DUID__,n__MAC__,o__OUID__,z__IDFA__,f__IP__,t__TS__,r__TER M__,l__LBS__";
    public static final String  CLICK_URL_PREFIX    = "http://c.admaster.com.cn/c/a50231,b03753846,c3194,i0,m201,h,";
    private static final String VIDEO_URL_PREFIX    = "http://v.admaster.com.cn/v/a50231,b03753846,c3194,i0,m201,h,";
    private static String cachedImei;
    private static String cachedImsi;
    private static String cachedChannel;
    private static String cachedLocalIp;

    /**
     * The order of this list fixes the order of the values in the built link.
     */
    private static final List<String> PARAM_KEYS           = Arrays.asList("0a", // OS
                                                                    "0c", // IMEI
                                                                    "n", // MAC
                                                                    "z", // IDFA
                                                                    "o", // OUID
                                                                    "0d", // AndroidID
                                                                    "0e", // DUID
                                                                    "f", // IP
                                                                    "t", // TS
                                                                    "l", // LBS
                                                                    "r", // TERM（机型）
                                                                    "x",
                                                                    "y",
                                                                    "w");

    /**
     * Only "n" and "z" also appear in PARAM_KEYS, so they are the only keys this list removes in
     * practice.
     */
    private static final List<String> EXCLUDED_PARAM_KEYS  = Arrays.asList("n",
                                                                    "z",
                                                                    "DUID",
                                                                    "TS",
                                                                    "LBS",
                                                                    "AKEY",
                                                                    "ANAME",
                                                                    "WIFI");

    /**
     * With a prefix ending in ",", only keys 0a, 0c, o, f and r produce values and the rest give
     * "", so the result is prefix + "0a0,0c<imei>,o<id>,f<ip>,r<model>". The final substring drops
     * the trailing comma; if nothing was appended, it drops the prefix's own comma instead.
     */
    public static String buildUrl(String baseUrl) {
        StringBuffer sb = new StringBuffer();
        sb.append(baseUrl);
        if (!baseUrl.endsWith(",")) {
            sb.append(",");
        }
        String string;
        for (String param : PARAM_KEYS) {
            if (!EXCLUDED_PARAM_KEYS.contains(param)) {
                string = getParamValue(param);
                if (!TextUtils.isEmpty(string)) {
                    sb.append(string).append(",");
                }
            }
        }

        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Builds the same string as buildUrl for the same input.
     */
    public static String buildClickUrl(String baseUrl) {
        StringBuffer sb = new StringBuffer();
        sb.append(baseUrl);
        if (!baseUrl.endsWith(",")) {
            sb.append(",");
        }
        String string;
        for (String param : PARAM_KEYS) {
            if (!EXCLUDED_PARAM_KEYS.contains(param)) {
                string = getParamValue(param);
                if (!TextUtils.isEmpty(string)) {
                    sb.append(string).append(",");
                }
            }
        }

        return sb.substring(0, sb.length() - 1);
    }

    /**
     * 通过key值取得对应的参数值：0a__OS__,0c__IMEI__,0d__AndroidID__,0e__DUID__,n__MAC__,o__OUID__,z__IDFA__,f__IP__,t__TS__,r__TER M__,l__LBS__
     *
     * @param key
     * @return
     */
    private static String getParamValue(String key) {

        // Keys without a branch here, such as 0d, 0e, t, l, x, y and w, return "" and are left out
        // by the callers.
        String s = "";
        if (TextUtils.isEmpty(key)) {
            s = "";
        }  else if (key.equals("0a")) {
            s = "0a0";
        } else if (key.equals("0c")) {
            s = "0c" + getImei(AppContext.instance);
        } else if (key.equals("o")) {
            s = "o" + DeviceIdUtil.getDeviceId(AppContext.instance);
        } else if (key.equals("f")) {
            s = "f" + getLocalIp();
        } else if (key.equals("r")) {
            try {
                // The model is URL-encoded so that spaces or commas in it cannot break the
                // comma-separated link. If encoding throws, s is still "", so the key is skipped.
                return "r" + URLEncoder.encode(Build.MODEL, "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.logException("getkeyAndValue", e);
            }
        }

        return s;
    }

    /**
     * 获取imei，当获取失败，保证得到200000000000000
     *
     * @param context
     * @return
     */
    private static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();

            // A null, empty or blank device id falls through to the fixed fallback. So does any
            // exception, such as a missing permission.
            if (imei != null && !TextUtils.isEmpty(imei.trim())) {
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "200000000000000";
    }

    private static String getImsi(Context context) {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = mTelephonyMgr.getSubscriberId();

            // Follows the same fallback rule as getImei, with its own fixed value.
            if (imsi != null && !TextUtils.isEmpty(imsi.trim())) {
                return imsi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "300000000000000";
    }

    public static String getChannel(Context activity) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The PID meta-data is read as an int, so a missing key yields 0 and the result "0".
        int channel = appInfo.metaData.getInt("PID");
        return "" + channel;
    }

    /**
     * get local ip.
     *
     * @return
     */
    public static String getLocalIp() {
        // Returns the first address, over all interfaces, that is neither loopback nor link-local.
        // It returns null if there is no such address or if listing the interfaces fails.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString()
                                .replaceAll("%.*$", "") // IPv6 作用域（如 %wlan0）不能原样放进链接
                                .replace("::", ".")
                                .replace(":", ".");
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.error("getLocalIpAddress", ex.toString());
        }
        return null;
    }

}
