/*
 * Drives a list that mixes music album rows with two styles of directed ad rows, telling them
 * apart by the album's type string. getItemViewType and getViewTypeCount keep the two row layouts
 * in separate recycle pools, so getView can cast a recycled view's tag to the holder of its own
 * branch. setPlayingPosition and setMusicPosition store state and redraw the list. getView uses
 * playingPosition to highlight and scroll the playing album's title. Ad rows report a display on
 * every bind and a click when tapped. Rows at position 21 or later take the photo ad, and earlier
 * rows take the native ad.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.bean.LianluoAdBean;
import com.quabemex.news.dianjing.ui.customview.MarqueeTextView;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.CommonUtil;

import java.util.List;

/**
 * 音乐专辑列表适配器
 *
 */
public class MusicAdAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumBean> albums;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * -1 means no album is highlighted, because list positions start at 0 and never match it.
     */
    private int playingPosition = -1;                          // 当前播放专辑
    private int musicPosition = 0;
    //联络定向的广告
    private LianluoAdBean nativeAd;
    /**
     * Each ad bean supplies the report URL, ad id, click URL, name and image list for one ad row
     * style. Both must be non-null before an ad row is bound.
     */
    private LianluoAdBean photoAd;
    /**
     * Holds the image list of whichever ad was bound last. Each ad bind overwrites it before
     * reading from it.
     */
    private List<LianluoAdBean.DataBean.AdImageDatasBean> adImages;

    /**
     * Only swaps the list. Refreshing is left to the caller or to the next setPlayingPosition or
     * setMusicPosition call.
     */
    public void setAlbums(List<AlbumBean> albums) {
        this.albums = albums;
    }

    public MusicAdAdapter(Context context, DisplayImageOptions options, LianluoAdBean nativeAd, LianluoAdBean photoAd) {
        this.context = context;
        this.options = options;
        this.nativeAd = nativeAd;
        this.photoAd = photoAd;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Redraws every visible row, so the old playing row loses its highlight and the new one gains
     * it in the same pass.
     */
    public void setPlayingPosition(int currPosition) {
        playingPosition = currPosition;
        LogUtil.info("当前播放专辑---------position===" + playingPosition);
        notifyDataSetChanged();
    }

    public void setMusicPosition(int currMusicPosition) {
        musicPosition = currMusicPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // albums must be set before the list asks for rows, because the count reads it directly.
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // The type string decides the branch and must match the test in getItemViewType. Otherwise
        // a recycled view of the wrong kind would reach the holder cast below.
        if ("lianluoadtype".equals(albums.get(pos).getType())) {
            final LianluoAdHolder lianluoAdHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_lv_left_lianluo_ad, null);
                lianluoAdHolder = new LianluoAdHolder();
                lianluoAdHolder.leftImage = (ImageView) convertView.findViewById(R.id.lianluo_ad_iv);
                lianluoAdHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.rl_ad_content);

                lianluoAdHolder.centerImage = (ImageView) convertView.findViewById(R.id.lianluo_ad_iv_center);
                lianluoAdHolder.rightImage = (ImageView) convertView.findViewById(R.id.lianluo_ad_iv_right);
                lianluoAdHolder.adTitle = (TextView) convertView.findViewById(R.id.lianluo_ad_item_title);
                lianluoAdHolder.adDate = (TextView) convertView.findViewById(R.id.lianluo_ad_item_date);

                lianluoAdHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.lianluoad_item_all_ll);
                convertView.setTag(lianluoAdHolder);
            } else {
                lianluoAdHolder = (LianluoAdHolder) convertView.getTag();
            }
            // A reused row view is bound here for the position it now shows, so the "2" report
            // and the click both go to the ad that is drawn.
//                播放给联洛上报
            if (pos >= 21) {
                // Example: an ad row at position 25 reports through the photo ad, while one at
                // position 5 reports through the native ad. This report fires on each bind,
                // including rebinds on scroll.
                ApiClient.reportAdUpdate(photoAd.getReportUrl(), photoAd.getData().getAdId(), "2");
            } else {
                ApiClient.reportAdUpdate(nativeAd.getReportUrl(), nativeAd.getData().getAdId(), "2");
            }
//                点击给联洛上报
            lianluoAdHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    String linkurl;
                    String reporturl;
                    String adid;
                    if (pos >= 21) {
                        linkurl = photoAd.getData().getClickUrl();
                        reporturl = photoAd.getReportUrl();
                        adid = photoAd.getData().getAdId();
                    } else {
                        linkurl = nativeAd.getData().getClickUrl();
                        reporturl = nativeAd.getReportUrl();
                        adid = nativeAd.getData().getAdId();
                    }
                    intent = new Intent();
                    if (linkurl.contains("gameurl://")) {
                        intent = new Intent(AppContext.instance, GameWebviewActivity.class);
                        intent.putExtra("game", linkurl);
                        intent.putExtra("from", 2);
                        intent.putExtra("reporturl", reporturl);
                        intent.putExtra("adId", adid);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(AppContext.instance, WebActivity.class);
                        intent.setData(Uri.parse(linkurl));
                        intent.putExtra("from", "2");
                        intent.putExtra("reporturl", reporturl);
                        intent.putExtra("adId", adid);
                        context.startActivity(intent);
                    }
                    // The click report uses value 1, while the display report above uses value 2.
                    // It is sent after the activity start has been requested.
                    if (pos >= 21) {
                        ApiClient.reportAdUpdate(photoAd.getReportUrl(), photoAd.getData().getAdId(), "1");
                    } else {
                        ApiClient.reportAdUpdate(nativeAd.getReportUrl(), nativeAd.getData().getAdId(), "1");
                    }

                }
            });

