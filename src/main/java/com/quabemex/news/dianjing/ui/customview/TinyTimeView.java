package com.quabemex.news.dianjing.ui.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * TextView showing the clock as HH:mm, kept current by its TimeChangeReceiver.
 */
public class TinyTimeView extends TextView {

	private final TimeChangeReceiver timeReceiver = new TimeChangeReceiver();

	public TinyTimeView(Context context) {
		super(context);
	}

	public TinyTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TinyTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimeChangeReceiver getTimeReceiver() {
		return timeReceiver;
	}

	public void hideWithFade() {
		setVisibility(GONE);
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		localAlphaAnimation.setDuration(300L);
		setAnimation(localAlphaAnimation);
	}

	public void showWithFade() {
		setVisibility(VISIBLE);
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		localAlphaAnimation.setDuration(300L);
		setAnimation(localAlphaAnimation);
	}

	public class TimeChangeReceiver extends BroadcastReceiver {
		TimeChangeReceiver() {
		}

		/**
		 * 24-hour format in the default locale; the system clock is read on each call.
		 */
		private void updateTime() {
			SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
					"HH:mm");
			Date localDate = new Date();
			setText(localSimpleDateFormat.format(localDate));
		}

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			updateTime();
		}

		/**
		 * Sets the text at once, since the first TIME_TICK can be up to a minute away. TIME_TICK
		 * only reaches receivers registered in code. Registration is on the application context,
		 * so unregister must be called, and only once.
		 */
		public void register() {
			updateTime();
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("android.intent.action.TIME_SET");
			localIntentFilter.addAction("android.intent.action.TIME_TICK");
			AppContext.instance.registerReceiver(this, localIntentFilter);
		}

		public void unregister() {
			AppContext.instance.unregisterReceiver(this);
		}
	}
}
