package com.quabemex.news.dianjing.ui.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;

/**
 * Shows the battery percentage as text, with a level icon drawn at its end.
 */
public class BatteryImageView extends TextView {

	private final BatteryChangeReceiver receiver = new BatteryChangeReceiver();


	public BatteryImageView(Context context) {
		super(context);
	}

	public BatteryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BatteryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void hide() {
		// Visibility changes first. The fade is only attached and plays over the next 500 ms.
		setVisibility(GONE);
		AlphaAnimation fade = new AlphaAnimation(1, 0);
		fade.setDuration(500);
		setAnimation(fade);
	}
	
	public void show() {
		setVisibility(VISIBLE);
		AlphaAnimation fade = new AlphaAnimation(0, 1);
		fade.setDuration(500);
		setAnimation(fade);
	}
	
	public BatteryChangeReceiver getReceiver() {
		return receiver;
	}
	
	
	public class BatteryChangeReceiver extends BroadcastReceiver {

		BatteryChangeReceiver() {}

		@SuppressWarnings("deprecation")
		private void updateBattery(Intent intent) {
			boolean mChargerConnected = false;
			int mBatteryLevel = 0;
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			int plugType = intent.getIntExtra("plugged", 0);

			// Missing or invalid extras leave the level at 0. Integer division truncates, so level
			// 199 of scale 200 gives 99%.
			if (level >= 0 && scale > 0) {
				mBatteryLevel = level * 100 / scale;
			}
			// The charging icon is shown only below 100%. A full, plugged-in battery shows the
			// full icon.
			mChargerConnected = plugType > 0 && mBatteryLevel < 100;

			int resIdx;

			BatteryImageView.this.setText(mBatteryLevel + "%");
			if (mChargerConnected) {
				resIdx = R.drawable.power_in;
			} else if (mBatteryLevel < 10) {
				resIdx = R.drawable.power_1;
			} else if (mBatteryLevel >= 10 && mBatteryLevel < 20) {
				resIdx = R.drawable.power_2;
			} else if (mBatteryLevel >= 20 && mBatteryLevel < 30) {
				resIdx = R.drawable.power_3;
			} else if (mBatteryLevel >= 30 && mBatteryLevel < 40) {
				resIdx = R.drawable.power_4;
			} else if (mBatteryLevel >= 40 && mBatteryLevel < 50) {
				resIdx = R.drawable.power_5;
			} else if (mBatteryLevel >= 50 && mBatteryLevel < 60) {
				resIdx = R.drawable.power_6;
			} else if (mBatteryLevel >= 60 && mBatteryLevel < 70) {
				resIdx = R.drawable.power_7;
			} else if (mBatteryLevel >= 70 && mBatteryLevel < 80) {
				resIdx = R.drawable.power_8;
			} else if (mBatteryLevel >= 80 && mBatteryLevel < 90) {
				resIdx = R.drawable.power_9;
			} else {
				resIdx = R.drawable.power_full;
			}
			Resources res = BatteryImageView.this.getResources();
			Drawable battery = res.getDrawable(resIdx);
			BatteryImageView.this.setCompoundDrawablePadding(5);
			BatteryImageView.this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, battery, null);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateBattery(intent);
		}

		/**
		 * Registered on the application context, so every register needs a matching unregister. A
		 * sticky ACTION_BATTERY_CHANGED delivers the current state right away.
		 */
		public void register() {
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			AppContext.instance.registerReceiver(this, filter);
		}

		public void unregister() {
			AppContext.instance.unregisterReceiver(this);
		}
	}
}
