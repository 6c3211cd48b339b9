/*
 * Reports the package name, installed version code and OS version through ApiClient.reportDevice
 * and turns the reply into callbacks. Network and JSON failures go to onUpdateError, and a newer
 * server version goes to onUpdateFound. An equal or older version gives no callback at all. Every
 * callback is posted to the main thread.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.quabemex.news.dianjing.api.ApiClient;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 检查新版本：把已安装版本报给 /appversions/（ApiClient.reportDevice），应答为服务器的版本数据
 * {lastversion, lastversioncode, apkurl, updateinfo, ...}。lastversioncode 存为 "serverversion"，
 * 比已安装版本新时回调 onUpdateFound。回调在主线程执行。
 */
public final class UpdateChecker {

    public interface UpdateCallback {
        void onUpdateFound(String appUrl, String updateInfo, String version);

        void onUpdateError(Exception e);
    }

    private UpdateChecker() {
    }

    /**
     * type：1 新闻页自动检查，2 设置页手动检查；v、prompt 与 type 都不改变检查本身。
     * 尚未注册（无 uid）时 reportDevice 不发请求，也就没有回调。
     */
    public static void checkUpdate(View v, boolean prompt, int type, final UpdateCallback callback, final Context context) {
        // The Handler is bound to the main looper here so the OkHttp callbacks, which run on a
        // background thread, can post their results back to it.
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiClient.reportDevice(context, context.getPackageName(), String.valueOf(CommonUtil.getVersionCode(context)),
                "android", CommonUtil.getOsVersion(), new Callback() {
                    @Override
                    public void onFailure(Request request, final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onUpdateError(e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            // A missing or non-numeric lastversioncode throws JSONException, which
                            // is reported through onUpdateError below.
                            int serverVersion = json.getInt("lastversioncode");
                            // The server version is saved before the comparison, so it is updated
                            // even when no update is offered.
                            AppPreferences.setString(AppPreferences.SERVER_VERSION, String.valueOf(serverVersion));
                            // Integer version codes are compared. Server 12 against installed 11
                            // finds an update; 11 against 11 ends here with no callback.
                            if (serverVersion > CommonUtil.getVersionCode(context)) {
                                final String appUrl = json.getString("apkurl");
                                // updateinfo is optional and becomes an empty string when missing,
                                // while apkurl and lastversion are required and throw if absent.
                                final String updateInfo = json.optString("updateinfo");
                                final String version = json.getString("lastversion");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onUpdateFound(appUrl, updateInfo, version);
                                    }
                                });
                            }
                        } catch (final JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onUpdateError(e);
                                }
                            });
                        }
                    }
                });
    }
}
