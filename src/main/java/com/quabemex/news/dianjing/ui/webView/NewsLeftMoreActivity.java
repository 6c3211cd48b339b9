/*
 * Shows a news item in the same three-level fragment stack as NewsLeftActivity, but sets up level
 * one directly in onCreate and sends no tracking reports. Only dianjingurl and sdianjingurl values
 * of newsurl become http or https; any other value leaves level one with a null address.
 * onUrlRedirect opens each followed link one level deeper, switchContent hides the shown fragment
 * and adds or reveals the target, and back handling steps down the levels until level one finishes
 * the activity.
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
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppStart;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.util.LogUtil;

public class NewsLeftMoreActivity extends BaseActivity implements IWeiboHandler.Response,News_Base_Fragment.OnFragmentInteractionListener{

	/**
	 * Static and separate from NewsLeftActivity's flag of the same name; true from onCreate until
	 * the next back press.
	 */
	public static boolean isNewsleftDetail;
	private News_Base_Fragment mContent;
	private FragmentManager mFragmentMan;
	private Handler handler = new Handler();

	private News_Level_One_fragment firstNewsfragment;
	private News_Level_Two_Fragment secondNewsfragment;
	private News_Level_Three_Fragment threeNewsfragment;
	/**
	 * Level-one address; null unless newsurl starts with one of the two prefixes mapped in
	 * onCreate.
	 */
	private String murl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_left);
		isNewsleftDetail = true;
		AppStart.debugMode=true;
		// Set before any fragment work, so switchContent can run as soon as the first redirect
		// arrives.
		mFragmentMan = getFragmentManager();
		Intent intent =getIntent();
		String directurl=intent.getStringExtra("newsurl");
		findViewById(R.id.fragment_content).setBackgroundDrawable(AppContext.pageBackground);
		if(!TextUtils.isEmpty(directurl)){
			if(directurl.startsWith("dianjingurl")){
				murl=directurl.replace("dianjingurl", "http");
			}else if(directurl.startsWith("sdianjingurl")){
				murl=directurl.replace("sdianjingurl", "https");
			}
		}
		firstNewsfragment = new News_Level_One_fragment();
		firstNewsfragment.setmUrl(murl);
		// mContent is set in onCreate, so onKeyDown and onBackPressed always find a fragment.
		mContent = firstNewsfragment;
		// On recreation the fragment manager restores the fragments it had added, without their
		// URLs; this level one replaces them, so mContent is the page shown.
		getFragmentManager().beginTransaction().replace(R.id.fragment_content, mContent).commit();
		LogUtil.info("liym","urlll"+intent.getStringExtra("url"));
	}

	/*
	 * 切换fragment
	 */
	public void switchContent(News_Base_Fragment from, News_Base_Fragment to) {
		// Does nothing when the target is already shown; otherwise the target is added on first
		// use and only shown afterwards.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			if (!to.isAdded()) {
				// 先判断是否被add过
				transaction.hide(from).add(
						R.id.fragment_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}
	@Override
	protected void onScreenOn() {

	}
	@Override
	protected void onScreenOff() {
		// Turning the screen off closes the page outright.
		finish();
	}
	@Override
	public void onFragmentInteraction(Uri uri){

	}
	/*
	 * 关闭fragment
	 */
	@Override
	public void goback(int number){
		// An open full-screen video is closed first; otherwise 1 returns from level two to one and
		// 2 from level three to two.
		if(mContent.videoWebChromeClient!=null && mContent.videoWebChromeClient.isVideoFullscreen()){
			mContent.videoWebChromeClient.onHideCustomView();
		}else{
			switch (number) {
			case 1:
				switchContent(mContent, firstNewsfragment);
				break;

			// Level three calls goback(2), so mContent is the level-three fragment here.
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
	public void onBackPressed() {
		// Clears the URL before the video check, so even a press that only closes a full-screen
		// video clears it.
		mContent.setnullmUrl();
		isNewsleftDetail = false;
		if(mContent.videoWebChromeClient!=null && mContent.videoWebChromeClient.isVideoFullscreen()){
			mContent.videoWebChromeClient.onHideCustomView();
		}else{
			// Level one closes the activity; levels two and three step down one level.
			if(mContent instanceof News_Level_One_fragment){
					((News_Level_One_fragment)mContent).setnullmUrl();
					finish();
			}else if(mContent instanceof News_Level_Two_Fragment){
				switchContent(mContent, firstNewsfragment);
			}else if(mContent instanceof News_Level_Three_Fragment){
				((News_Level_Three_Fragment)mContent).setnullmUrl();
				switchContent(mContent, secondNewsfragment);
			}
		}

	}
	

	@Override
	public void onUrlRedirect(String url) {
		// From level one a link opens in level two, created on first use and reused later.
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
				// Any url containing gameurl gets the games title, but only a leading gameurl or
				// sgameurl is mapped to http or https.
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
			// When threeNewsfragment is already shown, switchContent does nothing and only setmUrl
			// takes effect.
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
		LogUtil.info("快速返回黑屏------onResume");
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.info("快速返回黑屏------onPause");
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
		// Every back key clears the shown page's URL and is reported as not handled, with no check
		// for full-screen video here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mContent.setnullmUrl();
			return false;
		}else{
			return super.onKeyDown(keyCode,event);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("newProgress-----------NewsLeftActivity-----onDestroy()-----");
	}
}
