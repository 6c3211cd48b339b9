/*
 * Shows one video news item. It fetches the item by the id in the launching intent and splits its
 * HTML body into the text above the video, the video source URL and the text below. It plays that
 * URL in a Vitamio VideoView. The JSON reply from loadVideoData reaches showVideoData, which fills
 * the views on the UI thread and, when AppContext.wifiConnected is set, calls setupPlayer.
 * Playback starts once a play request (pendingPlay) and a ready player (isPrepared) both exist, in
 * whichever order they arrive. Two broadcasts switch full-screen mode on and off, using the sizes
 * that adjustVideoSize computes; the pause, stop, screen-off and incoming-call hooks save the
 * position or stop playback.
 */
package com.quabemex.news.dianjing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.NewsBean;
import com.quabemex.news.dianjing.bean.NewsByIdBean;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.news.dianjing.util.ClickGuard;
import com.quabemex.news.dianjing.util.DensityUtil;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.ShareManager;
import com.quabemex.news.dianjing.util.ToastUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Implements the six player callbacks that setupPlayer registers on the VideoView, so prepare,
 * seek, info, buffering, completion and error events all arrive at this activity.
 */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private String logTag = VideoActivity.class.getSimpleName();

    private RelativeLayout videoCoverLayout;
    private ImageView coverImage;
    private ImageView playImage;
    private ImageView backButton;

    private RelativeLayout rootVideoContainer;
    private RelativeLayout videoContainer;
    private VideoView videoView;
    private MediaController mediaController;

    private RelativeLayout progressContainer;
    private RelativeLayout loadingCover;

    private ScrollView pageScrollView;

    private TextView titleTextView;
    private TextView fromTextView;
    private TextView timeTextView;

    //视频上方和下方的文字
    private TextView upTextView;
    private TextView downTextView;

    //播放地址
    private String videoUrl;
    //播放位置 前台时运行重新播放的时候
    private int currentPosition = -1;
    /**
     * This is true between onPrepared, onSeekComplete or onCompletion and the next start or stop.
     * startPlayVideo reads it to decide whether to start at once.
     */
    private boolean isPrepared;
    /**
     * Set by startPlayVideo when the user asks to play. onPrepared or onSeekComplete clears it
     * when it starts the player, so a tap made before preparation is not lost.
     */
    private boolean pendingPlay;

    private NewsBean newsBean;

    /**
     * Holds the detail request while it is in flight; the response, a failure carrying an
     * exception, or the back button set it back to null.
     */
    private Request pendingRequest;

    private LinearLayout.LayoutParams videoLayoutParams;
    private LinearLayout.LayoutParams fullScreenLayoutParams;
    private RelativeLayout.LayoutParams relativeLayoutParams;
    private RelativeLayout.LayoutParams coverLayoutParams;
    private LinearLayout.LayoutParams rootLayoutParams;

    //listitem播放的时候的高度
    private int videoContainerHeight;
    /**
     * Inline container width, set by adjustVideoSize and applied again by exitFullScreen.
     */
    private int videoContainerWidth;

    private int itemHeight;
    /**
     * Landscape full-screen container size; adjustVideoSize always sets the width, but the height
     * only for ratios of 5:3 or wider.
     */
    private int fullscreenWidth;
    private int fullscreenHeight;
    /**
     * Full-screen size for upright use; enterFullScreen and onConfigurationChanged subtract the
     * status bar height from the height before applying it.
     */
    private int portraitWidth;
    private int portraitHeight;

    protected Button newsShareButton;
    private ImageView placeholderImage;

    private FrameLayout frameLayout;

    private ShareManager shareManager;

    private String videoId;

    /**
     * Decides what back does and whether onConfigurationChanged resizes anything; only
     * enterFullScreen and exitFullScreen change it.
     */
    private boolean isFullScreen;

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    //判断Activity是否可见
    private boolean isActivityVisible = true;

    private AudioManager audioManager;

    private RelativeLayout danmuBottomLine;

    private RelativeLayout topBackTitleBar;

    private Button shareButton;

    private RelativeLayout topTitleLayout;

    private boolean isLoaded;

    private TelephonyManager telephonyManager;

    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Vitamio.isInitialized(this);

        setContentView(R.layout.activity_video);


        imageLoader = ImageLoader.getInstance();

        //封面图的显示设置
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        //设置默认封面图
                .showImageForEmptyUri(R.drawable.pic_news_default)
                .showImageOnFail(R.drawable.pic_news_default)
                .showImageOnLoading(R.drawable.pic_news_default)
                .bitmapConfig(Bitmap.Config.RGB_565)//使用RGB_565减少内存占用
                .build();

        // initViews must run first, because setListeners and initData use the views it looks up,
        // and initData's request ends in showVideoData writing to them.
        initViews();

        setListeners();

        initData();
    }

    /**
     * 方法描述：对控件进行初始化。
     */

    private void initViews() {
        LogUtil.info(logTag, "--------initView()");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.news.dianjing.goto_fullscreen");
        filter.addAction("com.news.dianjing.outof_fullscreen");

        // fullScreenReceiver is a field initialiser, so it already exists when onCreate reaches
        // this call.
        registerReceiver(fullScreenReceiver, filter);

        handler = new Handler();


        TextView pageTitleView = (TextView) findViewById(R.id.tv_page_title);
        pageTitleView.setText("点睛新闻资讯");

        backButton = (ImageView) findViewById(R.id.bt_back);
        pageScrollView = (ScrollView) findViewById(R.id.sv_video_page);
        titleTextView = (TextView) findViewById(R.id.tv_video_title);
        fromTextView = (TextView) findViewById(R.id.tv_from);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        upTextView = (TextView) findViewById(R.id.tv_up);
        downTextView = (TextView) findViewById(R.id.tv_down);

        rootVideoContainer = (RelativeLayout) findViewById(R.id.rl_root_video_container);

        videoContainer = (RelativeLayout) findViewById(R.id.rl_video_container);

        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.stopPlayback();
        videoCoverLayout = (RelativeLayout) findViewById(R.id.rl_video_cover);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        playImage = (ImageView) findViewById(R.id.iv_play);

        progressContainer = (RelativeLayout) findViewById(R.id.rl_progress_container);

        loadingCover = (RelativeLayout) findViewById(R.id.cover);

        //分享按钮
        newsShareButton = (Button) findViewById(R.id.news_share_btn);
        topBackTitleBar = (RelativeLayout) findViewById(R.id.top_back_title_bar);
        topTitleLayout = (RelativeLayout) findViewById(R.id.rl_top_title);

        rootLayoutParams = (LinearLayout.LayoutParams) rootVideoContainer.getLayoutParams();

        LogUtil.info("AD_DEMO---广点通初始化前---AppConfig==" + AppConfig.guangdiantongEnabled);

        danmuBottomLine = (RelativeLayout) findViewById(R.id.mdanmu_bottom_line);

        shareButton = (Button) findViewById(R.id.news_fenxiang_btn);

        videoView.getHolder().setFormat(PixelFormat.RGBX_8888);

        // The container height starts at the item height and the landscape height at the screen
        // width; adjustVideoSize overwrites both only for videos of 5:3 or wider.
        itemHeight = (int) getResources().getDimension(R.dimen.video_item_height);
        videoContainerHeight = itemHeight;
        fullscreenHeight = AppConfig.screenWidth;

    }

    private void setListeners() {
        LogUtil.info(logTag, "--------setlistener()");
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap always asks to play: startPlayVideo either starts a prepared player at
                // once or leaves pendingPlay set for a later callback. The report is sent only
                // once the news item has loaded.
                startPlayVideo();

                if (null != newsBean) {
                    ApiClient.reportMaidian(VideoActivity.this, 66704, "视频详情中点击播放按钮，视频标题：+" + newsBean.getTitle(), newsBean.getNewsId());
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickGuard.isFastClick flags return without closing the page.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (pendingRequest != null) {
                    pendingRequest = null;
                }
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != newsBean) {
                    String title = newsBean.getTitle();
                    String icon = newsBean.getListpic();
                    String from = newsBean.getFrom();
                    // Prefixing with "" turns a missing extra into the text "null", which
                    // convertUrl maps to an empty string. The link that is actually shared is
                    // videoShareUrl followed by videoId. The dialog and the 66701 report both need
                    // the title, list picture and source to be non-null.
                    String newsurl = convertUrl("" + getIntent().getStringExtra("videoUrl"));

                    if (title != null && icon != null && newsurl != null && from != null) {
                        shareManager = new ShareManager(VideoActivity.this);
                        shareManager.showShareDialog(title, icon, ApiConstants.ServiceUrls.videoShareUrl + videoId, from, videoId, ShareManager.SHARE_TYPE_VIDEO);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("beanid", "66701");
                        map.put("beantitle", newsBean.getTitle());
                        map.put("dingkaiaction", "视频详情中点击分享");
                        map.put("sharetype", "打开分享");
                        ApiClient.reportMaidianFromMap(map);
                    }
                }
            }
        });

        newsShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != newsBean) {
                    String title = newsBean.getTitle();
                    String icon = newsBean.getListpic();
                    String from = newsBean.getFrom();
                    // Same flow as the other share button: both open the same dialog and send the
                    // same report.
                    String newsurl = convertUrl("" + getIntent().getStringExtra("videoUrl"));

                    if (title != null && icon != null && newsurl != null && from != null) {
                        shareManager = new ShareManager(VideoActivity.this);
                        shareManager.showShareDialog(title, icon, ApiConstants.ServiceUrls.videoShareUrl + videoId, from, videoId, ShareManager.SHARE_TYPE_VIDEO);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("beanid", "66701");
                        map.put("beantitle", newsBean.getTitle());
                        map.put("dingkaiaction", "视频详情中点击分享");
                        map.put("sharetype", "打开分享");
                        ApiClient.reportMaidianFromMap(map);
                    }
                }
            }
        });

    }

    private void initData() {
        LogUtil.info(logTag, "--------initData()");

        Intent intent = getIntent();
        // getStringExtra gives null when videoId is absent, and that value is sent unchanged as
        // newId. A missing currVideoPlayPosition becomes -1, meaning no saved position.
        videoId = intent.getStringExtra("videoId");
        currentPosition = intent.getIntExtra("currVideoPlayPosition", -1);
        loadVideoData(videoId);
    }

    /**
     * 根据视频id请求新闻数据
     *
     * @param videoId 视频id
     */
    private void loadVideoData(String videoId) {

        LogUtil.info(logTag, "--------getVideoData()");
        // The overlay shown here is hidden again only by showVideoData. It stays up after a
        // non-success result, a failure, or a body that is dropped.
        String urlStr = ApiConstants.ServiceUrls.newDetailUrl;
        loadingCover.setVisibility(View.VISIBLE);
        final HashMap<String, String> parms = new HashMap<>();
        parms.put("newId", videoId);
        // The request is tagged with LeftNewsPageClient_new.TAG and kept in pendingRequest until a
        // reply or failure comes back.
        pendingRequest = ApiClient.getWithTag(LeftNewsPageClient_new.TAG, urlStr, parms, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                pendingRequest = null;
                NewsByIdBean newsByIdBean;
                String json;
                if (response != null && response.body() != null) {
                    // 获取到的json数据
                    json = response.body().string();

                    LogUtil.warn("json数据异常引起左屏崩溃，json数据的字符串是：===》" + json);
                    // A body with no "{" cannot be a JSON object, so it is dropped without a
                    // message. A body that fastjson fails to parse is dropped the same way.
                    if (!json.contains("{")) {
                        return;
                    }
                    // 将json数据转换成实体
                    try {
                        newsByIdBean = JSON.parseObject(json, NewsByIdBean.class);
                    } catch (Exception e) {
                        return;
                    }
                    //判断json的结果，并解析
                    if (!getResources().getString(R.string.msg_success_return_state).equals(newsByIdBean.getResult())) {
                        // Reached for any result that differs from the msg_success_return_state
                        // string resource, including a null result.
                        ToastUtil.showToast(getApplicationContext(), "请求结果为fail");
                    } else {
                        showVideoData(newsByIdBean.getNews());
                    }

                } else {
                    ToastUtil.showToast(getApplicationContext(), "请求结果为null");
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {

                // pendingRequest is cleared only when an exception object is supplied.
                if (e != null) {
                    ToastUtil.showToast(getApplicationContext(), "onFailure");
                    LogUtil.warn("请求失败，onFailure（），弹窗-----错误信息，左屏 loadNewsData()" + e.getMessage());
                    pendingRequest = null;
                }
            }
        });
    }

    /**
     * 方法描述：视频数据初始化，截取视频地址和视频上下方的文字。
     */

    private void showVideoData(NewsBean news) {
        LogUtil.info(logTag, "--------initVideoData()");

        // newsBean is assigned on the calling thread before the view work is posted, so the share
        // buttons and the play-tap report can use it from here on.
        newsBean = news;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleTextView.setText("" + newsBean.getTitle());
                fromTextView.setText("" + newsBean.getFrom());
                timeTextView.setText("" + newsBean.getEnteringdate());

                //截取图文详情中的视频地址，和上下文字
                String pageContent = newsBean.getContentdetail();

                // Without a <video tag there is nothing to play. The whole body goes to the upper
                // text view, videoUrl stays unset, and a later play tap only shows the toast.
                if (!pageContent.contains("<video")) {
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    upTextView.setText(pageContent);
                    loadingCover.setVisibility(View.GONE);

                } else {
                    LogUtil.info("截取的网页内容-------pageContent:" + pageContent);
                    Document doc = Jsoup.parse(pageContent);
                    // The URL is the src of the first <source> inside the element with id
                    // really-cool-video. The text split below works on the raw markup instead.
                    videoUrl = doc.getElementById("really-cool-video").getElementsByTag("source").get(0).attr("src");
                    LogUtil.info("截取的网页内容-------videoUrl:" + videoUrl);

                    // Both spellings of the break tag become newlines before the split. For
                    // example, "Intro<br/><video ...>...</video>End" gives an upper text of
                    // "Intro\n" and a lower text of "End".
                    pageContent = pageContent.replaceAll("<br/>", "\n").replaceAll("<br />", "\n");

                    String upText = pageContent.substring(0, pageContent.indexOf("<video"));
                    String downText = pageContent.substring(pageContent.lastIndexOf("</video>") + "</video>".length());
                    String str = pageContent.substring(pageContent.indexOf("<source src='") + "<source src='".length(),
                            pageContent.length());
                    LogUtil.info("截取的网页内容--------str===" + str);
                    LogUtil.info("截取的网页内容--------视频地址===" + videoUrl);
                    LogUtil.info("截取的网页内容--------upText===" + upText);
                    LogUtil.info("截取的网页内容--------downText===" + downText);
                    upTextView.setText(upText);
                    downTextView.setText(downText);

                    imageLoader.displayImage(newsBean.getDetailpicurl(),coverImage,displayOptions);
                    loadingCover.setVisibility(View.GONE);

                    // With wifiConnected set, the player is prepared at once. Playback begins
                    // without a tap only when the intent carried a saved position other than -1 or
                    // 0.
                    if (AppContext.wifiConnected) {
                        setupPlayer();
                        if (currentPosition != -1 && currentPosition != 0) {
                            startPlayVideo();
                        }
                    }
                }
            }
        });
    }

    private void startPlayVideo() {

        // When there was no connection at load time, showVideoData skipped setupPlayer, so the
        // player is built on the first tap instead, once the video URL has come.
        if (!AppContext.wifiConnected && !TextUtils.isEmpty(videoUrl)) {
            setupPlayer();
        }

        // Set even when the URL is missing. It stays true until onPrepared or onSeekComplete
        // consumes it, even when the video is started directly below.
        pendingPlay = true;
        LogUtil.info(logTag, "startPlayVideo---------------");
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
            return;
        } else {
            playImage.setVisibility(View.GONE);
            LogUtil.info(logTag, "isPrepared-----" + isPrepared);
            // A ready player starts at once and isPrepared is cleared; a tap after a pause then
            // waits for the next seek, completion or prepare callback. An unready player keeps the
            // spinner up until onPrepared or onSeekComplete starts it.
            if (isPrepared) {
                isPrepared = false;
                coverImage.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
                videoView.start();
            } else {
                progressContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    private void setupPlayer() {
        // Every listener is registered before setVideoURI, so the prepare callback for the new URI
        // reaches this activity. The controller starts invisible and is hidden again when playback
        // begins.
        mediaController = new MediaController(getApplicationContext(), true, rootVideoContainer, this);
        videoView.setMediaController(mediaController);
        mediaController.setVisibility(View.INVISIBLE);
        videoView.requestFocus();
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnSeekCompleteListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setVideoURI(Uri.parse(videoUrl));
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.info(logTag, "onPrepared-----------");
        isPrepared = true;

        // Sizing is done before the first frame. The surface is then filled white when a canvas
        // can be locked; a null canvas simply skips the fill.
        adjustVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        Canvas canvas = videoView.getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);
            videoView.getHolder().unlockCanvasAndPost(canvas);
        }

        // Any saved position, including 0, takes priority: the seek is posted 50 ms later, and
        // onSeekComplete starts playback rather than this method. For example, a call that rang at
        // 12000 ms leaves currentPosition at 12000, so the next prepare seeks there. Without a
        // saved position, playback starts here only if a tap already set pendingPlay.
        if (currentPosition != -1) {
            videoView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LogUtil.info(logTag, "seekto----" + currentPosition);
                    videoView.seekTo(currentPosition);
                }
            }, 50);
        } else if (pendingPlay) {
            pendingPlay = false;
            playImage.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            mediaController.hide();
            mp.start();

            // 申请音频焦点
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtil.info(logTag, "视频自动播放到指定位置----seekCompletelistener___videoview当前播放位置：：" + videoView.getCurrentPosition());
        // Marks the player ready after any finished seek, so a later tap can start it directly. If
        // a tap is waiting, playback starts now and audio focus is requested with no focus
        // listener.
        isPrepared = true;
        if (pendingPlay) {
            pendingPlay = false;
            playImage.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            mediaController.hide();//开始的时候隐藏控制条
            mp.start();

            // 申请音频焦点
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Shows the spinner while the player buffers; returning true reports every info event as
        // handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                progressContainer.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                progressContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * 根据视频的宽高比例，计算竖屏全屏、横屏全屏和列表中视频容器的宽高
     *
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     */
    private void adjustVideoSize(double videoWidth, double videoHeight) {

        // Example, with a 1080x1920 screen and itemHeight 600: a 1920x1080 video gives a ratio
        // near 1.778, so portraitHeight is (int)(1080/1.778) = 607. The last branch then sizes the
        // container to 1080x607 and sets fullscreenWidth to 1920. A 720x1280 video (0.5625) keeps
        // height 600 and gets width (int)(600*0.5625) = 337. A zero height gives an infinite
        // ratio, and 0x0 gives NaN; both fail the first three tests and yield heights of 0.
        double videoScale = videoWidth / videoHeight;

        portraitHeight = (int) (AppConfig.screenWidth / videoScale);
        portraitWidth = AppConfig.screenWidth;

        LogUtil.info("视频宽高比例----width：：" + videoWidth + "————————heigh：：" + videoHeight + "__宽高比例：："
                + videoScale);

        // Ratios are width divided by height, so 0.5625 is 9:16, 1.3333333333333333 is 4:3 and
        // 1.6666666666666667 is 5:3. A ratio of exactly 0.5625 takes the second branch. Only the
        // last branch changes the container and fullscreen heights; the others keep itemHeight
        // and screenWidth.
        if (videoScale < 0.5625) {

            // A video taller than 9:16 is fitted to the screen height when shown upright. For
            // example, a 0.4 ratio on a 1920-high screen gives a width of 768.
            portraitHeight = AppConfig.screenHeight;
            portraitWidth = (int) (AppConfig.screenHeight * videoScale);

            videoContainerWidth = (int) (itemHeight * videoScale);
            fullscreenWidth = (int) (AppConfig.screenWidth * videoScale);

        } else if (videoScale >= 0.5625 && videoScale < 1.3333333333333333) {

            videoContainerWidth = (int) (itemHeight * videoScale);
            fullscreenWidth = (int) (AppConfig.screenWidth * videoScale);
            LogUtil.info("视频宽高比例----视频比较高----计算出的宽：：" + DensityUtil.toDp(getApplicationContext(), getResources()
                    .getDimension(R.dimen.video_item_height)) * videoScale);
        } else if (videoScale >= 1.3333333333333333 && videoScale < 1.6666666666666667) {

            // From 4:3 up to 5:3, the inline container takes the full screen width at itemHeight
            // and the landscape width becomes screenHeight. fullscreenHeight keeps its earlier
            // value.
            videoContainerWidth = AppConfig.screenWidth;
            fullscreenWidth = AppConfig.screenHeight;
            LogUtil.info("视频宽高比例----视频宽高合理，填满Item----");
        } else {

            videoContainerWidth = AppConfig.screenWidth;
            videoContainerHeight = (int) (AppConfig.screenWidth / videoScale);

            fullscreenWidth = AppConfig.screenHeight;
            fullscreenHeight = (int) (AppConfig.screenHeight / videoScale);
            LogUtil.info("视频宽高比例----视频比较宽----计算出的高：：" + (AppConfig.screenWidth / videoScale));
        }

        // Only the inline container is resized here. The portrait and landscape values wait in
        // fields until enterFullScreen or onConfigurationChanged applies them.
        videoContainer.getLayoutParams().height = videoContainerHeight;
        videoContainer.getLayoutParams().width = videoContainerWidth;

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completed video is still prepared, so the next play tap starts it again.
        isPrepared = true;
        coverImage.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizing happens only in full-screen mode; an inline rotation leaves the layout as it
        // is. The status bar height is taken off the root height in both orientations. It is also
        // taken off the container height in portrait but off the container width in landscape.
        if (isFullScreen) {

            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    videoView.setVideoLayout(4, 0);
                    rootVideoContainer.getLayoutParams().width = AppConfig.screenWidth;
                    rootVideoContainer.getLayoutParams().height = AppConfig.screenHeight - getStatusBarHeight(this);
                    videoContainer.getLayoutParams().height = portraitHeight - getStatusBarHeight(this);
                    videoContainer.getLayoutParams().width = portraitWidth;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    videoView.setVideoLayout(4, 0);
                    rootVideoContainer.getLayoutParams().width = AppConfig.screenHeight;
                    rootVideoContainer.getLayoutParams().height = AppConfig.screenWidth - getStatusBarHeight(this);
                    videoContainer.getLayoutParams().height = fullscreenHeight;
                    videoContainer.getLayoutParams().width = fullscreenWidth - getStatusBarHeight(this);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        LogUtil.info(logTag, "------onBackPressed()");
        // In full-screen mode, back only leaves full screen and keeps the page open; otherwise
        // playback stops before the page closes.
        if (isFullScreen) {
            exitFullScreen();
        } else {
            videoView.stopPlayback();
            coverImage.setVisibility(View.VISIBLE);
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onScreenOn() {
    }

    @Override
    protected void onScreenOff() {
        // Turning the screen off ends the page: playback stops and the activity finishes, rather
        // than pausing as onPause does.
        LogUtil.info(logTag, "------onScreenOff()");
        coverImage.setVisibility(View.VISIBLE);
        videoView.stopPlayback();
        finish();
    }

    /**
     * 方法描述：根据链接前缀，进行转换，最后返回真实的html地址
     */

    private String convertUrl(String linkurl) {
        if (linkurl.startsWith("dianjingurl")) {
            linkurl = linkurl.replace("dianjingurl", "http");
        } else if (linkurl.startsWith("gameurl")) {
            linkurl = linkurl.replace("gameurl", "http");
        } else if (linkurl.startsWith("sdianjingurl")) {
            linkurl = linkurl.replace("sdianjingurl", "https");
        } else if (linkurl.startsWith("sgameurl")) {
            linkurl = linkurl.replace("sgameurl", "https");
        } else if (!linkurl.startsWith("http")) {
            linkurl = "";
        }
        return linkurl;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.info("视频播放异常----错误码：：" + what);
        // 开始重新播放
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            // An unknown error reloads the same URL and is reported as handled; every other code
            // returns false, so it is not marked handled.
            videoView.setVideoURI(Uri.parse(videoUrl));
            return true;
        }

        return false;
    }

    /**
     * 当进入全屏模式将以下几个状态为设置为不可用
     */
    private void enterFullScreen() {

        // Needs setupPlayer to have run, since mediaController is created only there.
        // SCREEN_ORIENTATION_USER lets the device rotate. Only a portrait start is sized here;
        // landscape sizes are applied by onConfigurationChanged when the rotation arrives.
        isFullScreen = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        mediaController.setIsFullScreenState(isFullScreen);
        videoView.setVideoLayout(1, 0);
        topBackTitleBar.setVisibility(View.GONE);
        topTitleLayout.setVisibility(View.GONE);
        upTextView.setVisibility(View.GONE);
        downTextView.setVisibility(View.GONE);
        danmuBottomLine.setVisibility(View.GONE);

        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            rootVideoContainer.getLayoutParams().width = AppConfig.screenWidth;
            rootVideoContainer.getLayoutParams().height = AppConfig.screenHeight - getStatusBarHeight(this);
            videoContainer.getLayoutParams().height = portraitHeight - getStatusBarHeight(this);
            videoContainer.getLayoutParams().width = portraitWidth;
        }
    }

    /**
     * 获得信号栏高度的方法
     *
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        if (null != context) {
            // Reads the platform's status_bar_height dimension. It returns 0 when the context is
            // null or the resource is not found, so callers then subtract nothing.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } else {
            LogUtil.debug("DragGridView.getStatusHeight(context) params is null");
        }
        return result;
    }

    /**
     * 退出全屏状态将隐藏状态显示
     */
    private void exitFullScreen() {

        // Locking portrait undoes the free rotation that enterFullScreen allowed. The root returns
        // to the screen width at itemHeight, and the container takes its inline size from
        // adjustVideoSize. Like enterFullScreen, this needs mediaController to exist.
        isFullScreen = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mediaController.setIsFullScreenState(isFullScreen);
        videoView.setVideoLayout(4, 0);
        topBackTitleBar.setVisibility(View.VISIBLE);
        topTitleLayout.setVisibility(View.VISIBLE);
        upTextView.setVisibility(View.VISIBLE);
        downTextView.setVisibility(View.VISIBLE);

        rootVideoContainer.getLayoutParams().width = AppConfig.screenWidth;
        rootVideoContainer.getLayoutParams().height = itemHeight;
        videoContainer.getLayoutParams().height = videoContainerHeight;
        videoContainer.getLayoutParams().width = videoContainerWidth;
    }


    public void goToBack(View view) {
        loadingCover.setVisibility(View.GONE);
        finish();
    }

    BroadcastReceiver fullScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action sets isFullScreen and reapplies the matching layout, so a repeated
            // action just reapplies the same state.
            if ("com.news.dianjing.goto_fullscreen".equals(intent.getAction())) {

                enterFullScreen();

            } else if ("com.news.dianjing.outof_fullscreen".equals(intent.getAction())) {
                exitFullScreen();
            }
        }
    };

    @Override
    protected void incomingCall() {
        LogUtil.info(logTag, "phonestate----响铃-------VideoActivity--------");
        LogUtil.info(logTag, "phonestate----响铃------ videoView.isPlaying()::" + videoView.isPlaying());
        // Saves the position only while playing, so onPrepared can seek back to it when the player
        // is next prepared.
        if (videoView != null && videoView.isPlaying()) {
            currentPosition = (int) videoView.getCurrentPosition();
        }
    }

    @Override
    protected void endCall() {
        LogUtil.info(logTag, "phonestate----挂断-------VideoScreenActivity--------");
    }


    @Override
    protected void onPause() {
        // The position is saved before pausing so a later prepare can seek back to it, and the
        // play icon returns so the user can resume. An open share dialog is closed as the page
        // leaves the foreground.
        isActivityVisible = false;
        LogUtil.info(logTag, "onPause()------");
        if (videoView != null && videoView.isPlaying()) {
            currentPosition = (int) videoView.getCurrentPosition();
            videoView.pause();
            playImage.setVisibility(View.VISIBLE);
        }

        if (shareManager != null) {
            shareManager.dismissShareDialog();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(logTag, "onDestroy()------");
        coverImage.setVisibility(View.VISIBLE);
        videoView.stopPlayback();
        // This pairs with the registerReceiver call in initViews.
        unregisterReceiver(fullScreenReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        LogUtil.info(logTag, "onResume()------");
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.info(logTag, "onStop()------");

        // Clearing isPrepared alongside stopPlayback means a tap after returning does not call
        // start on the stopped player. Instead, startPlayVideo shows the spinner and waits for a
        // prepare callback.
        isPrepared = false;
        coverImage.setVisibility(View.VISIBLE);
        videoView.stopPlayback();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        LogUtil.info(logTag, "onRestart()------");
        super.onRestart();
    }
}
