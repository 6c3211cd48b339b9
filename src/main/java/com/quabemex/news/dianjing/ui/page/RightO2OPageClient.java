/*
 * Runs the O2O life page. load fetches a RightO2OJsonBean and keeps it in o2oData on success, and
 * showData then rebuilds every section from it, hiding the banner, headline and hot-search
 * sections when their lists are empty. The click listeners set once in initViews read o2oData at
 * click time, so they use the latest data and rely on its lists keeping the order the adapters
 * were given. Links open through openLink, category taps start the business list activities with
 * FROM as their source, and stop halts the banner roll.
 */
package com.quabemex.news.dianjing.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Request;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.SampleObjectCallBack;
import com.quabemex.news.dianjing.bean.RightO2OBusinessBean;
import com.quabemex.news.dianjing.bean.RightO2OJsonBean;
import com.quabemex.news.dianjing.ui.RightBusinessListActivity;
import com.quabemex.news.dianjing.ui.RightO2OAllCategoryActivity;
import com.quabemex.news.dianjing.ui.RightO2oSortListActivity;
import com.quabemex.news.dianjing.ui.adapter.AdPagerAdapter;
import com.quabemex.news.dianjing.ui.adapter.HotsearchAdapter;
import com.quabemex.news.dianjing.ui.adapter.O2OBusinessAdapter;
import com.quabemex.news.dianjing.ui.adapter.O2OCategoryAdapter;
import com.quabemex.news.dianjing.ui.adapter.RightO2OActivityGvAdapter;
import com.quabemex.news.dianjing.ui.base.BasePage;
import com.quabemex.news.dianjing.ui.customview.RollViewPager;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 生活页（O2O）：banner 轮播、分类、头条、活动、热搜和各分类的商家
 */
public class RightO2OPageClient extends BasePage {

    /**
     * 本页最后点击的分类在分类列表中的位置，RightBusinessListActivity 用它计算统计编号
     */
    public static int selectedCategoryPosition;

    /**
     * Sent as the from extra to the category and business list activities.
     */
    private static final String FROM = "RightO2OPageClient";

    private String tag = RightO2OPageClient.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;

    private ScrollView contentView;
    private View defaultView;
    private View loadingView;
    private View bannerLayout;
    private RollViewPager bannerPager;
    private TextView bannerTitle;
    private GridView categoryGrid;
    private ViewPager toutiaoPager;
    private LinearLayout activityLayout;
    private View hotsearchLayout;
    private GridView hotsearchGrid;
    private LinearLayout businessLayout;

    /**
     * The last successful response. It is null until the first one and is kept when a later load
     * fails.
     */
    private RightO2OJsonBean o2oData;

    public RightO2OPageClient(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Shared by all adapters: memory and disk cache, power-of-two downsampling, RGB_565, and
        // one placeholder for loading, an empty URI and failure.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(R.drawable.ic_defaultic)
                .showImageForEmptyUri(R.drawable.ic_defaultic)
                .showImageOnFail(R.drawable.ic_defaultic)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        View root = inflater.inflate(R.layout.right_o2o_page_client, this, true);
        // Views are looked up and listeners attached only once. The data they show comes later
        // from load.
        initViews(root);
    }

