/*
 * Shows a full-screen ad image built from the intent extras pic, url and monitorurl, reports
 * impression events, and opens the ad link in WebActivity when the image is tapped. A non-empty
 * monitorurl turns on the monitoring path: an extra impression report and a fetch of that URL
 * before display, and a click URL rewritten by AdTrackingUtil. The page closes about three seconds
 * after creation, and also on pause or on either screen-state change.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.AdTrackingUtil;
import com.quabemex.news.dianjing.util.LogUtil;

/**
 * 全屏广告页面
 */
public class AdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Disk caching with in-sample downscaling, and no memory cache, keeps a large ad bitmap
        // out of memory.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        Intent intent = getIntent();
        final String pic = intent.getStringExtra("pic");
        final String url = intent.getStringExtra("url");
        final String monitorurl = intent.getStringExtra("monitorurl");
        final boolean isAdMaster=!TextUtils.isEmpty(monitorurl);
        // If reporting or fetching the monitor URL throws, onCreate returns before any content
        // view is set or the close timer is started, so the page stays blank until a pause or
        // screen event finishes it.
        if(isAdMaster){
            try {
                ApiClient.reportMaidian(this, 12102, "右屏广告信息上报 (pv) admaster", "");
                ApiClient.fetchAdMasterView(monitorurl);
            } catch (Exception e) {
                LogUtil.verbose("ad show",e==null?"un know":e.getMessage());
                return;
            }
        }
        ApiClient.reportMaidian(this,12100,"右屏全屏广告展示（pv）","");
        // This handler is created on the main thread; its message, delayed by 3000 ms, finishes
        // the page whether or not the image has loaded.
        new Handler(){

            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        }.sendEmptyMessageDelayed(0,3000);
        ImageView imageView = new ImageView(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdActivity.this,WebActivity.class);
                String mUrl = url;
                // With monitoring on, the link goes through the tracking URL built from the ad
                // link and an extra click event 12101 is sent; event 13001 is sent for every
                // click.
                if(isAdMaster){
                    mUrl = AdTrackingUtil.buildClickUrl(url);
                    ApiClient.reportMaidian(AdActivity.this,12101,"右屏全屏广告信息点击","");
                }
                ApiClient.reportMaidian(AdActivity.this, 13001, "右屏广告点击", "");
                intent.putExtra("url",mUrl);
                startActivity(intent);
            }
        });
        imageLoader.displayImage(pic, imageView,options);
        setContentView(imageView);
    }

    @Override
    protected void onScreenOn() {
        finish();
    }

    @Override
    protected void onScreenOff() {
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Because the activity finishes in onPause, the ad closes as soon as anything covers it,
        // including the WebActivity opened by a tap.
        finish();
    }


}
