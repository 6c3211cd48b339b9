/*
 * Binds a list of video news rows and ad rows for a pull-to-refresh list, and plays video inline
 * with one shared VideoView that is moved into the container of whichever row is playing. getView
 * binds each row and records every video row's holder in viewHolders, keyed by position.
 * startPlay, stopPlay, the media listeners and the progress poll then find the playing row through
 * currentPosition. The scroll listener tracks the first visible row as targetPosition and stops
 * playback when the user scrolls away. When scrolling ends on wifi with auto_play on, it switches
 * to that row after 500 ms. setNewsData must run before the list is drawn, because getCount and
 * every lookup read newsList.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.LianluoAdBean;
import com.quabemex.news.dianjing.bean.PageNewsBean;
import com.quabemex.news.dianjing.ui.VideoActivity;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.ClickGuard;
import com.quabemex.news.dianjing.util.DensityUtil;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.ShareManager;
import com.quabemex.news.dianjing.util.ToastUtil;
import com.quabemex.news.dianjing.util.CommonUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is also the click listener for the share-target buttons, which it tells apart by
 * view id in onClick.
 */
public class VideoListAdapter extends BaseAdapter implements View.OnClickListener {


    private PullToRefreshListView listView;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * The one player for every row. It is created once in init and reparented between row
     * containers rather than created per row.
     */
    public VideoView videoView;
    /**
     * List position of the row the player belongs to. startPlay and stopPlay index both newsList
     * and viewHolders with it, so it must stay below newsList.size().
     */
    public int currentPosition;
    public boolean isScrolling;
    /**
     * Filled by getView for video rows only, never for ad rows. A recycled view is stored again
     * under its new position, so an older key can still point to the same holder.
     */
    public Map<Integer, VideoViewHolder> viewHolders;
    public RelativeLayout videoContainer;
    private RelativeLayout.LayoutParams videoLayoutParams;
    private Context context;
    private List<PageNewsBean> newsList;
    private String videoUrl;
    /**
     * Set by progressRunnable when the playback position stops advancing. While it is true, taps
     * on a row's video container are ignored.
     */
    private boolean isBuffering;
    /**
     * Playback position in ms from the previous progress poll. stopPlay resets it to 0, so the
     * first poll of a new video compares against 0.
     */
    private int lastPosition;
    /**
     * True from the moment startPlay attaches the player until stopPlay detaches it, including the
     * preparing time, so a second startPlay cannot attach the player twice.
     */
    private boolean isVideoPlaying;
    private LianluoAdBean lianluoAd;
    private boolean isVisible;
    private List<LianluoAdBean.DataBean.AdImageDatasBean> adImageDatas;
    /**
     * Cleared when a delayed scroll switch is scheduled and set again at the end of switchVideo.
     * Container taps are blocked during that window. Being static, it is shared by every adapter
     * instance.
     */
    public static boolean clickable = true;

    /**
     * lianluoAd must hold data whenever ad rows are present, since getView and the ad click read
     * it directly.
     */
    public VideoListAdapter(Context context, DisplayImageOptions displayOptions, PullToRefreshListView listView, LianluoAdBean lianluoAd) {
        this.context = context;
        this.displayOptions = displayOptions;
        this.listView = listView;
        this.lianluoAd = lianluoAd;
        init();
    }
    /**
     * Creates the player with an RGBX_8888 surface and params that align it to all four parent
     * edges, so it fills whatever container it is added to.
     */
    private void init() {
        imageLoader = ImageLoader.getInstance();
        videoView = new VideoView(context);
        videoView.getHolder().setFormat(PixelFormat.RGBX_8888);
        videoView.setAlpha(1f);

        videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoView.setLayoutParams(videoLayoutParams);

        // Registering here replaces any scroll listener already set on the inner list, and starts
        // targetPosition tracking as soon as the adapter exists.
        listView.getRefreshableView().setOnScrollListener(scrollListener);
        shareHelper = new ShareManager(context);
        viewHolders = new HashMap<>();
    }
    /**
     * Keeps the caller's list object itself, so later changes to that list and release() act on
     * the same list. It does not call notifyDataSetChanged.
     */
    public void setNewsData(List<PageNewsBean> newsData) {
        this.newsList = newsData;
        LogUtil.error("videoadapter", "AppContext.isWifi===" + AppContext.wifiConnected + ",PreferenceUtils.AUTO_PLAY_IN_WIFI===" + AppPreferences.getBooleanWithDefault("auto_play", true));
        // Auto-play is scheduled only on wifi, and the auto_play preference counts as on when it
        // has never been set.
        if (AppContext.wifiConnected && AppPreferences.getBooleanWithDefault("auto_play", true)) {
            scheduleAutoPlay();
        }
    }

