/*
 * Fetches a server-defined list of link tiles and an optional banner, and shows them as a grid of
 * three-tile rows that replaces a fallback view once data arrives. load() reports a statistics
 * event and requests the data. The callback sorts the tiles by numeric position and hands them to
 * RowAdapter, and every view change is posted to the UI thread. Each row is an O2oItem whose cell
 * clicks come back to onClick with a flat list index; that index picks the statistics event id and
 * the web activity to open. A missing payload or a failed request brings back the fallback view
 * with a toast.
 */
package com.quabemex.news.dianjing.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.SampleObjectCallBack;
import com.quabemex.news.dianjing.bean.RightJsonBean;
import com.quabemex.news.dianjing.bean.RightJsonInfoBean;
import com.quabemex.news.dianjing.ui.base.BasePage;
import com.quabemex.news.dianjing.ui.customview.O2oItem;
import com.quabemex.news.dianjing.ui.webView.ChunyuWebActivity;
import com.quabemex.news.dianjing.ui.webView.DownApkWebActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.download.DownloadHelper;
import com.quabemex.news.dianjing.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 右屏幕页面
 */
public class RightPage extends BasePage {
    private Context context;
    private LayoutInflater inflater;
    private String logTag = "PageRight";
    private View rootView;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    // O2o 右滑页面
    private GridView o2oGrid;

    private View defaultView;
    /**
     * Values of a pad entry's pos field: entries with the first value go through the
     * downloaded-file check, and entries with the second fill the banner image.
     */
    private String fullscreenAdPos = "1";
    private String bannerPos = "2";
    private ImageView bannerView;

