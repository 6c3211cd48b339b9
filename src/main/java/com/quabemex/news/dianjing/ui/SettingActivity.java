/*
 * Runs the settings screen: it restores each toggle from AppPreferences and writes every later
 * change back under the same key, usually after reporting an event through ApiClient. initView
 * finds the views, attaches the problems, lock-screen and app-version listeners, and shows the
 * update red dot when the stored server version is newer. onCreate then sets the saved toggle
 * states before it attaches the wallpaper, update and advertising listeners, so restoring those
 * three neither reports nor writes anything. onClick sends feedback, update and about taps by view
 * id. The problemsOpening and aboutClickable guards are reset in onResume.
 */
package com.quabemex.news.dianjing.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.MediaFileUtil;
import com.quabemex.news.dianjing.util.CommonUtil;
import com.quabemex.news.dianjing.util.UpdateChecker;
import com.quabemex.news.dianjing.util.UpdateChecker.UpdateCallback;
import com.quabemex.news.dianjing.util.download.ConnectionUtil;

import java.io.IOException;

import org.json.JSONException;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private View lockScreenView;
	private RelativeLayout spareLayout;
	private RelativeLayout problemsLayout, problemsAltLayout;
	/**设置背景*/
	private ImageView backgroundImage;
	private TextView versionText;
	private RelativeLayout aboutLayout;
	
	/**
	 * A no-argument Handler is bound to the looper of the thread that creates the activity; it is
	 * used only to delay re-enabling the about row.
	 */
	private Handler handler= new Handler();
	
	private AlertDialog updateDialog;

    private RelativeLayout spareLayout2;
    private TextView spareText, spareText2;
    private View spareView;
    private ToggleButton wallpaperToggle, appVersionToggle, advertisingToggle, updateToggle;
    private ImageView spareImage;
	private RelativeLayout spareLayout3;
	/**红点*/
	private ImageView redDot;
	private RelativeLayout feedbackLayout;
	/**
	 * Set once the FAQ page has been launched and cleared in onResume, so further taps before the
	 * user returns start no second WebActivity.
	 */
	private boolean problemsOpening = false;

	private RelativeLayout appVersionLayout;
	private TextView appVersionText;
	
	/**
	 * Cleared on every about tap and restored by a delayed runnable or by onResume.
	 */
	private boolean aboutClickable = true; //关于我们按钮两次点击限制


	/**
	 * 设置页面初始化
	 */
	private void initView() {
		redDot = (ImageView) findViewById(R.id.red);
		problemsLayout = (RelativeLayout) findViewById(R.id.rl_settring_problems);
		problemsLayout.setOnClickListener(new View.OnClickListener() { // 常见问题
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The event is reported on every tap, including taps that problemsOpening blocks.
				ApiClient.reportMaidian(SettingActivity.this,14023,"查看常见问题","");
				if(!problemsOpening){
					String mUrl;
					// The checks run in order: AppConfig.testEnvironmentEnabled first, then
					// AppContext.wifiConnected.
					if (AppConfig.testEnvironmentEnabled) {
						mUrl = "https://faq.example/";

					} else if (AppContext.wifiConnected) {
						mUrl = "https://faq.example/";
					} else {
						mUrl = "https://faq.example/";
					}

					intent.setClass(SettingActivity.this, WebActivity.class);
					intent.putExtra("url", mUrl);
					intent.putExtra("from", "0") ;
					startActivity(intent);
					problemsOpening = true;
				}
			}
		});
		appVersionLayout = (RelativeLayout) findViewById(R.id.rl_change_to_app_version);
		appVersionLayout.setVisibility(View.GONE);
		appVersionText = (TextView) findViewById(R.id.tv_change_LR_page_version);
		appVersionToggle = (ToggleButton) findViewById(R.id.app_version_togbtn);
		// This listener is attached before onCreate calls setChecked, so restoring a saved true
		// state runs it once and rewrites the same value.
		appVersionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					appVersionText.setText("切换到客户端版本");
				}else{
					appVersionText.setText("切换到H5版本");
				}
				// The toggle state is saved under "change_to_app_version". onCreate reads it back
				// with AppConfig.altPagesEnabled as the default.
				AppPreferences.setBoolean("change_to_app_version", isChecked);
			}
        	
        });
		backgroundImage = (ImageView) findViewById(R.id.ll_setting_bg);
		advertisingToggle = (ToggleButton) findViewById(R.id.advertising_togbtn);
		updateToggle = (ToggleButton) findViewById(R.id.updata_togbtn);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_settring_feedback);
		problemsAltLayout = (RelativeLayout) findViewById(R.id.rl_settring_problems);
		// 关闭系统锁屏、自动更换壁纸两行只在本页显示
		lockScreenView = findViewById(R.id.rl_settring_unlock);
		lockScreenView.setVisibility(View.VISIBLE);
		wallpaperToggle = (ToggleButton) findViewById(R.id.automatic_wallpaper_togbtn);
		findViewById(R.id.rl_automatic_wallpaper).setVisibility(View.VISIBLE);
		
		lockScreenView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a substring match is made, so any manufacturer string that contains
				// "xiaomi" after lowercasing and trimming takes the launcher-category branch.
				String tag = Build.MANUFACTURER.toLowerCase().trim();
				Intent toUnlockSystemScreen = new Intent();
				if (tag.contains("xiaomi")) {
			    	toUnlockSystemScreen.addCategory("android.intent.category.LAUNCHER");
			    	toUnlockSystemScreen.setPackage("com.android.settings");
				}else {
					toUnlockSystemScreen
					.setAction("com.android.settings.SETUP_LOCK_SCREEN");
					toUnlockSystemScreen.setClassName("com.android.settings",
							"com.android.settings.ChooseLockGeneric");
				}
				// Starts the settings screen as a new task instead of stacking it on this
				// activity.
				toUnlockSystemScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// When no activity matches the intent, startActivity throws; the catch shows a
				// toast and logs the error instead of crashing.
				try {
					startActivity(toUnlockSystemScreen);
				} catch (Exception e) {
					Toast.makeText(SettingActivity.this, R.string.gotoSettingFailTips, Toast.LENGTH_SHORT).show();
					LogUtil.logException("rl_settring_unlock", e);
				}
				// Reported whether or not the settings screen actually opened.
				ApiClient.reportMaidian(SettingActivity.this,14016,"关闭系统锁屏","");
			}
        });
		
		versionText = (TextView) findViewById(R.id.version_text);
		versionText.setText(CommonUtil.getVersionName(this));

		aboutLayout = (RelativeLayout) findViewById(R.id.rl_setting_about);
		
		// The server version is stored as a string with a default of "1", so a non-numeric stored
		// value makes parseInt throw here.
		int serverVersion = Integer
				.parseInt(AppPreferences.getStringWithDefault("serverversion", "1"));
		
		int currentVersionCode = CommonUtil.getVersionCode(getApplicationContext());

		// For example, a stored "12" against version code 10 shows the red dot; when the values
		// are equal, its visibility stays as the layout sets it.
		if (serverVersion > currentVersionCode) {
			//展示红点
			redDot.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		problemsOpening = false;
		// Draws a translucent black layer (alpha 0x66) over the shared page background set as the
		// view's background on the next line.
		backgroundImage.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		backgroundImage.setBackgroundDrawable(AppContext.pageBackground);
		// Re-enables the about row when the user comes back, even if the one-second timer has not
		// fired yet.
		aboutClickable = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		initView();
		// The same key and default are read on both lines, so the toggle state and the label text
		// agree.
		appVersionToggle.setChecked(AppPreferences.getBooleanWithDefault("change_to_app_version", AppConfig.altPagesEnabled));
		if (AppPreferences.getBooleanWithDefault("change_to_app_version", AppConfig.altPagesEnabled)) {
			appVersionText.setText("切换到客户端版本");
		}else{
			appVersionText.setText("切换到H5版本");
		}
		// The wallpaper, update and advertising keys all default to true when nothing has been
		// saved.
		wallpaperToggle.setChecked(AppPreferences.getBooleanWithDefault("automatic_wallpaper", true));
		updateToggle.setChecked(AppPreferences.getBooleanWithDefault("updata", true));
		advertisingToggle.setChecked(AppPreferences.getBooleanWithDefault("advertising", true));


		wallpaperToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					//打开自动更换壁纸
					ApiClient.reportMaidian(SettingActivity.this, 14013, "打开壁纸切换","");

				} else {
					//关闭自动更换壁纸
					ApiClient.reportMaidian(SettingActivity.this, 14014, "关闭壁纸切换","");
				}
				AppPreferences.setBoolean("automatic_wallpaper", isChecked);
			}
		});

		updateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					//			   打开下载更新提示
					ApiClient.reportMaidian(SettingActivity.this, 14003, "打开提示","");
				} else {
					//				关闭下载更新提示
					ApiClient.reportMaidian(SettingActivity.this, 14004, "关闭提示","");
				}
				AppPreferences.setBoolean("updata", isChecked);
			}
		});

		advertisingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					//打开广告
					ApiClient.reportMaidian(SettingActivity.this, 14006, "打开广告","");
				} else {
					//关闭广告
					ApiClient.reportMaidian(SettingActivity.this, 14007, "关闭广告","");
				}
				AppPreferences.setBoolean("advertising", isChecked);
			}
		});


	}

	@Override
	protected void onScreenOn() {
	}

	/**
	 * When the base class reports the screen turning off, this screen closes itself, while
	 * onScreenOn does nothing.
	 */
	@Override
	protected void onScreenOff() {
		this.finish();
		
	}


	/**
	 * 点击跳转监听
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_settring_feedback: {
			//进入联系我们
			ApiClient.reportMaidian(this, 14001,"进入联系我们","");
			startActivity(intent.setClass(this, FeedbackActivity.class));
			break;
		}
		case R.id.rl_setting_update: {
			// Without a network connection, the update check is skipped and only the network-error
			// toast appears.
			if (ConnectionUtil.isNetworkAvailable(this)) { // 可以联网
				UpdateChecker.checkUpdate(v, true, 2,
						new UpdateCallback() {
							@Override
							public void onUpdateFound(final String appUrl, final String updateInfo, final String version) {
								// A new dialog is built only when none is showing, so repeated
								// results never stack dialogs.
								if (updateDialog == null || !updateDialog.isShowing()) {
									// Not cancelable, so Back cannot dismiss it; the user must
									// pick update or cancel.
									updateDialog = new AlertDialog.Builder(
											SettingActivity.this)
											.setTitle(R.string.checkForUpdates)
											.setCancelable(false)
											.setMessage(updateInfo)
											.setPositiveButton(
													R.string.update,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															//版本更新升级提醒   主动更新版本
															ApiClient.reportMaidian(SettingActivity.this, 14005, "主动更新版本" + version,"");
															dialog.dismiss();

															MediaFileUtil.downloadUpdate(AppContext.instance, appUrl, version);
														}
													}).setNegativeButton(R.string.cancel,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															//版本更新升级提醒   取消版本更新
															dialog.dismiss();
														}
													}).create();
									// A dialog is not shown for an activity that is already
									// finishing, because showing a window on a closing activity
									// can fail.
									if (!isFinishing()) {
										updateDialog.show();
									}
								}
							}

							@Override
							public void onUpdateError(Exception e) {
								// Only JSON and IO errors produce a toast; any other exception
								// type is ignored without a message.
								if (e instanceof JSONException) {
									Toast.makeText(SettingActivity.this, R.string.updateFail, Toast.LENGTH_SHORT).show();
								} else if (e instanceof IOException) {
									Toast.makeText(SettingActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
								}
							}

						}, this);
			} else {
				Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		case R.id.rl_setting_about:
			if (aboutClickable) {// 防抖动，两次间隔1s以上才能点击
				startActivity(intent.setClass(this, AboutActivity.class));
				ApiClient.reportMaidian(this, 14024,"点击关于我们",""); //关于我们

			}
			// Every tap clears the flag and schedules its own reset, so the earliest pending reset
			// wins: after taps at 0 s and 0.5 s, the row is clickable again at 1.0 s.
			aboutClickable = false;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					aboutClickable = true;
					
				}
			}, 1000);
			break;
		default:
			break;
		}
	}

}
