/*
 * addDanmu puts a comment on the least occupied line. onDraw moves every comment left by a step
 * based on the time since the previous frame, drops those wholly past the left edge, and keeps
 * requesting frames while any remain. The list is used without locking, so addDanmu, clearDanmu
 * and onDraw belong on the UI thread.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 弹幕窗口: bullet comments that enter at the right edge and run to the left across one of a
 * fixed number of lines, each in the colour set when it was added.
 */
public class danmuview extends View {

	/** One comment on its way across. */
	private static class Danmu {
		final String text;
		final int color;
		final int line;
		/**
		 * Left edge in pixels; it starts at or beyond the right edge and falls with each frame.
		 */
		float x;
		final float width;

		Danmu(String text, int color, int line, float x, float width) {
			this.text = text;
			this.color = color;
			this.line = line;
			this.x = x;
			this.width = width;
		}
	}

	private final List<Danmu> danmus = new ArrayList<Danmu>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	/** dp moved per 200 ms. */
	private int danmuSpeed = 30;
	private int danmuColor = Color.WHITE;
	private int danmuLines = 4;
	/**
	 * Time of the previous frame; steps come from the gap between frames, so the speed does not
	 * depend on the frame rate.
	 */
	private long lastFrameTime;

	public danmuview(Context context) {
		this(context, null);
	}

	public danmuview(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
	}

	/** 设置滚动速度, in dp per 200 ms. */
	public void setDanmuSpeed(int speed) {
		danmuSpeed = speed;
	}

	/** Colour of the comments added from now on. */
	public void setDanmuColor(int color) {
		danmuColor = color;
	}

	/** 弹幕行数 */
	public void setDanmuLines(int lines) {
		danmuLines = Math.max(lines, 1);
	}

	/** Removes every comment on screen. */
	public void clearDanmu() {
		danmus.clear();
		invalidate();
	}

	/**
	 * Adds a comment at the right edge, on the line whose last comment has moved furthest in
	 * (the first free line if there is one).
	 */
	public void addDanmu(String text) {
		float[] lineEnds = new float[danmuLines];
		for (Danmu danmu : danmus) {
			// lineEnds ends up holding the rightmost text end on each line; an empty line keeps 0.
			lineEnds[danmu.line] = Math.max(lineEnds[danmu.line], danmu.x + danmu.width);
		}
		int line = 0;
		for (int i = 1; i < danmuLines; i++) {
			if (lineEnds[i] < lineEnds[line]) {
				line = i;
			}
		}
		float gap = 16 * density;
		// For example, a 1080px view at density 3 has a 48px gap. A line ending at 1100 places the
		// new comment at 1148; a line ending at 300 places it at 1080.
		float x = Math.max(getWidth(), lineEnds[line] + gap);
		if (danmus.isEmpty()) {
			// Frames stop once the list is empty, so the clock restarts here; otherwise the first
			// step would cover the whole idle time.
			lastFrameTime = SystemClock.uptimeMillis();
		}
		danmus.add(new Danmu(text, danmuColor, line, x, textPaint.measureText(text)));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		// For example, a 16 ms frame at speed 30 and density 3 moves each comment 16 × 30 × 3 /
		// 200 = 7.2 px.
		float step = (now - lastFrameTime) * danmuSpeed * density / 200f;
		lastFrameTime = now;
		float lineHeight = (float) getHeight() / danmuLines;
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		Iterator<Danmu> iterator = danmus.iterator();
		while (iterator.hasNext()) {
			Danmu danmu = iterator.next();
			danmu.x -= step;
			if (danmu.x + danmu.width < 0) {
				iterator.remove();
				continue;
			}
			// ascent is negative, so this centres the text's height within its line.
			float baseline = danmu.line * lineHeight
					+ (lineHeight - metrics.descent - metrics.ascent) / 2;
			textPaint.setColor(danmu.color);
			canvas.drawText(danmu.text, danmu.x, baseline, textPaint);
		}
		if (!danmus.isEmpty()) {
			postInvalidateOnAnimation();
		}
	}
}
