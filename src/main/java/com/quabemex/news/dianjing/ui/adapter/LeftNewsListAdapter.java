/*
 * Feeds a ListView of news rows in seven layouts. getItemViewType picks each row's layout from
 * configured ad slots or from the item's fields, and getView then inflates or reuses a holder and
 * binds text, images and click handlers. setNews must supply the list and current category before
 * the list asks for its count. Images load through the shared ImageLoader with one
 * DisplayImageOptions builder, whose placeholders most row types reset before building. Ad rows
 * take the place of the news item at their slot, report a view on each bind and a click when
 * tapped, and open a web or game screen.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.ChildNewsBean;
import com.quabemex.news.dianjing.bean.LianluoAdBean;
import com.quabemex.news.dianjing.bean.LianluoAdposition;
import com.quabemex.news.dianjing.bean.PageNewsBean;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.DensityUtil;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.CommonUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class LeftNewsListAdapter extends BaseAdapter {
	private List<PageNewsBean> newsList;
	private String currCategory;
	/**
	 * One builder is shared by all rows. Each row type sets its placeholder images and then calls
	 * build(), so a row that skips that step gets whatever the previous row set.
	 */
	private final DisplayImageOptions.Builder imageOptions;
	private Context context;
	/**
	 * Ids of news already read; rows whose newid is in this set draw their title in the read
	 * colour.
	 */
	private HashSet<String> readNewsIds;
	private ImageLoader imageLoader;
	/**
	 * Thumbnail params have zero width and weight 1, so the images split the gallery row evenly.
	 * Every image but the last uses leftParams, which adds a 10dp gap on its right.
	 */
	private LinearLayout.LayoutParams leftParams;
	private LinearLayout.LayoutParams rightParams;

	/**
	 * An ad counts as live only when its bean is present with status code 200; nativeAd fills the
	 * native slot and photoAd the photo slot.
	 */
	private LianluoAdBean nativeAd;
	private LianluoAdBean photoAd;
	/**
	 * Per-category ad slots, keyed by the category string passed to setNews. When the current
	 * category has no entry, fixed positions are used instead.
	 */
	private HashMap<String, LianluoAdposition.DataBean> positionMap;
	private boolean hasAd;
	private Drawable defaultDrawable;
	private List<LianluoAdBean.DataBean.AdImageDatasBean> adImageDatas;

	/**
	 * Row type ids run from 0 to 6 and must stay below getViewTypeCount, as ListView requires.
	 */
	public final int viewTypePicText = 0;
	public final int viewTypeText = 1;
	public final int viewTypePromotion = 2;
	public final int viewTypeGallery = 3;
	public final int viewTypeNovel = 4;
	public final int viewTypeGame = 5;
	public final int viewTypeNativeAd = 6;

	/**
	 * Set by setSelectedPosition; -1 means no row is selected.
	 */
	private int selectedPosition = -1;

	public LeftNewsListAdapter(Context context,HashSet<String> hasReadNewsIds,LianluoAdBean  nativeAdBean,LianluoAdBean  photoAdBean,HashMap<String, LianluoAdposition.DataBean> adPositions) {
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageForEmptyUri(R.drawable.icon_left_all_category_default_bg)
				.showImageOnFail(R.drawable.icon_left_all_category_default_bg)
				.showImageOnLoading(R.drawable.icon_left_all_category_default_bg)
				.bitmapConfig(Bitmap.Config.RGB_565);

		readNewsIds = hasReadNewsIds;
		imageLoader = ImageLoader.getInstance();
		leftParams = new LinearLayout.LayoutParams(0, 0, 1);
		leftParams.rightMargin = DensityUtil.dip2px(context, 10f);
		rightParams = new LinearLayout.LayoutParams(0, 0, 1);
		rightParams.rightMargin = 0;
		// Each of the three thumbnails in a row is the screen width minus four 10dp gaps, split in
		// three, times 0.68. With a 1080px screen and 30px per 10dp this is (1080 - 120) / 3 *
		// 0.68 = 217.6, cast to 217.
		int imageHeight = (int) ((AppConfig.screenWidth - DensityUtil
				.dip2px(context, 10f) * 4) / 3 * 0.68);
		leftParams.height = imageHeight;
		rightParams.height = imageHeight;
		//联络广告的数据
		nativeAd=nativeAdBean;
		photoAd=photoAdBean;
		positionMap=adPositions;
		hasAd=false;
		// hasAd turns true when either ad is live. Each bean is null-checked first, so absent ads
		// are allowed.
		if((nativeAdBean!=null && nativeAdBean.getStatusCode()==200)
					|| (photoAdBean!=null && photoAdBean.getStatusCode()==200)){
			hasAd=true;
		}
		
		defaultDrawable = context.getResources().getDrawable(
				R.drawable.news_default_bg);
	}

	/**
	 * Replaces the read-id set; the change appears only once rows are rebound.
	 */
	public void setReadNewsIds(HashSet<String> hasReadNewsIds) {
		readNewsIds = hasReadNewsIds;
	}

	/**
	 * Must run before the list first calls getCount, since getCount and every row read newsList,
	 * and currCategory selects the ad slots. It does not notify the list, so callers refresh it
	 * themselves.
	 */
	public void setNews(List<PageNewsBean> newsData, String currCategory) {
		this.currCategory = currCategory;
		this.newsList = newsData;
	}

	/**
	 * Stores the position and calls notifyDataSetChanged, so every visible row is rebound.
	 */
	public void setSelectedPosition(int currPosition) {
		selectedPosition = currPosition;
		notifyDataSetChanged();
	}

	public int getCount() {
		return newsList.size();
	}

	/**
	 * Returns the position itself, not the news bean.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Works in three steps: find the row type, build or fetch the holder for that type, then bind
	 * the holder's views from newsList.get(position). Only the holder variable for the current
	 * type is non-null after the first two switches.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		PicTextHolder holderPicText = null;
		TextHolder holderText = null;
		PromotionHolder holderPromotion = null;
		PicturesHolder holderPictures = null;
		GameHolder holderGame = null;
		NovelHolder holderNovel = null;
		LianluoAdHolder holderAd = null;

		int type = getItemViewType(position);

		// A recycled convertView always has the same view type as this position, so the holder
		// stored in its tag matches the type. The untagged placeholder of an empty gallery is not
		// reused.
		if (convertView == null || convertView.getTag() == null) {
			switch (type) {
			case viewTypePicText:
				convertView = View.inflate(context,
						R.layout.item_lv_left_list_pic_and_text, null);
				holderPicText = new PicTextHolder();
				holderPicText.picture = (ImageView) convertView
						.findViewById(R.id.iv_left_picurl);
				holderPicText.titleView = (TextView) convertView
						.findViewById(R.id.tv_left_title);
				holderPicText.summaryView = (TextView) convertView
						.findViewById(R.id.tv_left_detail);
				holderPicText.topPadding = (ImageView) convertView
						.findViewById(R.id.iv_top_padding);

				convertView.setTag(holderPicText);
				break;
			case viewTypeText:
				convertView = View.inflate(context,
						R.layout.item_lv_left_list_text, null);
				holderText = new TextHolder();
				holderText.titleView = (TextView) convertView
						.findViewById(R.id.tv_left_title);
				holderText.detailView = (TextView) convertView
						.findViewById(R.id.tv_left_detail);
				holderText.topPadding = (ImageView) convertView
						.findViewById(R.id.iv_top_padding);
				convertView.setTag(holderText);
				break;
			case viewTypePromotion:
				convertView = View.inflate(context,
						R.layout.item_lv_left_list_tuiguang, null);
				holderPromotion = new PromotionHolder();
				holderPromotion.picture = (ImageView) convertView
						.findViewById(R.id.iv_left_picurl);

				convertView.setTag(holderPromotion);
				break;
			case viewTypeGallery:
				convertView = View.inflate(context,
						R.layout.item_lv_left_list_zh, null);
				holderPictures = new PicturesHolder();
				holderPictures.titleView = (TextView) convertView
						.findViewById(R.id.tv_left_title);
				holderPictures.detailView = (TextView) convertView
						.findViewById(R.id.tv_left_detail);
				holderPictures.imageContainer = (LinearLayout) convertView
						.findViewById(R.id.ll_image_container);
				holderPictures.topPadding = (ImageView) convertView
						.findViewById(R.id.iv_top_padding);

				convertView.setTag(holderPictures);
				break;
			case viewTypeNovel:
				convertView = View.inflate(context,
						R.layout.item_lv_left_list_novel, null);
				holderNovel = new NovelHolder();
				holderNovel.picture = (ImageView) convertView
						.findViewById(R.id.iv_left_picurl);
				holderNovel.titleView = (TextView) convertView
						.findViewById(R.id.tv_left_title);
				holderNovel.descView = (TextView) convertView
						.findViewById(R.id.tv_left_desc);
				holderNovel.topPadding = (ImageView) convertView
						.findViewById(R.id.iv_top_padding);

				convertView.setTag(holderNovel);
				break;
			case viewTypeGame:
				convertView = View.inflate(context,
						R.layout.item_lv_left_list_game, null);
				holderGame = new GameHolder();
				holderGame.topPadding = (ImageView) convertView
						.findViewById(R.id.iv_top_padding);
				holderGame.picture = (ImageView) convertView
						.findViewById(R.id.iv_left_picurl);
				holderGame.titleView = (TextView) convertView
						.findViewById(R.id.tv_left_title);
				holderGame.descView = (TextView) convertView
						.findViewById(R.id.tv_left_desc);
				holderGame.playButton = (ImageView) convertView
						.findViewById(R.id.iv_play_game);

				convertView.setTag(holderGame);
				break;
			case viewTypeNativeAd:
				convertView = View.inflate(context,
						R.layout.item_lv_left_lianluo_ad, null);

				holderAd = new LianluoAdHolder();
				holderAd.leftImage = (ImageView) convertView
						.findViewById(R.id.lianluo_ad_iv);
				holderAd.contentLayout = (LinearLayout) convertView
						.findViewById(R.id.rl_ad_content);
				holderAd.centerImage = (ImageView) convertView
						.findViewById(R.id.lianluo_ad_iv_center);
				holderAd.rightImage = (ImageView) convertView
						.findViewById(R.id.lianluo_ad_iv_right);
				holderAd.titleView = (TextView) convertView
						.findViewById(R.id.lianluo_ad_item_title);
				holderAd.dateView = (TextView) convertView
						.findViewById(R.id.lianluo_ad_item_date);
				holderAd.allLayout = (LinearLayout) convertView
						.findViewById(R.id.lianluoad_item_all_ll);

				convertView.setTag(holderAd);
				break;
			}

		} else {
			switch (type) {
			case viewTypePicText:
				holderPicText = (PicTextHolder) convertView.getTag();
				break;
			case viewTypeText:
				holderText = (TextHolder) convertView.getTag();
				break;
			case viewTypePromotion:
				holderPromotion = (PromotionHolder) convertView.getTag();
				break;
			case viewTypeGallery:
				holderPictures = (PicturesHolder) convertView.getTag();
				break;
			case viewTypeNovel:
				holderNovel = (NovelHolder) convertView.getTag();
				break;
			case viewTypeGame:
				holderGame = (GameHolder) convertView.getTag();
				break;
			case viewTypeNativeAd:
				holderAd = (LianluoAdHolder) convertView.getTag();
				break;

			}

		}

		// Every branch sets each value its views show, including title colour and top padding,
		// because a recycled view still carries the previous row's state.
		switch (type) {
		case viewTypePicText:
			// The placeholders are set on the shared builder right before build(), so this row's
			// image falls back to the news default picture.
			imageOptions.showImageForEmptyUri(R.drawable.news_default_bg)
					.showImageOnFail(R.drawable.news_default_bg)
					.showImageOnLoading(R.drawable.news_default_bg);

			imageLoader.displayImage(newsList.get(position).getPicurl(),
					holderPicText.picture, imageOptions.build());

			holderPicText.summaryView.setText(newsList.get(position).getDetail() + "");
			holderPicText.titleView.setText(newsList.get(position).getTitle()
					+ "");
			// Read titles take the read colour, and unread ones are reset to black.
			if (readNewsIds.contains(newsList.get(position).getNewid())) {
				holderPicText.titleView.setTextColor(context.getResources()
						.getColor(R.color.color_has_read_news_text));
			} else {
				holderPicText.titleView.setTextColor(Color.BLACK);
			}
			// Only the first row shows the top padding strip.
			if (position == 0)
				holderPicText.topPadding.setVisibility(View.VISIBLE);
			else
				holderPicText.topPadding.setVisibility(View.GONE);

			break;
		case viewTypeText:
			holderText.detailView.setText(newsList.get(position).getDetail() + "");
			holderText.titleView.setText(newsList.get(position).getTitle() + "");
			if (readNewsIds.contains(newsList.get(position).getNewid())) {
				holderText.titleView.setTextColor(context.getResources()
						.getColor(R.color.color_has_read_news_text));
			} else {
				holderText.titleView.setTextColor(Color.BLACK);
			}
			if (position == 0)
				holderText.topPadding.setVisibility(View.VISIBLE);
			else
				holderText.topPadding.setVisibility(View.GONE);

			break;
		case viewTypePromotion:
			imageOptions.showImageForEmptyUri(R.drawable.news_default_bg)
					.showImageOnFail(R.drawable.news_default_bg)
					.showImageOnLoading(R.drawable.news_default_bg);
			imageLoader.displayImage(newsList.get(position).getPicurl(),
					holderPromotion.picture, imageOptions.build());

			break;
		case viewTypeGallery:

			// A gallery item with no children gets an empty zero-height TextView. It has no tag,
			// so if it comes back for reuse the check above inflates a fresh view.
			if (newsList.get(position).getData() == null
					|| newsList.get(position).getData().size() == 0) {
				TextView result = new TextView(context);
				result.setHeight(0);
				return result;
			}

			// The title and detail come from the first child only.
			holderPictures.titleView.setText(newsList.get(position).getData()
					.get(0).getTitle()
					+ "");
			holderPictures.detailView.setText(newsList.get(position).getData()
					.get(0).getDetail()
					+ "");
			final List<ChildNewsBean> childNewsList = newsList.get(position)
					.getData();
			// Clears the images added when this view last showed another gallery; without this, a
			// reused row would pile up thumbnails.
			holderPictures.imageContainer.removeAllViews();
			for (int i = 0; i < childNewsList.size(); i++) {
				final int index = i;

				ImageView imageView = new ImageView(context);

				// The last image takes rightParams, so no gap follows it. With three children,
				// indexes 0 and 1 use leftParams and index 2 uses rightParams.
				if (index == childNewsList.size() - 1) {
					imageView.setLayoutParams(rightParams);
				} else {
					imageView.setLayoutParams(leftParams);
				}

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setFocusable(true);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sets the analytics flag before routing, even when no prefix below
						// matches. Links beginning "dianjingurl" or "sdianjingurl" open
						// NewsLeftActivity under "newsurl". Links beginning "gameurl" or
						// "sgameurl" open GameWebviewActivity under "game" with from 1. Any other
						// link starts nothing.
						AppContext.analyticsEnabled = true;
						if (childNewsList.get(index).getLinkurl()
								.startsWith("dianjingurl")) {
							Intent intent = new Intent(context,
									NewsLeftActivity.class);
							intent.putExtra("newsurl", childNewsList.get(index)
									.getLinkurl());
							context.startActivity(intent);
						} else if (childNewsList.get(index).getLinkurl()
								.startsWith("gameurl")) {
							Intent intent = new Intent(context,
									GameWebviewActivity.class);
							intent.putExtra("game", childNewsList.get(index)
									.getLinkurl());
							intent.putExtra("from",1);
							context.startActivity(intent);
						} else if (childNewsList.get(index).getLinkurl()
								.startsWith("sdianjingurl")) {
							Intent intent = new Intent(context,
									NewsLeftActivity.class);
							intent.putExtra("newsurl", childNewsList.get(index)
									.getLinkurl());
							context.startActivity(intent);

						} else if (childNewsList.get(index).getLinkurl()
								.startsWith("sgameurl")) {
							Intent intent = new Intent(context,
									GameWebviewActivity.class);
							intent.putExtra("game", childNewsList.get(index)
									.getLinkurl());
							intent.putExtra("from",1);
							context.startActivity(intent);
						} 
					}
				});

				imageOptions.showImageForEmptyUri(R.drawable.news_default_bg)
						.showImageOnFail(R.drawable.news_default_bg)
						.showImageOnLoading(R.drawable.news_default_bg);
				imageLoader.displayImage(childNewsList.get(i).getPicurl(), imageView,
						imageOptions.build());
				holderPictures.imageContainer.addView(imageView);

				// Set inside the loop, once per image, with the same result as setting it once.
				if (position == 0)
					holderPictures.topPadding.setVisibility(View.VISIBLE);
				else
					holderPictures.topPadding.setVisibility(View.GONE);
			}

			break;
		case viewTypeNovel:
			imageOptions.showImageForEmptyUri(R.drawable.ic_pic_default_novel)
					.showImageOnFail(R.drawable.ic_pic_default_novel)
					.showImageOnLoading(R.drawable.ic_pic_default_novel);
			imageLoader.displayImage(newsList.get(position).getPicurl(),
					holderNovel.picture, imageOptions.build());
			holderNovel.titleView.setText(newsList.get(position).getTitle()
					+ "");
			holderNovel.descView.setText(newsList.get(position).getSummary()
					+ "");

			if (readNewsIds.contains(newsList.get(position).getNewid())) {
				holderNovel.titleView.setTextColor(context.getResources()
						.getColor(R.color.color_has_read_news_text));
			} else {
				holderNovel.titleView.setTextColor(Color.BLACK);
			}
			if (position == 0)
				holderNovel.topPadding.setVisibility(View.VISIBLE);
			else
				holderNovel.topPadding.setVisibility(View.GONE);

			break;
		case viewTypeGame:
			imageOptions.showImageForEmptyUri(R.drawable.ic_game_default)
					.showImageOnFail(R.drawable.ic_game_default)
					.showImageOnLoading(R.drawable.ic_game_default);
			imageLoader.displayImage(newsList.get(position).getPicurl(),
					holderGame.picture, imageOptions.build());
			holderGame.titleView.setText(newsList.get(position).getTitle() + "");
			holderGame.descView.setText(newsList.get(position).getSummary()
					+ "");

			// The listener reads newsList at click time, so it uses whatever item sits at this
			// position then.
			holderGame.playButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					String linkurl = newsList.get(position).getLinkurl();
					LogUtil.info("linkurl1  1 "+context.toString());
					if (linkurl.contains("gameurl://")) {
						intent = new Intent(context, GameWebviewActivity.class);
						intent.putExtra("game", linkurl);
						intent.putExtra("from",1);
					} else {
						intent = new Intent(context, NewsLeftActivity.class);
						intent.putExtra("newsurl", linkurl);
					}
					AppContext.analyticsEnabled = true;
					context.startActivity(intent);
				}
			});

			if (position == 0)
				holderGame.topPadding.setVisibility(View.VISIBLE);
			else
				holderGame.topPadding.setVisibility(View.GONE);
			break;
		case viewTypeNativeAd:
			// The row shows the ad getItemViewType put here: the native ad at its position (the
			// channel's, else 10), the photo ad at any other ad row.
			final boolean photoRow = nativeAd == null || nativeAd.getStatusCode() != 200 || position != (positionMap != null
					&& positionMap.containsKey(currCategory) ? Integer.valueOf(positionMap.get(currCategory).getNativeAd()) : 10);
			if(photoRow){
				// The photo layout reads three images, so the photo ad must carry at least three
				// image entries. This branch re-shows the center and right images, title and date
				// that a native bind may have hidden on this reused view.
				adImageDatas = photoAd.getData().getAdImageDatas();
				holderAd.allLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				holderAd.centerImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(adImageDatas.get(0).getUrl(), holderAd.leftImage, imageOptions.build());
				imageLoader.displayImage(adImageDatas.get(1).getUrl(), holderAd.centerImage, imageOptions.build());
				imageLoader.displayImage(adImageDatas.get(2).getUrl(), holderAd.rightImage, imageOptions.build());
				// Padding values are pixels: 16 on the outer edges and 6 between images.
				holderAd.centerImage.setPadding(6, 0, 6, 0);
				holderAd.rightImage.setVisibility(View.VISIBLE);
				holderAd.rightImage.setPadding(6, 0, 16, 0);
				holderAd.leftImage.setPadding(16, 0, 6, 0);
				holderAd.titleView.setVisibility(View.VISIBLE);
				holderAd.dateView.setVisibility(View.VISIBLE);
				holderAd.titleView.setText(photoAd.getData().getName());
				holderAd.dateView.setText(CommonUtil.getDateText());

			}else{
				// The native layout keeps only the left image and hides the rest.
				holderAd.centerImage.setVisibility(View.GONE);
				holderAd.rightImage.setVisibility(View.GONE);
				holderAd.titleView.setVisibility(View.GONE);
				holderAd.dateView.setVisibility(View.GONE);
				//设置图片
				adImageDatas = nativeAd.getData().getAdImageDatas();
				imageLoader.displayImage(adImageDatas.get(0).getUrl(), holderAd.leftImage, imageOptions.build());
			}
			// A reused row view is bound here for the position it now shows, so the "2" report
			// and the click both go to the ad that is drawn.
			if(photoRow){
				ApiClient.reportAdUpdate(photoAd.getReportUrl(), photoAd.getData().getAdId(),"2");
			}else{
				ApiClient.reportAdUpdate(nativeAd.getReportUrl(), nativeAd.getData().getAdId(),"2");
			}
			
			// photoRow is captured per bind, so the click uses the ad chosen for this position.
			holderAd.contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String linkurl;
					String reporturl;
					String adid;
					if(photoRow){
						linkurl = photoAd.getData().getClickUrl();
						reporturl=photoAd.getReportUrl();
						adid=photoAd.getData().getAdId();
					}else{
						linkurl = nativeAd.getData().getClickUrl();
						reporturl=nativeAd.getReportUrl();
						adid=nativeAd.getData().getAdId();
					}
					Intent intent = new Intent();
					// Game links open GameWebviewActivity with from as the int 2. Other links open
					// WebActivity with the link as its data Uri and from as the string "2". Both
					// carry the report url and ad id.
					if (linkurl.contains("gameurl://")) {
						intent.setClass(AppContext.instance, GameWebviewActivity.class);
						intent.putExtra("game", linkurl);
						intent.putExtra("from",2);
						intent.putExtra("reporturl",reporturl);
						intent.putExtra("adId",adid);
						context.startActivity(intent);

					} else {
						intent.setClass(AppContext.instance, WebActivity.class);
						intent.setData(Uri.parse(linkurl));// 访问的路径
						// 使用软件直接打开网页
						intent.putExtra("from", "2");
						intent.putExtra("reporturl", reporturl);
						intent.putExtra("adId", adid);
						context.startActivity(intent);
					}
					// The click is reported with "1" after the screen is started.
					if(photoRow){
						ApiClient.reportAdUpdate(photoAd.getReportUrl(), photoAd.getData().getAdId(),"1");
					}else{
						ApiClient.reportAdUpdate(nativeAd.getReportUrl(), nativeAd.getData().getAdId(),"1");
					}
				}
			});


			break;
		}
		return convertView;
	}

	/**
	 * Ad slots are checked first. A slot position takes the place of the news item at that index,
	 * so that item is not drawn while getCount stays newsList.size().
	 */
	public int getItemViewType(int position) {

		LogUtil.info("LeftNewsListAdapter-----getItemViewType----position::"+position);
		if(hasAd==true){
			//如果positionMap值对应的网络请求有字段值，那么按照网络请求中的position进行展现
			if(hasAd==true && positionMap != null &&positionMap.containsKey(currCategory) ){
				if( nativeAd != null && nativeAd.getStatusCode() == 200
						&& position== Integer.valueOf(positionMap.get(currCategory).getNativeAd()))
				{
					LogUtil.info("lianluoad"," jiaru___position:"+position);
					return  viewTypeNativeAd;
				}else if( photoAd != null && photoAd.getStatusCode() == 200
						&& position== Integer.valueOf(positionMap.get(currCategory).getPhotoAd()) ){
					LogUtil.info("lianluoad"," jiaru___position:"+position);
					return viewTypeNativeAd;
				}else{
					LogUtil.info("lianluoad"," jiaru___position:  跳出循环"+position);
				}
			}else if(nativeAd != null && nativeAd.getStatusCode() == 200){
				LogUtil.info("lianluoad","jiaru______native__ad");
				if(position==10)	return  viewTypeNativeAd;

			}else if(photoAd != null && photoAd.getStatusCode() == 200){
				LogUtil.info("lianluoad","jiaru___photo__ad");
				if(position==28) return  viewTypeNativeAd;
			}
		}

		// The content checks run in this order, so the gallery flag wins over source and type.
		// iszh "y" gives a gallery; then the from values "游戏" and "小说" give game and novel; then
		// newstype picks text, picture-text (text when picurl is empty) or promotion. Anything
		// else is picture-text.
		if ("y".equals(newsList.get(position).getIszh())) {
			return viewTypeGallery;
		} else if ("游戏".equals(newsList.get(position).getFrom())) {
			return viewTypeGame;
		} else if ("小说".equals(newsList.get(position).getFrom())) {
			return viewTypeNovel;
		} else if ("纯文本".equals(newsList.get(position).getNewstype())) {
			return viewTypeText;
		} else if ("图文".equals(newsList.get(position).getNewstype())
				&& !TextUtils.isEmpty(newsList.get(position).getPicurl())) {
			return viewTypePicText;
		} else if ("图文".equals(newsList.get(position).getNewstype())
				&& TextUtils.isEmpty(newsList.get(position).getPicurl())) {
			return viewTypeText;
		} else if ("推广".equals(newsList.get(position).getNewstype())) {
			return viewTypePromotion;
		}

		return viewTypePicText;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover all seven ids, 0 to 6, that getItemViewType returns.
		return 7;
	}

	public void releaseImages() {
		// Clears the memory cache of the ImageLoader singleton, which affects every user of it,
		// not just this list.
		imageLoader.clearMemoryCache();
	}

	/**
	 * Views are found once per inflated row and kept in its tag, so reuse skips findViewById.
	 */
	class PicTextHolder {
		private ImageView picture;
		private TextView titleView;
		private TextView summaryView;
		private TextView detailView;
		private ImageView topPadding;
	}

	class TextHolder {
		private TextView titleView;
		private TextView detailView;
		private ImageView topPadding;
	}

	class PromotionHolder {
		private ImageView picture;
	}

	class PicturesHolder {
		private TextView titleView;
		private TextView detailView;
		private LinearLayout imageContainer;
		private ImageView topPadding;
	}

	class GameHolder {
		private ImageView picture;
		private TextView titleView;
		private TextView descView;
		private ImageView playButton;
		private ImageView topPadding;
	}

	class NovelHolder {
		private ImageView picture;
		private TextView titleView;
		private TextView descView;
		private ImageView topPadding;
	}

	/**
	 * Holds the views of both ad layouts. The native bind hides the center and right images, title
	 * and date, and the photo bind shows them again.
	 */
	class LianluoAdHolder {
		private ImageView leftImage;
		private ImageView centerImage;
		private ImageView rightImage;
		private TextView titleView;
		private TextView dateView;
		private LinearLayout  contentLayout;
		private LinearLayout  allLayout;
	}

}
