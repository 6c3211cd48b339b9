/*
 * Assembles a JSON report for an action and a position. buildReportJson reads the telephony ids,
 * channel, device id and system-app flag once and keeps them in static fields for later calls. It
 * re-reads the uid on every call, then adds build data, version, local time, network details and a
 * stored token. The helper methods return a fixed fallback or null when their data cannot be read.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.api.ApiClient;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceReportUtil {
    /**
     * -1 means not yet computed; after the first report it holds 1 for a system app and 0
     * otherwise.
     */
    private static int rom = -1;
     private static String imei,imsi,pid,uuid,uid;
    public static JSONObject buildReportJson(Context context, int pos,String action) {

        // The time is formatted to the second as year-month-day hour:minute:second in the default
        // time zone.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar cale = new GregorianCalendar();
        String tmpdate = mSimpleDateFormat.format(cale.getTime());

        JSONObject object = new JSONObject();
        try {
            // Each value is fetched only while its field is null, so a value read on the first
            // call is reused for the life of the process.
            if (imei == null) {
                imei = getImei(context);
            }

            if (imsi == null) {
                imsi = getImsi(context);
            }
            if (pid == null) {
                pid = getChannel(context);
            }
            if (uuid== null) {
                uuid = DeviceIdUtil.getDeviceId(context);
            }
            if (rom == -1) {
                rom = isSystemApp() ? 1 : 0;
            }

            //uid每次都重新获取一次
            uid = AppPreferences.getUid(context);

            // The action is URL-encoded, so "a b" is stored as "a+b". A null action becomes the
            // text "null" before encoding.
            object.put("action", URLEncoder.encode(""+action, "utf-8"));
            object.put("imei", imei);
            object.put("imsi", imsi);
            object.put("model", Build.MODEL);
            object.put("maker", Build.BRAND);
            object.put("pid", pid);
            object.put("pos",  ""+pos);
            object.put("uid", uid);
            object.put("st", "1");
            object.put("gid", "0");
            object.put("ip", "" + getLocalIp());
            object.put("uuid", uuid);
            object.put("rom", rom);
            object.put("ver",CommonUtil.getVersionName(context));
            object.put("time", tmpdate);
            object.put("carr",ApiClient.getNetworkTypeName(context));
            object.put("net", ApiClient.getOperatorName(context));
            object.put("appname","news.dianjing");
            object.put("toke",AppPreferences.getString("atok"));
            object.put("vercode",CommonUtil.getVersionCode(context));
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();

            if (imei != null && !TextUtils.isEmpty(imei.trim())) {
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "200000000000000";
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = mTelephonyMgr.getSubscriberId();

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

        // The meta-data value is cast to String, and "" + channel turns a missing value into
        // "null".
        String channel = (String) appInfo.metaData.get("PID");
        return "" + channel;
    }

    /**
     * get local ip.
     *
     * @return
     */
    public static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        // Only colons are replaced here, e.g. "2001:db8::1" becomes "2001:db8.1"
                        // and then "2001.db8.1".
                        return inetAddress.getHostAddress().toString()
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
    /*
   * 判断应用是否为系统程序
   */
    public static boolean isSystemApp() {
        ApplicationInfo appInfo = AppContext.instance.getApplicationInfo();
        boolean flag = false;
        // Counts as a system app if it is installed with the system image or is an update of one.
        if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||(appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
            flag =true;
        }

        if (flag) {
            LogUtil.info("我是系统程序");
        }

        return flag;
    }
}
