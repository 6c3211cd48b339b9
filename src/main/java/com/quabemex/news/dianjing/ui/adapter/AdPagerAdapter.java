/*
 * Shows one ViewPager page per ad in a list. Each page shows the ad's picture through the shared
 * ImageLoader, or its text description when the picture URL is empty. Tapping a page opens the
 * ad's link, then reports the click through ApiClient.reportMaidian. The list is held by
 * reference, and setAds only swaps that reference; it does not notify the pager.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.RightO2OJsonBean;
import android.support.v4.view.PagerAdapter;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.LogUtil;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter {
	private Context context;
	private List<RightO2OJsonBean.PadAds> ads;

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

	public AdPagerAdapter(Context context, List<RightO2OJsonBean.PadAds> adData) {
		super();
		this.context = context;
		this.ads = adData;

        imageLoader=ImageLoader.getInstance();
        // Caches in memory and on disk, and downsamples by powers of two. It decodes as RGB_565,
        // which uses 2 bytes per pixel instead of 4. The black drawable shows while loading, on
        // failure and for an empty URI.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageForEmptyUri(R.drawable.black)
                .showImageOnFail(R.drawable.black).showImageOnLoading(R.drawable.black).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
	}
    public void setAds(List<RightO2OJsonBean.PadAds> adData) {
        this.ads= adData;
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page key is the inflated view itself, returned by instantiateItem, so an identity
		// check is enough.
		return view == object;
	}

	@Override
	public int getCount() {
		// The list must be non-null, whether it comes from the constructor or from setAds.
		return ads.size();
	}
	// 将自定义的contentView添加到viewpager
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = View.inflate(context, R.layout.item_vp_right_toutiao, null);

		TextView tv_desc = (TextView) view.findViewById(R.id.tv_ads_desc);
		ImageView iv_ad_pic = (ImageView) view.findViewById(R.id.iv_ads_pic);

		//图片和描述设置
		LogUtil.info("点睛头条-----图片url" + ads.get(position).getPicurl());
		// A null or empty picture URL switches the page to text-only mode, which hides the image
		// view.
		if (TextUtils.isEmpty(ads.get(position).getPicurl())) {
			tv_desc.setText(ads.get(position).getDesc());
			tv_desc.setVisibility(View.VISIBLE);
			iv_ad_pic.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(ads.get(position).getPicurl(), iv_ad_pic, displayOptions);
			iv_ad_pic.setVisibility(View.VISIBLE);
			tv_desc.setVisibility(View.GONE);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.analyticsEnabled = true;
				// The ad's URL must be non-null, because contains is called on it. It is read at
				// click time, by position, from whatever list the adapter holds then.
				String linkurl = ads.get(position).getUrl();
                LogUtil.warn("点击的Item的linkurl为：：" + linkurl);
				if (linkurl.contains("gameurl://")) {
					Intent intent = new Intent(AppContext.instance,
							GameWebviewActivity.class);
					intent.putExtra("game", linkurl);
					// "from" is an int 2 here but the String "2" in the web branch, so each target
					// activity must read it with the matching type.
					intent.putExtra("from", 2);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(AppContext.instance,
							WebActivity.class);
					intent.setData(Uri.parse(linkurl));
                    intent.putExtra("from", "2");
					context.startActivity(intent);
				}
                // The report uses event code 21010 and the ad title, with a null title sent as "".
                ApiClient.reportMaidian(AppContext.instance, 21010, ads.get(position).getTitle()==null?"":ads.get(position).getTitle(), "");
			}
		});

		// The same view is returned as the page key, so destroyItem can remove it by that object.
		container.addView(view);
		return view;
	}
	//销毁ContentView
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
}