//          两种样式的联络广告布局
            if (pos >= 21) {
                // The photo ad must carry at least three images, because indexes 0 to 2 are read
                // without a size check.
                adImages = photoAd.getData().getAdImageDatas();
                lianluoAdHolder.rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
//            显示多张图片
                lianluoAdHolder.centerImage.setVisibility(View.VISIBLE);
                lianluoAdHolder.rightImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(adImages.get(0).getUrl(), lianluoAdHolder.leftImage, options);
                imageLoader.displayImage(adImages.get(1).getUrl(), lianluoAdHolder.centerImage, options);
                imageLoader.displayImage(adImages.get(2).getUrl(), lianluoAdHolder.rightImage, options);
                // Padding is in pixels: 16 on the outer edges and 6 between images gives the
                // three-image strip its gaps.
                lianluoAdHolder.centerImage.setPadding(6, 0, 6, 0);
                lianluoAdHolder.rightImage.setVisibility(View.VISIBLE);
                lianluoAdHolder.rightImage.setPadding(6, 0, 16, 0);
                lianluoAdHolder.leftImage.setPadding(16, 0, 6, 0);
                lianluoAdHolder.adTitle.setVisibility(View.VISIBLE);
                lianluoAdHolder.adDate.setVisibility(View.VISIBLE);
                lianluoAdHolder.adTitle.setText(photoAd.getData().getName());
                // The date text comes from CommonUtil, not from the ad data.
                lianluoAdHolder.adDate.setText(CommonUtil.getDateText());
            } else {
//          隐藏多余布局
                lianluoAdHolder.centerImage.setVisibility(View.GONE);
                lianluoAdHolder.rightImage.setVisibility(View.GONE);
                lianluoAdHolder.adTitle.setVisibility(View.GONE);
                lianluoAdHolder.adDate.setVisibility(View.GONE);

                lianluoAdHolder.rootLayout.setBackgroundColor(Color.parseColor("#c0c0c0"));
//                显示小图
                adImages = nativeAd.getData().getAdImageDatas();
                imageLoader.displayImage(adImages.get(0).getUrl(), lianluoAdHolder.leftImage, options);

            }

        } else {
            final MusicItemHolder musicHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_lv_left_list_music, null);
                musicHolder = new MusicItemHolder();
                musicHolder.pic = (ImageView) convertView.findViewById(R.id.iv_left_picurl);
                musicHolder.title = (MarqueeTextView) convertView.findViewById(R.id.tv_left_title);
                musicHolder.source = (TextView) convertView.findViewById(R.id.tv_left_detail);
                musicHolder.desc = (TextView) convertView.findViewById(R.id.tv_left_desc);
                musicHolder.topPadding = (ImageView) convertView.findViewById(R.id.iv_top_padding);
                convertView.setTag(musicHolder);
            } else {
                musicHolder = (MusicItemHolder) convertView.getTag();
            }
            imageLoader.displayImage(albums.get(pos).getPictureUrl(), musicHolder.pic, options);
            // Source, title and singer are trimmed. A null source or title would throw here, while
            // an empty or null singer falls through to the unknown-singer text.
            musicHolder.source.setText("" + albums.get(pos).getSource().trim());
            musicHolder.title.setText("" + albums.get(pos).getTitle().trim());
            if (TextUtils.isEmpty(albums.get(pos).getSinger())) {
                musicHolder.desc.setText("未知歌手");
            } else {
                musicHolder.desc.setText("" + albums.get(pos).getSinger().trim());
            }
            // The playing row gets the playing colours and a selected, restarted marquee title.
            // Every other row is reset to the normal colours with its scroll stopped, so recycled
            // rows never keep the highlight.
            if (playingPosition == pos) {
                musicHolder.title.setSelected(true);
                musicHolder.title.setText(albums.get(pos).getTitle().trim());
                musicHolder.title.setTextColor(context.getResources().getColor(R.color.color_music_playing_title));
                musicHolder.desc.setTextColor(context.getResources().getColor(R.color.color_music_playing_content));
                musicHolder.source.setTextColor(context.getResources().getColor(R.color.color_music_playing_content));
                musicHolder.title.resetScroll();
            } else {
                musicHolder.title.setSelected(false);
                musicHolder.title.setText(albums.get(pos).getTitle().trim());
                musicHolder.title.setTextColor(Color.BLACK);
                musicHolder.desc.setTextColor(context.getResources().getColor(R.color.color_news_item_content));
                musicHolder.source.setTextColor(context.getResources().getColor(R.color.color_news_item_content));
                musicHolder.title.stopScroll();
            }
            // Only the first row shows the top padding image. Recycled views get it hidden again.
            if (pos == 0) {
                musicHolder.topPadding.setVisibility(View.VISIBLE);
            } else {
                musicHolder.topPadding.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are used, matching the 0 and 1 returned by getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "lianluoadtype".equals(albums.get(position).getType()) ? 1 : 0;
    }

    class MusicItemHolder {
        private ImageView pic;
        private MarqueeTextView title;
        private TextView desc;
        private TextView source;
        private ImageView topPadding;
    }

    /**
     * Empties the list object passed in through setAlbums, so the caller's reference is emptied
     * too. It also drops bitmaps from the shared loader's memory cache, not only this list's
     * images. No redraw is triggered here.
     */
    public void clear() {
        albums.clear();
        imageLoader.clearMemoryCache();
    }

    //联络定向广告的ViewHolder
    static class LianluoAdHolder {
        //播放广告部分视图
        private ImageView leftImage;
        private ImageView centerImage;
        private ImageView rightImage;
        private TextView adTitle;
        private TextView adDate;
        private LinearLayout contentLayout;
        private LinearLayout rootLayout;
    }
}
