/*
 * Takes the user through two permission steps before first use: step 1 opens the system
 * development settings and step 2 opens this app's details settings, each with a
 * GuideCoverActivity placed on top. guide_onclick handles the views with ids guide_step1,
 * guide_step2 and guide_step_success. step1Done and step2Done record only that each step was
 * launched, and the success view opens MainActivity only when both are set, otherwise it shows a
 * guide dialog. In both cases "firstuse" is stored as false.
 */
package com.quabemex.news.dianjing.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.util.AppPreferences;

/**
 * 权限设置引导
 *
 */
public class GuideActivity extends BaseActivity {
	/**
	 * Set when the step is launched, not when the user completes it, and reset whenever the
	 * activity is recreated.
	 */
	private boolean step1Done=false;
	private boolean step2Done=false;
	private RelativeLayout step2Layout;
	private Dialog guideDialog;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
	
	}
	  @Override
		protected void onScreenOn() {

		}

		@Override
		protected void onScreenOff() {
			
		}

	private void initViews() {
		 step2Layout=(RelativeLayout) findViewById(R.id.guide_step2);
	}
	public void guide_onclick(View view) {
		String manufactuer = Build.MANUFACTURER.toLowerCase().trim();
		Bundle bundleOpen=new Bundle();
		switch (view.getId()) {
			//第一步开启后台运行跳转
			case R.id.guide_step1:
				 final Intent settingsIntent =new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
				 Intent intent=new Intent(this,GuideCoverActivity.class);
				 intent.putExtra("openpage","openautosystem");
				 // startActivities puts the last intent on top, so the cover page with openpage
				 // "openautosystem" appears over the settings screen it describes.
				 final Intent[] intents = new Intent[]{settingsIntent,intent};
				 startActivities(intents);
				step1Done=true;
				break;

			//第二步，开启自启动跳转
			case R.id.guide_step2:

                    Intent autointent=new Intent(this,GuideCoverActivity.class);
                    autointent.putExtra("openpage","openauto");
				 // Same stacking: the app details settings go first, then the cover page with
				 // openpage "openauto" over them.
				 final Intent[] step2Intents =new Intent[]{buildAppDetailsIntent(this),autointent};
					 startActivities(step2Intents);
					 step2Done=true;
				break;
				
			case R.id.guide_step_success:
				// Example: tapping step 1 and then success leaves step2Done false, so the dialog
				// appears, but firstuse is still stored as false.
				if(step1Done && step2Done){
					startActivity(new Intent(this,MainActivity.class));
					AppPreferences.setBoolean("firstuse", false);//也设置为fals
					finish();
				}else{
					showGuideDialog();
					AppPreferences.setBoolean("firstuse", false);
				}
				break;
		}
	}

	/**
	 * 应用详情设置页面跳转
	 * @param context
	 * @return
	 */
	private Intent buildAppDetailsIntent(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and later use the APPLICATION_DETAILS_SETTINGS action with a package URI; older
		// levels name the InstalledAppDetails component and pass the package name as an extra, so
		// together the two branches cover every SDK level.
		if (Build.VERSION.SDK_INT >= 9)
		{
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		}
		else if (Build.VERSION.SDK_INT <= 8)
		{
			intent.setAction(Intent.ACTION_VIEW);  
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");  
			intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());  
		}
		return intent;
	}
	/**
	 * 引导使用dialog
	 */
	private void showGuideDialog() {

		// The dialog is created once and reused; each call shows it if it is hidden and then sets
		// its content view again, so the listeners below attach to newly inflated views every
		// time.
		if(guideDialog==null) {
			guideDialog = new AlertDialog.Builder(this).create();
			if (!guideDialog.isShowing()) {
				guideDialog.show();
			}
		}else{
			if (!guideDialog.isShowing()) {
				guideDialog.show();
			}
		}
		guideDialog.setCanceledOnTouchOutside(true);
		guideDialog.setCancelable(true);
		Window window = guideDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.guide_dialog_layout);
		WindowManager.LayoutParams lp=window.getAttributes();
		// Offsets the dialog window by -30 pixels on the y axis, moving it up from its default
		// centred position.
		lp.y=-30;
		window.setAttributes(lp);
		TextView titleText = (TextView) window.findViewById(R.id.tv_dialog_title_text);
		TextView dianjiText = (TextView) window.findViewById(R.id.tv_dialog_text);
		ImageView dismiss_picture = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);
		ImageView step2_title = (ImageView) window.findViewById(R.id.step_2_title);
		TextView step2_bottom = (TextView) window.findViewById(R.id.step_2_bottom);
		LinearLayout step1Linearlayout = (LinearLayout)window.findViewById(R.id.step1_dialog_linearlayout);
		LinearLayout step2Linearlayout = (LinearLayout)window.findViewById(R.id.step2_dialog_linearlayout);
		TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);
		View lineview=window.findViewById(R.id.step_line);
		Button submit_btn = (Button) window.findViewById(R.id.submit_btn);

		dismiss_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The close icon dismisses the dialog and also opens MainActivity without
				// finishing this guide, while the submit button below only closes the dialog.
				guideDialog.cancel();
				guideDialog.dismiss();
				Intent intent=new Intent(GuideActivity.this,MainActivity.class);
				startActivity(intent);
			}
		});
		
		
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				guideDialog.cancel();
				guideDialog.dismiss();
			}
		});
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


}
