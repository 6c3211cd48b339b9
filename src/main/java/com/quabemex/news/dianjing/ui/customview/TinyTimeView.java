/*
 * A TextView showing the current time as HH:mm, kept current by its inner TimeChangeReceiver, plus
 * fade helpers for showing and hiding it. Callers fetch the receiver through getTimeReceiver and
 * call register, which writes the time at once and subscribes to TIME_SET and TIME_TICK on the
 * application context, then call unregister when done.
 */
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
		// Visibility changes first and the 300 ms alpha animation is attached afterwards, so the
		// view is already GONE when the fade is set.
		setVisibility(GONE);
		AlphaAnimation fade = new AlphaAnimation(1.0F, 0.0F);
		fade.setDuration(300L);
		setAnimation(fade);
	}

	public void showWithFade() {
		setVisibility(VISIBLE);
		AlphaAnimation fade = new AlphaAnimation(0.0F, 1.0F);
		fade.setDuration(300L);
		setAnimation(fade);
	}

	public class TimeChangeReceiver extends BroadcastReceiver {
		TimeChangeReceiver() {
		}

		private void updateTime() {
			setText(new SimpleDateFormat("HH:mm").format(new Date()));
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime();
		}

		public void register() {
			updateTime();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.TIME_SET");
			filter.addAction("android.intent.action.TIME_TICK");
			AppContext.instance.registerReceiver(this, filter);
		}

		public void unregister() {
			// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
			// not registered, so each unregister must follow a register.
			AppContext.instance.unregisterReceiver(this);
		}
	}
}
