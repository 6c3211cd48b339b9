/*
 * Scrolls its text sideways as a Runnable that reposts itself every 20 ms, moving 3 px each tick.
 * The text width is measured at the first draw after creation, a stop or a reset. Once the scroll
 * passes that width, the offset jumps to minus the view width so the text comes back in from the
 * right.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView implements Runnable {
	private boolean stopped = false;
	private int textWidth;
	private int scrollOffset;
	private boolean measured = false;

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void run() {
		scrollOffset += 3;
		scrollTo(scrollOffset, 0);
		if (stopped) {
			scrollTo(0, 0);
		} else {
			// Example: text 300 px wide in a 200 px view, offset climbs 3, 6 … 300, then jumps to
			// -200 and climbs again.
			if (getScrollX() >= textWidth) {
				scrollOffset = -getWidth();
			}
			postDelayed(this, 20);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!measured) {
			measureText();
			measured = true;
		}
	}

	private void measureText() {
		Paint paint = getPaint();
		String text = getText().toString();
		textWidth = (int) paint.measureText(text);
	}

	public void startScroll() {
		stopped = false;
		removeCallbacks(this);
		post(this);
	}

	public void stopScroll() {
		measured = false;
		stopped = true;
	}

	public void resetScroll() {
		measured = false;
		scrollOffset = 0;
		startScroll();
	}
}