    public RightPage(Context context) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Inflating with attachToRoot true adds the layout directly under this page, so the
        // lookups in initViews find its children.
        rootView = inflater.inflate(R.layout.right_layout, this, true);
        initViews(rootView);
    }

    /**
     * 初始化控件
     *@param  view 视图
     */
    private void initViews(View view) {
        // 和视图（默认视图，网格视图）
        defaultView = view.findViewById(R.id.ll_right_default);
        // The grid and the default view are switched as a pair: the grid is shown when data loads,
        // and the default view is shown when loading fails.
        o2oGrid =(GridView) view.findViewById(R.id.o2oContainer);
        bannerView = (ImageView) view.findViewById(R.id.iv_right_banner);
        //图片加载显示参数
        imageOptions = new DisplayImageOptions.Builder()
                . cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.ic_defaultic)
                .showImageOnFail(R.drawable.ic_defaultic)
                .showImageOnFail(R.drawable.ic_defaultic)
                . showImageOnLoading(R.drawable.ic_defaultic)
                . build();

    }

    /**
     * 加载
     */
    @Override
    public void load() {
        //上传右边按钮的点击事件到服务器（用于统计）
        ApiClient.reportMaidian(context, 13000, "点击", "");

        // Each callback that touches views posts a Runnable to this page, because View.post runs
        // that work on the UI thread whatever thread delivers the response.
        ApiClient.fetchRightJson(new SampleObjectCallBack<RightJsonBean>() {
            @Override
            public void onRawResponse(String json) {

            }

            /**
             * 请求成功回调
             *
             * @param rightJsonBean 右边页面返回json
             */
            @Override
            public void onSampleResponse(final RightJsonBean rightJsonBean) {
                //右备页面的数据不为空且请求成功
                if (rightJsonBean != null && rightJsonBean.getP() != null) {
                    // The list is sorted in place, so the adapter rows and the flat indexes passed
                    // to onClick both follow ascending position order.
                    List<RightJsonInfoBean> data = rightJsonBean.getP();
                    //按 position 的大小进行排序
                    Collections.sort(data, new Comparator<RightJsonInfoBean>() {
                        @Override
                        public int compare(RightJsonInfoBean o, RightJsonInfoBean o1) {
                            return comparePosition(o, o1);
                        }

                        /**
                         * 进行大小的比较
                         * @param lhs 左侧数据
                         * @param rhs 右侧数据
                         * @return 比较结果
                         */
                        public int comparePosition(RightJsonInfoBean lhs, RightJsonInfoBean rhs) {
                            // Equal position strings compare as 0 without parsing; other values
                            // must parse as integers, e.g. "3" against "10" compares 3 < 10 and
                            // returns -1, where string order would put "10" first.
                            if (TextUtils.equals(lhs.getPosition(), rhs.getPosition())) {
                                return 0;
                            } else if (Integer.parseInt(lhs.getPosition()) > Integer.parseInt(rhs.getPosition())) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    });
                    // 网格的适配器
                    final RowAdapter adapter = new RowAdapter(data);
                    // The adapter is attached and the visibility swapped in the same posted
                    // Runnable, so the grid is made visible together with its data.
                    RightPage.this.post(new Runnable() {
                        @Override
                        public void run() {
                            //隐藏没网时的页面
                            o2oGrid.setVisibility(VISIBLE);
                            defaultView.setVisibility(GONE);
                            o2oGrid.setAdapter(adapter);
                            // 获取底下图片
                            //右页面返回的内容粗插页不为空
                            List<RightJsonInfoBean> pad = rightJsonBean.getPad();
                            // A null pad list hides the banner; a non-null list with no
                            // banner-position entry leaves the banner's visibility as it was.
                            if (pad != null) {

                                // Entries are handled in list order, so if several carry the
                                // banner position, the last one's image and click target stay on
                                // the banner.
                                for(final RightJsonInfoBean bean : pad) {
                                    String pos = bean.getPos();
                                    //是否是插屏1
                                    if (fullscreenAdPos.equals(pos)) {
                                        String picurl = bean.getPicurl();
                                        //判断该插屏的图片是否已经下载
                                        if(!DownloadHelper.isFileDownloaded(picurl)) {
                                            LogUtil.info(logTag, "FULLSCREENAD download begin");
                                        }
                                    } else if (bannerPos.equals(pos)){// 显示右屏广告
                                        imageLoader.displayImage(bean.getPicurl(), bannerView, imageOptions);
                                        bannerView.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //点击广告位的统计
                                                ApiClient.reportMaidian(context, 12103, "右屏 banner 点击", "" );
                                                // The captured bean supplies the URL at click time;
                                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work
                                                // when the constructor's context is not an Activity.
                                                Intent intent = new Intent();
                                                intent.setClass( context,DownApkWebActivity.class);
                                                intent.putExtra("url", bean.getUrl());
                                                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }
                                        });
                                        bannerView.setVisibility(VISIBLE);
                                    }
                                }
                            }else{
                                //没有插频
                                bannerView.setVisibility(GONE);
                            }
                        }
                    });


                } else {
                    // Reached when the response parses but is null or has no p list; the fallback
                    // view and the data-failure toast are shown.
                    LogUtil.error(logTag, "右屏数据源返回错误");
                    //数据请求错误
                    RightPage.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // 显示提示页面
                            defaultView.setVisibility(VISIBLE);
                            o2oGrid.setVisibility(GONE);
                            Toast.makeText(context, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            /**
             * 请求失败回调
             * @param request 请求对象
             * @param e 异常
             */
            @Override
            public void onFailure(Request request, IOException e) {
                // A transport failure gets the same fallback as a bad payload, but with the
                // network-error message.
                LogUtil.error(logTag, "右屏数据获取失败！");
                RightPage.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // 显示提示页面
                        defaultView.setVisibility(VISIBLE);
                        o2oGrid.setVisibility(GONE);
                        Toast.makeText(context, R.string.netError, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 停止加载数据
     */
    @Override
    public void stop() {

    }

    /**
     * 网格适配器，每行3个数据
     */
    class RowAdapter extends BaseAdapter {
        /**
         * 内部数据
         */
        List<RightJsonInfoBean> rows;

        /**
         * 构造方法
         */
        public RowAdapter(List<RightJsonInfoBean> rows) {
            // The reference is kept, so the rows follow the sorted list built in load().
            this.rows = rows;
        }

        /**
         * Rows hold exactly three tiles and the count rounds down: 8 tiles give 2 rows, and tiles
         * 6 and 7 are not shown.
         */
        @Override
        public int getCount() {
            // 每行3个
            return rows.size() / 3;
        }

        @Override
        public Object getItem(int i) {
            return getRow(i);
        }

        /**
         * 获取指定索引数据
         * @param position 位置
         * @return 指定索引数据
         */
        public List<RightJsonInfoBean> getRow(int position){
            List<RightJsonInfoBean> itemData = new ArrayList<RightJsonInfoBean>();
            // Row n covers list indexes 3n to 3n+2; row 2 copies items 6, 7 and 8 into a new list.
            // Because getCount rounds down, every row index stays within the list's size.
            int start = position*3, end = start+3;
            for(int i= start; i< end; i++) {
                itemData.add(rows.get(i));
            }
            return itemData;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 获取视图
         * @param position 位置
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new O2oItem is built on every call and convertView is not reused, so the listener
            // below always captures this call's position.
            O2oItem o2oItem = new O2oItem(context);
            o2oItem.setOnItemClickListener(new O2oItem.OnItemClickListener() {
                @Override
                public void onClick(int cellIndex, String url) {
                    // cellIndex is the index inside the row, and this turns it back into an index into the
                    // sorted list. Row 2, cell 1 gives 7.
                    int listPosition = (position*3) + cellIndex;
                    LogUtil.info(logTag, "position:" + cellIndex + "\turl:" + url);
                    RightPage.this.onClick(listPosition, url);
                }
            });
            //拿到知道位置的list
            List<RightJsonInfoBean> item = getRow(position);
            // Row styles alternate: even rows (0, 2, ...) use BIG_TOP and odd rows use BIG_BOTTOM.
            if (position % 2 ==0) {
                o2oItem.bind(O2oItem.Style.BIG_TOP,item );
            } else {
                o2oItem.bind( O2oItem.Style.BIG_BOTTOM, item);
            }
            return o2oItem;
        }
    }

    /**
     * 网格点击事件
     * @param position 位置
     * @param url 链接地址
     */
    public void onClick(int position, String url) {
        //上报点击的
        ApiClient.reportMaidian(context, 13002 + position, "maidianle", "" );
        // The statistics id above is offset by the flat list index, so position 7 reports 13009.
        // The intent then targets ChunyuWebActivity when url is non-empty and contains that host,
        // and WebActivity otherwise.
        Intent intent = new Intent();
        // 判断是否是春雨的网页
        if (!TextUtils.isEmpty(url) && url.contains("http://trunk.summer2.chunyu.me")) {
            intent.setClass(context, ChunyuWebActivity.class);

        }else{
            intent.setClass(context, WebActivity.class);
        }
        LogUtil.info("zhangsan", "o2o2o2o2o");
        // Both target activities receive the same extras: a "from" marker of "2" and the tile URL.
        intent.putExtra("from", "2");
        intent.putExtra("url", url);
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
