/*
 * Auto-rolling banner pager. setBannerData or setImageUrls supplies the images, and startRoll
 * installs or refreshes the adapter and starts a handler loop that advances one page every 3 s,
 * wrapping to the first. A page change updates the description text and recolours the guide dots.
 * Touching the banner stops rolling, lifting or cancelling restarts it after a delay, and a short,
 * still touch is reported as an item click. Attaching to and detaching from the window resume and
 * stop the loop, and dispatchTouchEvent decides when ancestors may take over a drag.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.PageNewsBean;
import com.quabemex.news.dianjing.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RollViewPager extends ViewPager {
	private int[] imageResIds;
	private List<String> titles;
	/**
	 * Drives the page count and the roll wrap-around, so it must be set and non-empty before
	 * startRoll; titles and guideDots are indexed by the same position.
	 */
	private List<String> imageUrls;

	private List<ImageView> guideDots;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	private BannerPagerAdapter pagerAdapter;

	/**
	 * Index of the guide dot currently highlighted; onPageSelected moves the highlight away from
	 * it, and stopRoll resets it to 0.
	 */
	private int currentPosition;
	private TextView descriptionView;

	/**
	 * Stays true until startRoll first runs; only after that does onAttachedToWindow restart
	 * rolling.
	 */
	private boolean needsRollStart;

	private Context context;

	// 屏幕处理部分
	private int downX;
	private int downY;
	private long downTime;

	public static interface OnBannerItemClickListener {
		public void onItemClick(int position);
	}

	private OnBannerItemClickListener onItemClickListener;

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RollViewPager(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		needsRollStart = true;

		imageLoader = ImageLoader.getInstance();

		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageForEmptyUri(R.drawable.news_default_bg).showImageOnFail(R.drawable.news_default_bg)
				.showImageOnLoading(R.drawable.news_default_bg).bitmapConfig(Bitmap.Config.RGB_565).build();

		setOnPageChangeListener(pageChangeListener);
	}

	public void setTitles(List<String> titles, TextView descriptionView) {
		this.titles = titles;
		this.descriptionView = descriptionView;

		// Shows the first title at once, so titles must be non-empty and descriptionView non-null.
		this.descriptionView.setText(titles.get(0));
	}
	public void setDescriptionView(TextView descriptionView) {
		this.descriptionView = descriptionView;
		if (titles != null && titles.size() > 0) {
			this.descriptionView.setText(titles.get(0));
		}
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public void setImageResIds(int[] imageResIds) {
		this.imageResIds = imageResIds;
	}

	/**
	 * Refills titles and imageUrls in place, one entry per bean, so both lists share indexes. The
	 * adapter is not notified here; startRoll does that.
	 */
	public void setBannerData(List<PageNewsBean> topAds) {
		if (titles == null) {
			titles = new ArrayList<String>();
			imageUrls = new ArrayList<String>();
		} else {
			titles.clear();
			imageUrls.clear();
		}
		for (int i = 0; i < topAds.size(); i++) {
			titles.add(topAds.get(i).getTitle());
			imageUrls.add(topAds.get(i).getPicurl());
		}
	}

	public void setGuideDots(List<ImageView> guideDots) {
		this.guideDots = guideDots;
	}

	public void setDisplayOptions(DisplayImageOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	/**
	 * With the reference gone, the next startRoll creates and sets a new adapter instead of
	 * notifying the old one.
	 */
	public void clearAdapter() {
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
	}

	private final int MSG_ROLL = 100;

	private final int MSG_START_ROLL = 101;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ROLL:
				LogUtil.info("右屏崩溃----banner--收到信息--startRoll()");
				if (rolling) {
					// Example with 4 images on item 3: (3 + 1) % 4 = 0, so the banner wraps to the
					// first image. Each handled roll reschedules itself 3 s later for as long as
					// rolling stays true.
					setCurrentItem((getCurrentItem() + 1) % imageUrls.size());
					handler.sendEmptyMessageDelayed(MSG_ROLL, 3000);
				}
				break;
			case MSG_START_ROLL:
				startRoll();
				break;
			}
		};
	};

	private boolean rolling = false;

	/**
	 * 开启自动滚动
	 */
	public void startRoll() {
		needsRollStart = false;
		// Removing pending rolls first keeps a single self-rescheduling chain, so repeated calls
		// do not speed the rolling up.
		handler.removeMessages(MSG_ROLL);
		if (pagerAdapter == null) {
			pagerAdapter = new BannerPagerAdapter();
			setAdapter(pagerAdapter);
		} else {
			pagerAdapter.notifyDataSetChanged();
		}
		rolling = true;
		LogUtil.info("右屏崩溃----banner--延时发送--startRoll()");
		handler.sendEmptyMessageDelayed(MSG_ROLL, 3000);
	}

	public void stopRoll() {
		currentPosition = 0;
		// Jumps back to the first page before pending rolls are cancelled and rolling is cleared.
		setCurrentItem(currentPosition);
		handler.removeMessages(MSG_ROLL);
		if (rolling) {
			rolling = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only a banner whose startRoll has already run once and that is not rolling,
		// such as one detached and attached again.
		if (!rolling && !needsRollStart) {
			rolling = true;
			startRoll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Rolling stops while detached; onAttachedToWindow starts it again.
		rolling = false;
		handler.removeMessages(MSG_ROLL);
		handler.removeMessages(MSG_START_ROLL);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (descriptionView != null && !titles.isEmpty()) {
				descriptionView.setText(titles.get(position));
			}
			if (guideDots != null && !guideDots.isEmpty()) {
				// Un-highlights the previously selected dot and highlights the new one, so
				// guideDots needs at least as many entries as there are pages.
				guideDots.get(currentPosition)
						.setBackgroundColor(
								getResources().getColor(
										R.color.color_banner_guide_bar_normal));
				guideDots
						.get(position)
						.setBackgroundColor(
								getResources().getColor(
										R.color.color_banner_guide_bar_selected));
				currentPosition = position;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		}

		/**
		 * Builds a fresh ImageView from item_viewpager_top_banner for each position and loads that
		 * position's URL through the shared ImageLoader with the current displayOptions.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = (ImageView) View.inflate(context,
					R.layout.item_viewpager_top_banner, null);
			imageLoader.displayImage(imageUrls.get(position), imageView,
					displayOptions);
			container.addView(imageView);
			return imageView;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Move events are not taken from a child here; scrolling relies on the child not consuming
		// the gesture, so that the events reach this pager's onTouchEvent.
		if (MotionEvent.ACTION_MOVE == ev.getAction()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * True by default. In this mode a drag is always kept from ancestors; when false, drags off
	 * either end and mostly vertical drags are handed to ancestors.
	 */
	private boolean onlyCanClickMode = true;

	public boolean isOnlyCanClickMode() {
		return onlyCanClickMode;
	}

	public void setOnlyCanClickMode(boolean onlyCanClickMode) {
		this.onlyCanClickMode = onlyCanClickMode;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int moveX;
		int moveY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// Called on this view, the request also passes up to every ancestor, so none of them
			// intercepts the start of the gesture.
			requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Clearing the flag here, which also clears it up the chain, and then setting it on
			// the parent leaves this pager free to intercept its children while every ancestor is
			// still kept out.
			if (onlyCanClickMode) {
				requestDisallowInterceptTouchEvent(false);
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				moveY = (int) ev.getY();
				moveX = (int) ev.getX();
				int distanceX = Math.abs(downX - moveX);
				int distanceY = Math.abs(downY - moveY);

				// Example with 5 images on item 4: down x=200, move x=180 with y unchanged gives
				// distanceX 20 > 5 and a leftward drag on the last page, so ancestors may take the
				// gesture; the same drag on item 2 stays here.
				if (distanceX > distanceY && distanceX > 5) {
					if (getCurrentItem() == 0 && moveX > downX) {
						requestDisallowInterceptTouchEvent(false);
					} else if (getCurrentItem() == (imageUrls.size() - 1)
							&& downX > moveX) {
						requestDisallowInterceptTouchEvent(false);
					} else {
						requestDisallowInterceptTouchEvent(true);
					}
				} else {
					requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		long upTime;
		int upX, upY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			downTime = SystemClock.uptimeMillis();
			// A press pauses rolling and drops any pending roll or restart.
			rolling = false;
			handler.removeMessages(MSG_ROLL);
			handler.removeMessages(MSG_START_ROLL);
			break;

		case MotionEvent.ACTION_CANCEL:
			handler.sendEmptyMessageDelayed(MSG_START_ROLL, 1000);
			break;

		case MotionEvent.ACTION_UP:
			// After 1 s MSG_START_ROLL calls startRoll, which schedules the first roll 3 s later.
			handler.sendEmptyMessageDelayed(MSG_START_ROLL, 1000);
			upX = (int) ev.getX();
			upY = (int) ev.getY();
			upTime = SystemClock.uptimeMillis();
			// 如果是点击事件
			if ((Math.abs(downX - upX) < 15) && (Math.abs(upY - downY) < 15)
					&& (upTime - downTime < 500)) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(getCurrentItem());
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnItemClickListener(
			OnBannerItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