    private void initViews(View root) {
        contentView = (ScrollView) root.findViewById(R.id.sv_o2o_content);
        defaultView = root.findViewById(R.id.tv_o2o_default);
        loadingView = root.findViewById(R.id.pb_o2o_loading);
        bannerLayout = root.findViewById(R.id.fl_o2o_banner);
        bannerPager = (RollViewPager) root.findViewById(R.id.vp_o2o_banner);
        bannerTitle = (TextView) root.findViewById(R.id.tv_o2o_banner_title);
        categoryGrid = (GridView) root.findViewById(R.id.gv_o2o_category);
        toutiaoPager = (ViewPager) root.findViewById(R.id.vp_o2o_toutiao);
        activityLayout = (LinearLayout) root.findViewById(R.id.ll_o2o_activity);
        hotsearchLayout = root.findViewById(R.id.ll_o2o_hotsearch);
        hotsearchGrid = (GridView) root.findViewById(R.id.gv_o2o_hotsearch);
        businessLayout = (LinearLayout) root.findViewById(R.id.ll_o2o_business);

        defaultView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        bannerPager.setOnItemClickListener(new RollViewPager.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Banner positions match o2oData's banner list because showData sorts that list
                // itself, in place, before building the pager.
                openLink(o2oData.getBanner().get(position).getLinkurl());
            }
        });

        // 点击分类：记下位置，打开该分类的商家列表
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same category list that showData gives to
                // O2OCategoryAdapter.
                RightO2OJsonBean.Category category = o2oData.getCategory().get(position);
                selectedCategoryPosition = position;
                Intent intent = new Intent(context, RightBusinessListActivity.class);
                intent.putExtra("from", FROM);
                intent.putExtra("categoryId", String.valueOf(category.getCategoryId()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        root.findViewById(R.id.tv_o2o_all_category).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RightO2OAllCategoryActivity.class);
                intent.putExtra("RightO2OJsonBean", o2oData);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        hotsearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hot-search positions index o2oData's hotsearch list, the same list given to
                // HotsearchAdapter.
                openLink(o2oData.getHotsearch().get(position).getLinkurl());
            }
        });
    }

    /**
     * 加载生活页数据，每次调用都重新请求
     */
    @Override
    public void load() {
        // The spinner shows only when nothing has been shown yet. A reload keeps the old content
        // on screen until the answer arrives.
        if (o2oData == null) {
            loadingView.setVisibility(VISIBLE);
        }
        ApiClient.fetchRightO2OJson(new SampleObjectCallBack<RightO2OJsonBean>() {
            @Override
            public void onRawResponse(String json) {
            }

            @Override
            public void onSampleResponse(final RightO2OJsonBean rightO2OJsonBean) {
                // 回调不在UI线程，界面改动都 post 到页面
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(GONE);
                        // A response counts as valid only if it has a category list. Every other
                        // section is optional.
                        if (rightO2OJsonBean != null && rightO2OJsonBean.getCategory() != null) {
                            o2oData = rightO2OJsonBean;
                            showData();
                        } else {
                            LogUtil.error(tag, "生活页数据源返回错误");
                            showDefault(R.string.getDataFail);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.logException(tag, e);
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(GONE);
                        // o2oData is kept, but showDefault hides the content anyway.
                        showDefault(R.string.netError);
                    }
                });
            }
        });
    }

    private void showDefault(int messageId) {
        defaultView.setVisibility(VISIBLE);
        // Tapping the default view calls load again.
        contentView.setVisibility(GONE);
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    private void showData() {
        defaultView.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);

        // banner 按 sort 排序后轮播
        List<RightO2OJsonBean.Banner> banners = o2oData.getBanner();
        if (banners != null && !banners.isEmpty()) {
            // Ascending by sort, for example 3, 1, 2 become 1, 2, 3.
            Collections.sort(banners, new Comparator<RightO2OJsonBean.Banner>() {
                @Override
                public int compare(RightO2OJsonBean.Banner lhs, RightO2OJsonBean.Banner rhs) {
                    return lhs.getSort() - rhs.getSort();
                }
            });
            // Parallel lists: index i of pics and of names belong to the same banner.
            List<String> pics = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (RightO2OJsonBean.Banner banner : banners) {
                pics.add(banner.getPic());
                names.add(banner.getName());
            }
            // The pager is cleared before new URLs and titles are set, because showData runs again
            // on every successful load. bannerTitle shows the names.
            bannerPager.clearAdapter();
            bannerPager.setImageUrls(pics);
            bannerPager.setTitles(names, bannerTitle);
            bannerLayout.setVisibility(VISIBLE);
            // Rolling starts only once the block is visible.
            bannerPager.startRoll();
        } else {
            bannerPager.stopRoll();
            bannerLayout.setVisibility(GONE);
        }

        categoryGrid.setAdapter(new O2OCategoryAdapter(o2oData.getCategory(), imageOptions, -1));
        // 4 must equal the grid's column count for the row math to be right.
        fitGridHeight(categoryGrid, 4);

        // 头条
        List<RightO2OJsonBean.PadAds> pads = o2oData.getPad();
        if (pads != null && !pads.isEmpty()) {
            // A new AdPagerAdapter on each load replaces the old pages.
            toutiaoPager.setAdapter(new AdPagerAdapter(context, pads));
            toutiaoPager.setVisibility(VISIBLE);
        } else {
            toutiaoPager.setVisibility(GONE);
        }

        // 活动：每组一个两列的网格
        activityLayout.removeAllViews();
        if (o2oData.getActivity() != null) {
            // group is final, so each grid's click listener opens links from its own group.
            for (final List<RightO2OBusinessBean> group : o2oData.getActivity()) {
                GridView grid = new GridView(context);
                grid.setNumColumns(2);
                grid.setAdapter(new RightO2OActivityGvAdapter(group, imageOptions));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        openLink(group.get(position).getLinkurl());
                    }
                });
                activityLayout.addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // Called after addView on purpose: a new GridView has no LayoutParams until it is
                // added, and fitGridHeight writes their height.
                fitGridHeight(grid, 2);
            }
        }

        // 热搜
        if (o2oData.getHotsearch() != null && !o2oData.getHotsearch().isEmpty()) {
            hotsearchGrid.setAdapter(new HotsearchAdapter(o2oData.getHotsearch(), imageOptions));
            fitGridHeight(hotsearchGrid, 4);
            hotsearchLayout.setVisibility(VISIBLE);
        } else {
            // The header and the grid are hidden together when there are no hot searches.
            hotsearchLayout.setVisibility(GONE);
        }

        // 商家：第 i 组是第 i 个分类的商家，“更多”打开按分类分页的商家列表
        businessLayout.removeAllViews();
        List<List<RightO2OBusinessBean>> businessGroups = o2oData.getBusiness();
        if (businessGroups != null) {
            List<RightO2OJsonBean.Category> categories = o2oData.getCategory();
            // Group i pairs with category i, and the loop stops at the shorter list. For example,
            // 5 groups and 3 categories give at most 3 sections.
            for (int i = 0; i < businessGroups.size() && i < categories.size(); i++) {
                final List<RightO2OBusinessBean> group = businessGroups.get(i);
                final RightO2OJsonBean.Category category = categories.get(i);
                // Empty groups are skipped but still use up their index, so the pairing by index
                // holds.
                if (group == null || group.isEmpty()) {
                    continue;
                }
                // Inflated against businessLayout without attaching, so the section gets
                // LinearLayout params from its XML and is added only once filled.
                View section = inflater.inflate(R.layout.right_o2o_page_client_business, businessLayout, false);
                ((TextView) section.findViewById(R.id.tv_o2o_business_name)).setText(category.getName());
                section.findViewById(R.id.tv_o2o_business_more).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RightO2oSortListActivity.class);
                        // The "more" screen gets the whole response and the chosen category's id.
                        intent.putExtra("categorylist", o2oData);
                        intent.putExtra("categoryId", category.getCategoryId());
                        intent.putExtra("from", FROM);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                GridView grid = (GridView) section.findViewById(R.id.gv_o2o_business);
                grid.setAdapter(new O2OBusinessAdapter(group, imageOptions));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        openLink(group.get(position).getLinkurl());
                    }
                });
                businessLayout.addView(section);
                // By now the section is in businessLayout, and the grid already has LayoutParams
                // from inflation.
                fitGridHeight(grid, 2);
            }
        }
    }

    /**
     * 滚动视图里的 GridView 只量出一行，这里按行数给出全部行的高度
     */
    private void fitGridHeight(GridView grid, int columns) {
        ListAdapter adapter = grid.getAdapter();
        // Rounds up: 7 items in 4 columns give (7 + 3) / 4 = 2 rows.
        int rows = (adapter.getCount() + columns - 1) / columns;
        int height = 0;
        if (rows > 0) {
            // Only the first item is measured, and every row is taken to be as tall as it, with no
            // spacing or padding added.
            View item = adapter.getView(0, null, grid);
            // Each cell is taken as an equal share of the screen width, for example 1080 / 4 = 270
            // px, with unbounded height.
            int width = getResources().getDisplayMetrics().widthPixels / columns;
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = item.getMeasuredHeight() * rows;
        }
        // An empty adapter gives height 0, which collapses the grid.
        grid.getLayoutParams().height = height;
        grid.requestLayout();
    }

    /**
     * 游戏链接用 GameWebviewActivity 打开，其余用 WebActivity
     */
    private void openLink(String linkurl) {
        Intent intent;
        // The marker may appear anywhere in the link, not only at its start.
        if (linkurl.contains("gameurl://")) {
            intent = new Intent(context, GameWebviewActivity.class);
            // Game links keep the raw string in the game extra and send from as the int 2. Other
            // links go as the intent data, with from as the string "2".
            intent.putExtra("game", linkurl);
            intent.putExtra("from", 2);
        } else {
            intent = new Intent(context, WebActivity.class);
            intent.setData(Uri.parse(linkurl));
            intent.putExtra("from", "2");
        }
        // 页面的 context 不一定是 Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 停止 banner 轮播
     */
    @Override
    public void stop() {
        bannerPager.stopRoll();
    }
}
