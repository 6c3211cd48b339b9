/*
 * Shows the businesses of one O2O category in a grid and opens the chosen one in a web screen.
 * loadData makes sure the views exist, then loadBusinessList fetches the category's businesses. A
 * parsed response goes to updateBusinessList, which copies the businesses into businessList on the
 * UI thread, while a failure only hides the cover. A click reads the link from businessList,
 * starts a web or game activity, and sends a click event whose id depends on the category's sort
 * value and the position.
 */
package com.quabemex.news.dianjing.ui.page.leftnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.RightO2OBusinessBean;
import com.quabemex.news.dianjing.bean.RightO2OBusinessByIdBean;
import com.quabemex.news.dianjing.bean.RightO2OJsonBean;
import com.quabemex.news.dianjing.ui.adapter.SortBusinessAdapter;
import com.quabemex.news.dianjing.ui.customview.DevideLineGridView;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class O2OBusinessPager extends BasePage2 implements AdapterView.OnItemClickListener  {
private View rootView;
private RelativeLayout coverLayout;
private DevideLineGridView gridView;
private Request request;
private String TAG = O2OBusinessPager.class.getSimpleName();
private SortBusinessAdapter adapter;
private List<RightO2OBusinessBean> businessList;
private RightO2OBusinessByIdBean businessById;
private DisplayImageOptions displayOptions;
private RightO2OJsonBean.Category category;

public O2OBusinessPager(Context context ,RightO2OJsonBean.Category category) {
	super(context);
	this.category = category;
}

@Override
public View createView() {
	// The image options are rebuilt on every call, before the null check. They use memory and disk
	// caching, power-of-two down-sampling, RGB_565 bitmaps and one default drawable for empty,
	// failed and loading images.
	displayOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.showImageForEmptyUri(R.drawable.ic_defaultic)
	.showImageOnFail(R.drawable.ic_defaultic)
	.showImageOnLoading(R.drawable.ic_defaultic)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	if (rootView == null) {
		rootView = View.inflate(context, R.layout.pager_right_o2o, null);
		gridView = (DevideLineGridView) rootView.findViewById(R.id.sort_gv_business);
		gridView.setOnItemClickListener(this);
		coverLayout = (RelativeLayout) rootView.findViewById(R.id.cover);
		// The cover stays up until the first load ends, whether it succeeds or fails.
		coverLayout.setVisibility(View.VISIBLE);
	}
	return rootView;
}

@Override
public void loadData() {
	// createView is called first because loadBusinessList needs coverLayout and gridView to exist.
	createView();
	if (businessList == null) {
		businessList = new ArrayList<RightO2OBusinessBean>();
	}
	loadBusinessList(category.getCategoryId() + "");
}

//请求接口，返回商家对象
private void loadBusinessList(String categoryId) {
	coverLayout.setVisibility(View.VISIBLE);
	HashMap<String, String> parms = new HashMap<String, String>();
	parms.put("categoryId", categoryId);
	// The app's version code is sent together with the category id.
	parms.put("version", "" + CommonUtil.getVersionCode(AppContext.instance));
	request = ApiClient.getWithTag(TAG, ApiConstants.ServiceUrls.rightBcDetailUrl, parms, new Callback() {

		@Override
		public void onResponse(Response response) throws IOException {
			request = null;
			// Only a response with a successful HTTP status and a body is parsed; a null parse
			// result hides the cover and leaves the list as it was.
			if(null != response && response.isSuccessful() && null != response.body()){
				String result = response.body().string();
				businessById = JSON.parseObject(result,RightO2OBusinessByIdBean.class);
				if (businessById != null) {
					updateBusinessList();
				} else {
					hideCoverOnError();
				}
			}else{
				hideCoverOnError();
				LogUtil.debug(TAG, "result is null" + "\t" + response);

			}
		}

		@Override
		public void onFailure(Request failedRequest, IOException e) {
			hideCoverOnError();
			LogUtil.logException(TAG, e);
		}
	});
}
//请求失败时隐藏加载遮罩
private void hideCoverOnError() {
	// Posted to the grid so the view change runs on the UI thread; the current list and adapter
	// are kept.
	gridView.post(new Runnable() {
		@Override
		public void run() {
			coverLayout.setVisibility(View.GONE);
		}
	});
}

//请求接口回调后更新商家列表数据
private void updateBusinessList() {
	gridView.post(new Runnable() {
		@Override
		public void run() {
			// The adapter was created with businessList, so its contents are replaced in place,
			// and the bean is then pointed at that same list.
			businessList.clear();
			businessList.addAll(businessById.getBusiness());
			businessById.setBusiness(businessList);
			if (adapter == null){
				adapter = new SortBusinessAdapter(businessList, displayOptions);
				gridView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			coverLayout.setVisibility(View.GONE);
		}
	});
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	String linkurl = businessList.get(position).getLinkurl();
	LogUtil.warn("点击的Item的linkurl为：："+linkurl);
	LogUtil.error("o2o","o2o_url:" + linkurl);

	Intent intent = null;
	//根据linkurl打开h5页面
	if(linkurl.contains("gameurl://")){
		intent = new Intent(AppContext.instance,GameWebviewActivity.class);
		intent.putExtra("game",linkurl);
		intent.putExtra("from",2);
	}else{
		intent = new Intent(AppContext.instance,WebActivity.class);
		intent.setData(Uri.parse(linkurl));
		intent.putExtra("from", "2");
	}
	context.startActivity(intent);
	reportItemClick(position);
}

private void reportItemClick(int position){
	// Clicks at positions above 500 are not reported.
	if(position <= 500){
		int reportIdBase;
		// Sort values 1 to 4 pick bases 500 apart, and any other sort uses the sort-1 base. The
		// event id is the base plus the position; for example, sort 2 at position 3 gives 25504.
		switch (category.getSort()){
			case 1:
				reportIdBase = 25001;
				break;
			case 2:
				reportIdBase = 25501;
				break;
			case 3:
				reportIdBase = 26001;
				break;
			case 4:
				reportIdBase = 26501;
				break;
			default:
				reportIdBase = 25001;
				break;
		}
		LogUtil.info("跳转来源------RightO2OAllCategoryPage--------跳转id===》"+reportIdBase);
		// The business name is sent in both text fields, or an empty string when the entry is
		// null.
		ApiClient.reportMaidian(AppContext.instance, reportIdBase + position,
				businessList.get(position)==null?"":businessList.get(position).getName(),businessList.get(position)==null?"":businessList.get(position).getName());
	}
}


}