    /**
     * 延迟一秒后自动开始播放第一个可见视频
     */
    private Runnable startPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // If no video row has been bound within the second, auto-play is skipped and nothing
            // retries it.
            if (viewHolders != null && viewHolders.size() > 0) {
                LogUtil.info("视频播放状态----------setData后2秒，自动开始播放第一个视频------");
                // Playback begins at the first visible position. If that row is an ad, startPlay
                // does nothing.
                currentPosition = listView.getRefreshableView().getFirstVisiblePosition();
                startPlay();
            }
        }
    };

    private void scheduleAutoPlay() {
        handler.postDelayed(startPlayRunnable, 1000);
    }

    @Override
    public int getCount() {
        // Throws if setNewsData was never called, because newsList is still null.
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean, so callers must read newsList for row data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LianluoAdHolder adHolder;
        VideoViewHolder holder_video;
            // Uses the same newstype test as getItemViewType, so a recycled convertView always has
            // the matching holder type and the getTag cast holds.
            if ("lianluoadtype".equals(newsList.get(position).getNewstype()) ) {
            // 连络广告样式

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_lv_left_lianluo_ad_video, null);
                adHolder = new LianluoAdHolder();
                adHolder.adImage = (ImageView) convertView.findViewById(R.id.lianluo_ad_iv);
                adHolder.adContainer = (LinearLayout) convertView.findViewById(R.id.rl_ad_content);
                // The "2" report is sent only when an ad view is first inflated. Recycled ad views
                // are rebound without reporting again.
                ApiClient.reportAdUpdate(lianluoAd.getReportUrl(),lianluoAd.getData().getAdId(),"2");
                adHolder.adContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String linkurl = lianluoAd.getData().getClickUrl();
                        String reporturl = lianluoAd.getReportUrl();
                        String adid = lianluoAd.getData().getAdId();

                        if (linkurl.contains("gameurl://")) {
                            Intent intent = new Intent(AppContext.instance, GameWebviewActivity.class);
                            intent.putExtra("game", linkurl);
                            intent.putExtra("from", 2);
                            intent.putExtra("reporturl",reporturl);
                            intent.putExtra("adId",adid);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(AppContext.instance, WebActivity.class);
                            intent.setData(Uri.parse(linkurl));
                            intent.putExtra("from", "2");
                            intent.putExtra("reporturl",reporturl);
                            intent.putExtra("adId",adid);
                            context.startActivity(intent);
                        }
                        ApiClient.reportAdUpdate(lianluoAd.getReportUrl(),lianluoAd.getData().getAdId(),"1");
                    }
                });

                convertView.setTag(adHolder);
            } else {
                adHolder = (LianluoAdHolder) convertView.getTag();
            }
            // Only the first image of the ad is shown, so the image list must not be empty.
            adImageDatas = lianluoAd.getData().getAdImageDatas();

            imageLoader.displayImage(adImageDatas.get(0).getUrl(), adHolder.adImage, displayOptions);
        } else {
            // 视频样式
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_lv_left_list_video, null);
                holder_video = new VideoViewHolder();
                holder_video.coverImage = (ImageView) convertView.findViewById(R.id.iv_video_pic);
                holder_video.titleText = (TextView) convertView.findViewById(R.id.tv_video_title);
                holder_video.likeText = (TextView) convertView.findViewById(R.id.tv_video_like_num);
                holder_video.sourceText = (TextView) convertView.findViewById(R.id.tv_video_from_and_time);
                holder_video.topPadding = (ImageView) convertView.findViewById(R.id.iv_top_padding);
                holder_video.playButton = (ImageView) convertView.findViewById(R.id.iv_video_play);
                holder_video.shareButton = (ImageView) convertView.findViewById(R.id.iv_video_share);
                holder_video.videoContainer = (RelativeLayout) convertView.findViewById(R.id.rl_video_container);
                holder_video.progressContainer = (RelativeLayout) convertView.findViewById(R.id.rl_progress_container);
                holder_video.itemContainer = (RelativeLayout) convertView.findViewById(R.id.rl_item_container);
                holder_video.detailContainer = (LinearLayout) convertView.findViewById(R.id.ll_video_detail_container);
                convertView.setTag(holder_video);
            } else {
                holder_video = (VideoViewHolder) convertView.getTag();
            }

            // The top padding appears only above the first row and is hidden again when a recycled
            // view lands elsewhere.
            if (position == 0) {
                holder_video.topPadding.setVisibility(View.VISIBLE);
            } else {
                holder_video.topPadding.setVisibility(View.GONE);
            }
            imageLoader.displayImage(newsList.get(position).getPicurl(), holder_video.coverImage, displayOptions);
            holder_video.titleText.setText("" + newsList.get(position).getTitle().trim());
            holder_video.sourceText.setText(newsList.get(position).getSummary());

            // 根据是否有playurl判断是否显示分享按钮
            if (TextUtils.isEmpty(newsList.get(position).getVideosrc())) {
                holder_video.shareButton.setVisibility(View.GONE);
            } else {
                holder_video.shareButton.setVisibility(View.VISIBLE);
            }
            // Ignored while buffering or during a pending scroll switch. It first restores the
            // overlay of the row at currentPosition, then opens either the article or the
            // full-screen video.
            holder_video.videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug("isBuffering======" + isBuffering + ",CLICKABLE====" + clickable);
                    if (!isBuffering && clickable) {
                        // 当前视频加载时不能切换视频
                        // An ad row at currentPosition has no holder, so there is nothing to show again.
                        if (viewHolders.get(currentPosition) != null) {
                            viewHolders.get(currentPosition).itemContainer.setVisibility(View.VISIBLE);
                            viewHolders.get(currentPosition).detailContainer.setVisibility(View.VISIBLE);
                        }

                        // Rows without videosrc open as articles in NewsLeftActivity with pageFrom
                        // 4.
                        if (TextUtils.isEmpty(newsList.get(position).getVideosrc())) {
                            AppContext.analyticsEnabled = true;
                            Intent intent = new Intent(context, NewsLeftActivity.class);
                            intent.putExtra("pageFrom", 4);
                            intent.putExtra("newsurl", newsList.get(position).getLinkurl());
                            intent.putExtra("newsid", newsList.get(position).getNewid());
                            intent.putExtra("isGdtShow", false);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, VideoActivity.class);
                            if (!TextUtils.isEmpty(newsList.get(position).getNewid())) {
                                // The position in ms is passed only while the shared player is
                                // running, so VideoActivity can continue from it.
                                if (videoView.isPlaying()) {
                                    intent.putExtra("currVideoPlayPosition", (int) videoView.getCurrentPosition());
                                }
                                intent.putExtra("videoUrl", newsList.get(position).getLinkurl());
                                intent.putExtra("videoId", newsList.get(position).getNewid());

                                // In-list playback is stopped before the new activity starts, so
                                // the player does not keep running behind it.
                                stopPlay();
                                context.startActivity(intent);
                            } else {
                                // An empty newid shows a toast and returns before the report below
                                // is sent.
                                ToastUtil.showToast(context, "新闻id 为空");
                                return;
                            }
                        }
                        //视频的打点记录，按位置区间使用不同的打点id基数
                        if (position < 50) {
                            int maidianIdBase = 10320;
                            ApiClient.reportMaidian(AppContext.instance, maidianIdBase + position, newsList.get(position).getNewid(), "");
                        } else if (position >= 50 && position < 100) {
                            int maidianIdBase = 66501;
                            ApiClient.reportMaidian(AppContext.instance, maidianIdBase + position, newsList.get(position).getNewid(), "");
                        } else if (position >= 100 && position < 1099) {
                            int maidianIdBase = 23901;
                            ApiClient.reportMaidian(AppContext.instance, maidianIdBase + position, newsList.get(position).getNewid(), "");
                        } else if (position >= 1099 && position < 1599) {
                            int maidianIdBase = 20018;
                            ApiClient.reportMaidian(AppContext.instance, maidianIdBase + position, newsList.get(position).getNewid(), "");
                        }
                    }
                }
            });

            holder_video.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap that ClickGuard treats as a fast click is dropped entirely, including
                    // the report.
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    // Every accepted play tap sends this report with beanid 66708 before
                    // branching.
                    HashMap<String,String> params = new HashMap<String,String>();
                    params.put("beanid", "66708");
                    params.put("dingkaiaction", "播放"+newsList.get(position).getTitle()+"视频");
                    params.put("beantitle", ""+newsList.get(position).getTitle());
                    ApiClient.reportMaidianFromMap(params);

                    // The article path needs testEnvironmentEnabled to be false and no videosrc.
                    // Otherwise the video plays in place, and only while videoChannelShown is true.
                    if (!AppConfig.testEnvironmentEnabled && TextUtils.isEmpty(newsList.get(position).getVideosrc())) {
                        AppContext.analyticsEnabled = true;
                        Intent intent = new Intent(context, NewsLeftActivity.class);
                        LogUtil.error("video+++", "pageFrom==4");
                        LogUtil.error("video+++", "newsurl==" + newsList.get(position).getLinkurl());
                        LogUtil.error("video+++", "newsid==" + newsList.get(position).getNewid());
                        intent.putExtra("pageFrom", 4);
                        intent.putExtra("newsurl", newsList.get(position).getLinkurl());
                        intent.putExtra("newsid", newsList.get(position).getNewid());
                        intent.putExtra("isGdtShow", false);
                        context.startActivity(intent);
                    } else if (AppContext.videoChannelShown) {
                        // Stops the old video only when something is attached and currentPosition
                        // is below the number of bound holders.
                        if (isVideoPlaying && currentPosition < viewHolders.size()) {
                            stopPlay();
                        }
                        currentPosition = position;
                        // Setting targetPosition too makes the next idle-scroll check see no
                        // difference, so it does not switch away from the row just tapped.
                        targetPosition = position;

                        startPlay();
                    }
                }
            });

            holder_video.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = newsList.get(position).getTitle();
                    String icon = newsList.get(position).getPicurl();
                    // Converts the link's scheme with resolveUrl, so the dialog gets an http or
                    // https address or an empty one.
                    String newsurl = resolveUrl(newsList.get(position).getLinkurl());
                    String from = newsList.get(position).getFrom();
                    // The dialog appears only when all four values are non-null. shareIndex
                    // records the row so the share-target onClick later reads the same bean.
                    if (title != null
                            && icon != null
                            && newsurl != null
                            && from != null) {
                        ApiClient.reportMaidian(context, 66705, "分享" + newsList.get(position).getTitle() + "视频", "");
                        shareIndex = position;
                        shareHelper.showShareDialog(title, icon, newsurl, from, newsList.get(position).getNewid(), ShareManager.SHARE_TYPE_VIDEO_LIST);
                    }
                }
            });
            // Stored on every bind, so the holder is looked up under the position it currently
            // shows.
            viewHolders.put(position, holder_video);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two types: 0 for video rows and 1 for ad rows, as computed in getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "lianluoadtype".equals(newsList.get(position).getNewstype()) ? 1 : 0;
    }

    private Handler handler = new Handler();
    /**
     * Only one shared VideoView exists, and this moves it into the row at currentPosition.
     * Playback needs that row's holder in viewHolders, a non-ad row, videoChannelShown, no current
     * playback and a non-empty videosrc. If any of these fail, nothing happens.
     */
    public void startPlay() {

        // Reads newsList at currentPosition, so currentPosition must be a valid index even when
        // nothing plays.
        if (!"lianluoadtype".equals(newsList.get(currentPosition).getNewstype())) {
            LogUtil.info("视频播放状态----------startPlay---isVideoPage===>" + AppContext.videoChannelShown + "___isVideoPlaying===>" + isVideoPlaying);
            if (videoView != null && AppContext.videoChannelShown) {
                // isVideoPlaying blocks re-entry while a video is attached or preparing. Rows
                // without videosrc cannot play inline.
                if (!isVideoPlaying && !TextUtils.isEmpty(newsList.get(currentPosition).getVideosrc())) {
                    // Background music is paused before the video starts.
                    pauseMusic();
                    // The container is emptied so the player is its only child. stopPlay later
                    // detaches it by emptying that parent.
                    viewHolders.get(currentPosition).videoContainer.removeAllViews();
                    viewHolders.get(currentPosition).videoContainer.addView(videoView);
                    // Set before preparation finishes, so taps or auto-play during preparation
                    // cannot start a second load.
                    isVideoPlaying = true;
                    videoView.requestFocus();
                    // The description hides and the loading view shows until progressRunnable sees
                    // playback advance.
                    viewHolders.get(currentPosition).detailContainer.setVisibility(View.GONE);
                    viewHolders.get(currentPosition).progressContainer.setVisibility(View.VISIBLE);

                    LogUtil.info("视频播放状态----------startPlay---当前视频position---" + currentPosition);
                    // Listeners are set again on each start. setVideoURI then begins loading,
                    // which ends in onPrepared or onError.
                    videoView.setOnPreparedListener(preparedListener);
                    videoView.setOnCompletionListener(completionListener);
                    videoView.setOnErrorListener(errorListener);
                    videoUrl = newsList.get(currentPosition).getVideosrc();
                    LogUtil.info("videourl", videoUrl);
                    videoView.setVideoURI(Uri.parse(videoUrl));
                }
            }

        }

    }

    /**
     * 按视频宽高比例调整视频容器大小
     */
    private void adjustVideoSize(double videoWidth, double videoHeight) {
        // Sizes the playing row's container from the video's aspect ratio. A 480×640 video gives
        // 0.75, below 4/3, so its width becomes 0.75 × dip2px(240) at full height. A 640×480 video
        // gives 4/3 and fills the row. A 1280×720 video gives about 1.78, at or above 5/3, so its
        // height becomes 0.5625 × screenWidth, which is 607 px on a 1080 px screen.
        double scale = videoWidth / videoHeight;
        LogUtil.info("视频宽高比例----width：：" + videoWidth + "————heigh：：" + videoHeight + "__宽高比例：：" + scale);
        ViewGroup.LayoutParams containerParams = viewHolders.get(currentPosition).videoContainer.getLayoutParams();
        if (scale < 4.0 / 3){
            containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            containerParams.width = (int) (videoWidth / videoHeight * DensityUtil.dip2px(context,240));
            LogUtil.info("视频宽高比例----视频比较高----计算出的宽：：" + videoWidth / videoHeight * DensityUtil.dip2px(context,240));
        } else if (scale >= 4.0 / 3 && scale < 5.0 / 3){
            containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            LogUtil.info("视频宽高比例----视频宽高合理，填满Item----");
        } else {
            containerParams.height = (int) (videoHeight / videoWidth * AppConfig.screenWidth);
            containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            LogUtil.info("视频宽高比例----视频比较宽----计算出的高：：" + videoHeight / videoWidth * AppConfig.screenWidth);
        }
        viewHolders.get(currentPosition).videoContainer.setLayoutParams(containerParams);
    }


    /**
     * Starts the progress poll, makes the player background transparent and sizes the container
     * before calling start.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtil.info("视频播放状态----------onPrepared---当前视频position---" + currentPosition);
            // Playback starts only if videoChannelShown is still true when preparing ends. Otherwise
            // the video stays prepared but never starts or shows progress.
            if (AppContext.videoChannelShown) {
                handler.post(progressRunnable);
                isVideoPlaying = true;
                videoView.setBackgroundColor(Color.TRANSPARENT);
                adjustVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                mp.start();
                Canvas canvas = videoView.getHolder().lockCanvas();
                // lockCanvas returns null when the surface is not available, and the fill is then
                // skipped.
                if (canvas != null) {
                    canvas.drawColor(Color.WHITE);
                    videoView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    /**
     * Detaches the finished video first. On wifi with the channel shown, it plays the next
     * position if a holder is bound for it and scrolls the list to that row.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.info("视频播放状态----------onCompletion---当前视频position---" + currentPosition);
            stopPlay();
            if (AppContext.wifiConnected && viewHolders.get(currentPosition + 1) != null) {
                // 自动播放下个视频
                if (AppContext.videoChannelShown) {
                    currentPosition++;
                    startPlay();
                    listView.getRefreshableView().setSelection(currentPosition);
                }
            }
            // Wraps currentPosition back to 0 once it reaches the number of bound holders.
            if (currentPosition >= viewHolders.size()) {
                currentPosition = 0;
            }
        }
    };

    /**
     * MEDIA_ERROR_UNKNOWN reloads the last url through setVideoPath. Any other error only shows a
     * toast. The method returns true, reporting the error as handled.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.info("视频播放异常----错误码：：" + what);
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                videoView.setVideoPath(videoUrl);
            } else {
                Toast.makeText(context, "视频好像出问题了...", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * Does nothing at all for an ad row, including cancelling callbacks. Otherwise it restores the
     * row overlay whenever any holder exists, and cancels pending auto-play and the progress poll
     * even if nothing is playing.
     */
    public void stopPlay() {

        if (!"lianluoadtype".equals(newsList.get(currentPosition).getNewstype())) {
            if (viewHolders != null&&viewHolders.size()!=0) {
                viewHolders.get(currentPosition).itemContainer.setVisibility(View.VISIBLE);
                viewHolders.get(currentPosition).detailContainer.setVisibility(View.VISIBLE);
            }
            if (handler != null) {
                handler.removeCallbacks(startPlayRunnable);
                handler.removeCallbacks(progressRunnable);
            }
            if (videoView != null) {
                // Only an attached player is torn down. This hides the loading view and resets
                // lastPosition so the next video's first poll starts from 0.
                if (isVideoPlaying) {
                    viewHolders.get(currentPosition).itemContainer.setVisibility(View.VISIBLE);
                    viewHolders.get(currentPosition).detailContainer.setVisibility(View.VISIBLE);
                    viewHolders.get(currentPosition).progressContainer.setVisibility(View.GONE);
                    lastPosition = 0;
                    videoView.stopPlayback();
                    ((RelativeLayout) videoView.getParent()).removeAllViews();
                    isVideoPlaying = false;
                    LogUtil.info("视频播放状态----------stopPlay---当前视频position---" + currentPosition);
                }
            }
        }

    }

    /**
     * 每500毫秒检查播放进度，卡顿时显示加载进度
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int playPosition = (int) videoView.getCurrentPosition();
            if (lastPosition == playPosition && !isBuffering) {
                // 播放卡顿就显示进度条
                viewHolders.get(currentPosition).progressContainer.setVisibility(View.VISIBLE);
                isBuffering = true;
            } else if (videoView.isPlaying()) {
                if (isBuffering) {
                    // 播放流畅就隐藏进度条
                    viewHolders.get(currentPosition).videoContainer.setVisibility(View.VISIBLE);
                    viewHolders.get(currentPosition).itemContainer.setVisibility(View.GONE);
                    viewHolders.get(currentPosition).progressContainer.setVisibility(View.GONE);
                    isBuffering = false;
                }
            }
            lastPosition = playPosition;
            handler.postDelayed(progressRunnable, 500);

        }
    };

    /**
     * The broadcast is sent only while MusicService reports playback, so nothing is sent when no
     * music plays.
     */
    private void pauseMusic() {
        if (MusicService.isPlayerPlaying()) {
            Intent play = new Intent();
            play.setAction("com.news.dianjing.music.ispaly");
            context.sendBroadcast(play);
        }
    }

   /**
    * Stays -1 until a row's share button is tapped. onClick reads newsList at this index, so a
    * share target must follow a row share tap.
    */
   private int shareIndex = -1;
    private ShareManager shareHelper;
    private int targetPosition;

    /**
     * Each case reads the bean chosen through shareIndex. The first two cases differ only in the
     * final boolean passed to shareWebpageWithPic. The last case builds a Bundle with req_type 2
     * and casts context to Activity, so the adapter must be built with an Activity.
     */
    @Override
    public void onClick(View v) {
        Bundle params;
        PageNewsBean bean;
        switch (v.getId()) {
            case R.id.iv_share_to_weixin:
                bean = newsList.get(shareIndex);
                if (bean != null) {
                    shareHelper.shareWebpageWithPic(bean.getPicurl(), bean.getTitle(), bean.getSummary(), resolveUrl(bean.getLinkurl()), false);
                } else {
                    CommonUtil.showToast(context, "分享失败!");
                }
                break;
            case R.id.iv_share_to_pengyouquan:
                bean = newsList.get(shareIndex);
                if (bean != null) {
                    shareHelper.shareWebpageWithPic(bean.getPicurl(), bean.getTitle(), bean.getSummary(), resolveUrl(bean.getLinkurl()), true);
                } else {
                    CommonUtil.showToast(context, "分享失败!");
                }
                break;
            case R.id.iv_share_to_weibo:
                bean = newsList.get(shareIndex);
                if (bean != null) {
                    shareHelper.shareTextToWeibo("新闻标题&&&&&&          " + resolveUrl(bean.getLinkurl()));
                } else {
                    CommonUtil.showToast(context, "分享失败!");
                }
                break;
            case R.id.iv_share_to_qqzone:
                params = new Bundle();
                bean = newsList.get(shareIndex);
                if (bean != null) {
                    params.putInt("req_type", 2);
                    params.putString("title", bean.getTitle());
                    params.putString("summary", bean.getSummary());
                    params.putString("targetUrl", resolveUrl(bean.getLinkurl()));
                    params.putString("imageUrl", bean.getPicurl());
                    params.putString("appName", "点睛");
                    shareHelper.tencent.shareToQQ((Activity) context, params, null);
                } else {
                    CommonUtil.showToast(context, "分享失败!");
                }
                break;
        }
    }


    private String resolveUrl(String linkurl) {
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

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            LogUtil.info("滑动切换视频------onScrollStateChanged--当前状态====》" + scrollState);
            switch (scrollState) {
                // On idle, a switch happens only on wifi with auto_play on and when the first
                // visible row differs from the playing row.
                case SCROLL_STATE_IDLE:
                    isScrolling = false;
                    LogUtil.info("滑动切换视频------滑动停止--当前视频====》" + currentPosition + "___目标视频====》" + targetPosition);
                    if (AppContext.wifiConnected && currentPosition != targetPosition && AppPreferences.getBooleanWithDefault("auto_play", true)) {
                        clickable = false;
                        // The runnable reads currentPosition and targetPosition when it runs 500
                        // ms later, not when it is posted, so further scrolling in between changes
                        // the target.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switchVideo(currentPosition, targetPosition);
                            }
                        }, 500);
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    isScrolling = true;
                    break;
                case SCROLL_STATE_FLING:
                    isScrolling = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            LogUtil.info("滑动切换视频----onScroll----firstVisibleItem====》" + firstVisibleItem + "____currVideoPosition" + currentPosition);
            // The first visible item is recorded on every callback, so an idle check always
            // compares against the latest top row.
            targetPosition = firstVisibleItem;
            // Playback stops only during a touch scroll or fling, and only once the top row
            // differs from the playing one.
            if (isScrolling && isVideoPlaying && currentPosition != targetPosition) {
                if (viewHolders != null && viewHolders.size() > 0 && viewHolders.get(currentPosition) != null) {
                    // 滑动时停止播放
                    stopPlay();
                }
            }
        }
    };

    /**
     * Always stops first. It starts the target only if the target is below the number of bound
     * holders, the old row has a holder and wifi is on. For example, current 2 and target 3 with 8
     * holders stops row 2 and plays row 3. clickable is restored in every case.
     */
    private void switchVideo(int currVideoPosition, int targetVideoPosition) {
        stopPlay();
        if (viewHolders != null && targetVideoPosition < viewHolders.size() && viewHolders.get(currVideoPosition) != null && AppContext.wifiConnected) {
            currentPosition = targetVideoPosition;
            startPlay();
        }
        clickable = true;
    }

    /**
     * Views of one inflated ad row. The click listener is attached once at inflation.
     */
    class LianluoAdHolder {
        private ImageView adImage;
        private LinearLayout adContainer;
    }


    /**
     * Views of one inflated video row. startPlay, stopPlay and the progress poll toggle its
     * containers to swap between cover, loading view and player.
     */
    public class VideoViewHolder {
        public ImageView topPadding;
        public ImageView coverImage;
        public TextView titleText;
        public TextView sourceText;
        public TextView likeText;
        public ImageView shareButton;
        public ImageView playButton;
        public RelativeLayout videoContainer;           // 包裹VideoView
        public RelativeLayout progressContainer;        // 加载视频显示的进度
        public RelativeLayout itemContainer;            // 加载视频前显示的信息容器
        public LinearLayout detailContainer;            // 视频的简介容器
    }

    public void resetVideo() {
        LogUtil.info("视频播放状态-------resetVideo（）------------");
        // stopPlay must run before the reset because it uses currentPosition to find the row whose
        // overlay it restores.
        stopPlay();
        currentPosition = 0;
    }

    /**
     * Clears newsList in place, which empties the caller's list passed to setNewsData, so getCount
     * returns 0 afterwards. The memory cache cleared belongs to the shared ImageLoader singleton,
     * so images cached for other screens are dropped too.
     */
    public void release() {
        resetVideo();
        if (viewHolders != null) {
            viewHolders.clear();
        }
        newsList.clear();
        imageLoader.clearMemoryCache();
    }
}
