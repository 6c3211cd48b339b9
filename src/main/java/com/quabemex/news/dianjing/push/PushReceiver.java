/*
 * Reacts to a user tapping a JPush notification: the notification's extra JSON picks an action,
 * which downloads an update, switches MainActivity to a tab, or opens a URL in WebActivity. Tab
 * switches go out as broadcasts, and when AppStart.appStarted is false the receiver also starts
 * MainActivity with a pagename extra. isMainActivityOnTop queries the ActivityManager field, which
 * is created from AppContext.instance when the receiver is built. An empty or unparsable extra
 * just brings MainActivity forward.
 */
package com.quabemex.news.dianjing.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppStart;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.MediaFileUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private String logTag = "PushReceiver";
    /**
     * This is resolved once per receiver instance from AppContext.instance, so that static must
     * already be set when the receiver is constructed; otherwise construction throws a
     * NullPointerException.
     */
    private ActivityManager activityManager = (ActivityManager) AppContext.instance.getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * Handles only notification-opened broadcasts, and any other action that reaches this receiver
     * is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {  //通知栏的点击事件跳转到哪个页面
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            // A parse failure is logged and leaves json null, which sends control to the plain
            // MainActivity launch at the end.
            JSONObject json = null;
            try {
                json = new JSONObject(extra);
            } catch (JSONException e) {
                LogUtil.logException(logTag, e);
            }

            if (json != null && json.length() > 0) {
                // optString returns an empty string for a missing key, so action is never null,
                // and an unknown or absent action matches no branch and does nothing.
                String action = json.optString("action");

                if (action.equals("download_apk")) {
                    // version and url also fall back to empty strings when missing, and both are
                    // passed to MediaFileUtil.downloadUpdate unchecked.
                    String version = json.optString("version");
                    String appUrl = json.optString("url");
                    MediaFileUtil.downloadUpdate(AppContext.instance, appUrl, version);
                } else if (action.equals("open_left")) {    //新闻
                    // Both outcomes of isMainActivityOnTop run the same code here, and only
                    // AppStart.appStarted changes the result. With appStarted true, one
                    // PAGE_SWITCH broadcast with toTab 0 is sent and nothing is started. With it
                    // false, the main.PAGE_SWITCH broadcast goes out and MainActivity is also
                    // launched with pagename zixun.
                    if (isMainActivityOnTop()) {
                        if (AppStart.appStarted) {
                            Intent broadcastIntent = new Intent("news.dianjing.intent.action.PAGE_SWITCH");
                            broadcastIntent.putExtra("toTab", 0);
                            context.sendBroadcast(broadcastIntent);
                        } else {
                            Intent broadcastIntent = new Intent("news.dianjing.intent.action.main.PAGE_SWITCH");
                            broadcastIntent.putExtra("toTab", 0);
                            context.sendBroadcast(broadcastIntent);
                            LogUtil.info("push___pushreceiver_send_broadcast1");
                            Intent it1 = new Intent(context, MainActivity.class);
                            it1.setAction(Intent.ACTION_MAIN);
                            it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            // setFlags replaces the earlier flags instead of adding to them, so
                            // the launch uses only NEW_TASK and SINGLE_TOP from this line.
                            it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            it1.putExtra("pagename", "zixun");
                            context.startActivity(it1);
                        }
                    } else {
                        if (AppStart.appStarted) {
                            Intent broadcastIntent = new Intent("news.dianjing.intent.action.PAGE_SWITCH");
                            broadcastIntent.putExtra("toTab", 0);
                            context.sendBroadcast(broadcastIntent);
                        } else {
                            Intent broadcastIntent = new Intent("news.dianjing.intent.action.main.PAGE_SWITCH");
                            broadcastIntent.putExtra("toTab", 0);
                            context.sendBroadcast(broadcastIntent);
                            LogUtil.info("push___pushreceiver_send_broadcast2");
                            Intent it1 = new Intent(context, MainActivity.class);
                            it1.setAction(Intent.ACTION_MAIN);
                            it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            it1.putExtra("pagename", "zixun");
                            context.startActivity(it1);
                        }
                    }
                } else if (action.equals("open_right")) {  //商家
                    // The tab numbers differ by broadcast: PAGE_SWITCH carries toTab 2, while
                    // main.PAGE_SWITCH carries toTab 1 together with pagename shangjia. As with
                    // open_left, the on-top check does not change the outcome.
                    if (isMainActivityOnTop()) {
                        if (AppStart.appStarted) {
                            Intent broadcastIntent = new Intent("news.dianjing.intent.action.PAGE_SWITCH");
                            broadcastIntent.putExtra("toTab", 2);
                            context.sendBroadcast(broadcastIntent);
                        } else {
                            Intent broadcastIntent = new Intent("news.dianjing.intent.action.main.PAGE_SWITCH");
                            broadcastIntent.putExtra("toTab", 1);
                            context.sendBroadcast(broadcastIntent);
                            LogUtil.info("push___pushreceiver_send_broadcast3");
                            Intent it2 = new Intent(context, MainActivity.class);
                            it2.setAction(Intent.ACTION_MAIN);
                            it2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            it2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            it2.putExtra("pagename", "shangjia");
                            context.startActivity(it2);
                        }
                    } else {
                        if (AppStart.appStarted) {
                            Intent broadcastIntent = new Intent("news.dianjing.intent.action.PAGE_SWITCH");
                            broadcastIntent.putExtra("toTab", 2);
                            context.sendBroadcast(broadcastIntent);
                        } else {
                            Intent broadcastIntent = new Intent("news.dianjing.intent.action.main.PAGE_SWITCH");
                            broadcastIntent.putExtra("toTab", 1);
                            context.sendBroadcast(broadcastIntent);
                            LogUtil.info("push___pushreceiver_send_broadcast4");
                            Intent it2 = new Intent(context, MainActivity.class);
                            it2.setAction(Intent.ACTION_MAIN);
                            it2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            it2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            it2.putExtra("pagename", "shangjia");
                            context.startActivity(it2);

                        }
                    }
                } else if (action.equals("open_url")) {
                    String url = json.optString("url");

                    // A missing or empty url skips the launch entirely.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent1 = new Intent(AppContext.instance, WebActivity.class);
                        intent1.putExtra("url", url);
                        // The from extra is the string 9, which is passed unchanged to
                        // WebActivity.
                        intent1.putExtra("from", "9");
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an Activity.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.instance.startActivity(intent1);
                    }
                }
            } else {
                // Taps without a usable payload land here. The log records AppStart.appStarted,
                // and MainActivity is started whatever isMainActivityOnTop returns, because both
                // branches build the same intent.
                LogUtil.info(logTag, "start com.quabemex.news.dianjing" + AppStart.appStarted);

                if (!isMainActivityOnTop()) {
                    Intent it = new Intent(context, MainActivity.class);
                    it.setAction(Intent.ACTION_MAIN);
                    // As in the branches above, the second setFlags call overwrites this one.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(it);
                } else {
                    Intent it = new Intent(context, MainActivity.class);
                    it.setAction(Intent.ACTION_MAIN);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(it);
                }
            }
        }
    }

    private boolean isMainActivityOnTop() {
        boolean ret = false;

        // 按运行的先后顺序返回
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        // getRunningTasks(1) asks for at most one task, the most recent; a null or empty result
        // leaves ret false.
        if (tasks != null && !tasks.isEmpty()) {
            ActivityManager.RunningTaskInfo info = tasks.get(0);
            if (info != null) {
                ComponentName cn = info.topActivity;

                // Compares the top activity's fully qualified class name with MainActivity's, so
                // any other activity on top, including a subclass, yields false.
                if (cn != null && MainActivity.class.getName().equals(cn.getClassName())) {
                    LogUtil.infoWithMethod(logTag, "getRunningComponentName", cn.getClassName());

                    ret = true;
                }
            }
        }

        return ret;
    }


    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        // Builds one line per key. The notification id is read as an int and the connection-change
        // flag as a boolean, while every other key goes through getString, which gives null for
        // values that are not strings.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
