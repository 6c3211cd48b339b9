/*
 * Sends shares to WeChat, QQ and Weibo and shows a dialog for picking one. The constructor sets up
 * the SDK handles and the image loader, and every share method uses them. For WeChat, an image URL
 * is loaded first, falling back to the launcher icon, and the thumbnail goes with the message.
 * showShareDialog links each dialog button to its share call and to an analytics report through
 * ApiClient. The Weibo and QQ calls cast the context to Activity, so an Activity context is
 * needed.
 */
package com.quabemex.news.dianjing.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

public class ShareManager implements IUiListener{

	private Context context;
	private ImageLoader imageLoader;
	private IWXAPI wxApi;
	/**
	 * QQ handle used by the dialog's QQ button; like the Weibo handle, it is created only when
	 * WeChat setup succeeds.
	 */
	public Tencent tencent;
	public IWeiboShareAPI weiboShareApi;

	public static final int SHARE_TYPE_DEFAULT = 0 ;
	public static final int SHARE_TYPE_VIDEO_LIST = 1 ;
	public static final int SHARE_TYPE_VIDEO = 2 ;

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID" ;
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";



	public ShareManager(Context context) {
		this.context = context;
		initShareSdks();
	}

	/**
	 * The QQ and Weibo handles and the image loader are created only when createWXAPI returns an
	 * object, so they stay null otherwise.
	 */
	private void initShareSdks() {
		wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		if (wxApi != null) {
			wxApi.registerApp(WX_APP_ID);
			tencent = Tencent.createInstance(QQ_APP_ID,context.getApplicationContext());
			weiboShareApi = WeiboShareSDK.createWeiboAPI(context,WEIBO_APP_KEY);
			weiboShareApi.registerApp();//   将应用注册到微博客户端
			imageLoader = ImageLoader.getInstance();
		}
	}

	/**
	 * 分享微博
	 *
	 * @param content
	 *
	 */
	public void shareTextToWeibo(String content) {
		// An unsupported or missing Weibo client gets a toast and no request; otherwise a
		// text-only message is sent with a millisecond timestamp as its transaction.
		if (!weiboShareApi.isWeiboAppSupportAPI()) {// 判断当前微博客户端是否支持微博 API
			CommonUtil.showToast(context, context.getString(R.string.weibosdk_demo_support_api_level_hint));
			return;
		}else {
			// 创建分享消息: WeiboMultiMessage
			WeiboMultiMessage message = new WeiboMultiMessage();
			// 1. Create a text object
			TextObject textObject = new TextObject();
			textObject.text = content;
			// 2. Set the text object on the message
			message.textObject = textObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = message;
			// 3. send request to Weibo
			weiboShareApi.sendRequest((Activity)context, request);

		}
	}

