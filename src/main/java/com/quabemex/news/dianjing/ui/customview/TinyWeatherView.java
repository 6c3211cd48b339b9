/*
 * A ViewFlipper that turns a weather text into a cycling set of icons. setWeather routes the text
 * onto the main thread, showWeather picks an icon array by the first matching character, and
 * showIcons rebuilds the children and starts flipping. Unmatched or empty text clears the children
 * and hides the view. The last text passed in, including empty or null, is what getWeather
 * returns.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.util.LogUtil;

import java.lang.reflect.Field;

public class TinyWeatherView extends ViewFlipper {
	private final int[] cloudyIcons = { R.drawable.duoyun_1, R.drawable.duoyun_2, R.drawable.duoyun_3,
	                                   R.drawable.duoyun_4, R.drawable.duoyun_5, R.drawable.duoyun_6,
	                                   R.drawable.duoyun_7 };
	private final int[] thunderIcons = { R.drawable.lei_1, R.drawable.lei_2 };
	private final int[] sunnyIcons = { R.drawable.qing_1, R.drawable.qing_2, R.drawable.qing_3 };
	private final int[] snowIcons = { R.drawable.xue_1, R.drawable.xue_2, R.drawable.xue_3 };
	private final int[] rainIcons = { R.drawable.yu_1, R.drawable.yu_2, R.drawable.yu_3, R.drawable.yu_4};
	private int[] currentIcons = new int[0];
	private String weather = " ";
	private Context context;

	public TinyWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Children flip every 300 ms and start on their own once the view is attached.
		setFlipInterval(300);
		setAutoStart(true);
	}

	/**
	 * 设置天气信息
	 * 
	 * @param weatherString 天气信息
	 * 
	 */
	public void setWeather(final String weatherString) {
		String tName = Thread.currentThread().getName();
		// A thread named main runs the update directly; any other thread posts it to the view's
		// queue so child views are changed on the UI thread.
		if (tName.equals("main")) {
			showWeather(weatherString);
		} else {
			this.post(new Runnable() {

				@Override
				public void run() {
					showWeather(weatherString);
				}
			});
		}
	}

	private void showWeather(String weatherString) {
		if (TextUtils.isEmpty(weatherString)) {
			LogUtil.info("Weather", "is null");
			clearWeather();
			weather = weatherString;
			return;
		}
		weather = weatherString;
		// The order of tests decides overlaps: 雷 is tested before 雨, so 雷阵雨 gets thunderIcons, and
		// 雪 is tested before 雨, so 雨夹雪 gets snowIcons.
		if (weatherString.contains("雷")) {
			showIcons(thunderIcons);

		} else if (weatherString.contains("雪")) {
			showIcons(snowIcons);
		} else if (weatherString.contains("雨")) {
			showIcons(rainIcons);
		} else if (weatherString.contains("晴")) {
			showIcons(sunnyIcons);
		} else {
			if (weatherString.contains("云") || weatherString.contains("阴")
					|| weatherString.contains("霾")) {
				showIcons(cloudyIcons);
			} else {
				LogUtil.verbose("Weather", "unSupport\t" + weatherString);
				clearWeather();
			}
		}

	}

	private void clearWeather() {
		this.removeAllViews();
		this.setVisibility(View.GONE);
		currentIcons = new int[0];
	}

	/**
	 * 获取天气信息
	 */
	public String getWeather() {
		return weather;
	}

	private void showIcons(int[] icons) {
		// Old icons are removed first, so the child count equals the array length, for example 4
		// for rainIcons.
		this.removeAllViews();
		this.currentIcons = icons;
		for (int ic : this.currentIcons) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(ic);
			this.addView(iv);
		}
		setVisibility(View.VISIBLE);
		// 反射设置隐藏字段 mUserPresent，使自动翻页生效
		try {
			Field field = ViewFlipper.class.getDeclaredField("mUserPresent");
			if (field != null) {
				field.setAccessible(true);
				field.setBoolean(this, true);
			}
		} catch (Exception e) {
			// A failed lookup is only logged, and startFlipping still runs below.
			LogUtil.logException("weather", e);
		}
		startFlipping();
		LogUtil.info("Weather", "count:\t" + this.getChildCount());
	}

}
