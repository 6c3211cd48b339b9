/*
 * A subclass supplies the wrapped view and reports when it is scrolled to either end.
 * onInterceptTouchEvent watches moves and takes the gesture once startPull sees a drag past the
 * slop towards an allowed end. onTouchEvent then turns finger travel into a label height, and on a
 * release beyond refreshHeight it calls startRefreshing. refreshing stays true, and new pulls are
 * ignored, until the caller calls onRefreshComplete. Labels grow by changing their layout height,
 * which takes space from the weighted wrapper.
 */
package com.quabemex.news.dianjing.ui.customview.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header label, the refreshable view (inside a FrameLayout) and a
 * footer label. Pulling down at the top of the view shows the header, pulling up at its end shows
 * the footer; released beyond the refresh height, the label stays on and the listener is called
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which ends may start a pull; the default is PULL_FROM_START.
	 */
	public static enum Mode {
		/** 不启用 */
		DISABLED,
		/** 从顶部拉 */
		PULL_FROM_START,
		/** 从底部拉 */
		PULL_FROM_END,
		/** pull from start or pull from end */
		BOTH;

		boolean canPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** One callback for a refresh from either end. */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Separate callbacks for the header (pull down) and the footer (pull up). */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The pulled distance is the finger's travel divided by this. */
	private static final float FRICTION = 2f;

	/**
	 * createRefreshableView runs inside this class's constructor, before the subclass's own field
	 * initialisers, so it can rely only on its arguments.
	 */
	private final T refreshableView;
	private final Labels startLabels;
	private final Labels endLabels;
	/**
	 * Finger travel below this is not a pull, so small movements still go to the wrapped view.
	 */
	private final int touchSlop;
	/** Pull distance that triggers a refresh; also the label height while refreshing. */
	private final int refreshHeight;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private boolean scrollingWhileRefreshingEnabled = true;
	private boolean disableScrolling;

	private float downY;
	/**
	 * Where the pull was recognised; travel is measured from here rather than from downY, so the
	 * slop distance is not counted.
	 */
	private float pullStartY;
	/** 1 while pulling from the start, -1 from the end, 0 otherwise. */
	private int pullDirection;
	/**
	 * Last pulled height in pixels, already divided by FRICTION and never negative.
	 */
	private int pullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		startLabels = new Labels(context, "下拉刷新", "释放即刷新", "刷新中...");
		endLabels = new Labels(context, "上拉加载更多", "释放加载更多", "加载中...");

		refreshableView = createRefreshableView(context, attrs);
		FrameLayout wrapper = new FrameLayout(context);
		wrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Header and footer start at height 0 and GONE; the wrapper's weight of 1 gives it all the
		// space they do not take.
		addView(startLabels.view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(wrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		addView(endLabels.view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The refreshable view shows its first content at the top. */
	protected abstract boolean isReadyForPullStart();

	/** The refreshable view shows its last content at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		// The two listener kinds exclude each other: setting one clears the other, so only one is
		// ever called.
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Hides the header or footer of a finished refresh. */
	public void onRefreshComplete() {
		// Both labels are hidden because this call does not say which end refreshed.
		refreshing = false;
		startLabels.hide();
		endLabels.hide();
	}

	/** With false, the refreshable view does not scroll while a refresh is shown. */
	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshingEnabled = enabled;
	}

	/** With false, the refreshable view draws no over-scroll edge effect. */
	public void setOverScrollEnabled(boolean enabled) {
		refreshableView.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
	}

	/** With true, drags never scroll the refreshable view; pulls still work as the mode allows. */
	public void setDisableScrolling(boolean disable) {
		disableScrolling = disable;
	}

	/** Labels of the header (includeStart) and/or the footer (includeEnd). */
	public PullToRefreshLabels getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		// The proxy only stores the texts; a label already on screen shows a new text at its next
		// show call.
		return new PullToRefreshLabels() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart) startLabels.pull = pullLabel;
				if (includeEnd) endLabels.pull = pullLabel;
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				if (includeStart) startLabels.refreshing = refreshingLabel;
				if (includeEnd) endLabels.refreshing = refreshingLabel;
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				if (includeStart) startLabels.release = releaseLabel;
				if (includeEnd) endLabels.release = releaseLabel;
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// DOWN is never intercepted, so the child always gets the gesture first and can
				// still scroll or be clicked.
				downY = ev.getY();
				pullDirection = 0;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (refreshing) {
					// While refreshing, moves are taken from the child only when scrolling is
					// turned off, and onTouchEvent then swallows them.
					return !scrollingWhileRefreshingEnabled;
				}
				// Once startPull succeeds, the rest of the gesture comes to onTouchEvent with
				// pullDirection already set. disableScrolling takes every move even when there is
				// no pull.
				return startPull(ev) || disableScrolling;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pullDirection = 0;
				// Only reached when no child took the DOWN. The gesture is claimed unless pulls
				// are disabled and scrolling is allowed, so later moves can arrive here.
				return mode != Mode.DISABLED || disableScrolling;
			case MotionEvent.ACTION_MOVE:
				// pullDirection is still 0 when the gesture came here directly rather than through
				// interception, so the pull is started here instead.
				if (refreshing || (pullDirection == 0 && !startPull(ev))) {
					return refreshing || disableScrolling;
				}
				// For example, a pull from the start begun at y 200 with the finger at 350 gives
				// travel 150 and pullDistance 75. At density 2, refreshHeight is 120, so the pull
				// text shows until the finger reaches y 440.
				float travel = pullDirection > 0 ? ev.getY() - pullStartY : pullStartY - ev.getY();
				// Clamped at 0 when the finger moves back past where the pull started.
				pullDistance = Math.max(0, (int) (travel / FRICTION));
				(pullDirection > 0 ? startLabels : endLabels).show(
						pullDistance >= refreshHeight ? State.RELEASE : State.PULL, pullDistance);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pullDirection != 0) {
					boolean fromStart = pullDirection > 0;
					pullDirection = 0;
					// A cancelled gesture never refreshes, however far it was pulled.
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= refreshHeight) {
						startRefreshing(fromStart);
					} else {
						(fromStart ? startLabels : endLabels).hide();
					}
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/** Begins a pull once the finger has moved past the slop towards an end the mode allows. */
	private boolean startPull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		// For example, with a 16px slop, a downward move of 20px starts a pull from the start only
		// if the mode allows it and the view is at its top; an upward move of 20px does the same
		// for the end.
		if (dy > touchSlop && mode.canPullFromStart() && isReadyForPullStart()) {
			pullDirection = 1;
		} else if (dy < -touchSlop && mode.canPullFromEnd() && isReadyForPullEnd()) {
			pullDirection = -1;
		} else {
			return false;
		}
		pullStartY = ev.getY();
		pullDistance = 0;
		return true;
	}

	private void startRefreshing(boolean fromStart) {
		refreshing = true;
		(fromStart ? startLabels : endLabels).show(State.REFRESHING, refreshHeight);
		// onRefreshListener2 is checked first, although the setters keep at most one of the two
		// non-null.
		if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	private enum State {
		PULL, RELEASE, REFRESHING
	}

	/** A header or footer: a TextView of the pulled height and its three texts. */
	private static class Labels {
		final TextView view;
		CharSequence pull;
		CharSequence release;
		CharSequence refreshing;

		Labels(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			this.pull = pull;
			this.release = release;
			this.refreshing = refreshing;
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			view.setTextColor(Color.GRAY);
			view.setVisibility(GONE);
		}

		void show(State state, int height) {
			view.setText(state == State.PULL ? pull : state == State.RELEASE ? release : refreshing);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// The layout params were set by addView in the constructor, so they are never null
			// here.
			params.height = height;
			view.setLayoutParams(params);
			// Height 0 means GONE, which is how hide removes the label from the layout.
			view.setVisibility(height > 0 ? VISIBLE : GONE);
		}

		void hide() {
			show(State.PULL, 0);
		}
	}
}
