/*
 * Base for slide-back activities. onCreate registers one receiver for app broadcasts (screen
 * on/off, page init/switch, music, phone state) and for connectivity changes. The receiver passes
 * each broadcast to a hook: subclasses must implement onScreenOn and onScreenOff, while the other
 * hooks are empty by default. The class also plays transition animations on start and finish,
 * forwards pause and resume to the Umeng and JPush SDKs, and unregisters the receiver in
 * onDestroy. Connectivity changes are throttled to one network check per 2-second window.
 */
package com.quabemex.news.dianjing.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.util.LogUtil;

/**
 * Activity基类
 */
public abstract class BaseActivity extends SlideBackActivity {
	/**
	 * Exposed for subclasses only. The receiver is registered on the activity context, not through
	 * this manager, so broadcasts sent only via LocalBroadcastManager do not reach it.
	 */
	protected LocalBroadcastManager broadcastManager;
	/** 屏幕解锁,屏幕锁定广播接收器 */
	private BroadcastReceiver mKeyguardBroadcastReceiver = new ActionReceiver();

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called. In any class whose name contains "Main", such as
		// MainActivity, back does nothing.
		if (!this.getClass().getName().contains("Main")) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		registerKeyguardBroadcastReceiver();
		// 偏移边缘
		setEdgeSize(AppConfig.screenWidth / 3);
	}

	/**
	 * 页面初始化
	 * 
	 * @param homePagePosition
	 *            初始化页面
	 */
	public void onPageInit(int homePagePosition) {
	}

	/**
	 * 页面切换
	 * 
	 * @param toTab
	 *            要切换到的页面
	 */
	protected void pageSwitch(int toTab) {
	}

	/**
	 * 主页Activity的页面切换
	 * 
	 * @param toTab
	 *            要切换到的页面
	 */
	protected void mainpageSwitch(int toTab) {
	}

	/**
	 * 来电广播
	 */
	protected void incomingCall() {
	}

	/**
	 * 结束广播
	 */
	protected void endCall() {
	}

	/**
	 * 开始播放音乐广播
	 */
	protected void musicStart() {
	}

	/**
	 * 结束播放音乐广播
	 */
	protected void musicStop() {
	}

	protected void musicChanged(int currMusicPosition) {
	}

	protected void netStateChanged(int currState) {
	}

	/** 广播接收器 */
	class ActionReceiver extends BroadcastReceiver {
		private ActionReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.info(action);
			// There are two separate if-chains, so one action can match a branch in each. The
			// actions differ, though ("PAGE_SWITCH" vs "main.PAGE_SWITCH"), so only one hook fires
			// per broadcast. Missing extras default to 1 for homePagePosition and PAGE_SWITCH's
			// toTab.
			if ("news.dianjing.intent.action.SCREEN_ON".equals(action)) {
				onScreenOn();
			} else if ("news.dianjing.intent.action.SCREEN_OFF".equals(action)) {
				onScreenOff();
			} else if ("news.dianjing.intent.action.PAGE_INIT".equals(action)) {
				int homePagePosition = intent.getIntExtra("homePagePosition", 1);
				onPageInit(homePagePosition);
			} else if ("news.dianjing.intent.action.PAGE_SWITCH".equals(action)) {
				int toTab = intent.getIntExtra("toTab", 1);
				pageSwitch(toTab);
			}
			if ("news.dianjing.intent.action.main.PAGE_SWITCH".equals(action)) {
				// Unlike the plain page switch, the missing-extra default here is tab 0.
				int toTab = intent.getIntExtra("toTab", 0);
				mainpageSwitch(toTab);

				LogUtil.info("push___baseactivity_receive");
			} else if ("com.news.dianjing.music.start".equals(action)) {
				musicStart();
			} else if ("com.news.dianjing.music.stop".equals(action)) {
				musicStop();
			} else if ("com.news.dianjing.music.replay".equals(action)) {
				// Replay is treated as a fresh start.
				musicStart();
			} else if ("com.news.dianjing.music.current_position_change".equals(action)) {
				// A missing "musicPos" is passed on as -1.
				int musicPos = intent.getIntExtra("musicPos", -1);
				musicChanged(musicPos);
			} else if ("news.dianjing.intent.action.PHONE_STATE_RING".equals(action)) {
				incomingCall();
			} else if ("news.dianjing.intent.action.PHONE_STATE_OFF".equals(action)) {
				endCall();
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)&&canCheck) {
				canCheck=false;
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						LogUtil.info("BaseActivity---checkNetState()-----action=="+action);
						checkNetState();
						canCheck=true;
					}
				}, 2000);
				
			}
		}
	}

	protected abstract void onScreenOn();

	protected abstract void onScreenOff();

	/**
	 * Set false from the moment a network check is scheduled until it has run.
	 */
	private boolean canCheck=true;
	/** 注册屏幕锁屏和解屏,页面切换广播接收器 */
	private void registerKeyguardBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("news.dianjing.intent.action.SCREEN_OFF");
		filter.addAction("news.dianjing.intent.action.SCREEN_ON");
		filter.addAction("news.dianjing.intent.action.PAGE_INIT");
		filter.addAction("news.dianjing.intent.action.PAGE_SWITCH");
		filter.addAction("news.dianjing.intent.action.main.PAGE_SWITCH");
		filter.addAction("com.news.dianjing.music.replay");
		filter.addAction("com.news.dianjing.music.start");
		filter.addAction("com.news.dianjing.music.stop");
		filter.addAction("com.news.dianjing.music.current_position_change");
		filter.addAction("news.dianjing.intent.action.PHONE_STATE_RING");
		filter.addAction("news.dianjing.intent.action.PHONE_STATE_OFF");
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered in onCreate and released in onDestroy. The two calls must stay paired, or
		// unregisterReceiver throws, or the receiver is leaked.
		registerReceiver(mKeyguardBroadcastReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng and JPush each expect onPause and onResume to be paired per activity.
		com.umeng.analytics.MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	/**
	 * 退出动画
	 */
	protected void exitAnim() {
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	/**
	 * 开启activity
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start through this class plays slide-in-right over fade-out.
		inAnim();
	}

	/**
	 * 打开页面
	 */
	protected void inAnim() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	/**
	 * 关闭Activity
	 */
	@Override
	public void finish() {
		super.finish();
		exitAnim();
	}

	protected void noanimfinish() {
		// Calls the superclass finish directly, bypassing this class's finish override, so the
		// slide-out exit animation is skipped.
		super.finish();
	}

	/**
	 * 取消注册屏幕锁屏,解屏广播接收器
	 */
	@Override
	protected void onDestroy() {
		// 取消注册屏幕锁屏广播，页面切换广播
		unregisterReceiver(mKeyguardBroadcastReceiver);
		// Unregisters before super.onDestroy, so no broadcast reaches a destroyed activity.
		super.onDestroy();
	}

	 /**
     * 检查网络状态
     */
    private void checkNetState() {
    	final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = connectivityManager
                .getActiveNetworkInfo();

        LogUtil.info("BaseActivity---checkNetState()-----");
        // WiFi reports 6 and mobile reports 5. No active network, or an unavailable one, reports
        // -1. An available network of another type, e.g. ethernet, calls no hook.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netStateChanged(6);
        } else if ((activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            netStateChanged(5);
        } else if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            netStateChanged(-1);
        }
        
    }
}
