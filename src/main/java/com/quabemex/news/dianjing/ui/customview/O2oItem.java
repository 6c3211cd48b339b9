/*
 * Builds a tile of three linked pictures, one large picture with a title strip and a row of two
 * small ones, and reports which one was tapped. bind first creates the child views in the order
 * chosen by Style, then bindData loads images, the title and the tags into them. bindData depends
 * on the style field and the view fields that bind sets. Each clickable view carries its list
 * position and link as tags, which onClick reads back and passes to the OnItemClickListener once a
 * short press animation finishes.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.RightJsonInfoBean;
import com.quabemex.news.dianjing.util.MediaFileUtil;

import java.util.List;

public class O2oItem extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Resource ids used as tag keys, so a position and a link can both be stored on the same view.
	 */
	private static final int TAG_POSITION_KEY = R.id.tag_key_position;
	private static final int TAG_URL_KEY = R.id.tag_key_url;
	private int spacing = 10;
	private int titleHeight;
	private int bigSize;
	private int smallSize;
	private Context context;
	private Style style;
	ImageLoader imageLoader ;
	private DisplayImageOptions displayOptions;
	private ImageView bigImage, smallImage1, smallImage2;
	private TextView titleText;
	private RelativeLayout bigLayout;
	private List<RightJsonInfoBean> data;
	private OnItemClickListener itemListener;
	private ScaleAnimation pressAnimation;
	
	public enum Style {
		BIG_TOP, BIG_BOTTOM
	}
	public interface OnItemClickListener {
		void onClick(int position, String url);
	}
	
	public O2oItem(Context context) {
		super(context);
		
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		
		titleHeight = MediaFileUtil.dipToPx(context, 28);
		// Fits two tiles and five gaps across the screen: with screenWidth 1080 and spacing 10,
		// bigSize = (1080 - 50) / 2 = 515 and smallSize = (515 - 10) / 2 = 252, so two small
		// squares plus one gap span about one big square.
		bigSize = (AppConfig.screenWidth - spacing*3 - spacing*2) / 2;
		smallSize = (bigSize - spacing) / 2;
		
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, and the default icon is shown while loading, on
		// failure and for an empty link.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(android.graphics.Bitmap.Config.ARGB_8888)
		.showImageForEmptyUri(R.drawable.ic_defaultic)
		.showImageOnFail(R.drawable.ic_defaultic)
		.showImageOnFail(R.drawable.ic_defaultic) 
		.showImageOnLoading(R.drawable.ic_defaultic)
		.build();
		
		// Grows the tapped view from 88% to full size around its centre over 300 ms as press
		// feedback.
		pressAnimation = new ScaleAnimation(0.88f, 1.0f, 0.88f, 1.0f, Animation.RELATIVE_TO_SELF,0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);
		pressAnimation.setDuration(300);
	}

	public void bind(Style style, List<RightJsonInfoBean> o2oData) {
		this.style = style;
		// Each call adds a new set of children, and the view fields then refer to the newest ones.
		layoutItems(this.style);
		
		this.data = o2oData;
		bindData(o2oData);
	}

	private void layoutItems(Style style) {
		switch (style) {
		case BIG_TOP:
			LayoutParams bigLp = new LayoutParams(bigSize, bigSize);
			addView(createBigView(), bigLp);
			
			LayoutParams smallLp = new LayoutParams(bigSize, smallSize);	
			smallLp.setMargins(0, spacing, 0, 0);
			addView(createSmallRow(), smallLp);
			
			break;
		case BIG_BOTTOM:
			LayoutParams smallLp1 = new LayoutParams(bigSize, smallSize);	
			addView(createSmallRow(), smallLp1);
			
			LayoutParams bigLp1 = new LayoutParams(bigSize, bigSize);
			bigLp1.setMargins(0, spacing, 0, 0);
			addView(createBigView(), bigLp1);
			
			break;
		default:
			break;
		}
	}

	public void bindData(List<RightJsonInfoBean> o2oData) {
		// The list must hold at least three items; only the first three are shown.
		RightJsonInfoBean index0 = o2oData.get(0);
		RightJsonInfoBean index1 = o2oData.get(1);
		RightJsonInfoBean index2 = o2oData.get(2);
		
		
		// Positions follow the on-screen order: BIG_TOP gives item 0 to the big picture, while
		// BIG_BOTTOM gives item 0 to the first small picture and item 2 to the big one; the title
		// always comes from the item in the big picture.
		switch (style) {
		case BIG_TOP:
			bigLayout.setTag(TAG_POSITION_KEY ,0);
			bigLayout.setTag(TAG_URL_KEY, index0.getLink());
			smallImage1.setTag(TAG_POSITION_KEY, 1);
			smallImage1.setTag(TAG_URL_KEY, index1.getLink());
			smallImage2.setTag(TAG_POSITION_KEY, 2);
			smallImage2.setTag(TAG_URL_KEY, index2.getLink());
			imageLoader.displayImage(index0.getPic(), bigImage, displayOptions);
			imageLoader.displayImage(index1.getPic(), smallImage1, displayOptions);
			imageLoader.displayImage(index2.getPic(), smallImage2, displayOptions);
			titleText.setText(index0.getTitle());
			break;
		case BIG_BOTTOM:
			smallImage1.setTag(TAG_POSITION_KEY, 0);
			smallImage1.setTag(TAG_URL_KEY, index0.getLink());
			smallImage2.setTag(TAG_POSITION_KEY, 1);
			smallImage2.setTag(TAG_URL_KEY, index1.getLink());
			bigLayout.setTag(TAG_POSITION_KEY, 2);
			bigLayout.setTag(TAG_URL_KEY, index2.getLink());
			imageLoader.displayImage(index0.getPic(), smallImage1, displayOptions);
			imageLoader.displayImage(index1.getPic(), smallImage2, displayOptions);
			imageLoader.displayImage(index2.getPic(), bigImage, displayOptions);
			titleText.setText(o2oData.get(2).getTitle());
			break;
		default:
			break;
		}
	}

	private View createBigView() {
		RelativeLayout fl = new RelativeLayout(context);
		
		bigImage = new ImageView(context);
		RelativeLayout.LayoutParams bigIv = new RelativeLayout.LayoutParams(bigSize, bigSize);
		bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		fl.addView(bigImage, bigIv);
		
		titleText = new TextView(context);
		titleText.setBackgroundResource(R.color.white);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(13);
		RelativeLayout.LayoutParams titleIv = new RelativeLayout.LayoutParams(bigSize, titleHeight);
		// The title strip overlays the bottom of the big picture inside the same square.
		titleIv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fl.addView(titleText, titleIv);
		
		bigLayout = fl;
		// The click listener sits on the container, so bindData sets the tags on bigLayout rather
		// than on bigImage.
		bigLayout.setOnClickListener(this);
		return fl;
	}
	private LinearLayout createSmallRow() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutParams smalliv1 = new LayoutParams(smallSize, smallSize);
		smallImage1 = new ImageView(context);
		smallImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ll.addView(smallImage1, smalliv1);
		smallImage1.setOnClickListener(this);
		
		LayoutParams smalliv2 = new LayoutParams(smallSize, smallSize);
		smallImage2 = new ImageView(context);
		smallImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The left margin keeps the two small squares one spacing apart.
		smalliv2.setMargins(spacing, 0, 0, 0);
		ll.addView(smallImage2, smalliv2);
		smallImage2.setOnClickListener(this);
		return ll;
	}
	
	
	@Override
	public void onClick(final View v) {
		
		final Integer position = (Integer) v.getTag(R.id.tag_key_position);
		final String url = (String) v.getTag(R.id.tag_key_url);

		// One animation is shared by all three views, so a tap while it is still running is
		// ignored.
		if(! pressAnimation.hasStarted() || pressAnimation.hasEnded()){
			
			v.startAnimation(pressAnimation);
			pressAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				// The listener runs only when the animation ends, about 300 ms after the tap, so
				// setOnItemClickListener must have been called by then.
				@Override
				public void onAnimationEnd(Animation animation) {
					itemListener.onClick(position, url);
				}
			});
			
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		itemListener = listener;
	}
	
}
