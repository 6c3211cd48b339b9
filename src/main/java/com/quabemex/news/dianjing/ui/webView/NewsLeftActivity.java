/*
 * Shows one news item as a stack of up to three web page fragments. onResume posts initPage, which
 * turns the intent's newsurl into an http or https address and shows it in a level-one fragment;
 * onUrlRedirect then opens each followed link one level deeper. switchContent hides the shown
 * fragment and adds or reveals the target, and mContent tracks the one on screen. Back keys,
 * goback and onBackPressed step down the levels and finish at level one. Each resume sends a start
 * report through ApiClient, and finish sends an end report timed from the latest resume.
 */
package com.quabemex.news.dianjing.ui.webView;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppStart;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.util.LogUtil;

import java.util.HashMap;

public class NewsLeftActivity extends BaseActivity implements IWeiboHandler.Response,News_Base_Fragment.OnFragmentInteractionListener{
	/**
	 * Static, so every instance shares it and it can be read from outside; true from onCreate
	 * until the next back press.
	 */
	public static boolean isNewsleftDetail;
	/**
	 * Null until initPage runs, which is why onKeyDown checks it before use.
	 */
	private News_Base_Fragment mContent;
	private FragmentManager mFragmentMan;

	/**
	 * One instance per level, kept after creation so that switchContent can show it again instead
	 * of adding a new one.
	 */
	private News_Level_One_fragment firstNewsfragment;
	private News_Level_Two_Fragment secondNewsfragment;
	private News_Level_Three_Fragment threeNewsfragment;
	/**
	 * Makes onResume post initPage until it has run; later resumes only start a new tracking window.
	 */
	private boolean isFirst = true;
	/**
	 * Created with the activity on the main thread, so initPage runs on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by initPage for gameurl and sgameurl addresses; passed to level one as the hidesth
	 * argument and decides AppConfig.shareAndAdsEnabled.
	 */
	boolean hide = false;
	RelativeLayout rl ;
	RelativeLayout subrl ;
	FrameLayout fl;
	FrameLayout.LayoutParams frameParams;
	ViewGroup.LayoutParams rparams;
	/**
	 * Level-one address; stays null when newsurl is empty or has none of the prefixes initPage
	 * knows, and level one then gets null.
	 */
	private String murl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_left);
		rl = (RelativeLayout) findViewById(R.id.news_left_detail_rl);//主布局rl
		subrl = (RelativeLayout) findViewById(R.id.rl_default_bg);//内布局rl_default_bg
		fl = (FrameLayout) findViewById(R.id.fragment_content);
		rparams = rl.getLayoutParams();
		isNewsleftDetail = true;
		AppStart.debugMode=true;
		LogUtil.info("NewsLeftActivity---------onCreate------------");
		Intent intent = getIntent();
		// These extras only feed the tracking report; any that are missing go into the report map
		// as null.
		newsid=intent.getStringExtra("newsid");
		newsbeanid = intent.getStringExtra("beanid");
		newschannel = intent.getStringExtra("newschannel");
		newstitle = intent.getStringExtra("beantitle");
		newsposition = intent.getStringExtra("newsposition");
		// Overwritten by the start report in onResume, which follows onCreate.
		newstarttime = System.currentTimeMillis();
	}

	private String newsid;
	private String newsbeanid;
	private String newschannel;
	private String newstitle;
	private String newsposition;
	/**
	 * Start of the current viewing window in epoch milliseconds; an end report subtracts it from
	 * its own time.
	 */
	private long newstarttime = 0;


	/**
	 * 上报新闻详情埋点
	 * @param timetype starttime 或 endtime
	 * @param reportTime 当前时间
     */
	private void maidianup(String timetype ,Long reportTime){
		// A start report moves newstarttime to now, so the window starts from this call and not
		// from onCreate.
		if("starttime".equals(timetype)){
			newstarttime=System.currentTimeMillis();
		}
		HashMap<String, String> maidianmap = new HashMap<String, String>();
		maidianmap.put("beanid",newsbeanid);
		maidianmap.put("beantitle",newstitle);
		maidianmap.put("newschannel",newschannel);
		maidianmap.put("newsid",newsid);
		maidianmap.put("newsposition",newsposition);
		maidianmap.put("timetype",timetype);
		maidianmap.put("newstime",reportTime+"");
		maidianmap.put("dingkaiaction","Activity新闻详情");
		// Only end reports carry starttime and duration, e.g. start 10000 and end 25000 give
		// duration 15000; time before the latest resume is not counted.
		if("endtime".equals(timetype)){
			maidianmap.put("starttime",newstarttime+"");
			maidianmap.put("duration",(reportTime-newstarttime)+"");
		}
		ApiClient.reportMaidianFromMap(maidianmap);
	}
	/*
	 * 新闻初始化
	 */
	private Runnable initPage = new Runnable() {
		@Override
		public void run() {
			// Runs 50 ms after onResume. onPause cancels it if still pending, and the next onResume
			// posts it again, as isFirst stays true until it has run.
			isFirst = false;
			// switchContent uses this manager, so redirects and level changes rely on initPage
			// having run first.
			mFragmentMan = getFragmentManager();
			Intent intent =getIntent();
			String directurl=intent.getStringExtra("newsurl");
			findViewById(R.id.fragment_content).setBackgroundDrawable(AppContext.pageBackground);

			if(!TextUtils.isEmpty(directurl)){
				if(directurl.startsWith("dianjingurl")){
					murl=directurl.replace("dianjingurl","http");
				}else if(directurl.startsWith("sdianjingurl")){
					murl=directurl.replace("sdianjingurl","https");
				}else if(directurl.startsWith("gameurl")){
					LogUtil.error("video__","replace and hide ==="+hide);
					murl=directurl.replace("gameurl","http");
					hide =true;
					LogUtil.error("video__","replace and hide ==="+hide);
				}else if(directurl.startsWith("sgameurl")){
					murl=directurl.replace("sgameurl","https");
					hide =true;
				} else if(directurl.startsWith("http")||directurl.startsWith("https")){
					murl=directurl;
				}
			}
			firstNewsfragment = new News_Level_One_fragment();
			// Global setting: the share button and ads are off for game pages and on otherwise.
			if(hide){
				AppConfig.shareAndAdsEnabled=false;
			}else{
				AppConfig.shareAndAdsEnabled=true;
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean("hidesth",hide);
			firstNewsfragment.setArguments(bundle);
			firstNewsfragment.setmUrl(murl);
			mContent = firstNewsfragment;
			LogUtil.error("video__", "hide ==="+hide);
			// Replaces only the levels that a recreated activity got back, which have lost their
			// URLs; deeper levels are later added over it and shown or hidden.
			getFragmentManager().beginTransaction().replace(R.id.fragment_content, mContent).commit();
			LogUtil.info("liym","urlll"+intent.getStringExtra("url"));
		}
	};

	/*
	 * 切换fragment
	 */
	public void switchContent(News_Base_Fragment from, News_Base_Fragment to) {
		// Does nothing when the target is already shown; otherwise the target is added on first
		// use and only shown afterwards, so each level is added once.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			if (!to.isAdded()) {
				// 先判断是否被add过
				transaction.hide(from).add(R.id.fragment_content, to).commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}
	@Override
	protected void onScreenOn() {
	}
	@Override
	protected void onScreenOff() {
		LogUtil.info("finish__backclick_one_fragment:finish_onScreenOff");
		// Closing on screen off goes through finish, so the end report is still sent.
		finish();
	}
	@Override
	public void onFragmentInteraction(Uri uri) {
		
	}
	/*
	 * 关闭fragment
	 */
	@Override
	public void goback(int number){
		// An open full-screen video is closed first and the level stays as it is; only 1 (level
		// two to one) and 2 (level three to two) change the level, other numbers are ignored.
		if(mContent.videoWebChromeClient!=null && mContent.videoWebChromeClient.isVideoFullscreen()){
			mContent.videoWebChromeClient.onHideCustomView();
		}else{
			switch (number) {
			case 1:
				switchContent(mContent, firstNewsfragment);
				break;
				
			// Level three calls goback(2), so mContent is the level-three fragment here; its URL
			// is cleared before it is hidden.
			case 2:
				((News_Level_Three_Fragment)mContent).setnullmUrl();
				switchContent(mContent, secondNewsfragment);
				break;
	
			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		LogUtil.info("finish__backclick_one_fragment:finish_newsleft");
		// Every finish path, including screen off and back, sends the end report, once: back on
		// level one finishes twice (setnullmUrl, then onBackPressed).
		if (!isFinishing()) {
			maidianup("endtime",System.currentTimeMillis());
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Cleared on every back press, even one that only steps down a level.
		isNewsleftDetail = false;
		// Level one clears its URL and closes the activity; levels two and three step down one
		// level without finishing.
		if(mContent instanceof News_Level_One_fragment){
			((News_Level_One_fragment)mContent).setnullmUrl();
			finish();
			LogUtil.info("finish__backclick_one_fragment:finish_onBackPressed");
		}else if(mContent instanceof News_Level_Two_Fragment){
			switchContent(mContent, firstNewsfragment);
		}else if(mContent instanceof News_Level_Three_Fragment){
			((News_Level_Three_Fragment)mContent).setnullmUrl();
			switchContent(mContent, secondNewsfragment);
		}
	}
	

	@Override
	public void onUrlRedirect(String url) {
		// From level one a link opens in level two, created on first use and reused later, always
		// titled as news.
		if(mContent instanceof News_Level_One_fragment){
            if(secondNewsfragment!=null){
            	secondNewsfragment.setmUrl(url);
            	secondNewsfragment.setTitle(getResources().getString(R.string.dianjingNews));
            	switchContent(mContent, secondNewsfragment);
            }else{
            	secondNewsfragment=new News_Level_Two_Fragment();
            	secondNewsfragment.setmUrl(url);
            	secondNewsfragment.setTitle(getResources().getString(R.string.dianjingNews));
            	switchContent(mContent, secondNewsfragment);
            }
		}else if(mContent instanceof News_Level_Two_Fragment){
            //判断是否需要跳转第三页
            if(threeNewsfragment==null){
            	threeNewsfragment=new News_Level_Three_Fragment();
				if(url.contains("gameurl")){
					if(!TextUtils.isEmpty(url)) {
						if (url.startsWith("gameurl")) {
							url = url.replace("gameurl","http");
						}else if(url.startsWith("sgameurl")){
							url = url.replace("sgameurl","https");
						}
					}
					threeNewsfragment.setTitle(getResources().getString(R.string.dianjingGames));
				}else{
					threeNewsfragment.setTitle(getResources().getString(R.string.dianjingNews));
				}
            	threeNewsfragment.setmUrl(url);
            	switchContent(mContent, threeNewsfragment);
            }else{
            	if(url.contains("gameurl")){
					if(!TextUtils.isEmpty(url)) {
						if (url.startsWith("gameurl")) {
							url = url.replace("gameurl","http");
						}else if(url.startsWith("sgameurl")){
							url = url.replace("sgameurl","https");
						}
					}
					threeNewsfragment.setTitle(getResources().getString(R.string.dianjingGames));
				}else{
					threeNewsfragment.setTitle(getResources().getString(R.string.dianjingNews));
				}
            	threeNewsfragment.setmUrl(url);
            	switchContent(mContent, threeNewsfragment);
            }
		}else if(mContent instanceof News_Level_Three_Fragment){
			// When threeNewsfragment is the page shown, switchContent sees it is already mContent,
			// so only setmUrl takes effect.
			if(threeNewsfragment!=null){
				threeNewsfragment.setmUrl(url);
            	switchContent(mContent, threeNewsfragment);
			}else{
				threeNewsfragment=new News_Level_Three_Fragment();
				threeNewsfragment.setmUrl(url);
            	switchContent(mContent, threeNewsfragment);
			}
		}
		
	}

	@Override
	protected void onResume() {
		LogUtil.info("NewsLeftActivity---------onResume------------");
		super.onResume();
		// The 50 ms delay is on the main handler; a pause before it fires cancels it.
		if (isFirst) {
			handler.postDelayed(initPage, 50);
		}
		// Sent on the first resume too, after onCreate's timestamp, so the end report covers only
		// the time since the latest resume.
		maidianup("starttime",System.currentTimeMillis());
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.info("NewsLeftActivity---------onPause------------");
		handler.removeCallbacks(initPage);
	}
	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Share result: code 1 shows 取消 (cancelled), code 2 shows 失败 (failed), any other code
		// shows nothing.
		switch (baseResponse.errCode) {
			case 1:
				Toast.makeText(AppContext.instance, "取消", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(AppContext.instance, "失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.info("liym H5  onKeyDown");
		if(keyCode == KeyEvent.KEYCODE_BACK && mContent != null){ // 页面建好之前交给系统处理

			// Back during full-screen video closes the video and consumes the key; otherwise the
			// shown page's URL is cleared and returning false reports the key as not handled.
			if(mContent.videoWebChromeClient!=null && mContent.videoWebChromeClient.isVideoFullscreen()){
				mContent.videoWebChromeClient.onHideCustomView();
				return true;
			}else{
				mContent.setnullmUrl();
				return false;
			}
		}else{
			return super.onKeyDown(keyCode,event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("NewsLeftActivity---------onDestroy------------");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.info("NewsLeftActivity---------onStart------------");
	}

}
