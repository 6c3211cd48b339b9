package com.quabemex.news.dianjing.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.util.LogUtil;

/**
 * Lets the user swipe right to go back. Touch events are watched in dispatchTouchEvent, before any
 * child sees them, and progress, revert and finish are reported to the listener.
 */
public class SliderView extends FrameLayout {

	private static final int VELOCITY_UNIT = 1000;
	// Maximum velocity of y
	private static final int MAX_VELOCITY = 2000;
	// Swipeback x threshold, fling
	private static final int SWIPE_DISTANCE_THRESHOLD = 100;
	// Swipeback x limit, drag
	private static final int SWIPE_DISTANCE_LIMIT = 200;

	// If slide is ongoing
	private boolean swiping = false;
	private float downRawX, upRawX;
	private float downRawY, upRawY;
	private float moveRawX, moveRawY;
	private VelocityTracker velocityTracker;

	// If swipeback is enable
	private boolean swipeBackEnabled = true;

	protected SlideBackListener listener;
	/**
	 * By default this is the full screen width, so a swipe may start anywhere. A smaller value
	 * limits swipes to a strip along the left edge.
	 */
	private int edgeSize = AppConfig.screenWidth;

	public SliderView(Context context) {
		super(context);
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;
		if (!swipeBackEnabled) {
			handled = super.dispatchTouchEvent(event);
		} else {
			trackMovement(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves from a touch that started right of edgeSize are never treated as a swipe.
				if (downRawX > edgeSize) {
					break;
				}
				moveRawX = event.getRawX();
				moveRawY = event.getRawY();
				float distanceX = moveRawX - downRawX;
				float distanceY = moveRawY - downRawY;
				LogUtil.info("SlideBackActivity----Math.abs(distanceX/distanceY)=="+Math.abs(distanceX/distanceY));
				// A move counts as a swipe only while vertical drift stays under 50 px and the
				// finger is more than 100 px to the right of the down point. Without a listener,
				// nothing is tracked.
				if (Math.abs(distanceY) < 50 && distanceX > 100) {
					if (listener != null) {
						listener.onSwipeProgress(distanceX);
						swiping = true;
						// While swiping, the move is not passed on to the children
						return handled;
					}
				}

				// Once a swipe has started, later moves are held back from the children even if
				// they leave the thresholds.
				if (swiping) {
					return handled;
				}
				break;
			case MotionEvent.ACTION_UP:
				upRawX = event.getRawX();
				upRawY = event.getRawY();
				float disX = upRawX - downRawX;
				float disY = upRawY - downRawY;
				LogUtil.error("slide+++", "disX===" + disX);
				LogUtil.error("slide+++", "disY===" + disY);
				// A release with 100 px or more of vertical drift skips this block. An active
				// swipe still finishes below.
				if (Math.abs(disY) < 100) {
					if (Math.abs(disX) > SWIPE_DISTANCE_THRESHOLD) {
						if (swiping && listener != null) {
							swiping = false;
							listener.onSwipeFinish();
						}
					} else {
						if (listener != null) {
							swiping = false;
							listener.onSwipeRevert(disX);
						}
					}
				}

				// This only runs if the block above did not already clear swiping, so
				// onSwipeFinish fires at most once per gesture.
				if (swiping && listener != null) {
					listener.onSwipeFinish();
				}
				swiping = false;
				// The tracker is released only on ACTION_UP. trackMovement obtains a new one on
				// the next event.
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				// A swipe the system takes away is reverted and ends, so the next gesture starts anew.
				if (swiping && listener != null) {
					listener.onSwipeRevert(event.getRawX() - downRawX);
				}
				swiping = false;
				break;
			}
			// Down, up and cancel, and moves that are not swallowed, always reach the children.
			handled = super.dispatchTouchEvent(event);
		}
		return handled;
	}

	private void trackMovement(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private int getAbsYVelocity() {
		velocityTracker.computeCurrentVelocity(VELOCITY_UNIT);
		int velocity = (int) velocityTracker.getYVelocity();
		return Math.abs(velocity);
	}

	private int getXVelocity() {
		velocityTracker.computeCurrentVelocity(VELOCITY_UNIT);
		int velocity = (int) velocityTracker.getXVelocity();
		return velocity;
	}

	/**
	 * If enable swipe back
	 */
	public void setSwipeBackEnabled(boolean swipeBackEnable) {
		this.swipeBackEnabled = swipeBackEnable;
	}

	public void setEdgeSize(int edgeSize) {
		this.edgeSize = edgeSize;
	}

	public void setSlideBackListener(SlideBackListener slideBackListener) {
		this.listener = slideBackListener;
	}

	public interface SlideBackListener {
		public abstract void onSwipeProgress(float offset);

		public abstract void onSwipeRevert(float offset);

		public abstract void onSwipeFinish();

	}
}
