/*
 * A BaseH5Page for left-screen news. It supplies the page URL, the from value and the
 * pull-from-end mode, and reports taps on installed apps.
 */
package com.quabemex.news.dianjing.ui.page;

import android.content.Context;

import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.ui.base.BaseH5Page;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase.Mode;

/**
 * 左屏新闻的H5页面
 */
public class H5NewsPage extends BaseH5Page {

	public H5NewsPage(Context context) {
		super(context);
	}

	@Override
	protected String getPageUrl() {
		return ApiConstants.ServiceUrls.leftServiceHtml5Url;
	}

	/**
	 * 新闻页，与 WebActivity 的 from "1" 相同
	 */
	@Override
	protected String getPagefrom() {
		return "1";
	}

	/**
	 * 上拉时调用页面的 loadMore()
	 */
	@Override
	protected Mode getMode() {
		return Mode.PULL_FROM_END;
	}

	/**
	 * 上报打开已安装应用的点击，埋点编号取自 dkApkBeacon
	 */
	@Override
	protected void apkClickReport(String pkgName) {
		// No report is sent when dkApkBeacon is null or holds no id for the package.
		Integer beaconId = dkApkBeacon == null ? null : dkApkBeacon.get(pkgName);
		if (beaconId != null) {
			ApiClient.reportMaidian(getContext(), beaconId, pkgName, "");
		}
	}
}
