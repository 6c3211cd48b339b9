/*
 * The same lifecycle pattern on a FragmentActivity. The window is made fullscreen. A receiver
 * handles only the app's screen-on and screen-off actions and passes them to abstract hooks. Pause
 * and resume are forwarded to the Umeng and JPush SDKs, start and finish play transition
 * animations, and the receiver is unregistered in onDestroy.
 */
package com.quabemex.news.dianjing.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.util.LogUtil;

/**
 * Activity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	/** 屏幕解锁,屏幕锁定广播接收器 */
	private BroadcastReceiver screenReceiver = new ScreenReceiver();

	/**
	 * Exposed for subclasses only. screenReceiver is registered on the activity context, not
	 * through this manager.
	 */
	protected LocalBroadcastManager broadcastManager;

	class ScreenReceiver extends BroadcastReceiver {
		private ScreenReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.info(action);
			if ("news.dianjing.intent.action.SCREEN_ON".equals(action)) {
				// 有关屏幕解屏动作的操作，都在onScreenOn中处理
				onScreenOn();
			} else if ("news.dianjing.intent.action.SCREEN_OFF".equals(action)) {
				// 有关屏幕锁屏动作的操作，都在onScreenOff中处理
				onScreenOff();
			}
		}
	}

	/**
	 * 屏幕解屏动作
	 */
	protected abstract void onScreenOn();

	/**
	 * 屏幕锁屏动作
	 */
	protected abstract void onScreenOff();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass runs fullscreen, with the status bar hidden.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		registerScreenReceiver();
		
	}

	/** 注册屏幕锁屏和解屏广播接收器 */
	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("news.dianjing.intent.action.SCREEN_OFF");
		filter.addAction("news.dianjing.intent.action.SCREEN_ON");
		// Registered here and released in onDestroy. The two calls must stay paired.
		registerReceiver(screenReceiver, filter);

	}

	@Override
	protected void onPause() {
		super.onPause();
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
		// Every start through this class plays slide-in-right over fade-out.
		super.startActivity(intent);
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
		// Every finish plays the slide-out-right exit. Unlike BaseActivity, there is no variant
		// that skips the animation.
		super.finish();
		exitAnim();
	}

	/**
	 * 取消注册屏幕锁屏,解屏广播接收器
	 */
	@Override
	protected void onDestroy() {
		// 取消注册屏幕锁屏广播
		unregisterReceiver(screenReceiver);
		// Unregisters before super.onDestroy, so no screen broadcast reaches a destroyed activity.
		super.onDestroy();
	}

}
