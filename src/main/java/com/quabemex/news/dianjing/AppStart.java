/*
 * Entry screen with no layout. It starts registration when there is no uid yet and otherwise
 * starts uninstall tracking, then starts MusicService and marks the app as started. It opens the
 * guide on first use and MainActivity otherwise, then finishes itself.
 */
package com.quabemex.news.dianjing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.GuideActivity;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.util.AppPreferences;

/**
 * 应用启动页：做启动时的准备工作，首次启动进入引导页，之后进入主页
 */
public class AppStart extends Activity {

    /** 主界面已启动，推送只需切换标签 */
    public static boolean appStarted = false;
    public static boolean debugMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 还没有uid时注册（autoRegister 先从 LocalStorage 恢复，没有再向服务器注册），
        // 两条路都会开启卸载监听
        if (TextUtils.isEmpty(AppPreferences.getUid(this))) {
            ApiClient.autoRegister(this);
        } else {
            AppContext.instance.startUninstallTracking();
        }
        startService(new Intent(this, MusicService.class));

        // Set before the next screen is started, so the flag reads true from then on in this
        // process.
        appStarted = true;
        if (AppPreferences.getBooleanWithDefault("firstuse", true)) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