	/**
	 * 分享音乐到微信（带缩略图）
	 *
	 * @param imgUrl
	 * @param title
	 * @param content
	 * @param musicurl
	 * @param musicdataurl
	 * @param isWx
	 */
	public void shareMusicWithPic(String imgUrl, final String title,
								  final String content, final String musicurl,
								  final String musicdataurl, final boolean isWx) {
		// WeChat is checked before the image is loaded, so nothing is fetched when the app is
		// missing.
		if (!wxApi.isWXAppInstalled()) {
			CommonUtil.showToast(context, context.getString(R.string.weixinsdk_demo_support_api_level_hint));
			return;
		}
		imageLoader.loadImage(imgUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
						  FailReason failReason) {
				Bitmap bitmap;
				// A failed load still shares, using the launcher icon as the thumbnail; a
				// cancelled load shares nothing.
				bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
				shareWxMusic(bitmap, title, content, musicurl, musicdataurl,isWx);
			}


			@Override
			public void onLoadingComplete(String imageUri, View view,
						  Bitmap loadedImage) {

				shareWxMusic(loadedImage, title, content, musicurl, musicdataurl,isWx);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

	}

	/**
	 * 分享音乐到微信（带缩略图）
	 *
	 * @param bpBitmap
	 * @param title
	 * @param content
	 * @param musicurl
	 * @param musicdataurl
	 * @param isWx
	 */
	public void shareWxMusic(Bitmap bpBitmap, String title, String content,
							 String musicurl, String musicdataurl, boolean isWx) {
		// isWx true posts to the WeChat timeline and false to a chat session. A null thumbnail
		// becomes the launcher icon.
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = musicurl;
		music.musicDataUrl = musicdataurl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = content;
		Bitmap thumbBmp = null;
		if (bpBitmap == null) {
			bpBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
		}
		// Forced to 150x150 whatever the source shape, so non-square images are stretched.
		thumbBmp = Bitmap.createScaledBitmap(bpBitmap, 150, 150, true);
		msg.thumbData = CommonUtil.bitmapToBytes(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = generateTransactionId("music");
		req.message = msg;
		req.scene = isWx ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/**
	 * 分享网页到微信（带缩略图）
	 *
	 * @param bpBitmap
	 * @param title
	 * @param content
	 * @param pageUrl
	 * @param isWx
	 */
	public void shareWxWebpage(Bitmap bpBitmap, String title, String content,
							   String pageUrl, boolean isWx) {

		WXWebpageObject wxWebpageObj = new WXWebpageObject();
		wxWebpageObj.webpageUrl = pageUrl;
		WXMediaMessage msg = new WXMediaMessage(wxWebpageObj);

		Bitmap thumbBmp = null;
		if (bpBitmap == null) {

			bpBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
		}
		// Unlike shareWxMusic, the thumbnail is sized by CommonUtil.scaleBitmap with 150.
		thumbBmp = CommonUtil.scaleBitmap(bpBitmap, 150);

		msg.title = title;
		msg.description = content;
		msg.thumbData = CommonUtil.bitmapToBytes(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Webpage shares also use the "music" prefix, giving ids such as "music" followed by the
		// current milliseconds.
		req.transaction = generateTransactionId("music");
		req.message = msg;
		req.scene = isWx ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		wxApi.sendReq(req);

	}

	/**
	 * 分享网页到微信（带缩略图）
	 *
	 * @param imgUrl
	 * @param title
	 * @param content
	 * @param pageUrl
	 * @param isWx
	 */
	public void shareWebpageWithPic(String imgUrl, final String title,
									final String content, final String pageUrl, final boolean isWx) {
		LogUtil.info("压缩",imgUrl);
		if (!wxApi.isWXAppInstalled()) {
			CommonUtil.showToast(context, context.getString(R.string.weixinsdk_demo_support_api_level_hint));
			return;
		}

		imageLoader.loadImage(imgUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
						  FailReason failReason) {

				Bitmap bitmap;
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher);
				shareWxWebpage(bitmap, title, content, pageUrl, isWx);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
						  Bitmap loadedImage) {

				shareWxWebpage(loadedImage, title, content, pageUrl, isWx);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		});

	}

	/**
	 * A null type gives just the millisecond count; otherwise the type is prefixed to it, so two
	 * calls in the same millisecond get the same id.
	 */
	private String generateTransactionId(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * These logging callbacks belong to the manager itself; the dialog's QQ share passes a
	 * ToastUiListener instead.
	 */
	@Override
	public void onCancel() {
		LogUtil.info("qqshare", "ceshi取消");
	}

	@Override
	public void onComplete(Object response) {
		LogUtil.info("qqshare", "ceshi成功");
	}

	@Override
	public void onError(UiError error) {
		LogUtil.info("qqshare", "ceshi异常");
	}

	/**
	 * One dialog per manager, reused across calls; its content and listeners are rebuilt each time
	 * it is shown.
	 */
	Dialog shareDialog;

	/**
	 * Values sent as "beanid" in the analytics report for a share or a cancel; showShareDialog
	 * resets them from shareType on every call.
	 */
	private String shareBeanId="40022" ;
	private String cancelBeanId = "40023" ;

	/**
	 * 弹出分享对话框（QQ、微信、朋友圈、微博）
	 */
	public void showShareDialog(final String title,final String icon, final String newsurl, final String from,final String newsId,int shareType) {

		// The first call creates and shows the dialog, and later calls show it again only if
		// hidden; everything after this block runs on each call either way.
		if(shareDialog==null){
			shareDialog = new Dialog(context, R.style.DialogStyle);
			if(shareDialog!=null && !shareDialog.isShowing()){
				shareDialog.show();
			}
		}else if(shareDialog!=null && !shareDialog.isShowing()){
			shareDialog.show();
		}

		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setCancelable(true);

		Window window = shareDialog.getWindow();

		// Width is three quarters of the screen, for example 1080 px gives 810, and the height
		// wraps the content.
		window.setLayout(AppConfig.screenWidth-(AppConfig.screenWidth/4),
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Setting the content view again replaces the old views, so the listeners below capture
		// this call's title, URL and ids.
		window.setContentView(R.layout.share_dialog_layout);
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.y=-30;
		window.setAttributes(lp);

		// Default and unknown share types report the same pair of ids.
		switch (shareType){
			case ShareManager.SHARE_TYPE_DEFAULT :
				shareBeanId="40022";
				cancelBeanId = "40023";
				break;
			case ShareManager.SHARE_TYPE_VIDEO_LIST :
				shareBeanId="66706";
				cancelBeanId = "66707";
				break;
			case ShareManager.SHARE_TYPE_VIDEO :
				shareBeanId="66702";
				cancelBeanId = "66703";
				break;
			default:
				shareBeanId="40022";
				cancelBeanId = "40023";
				break;
		}

		TextView qqtextview = (TextView) window.findViewById(R.id.qqtext);
		qqtextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.analyticsEnabled=true;
				LogUtil.info("title "+title+" icon"+icon+"  newsurl"+newsurl+"  "+from);
				Bundle params = new Bundle();
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
				params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
				// The from argument becomes the QQ summary here and the WeChat description on the
				// other buttons.
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, from);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, newsurl);
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, icon);
				params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "点睛");
				// Result feedback goes to a ToastUiListener, not to this manager's own logging
				// callbacks.
				tencent.shareToQQ((Activity) context, params, new ToastUiListener());

				HashMap<String,String> map=new HashMap<String, String>();
				map.put("beanid",shareBeanId);
				map.put("beantitle",newsId);
				map.put("dingkaiaction","打开QQ分享");
				map.put("sharetype","QQ");//分享到
				ApiClient.reportMaidianFromMap(map);

				shareDialog.dismiss();
			}
		});

		TextView weixintextview = (TextView) window.findViewById(R.id.weixintext);
		weixintextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.analyticsEnabled=true;
				// false sends to a WeChat chat; the Moments button below passes true for the
				// timeline.
				shareWebpageWithPic(icon, title, from, newsurl, false);

				HashMap<String,String> map=new HashMap<String, String>();
				map.put("beanid",shareBeanId);
				map.put("beantitle",newsId);
				map.put("dingkaiaction","打开微信分享");
				map.put("sharetype","微信");
				ApiClient.reportMaidianFromMap(map);

				shareDialog.dismiss();
			}
		});

		TextView pengyouquantextview = (TextView) window.findViewById(R.id.pengyouquantext);
		pengyouquantextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.analyticsEnabled=true;
				shareWebpageWithPic(icon, title, from, newsurl, true);

				HashMap<String,String> map=new HashMap<String, String>();
				map.put("beanid",shareBeanId);
				map.put("beantitle",newsId);
				map.put("dingkaiaction","打开朋友圈分享");
				map.put("sharetype","朋友圈");
				ApiClient.reportMaidianFromMap(map);

				shareDialog.dismiss();
			}
		});

		TextView weibotextview = (TextView) window.findViewById(R.id.weibotext);
		weibotextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.analyticsEnabled=true;
				LogUtil.info("liym  sendMultiMessage3");
				// Weibo gets plain text only: the title and the news URL joined by "   >>>  ".
				shareTextToWeibo(title+ "   >>>  " +newsurl);
				HashMap<String,String> map=new HashMap<String, String>();
				map.put("beanid",shareBeanId);
				map.put("beantitle",newsId);
				map.put("dingkaiaction","打开微博分享");
				map.put("sharetype","微博");
				ApiClient.reportMaidianFromMap(map);
				shareDialog.dismiss();
			}
		});

		Button cancel_btn = (Button) window
				.findViewById(R.id.cancel_btn);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cancel report uses cancelBeanId and sends no share call.
				shareDialog.cancel();
				shareDialog.dismiss();

				HashMap<String,String> map=new HashMap<String, String>();
				map.put("beanid",cancelBeanId);
				map.put("beantitle",newsId);
				map.put("dingkaiaction","取消分享");
				map.put("sharetype","取消分享");
				ApiClient.reportMaidianFromMap(map);
			}
		});
	}

	/**
	 * Shows a short toast for each QQ outcome, using AppContext.instance as its context.
	 */
	public class ToastUiListener implements IUiListener{

		@Override
		public void onCancel() {
			Toast.makeText(AppContext.instance, "取消", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(AppContext.instance, "成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(AppContext.instance, "异常", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	public void dismissShareDialog(){
		if(shareDialog!=null && shareDialog.isShowing()){
			shareDialog.dismiss();
		}
	}
}
