/*
 * Shows the left-screen news as a list whose header holds an image pager. load fetches a
 * LeftJsonBean, and on the UI thread showNews fills the pager from top_ad, hiding it when there
 * are none, and the list from p. On failure, showDefault swaps in a tappable retry view and shows
 * a toast. newsItems keeps the rows on screen so onItemClick can map a tapped row back to its
 * link.
 */
package com.quabemex.news.dianjing.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Request;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.SampleObjectCallBack;
import com.quabemex.news.dianjing.bean.LeftJsonBean;
import com.quabemex.news.dianjing.bean.LeftJsonInfoBean;
import com.quabemex.news.dianjing.ui.adapter.LeftListAdapter;
import com.quabemex.news.dianjing.ui.adapter.LeftPagerAdapter;
import com.quabemex.news.dianjing.ui.base.BasePage;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.MediaFileUtil;

import java.io.IOException;
import java.util.List;

/**
 * 左屏新闻页（另一种）：leftservice 的 top_ad 显示在顶部的翻页图片里，p 显示为图文列表
 */
public class AltLeftNewsPage extends BasePage implements AdapterView.OnItemClickListener {
	private String tag = AltLeftNewsPage.class.getSimpleName();
	private Context context;
	private ListView newsListView;
	private ViewPager topPager;
	private View defaultView;
	private LeftPagerAdapter pagerAdapter;
	private LeftListAdapter listAdapter;
	/**
	 * The rows last passed to listAdapter. onItemClick indexes into it after subtracting the
	 * header rows.
	 */
	private List<LeftJsonInfoBean> newsItems;

	public AltLeftNewsPage(Context context) {
		super(context);
		this.context = context;
		// Shared by both adapters: images are cached in memory and on disk, downsampled by powers
		// of two, and decoded as RGB_565 at two bytes per pixel. The same placeholder is used
		// while loading, for an empty URI and on failure.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.ic_defaultic).showImageForEmptyUri(R.drawable.ic_defaultic)
				.showImageOnFail(R.drawable.ic_defaultic).bitmapConfig(Bitmap.Config.RGB_565).build();
		View root = LayoutInflater.from(context).inflate(R.layout.alt_left_news_page, this, true);
		newsListView = (ListView) root.findViewById(R.id.lv_alt_left_news);
		defaultView = root.findViewById(R.id.tv_alt_left_default);
		defaultView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});

		// 列表头部：顶部图片，没有 top_ad 时隐藏
		FrameLayout head = new FrameLayout(context);
		head.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		topPager = new ViewPager(context);
		// A fixed pager height of 180 dp, converted to pixels.
		head.addView(topPager, new LayoutParams(LayoutParams.MATCH_PARENT, MediaFileUtil.dipToPx(context, 180)));
		topPager.setVisibility(GONE);
		// Added here so the header is already in place when showNews first sets the adapter.
		newsListView.addHeaderView(head);
		newsListView.setOnItemClickListener(this);

		pagerAdapter = new LeftPagerAdapter(context, displayOptions);
		listAdapter = new LeftListAdapter(context, displayOptions);
	}

	/**
	 * 加载左屏数据
	 */
	@Override
	public void load() {
		ApiClient.fetchLeftJson(new SampleObjectCallBack<LeftJsonBean>() {
			@Override
			public void onRawResponse(String json) {
			}

			@Override
			public void onSampleResponse(final LeftJsonBean leftJsonBean) {
				// 回调不在UI线程，界面改动都 post 到页面
				post(new Runnable() {
					@Override
					public void run() {
						// Only p is required. A missing or empty top_ad just hides the pager.
						if (leftJsonBean != null && leftJsonBean.getP() != null) {
							showNews(leftJsonBean);
						} else {
							LogUtil.error(tag, "左屏数据源返回错误");
							showDefault(R.string.getDataFail);
						}
					}
				});
			}

			@Override
			public void onFailure(Request request, IOException e) {
				LogUtil.logException(tag, e);
				post(new Runnable() {
					@Override
					public void run() {
						showDefault(R.string.netError);
					}
				});
			}
		});
	}

	private void showNews(LeftJsonBean leftJsonBean) {
		List<LeftJsonInfoBean> topAds = leftJsonBean.getTop_ad();
		if (topAds != null && !topAds.isEmpty()) {
			pagerAdapter.setPagerItems(topAds);
			// 重新设置适配器，已建好的页面换成新数据
			topPager.setAdapter(pagerAdapter);
			topPager.setVisibility(VISIBLE);
		} else {
			topPager.setVisibility(GONE);
		}
		newsItems = leftJsonBean.getP();
		listAdapter.setItems(newsItems);
		// The adapter is attached on the first success only, and later loads refresh that same
		// adapter.
		if (newsListView.getAdapter() == null) {
			newsListView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
		newsListView.setVisibility(VISIBLE);
		defaultView.setVisibility(GONE);
	}

	private void showDefault(int messageId) {
		// Tapping the default view calls load again, so it doubles as a retry.
		defaultView.setVisibility(VISIBLE);
		newsListView.setVisibility(GONE);
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void stop() {
	}

	/**
	 * 点击列表条目，用 WebActivity 打开它的链接
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the header rows. With one header, position 1 is newsItems index 0.
		int index = position - newsListView.getHeaderViewsCount();
		// 头部的顶部图片不是列表条目
		if (index < 0) {
			return;
		}
		Intent intent = new Intent(context, WebActivity.class);
		// from "1" is the same value H5NewsPage returns from getPagefrom.
		intent.putExtra("url", newsItems.get(index).getLinkurl());
		intent.putExtra("from", "1");
		// 页面的 context 不一定是 Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
