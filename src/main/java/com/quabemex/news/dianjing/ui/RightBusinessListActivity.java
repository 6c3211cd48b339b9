/*
 * Shows a list of businesses, either fetched from the server by category id or taken from a bean
 * passed in the intent. The "isBaseOnCatetoryId" extra chooses between the two. The fetch shows a
 * cover while loading, then parses the JSON and hands the bean to showBusinesses, which fills the
 * shared businessList on the UI thread. A tap opens the business link in a game or web activity.
 * For two known sources, it also reports the click with an id built from that source's selected
 * category and the row.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.RightO2OBusinessBean;
import com.quabemex.news.dianjing.bean.RightO2OBusinessByIdBean;
import com.quabemex.news.dianjing.ui.adapter.BusinessListAdapter;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.RightO2OPageClient;
import com.quabemex.news.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RightBusinessListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Tag passed with each request to ApiClient and used for the log lines.
     */
    private String tag = RightBusinessListActivity.class.getSimpleName();

    private RelativeLayout coverLayout;
    private TextView titleView;
    private ImageView backgroundView;
    private PullToRefreshListView listView;

    private String categoryId;

    private BusinessListAdapter businessAdapter;
    /**
     * Single list shared by the adapter and businessBean after showBusinesses runs; rows are
     * always read from it.
     */
    private List<RightO2OBusinessBean> businessList;
    private RightO2OBusinessByIdBean businessBean;
    /**
     * Name of the launching screen, from the "from" extra. reportItemClick uses it to pick the
     * statistics base id.
     */
    private String fromSource;


    /**
     * Holds the request while a fetch is running and is set back to null when it succeeds or
     * fails.
     */
    private Request request;

    private DisplayImageOptions imageOptions;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the category news layout; initViews hides its second top bar background and turns
        // pull-to-refresh off.
        setContentView(R.layout.activity_left_category_news);

        initViews();
        initData();
    }

    private void initViews(){
        imageOptions =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .showImageForEmptyUri(R.drawable.ic_defaultic)
                        .showImageOnFail(R.drawable.ic_defaultic)
                        .showImageOnLoading(R.drawable.ic_defaultic)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

        coverLayout = (RelativeLayout) findViewById(R.id.cover);
        listView = (PullToRefreshListView) findViewById(R.id.lv_left_news);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_page_title);
		backgroundView = (ImageView) findViewById(R.id.top_bar_background2);
		backgroundView.setVisibility(View.GONE);
    }

    private void initData(){
        titleView.setText(R.string.business_list);

        final Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");
        // Defaults to fetching by category id when the extra is missing.
        boolean isBaseOnCategoryId = intent.getBooleanExtra("isBaseOnCatetoryId", true);
        businessList = new ArrayList<>();
        if (isBaseOnCategoryId){
            categoryId = intent.getStringExtra("categoryId");
            loadBusinesses(categoryId);
        }else{
            // When no fetch is done, the bean comes straight from the extras and is shown at once.
            businessBean = (RightO2OBusinessByIdBean) intent.getExtras().get("RightO2OBusinessByIdBean");

            showBusinesses();
        }
    }

    private void loadBusinesses(String categoryId) {
        // The cover stays visible until a parsed response is shown or the request fails; hideCover
        // removes it.
        coverLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> parms = new HashMap<>();
        parms.put("categoryId", categoryId);
        parms.put("version", CommonUtil.getVersionCode(AppContext.instance)+"");

        request = ApiClient.getWithTag(tag,
                ApiConstants.ServiceUrls.rightBcDetailUrl,
                parms,
                new Callback() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Cleared first so the field no longer refers to a finished request,
                        // whatever the outcome.
                        request = null;
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            String result = response.body().string();

                            // Parses the body into RightO2OBusinessByIdBean. If the result is
                            // null, only the cover is hidden, so the list stays empty.
                            businessBean = JSON.parseObject(result, RightO2OBusinessByIdBean.class);

                            if (businessBean != null) {
                                showBusinesses();
                            } else {
                                hideCover();
                            }
                        } else {
                            hideCover();
                            LogUtil.debug(tag,"result is null\t" + response);
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        hideCover();
                        RightBusinessListActivity.this.request = null;
                        LogUtil.logException(tag, e);
                    }
                });
    }

    /**
     * Posts to the UI thread because it is also called from the network callbacks.
     */
    private void hideCover() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The work is posted to the UI thread, since the list and adapter may only be changed there
     * and this method is also called from the network callback.
     */
    private void showBusinesses(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appends the fetched entries and then puts businessList back into the bean, so
                // the bean, the adapter and onItemClick all use one list.
                businessList.addAll(businessBean.getBusiness());
                businessBean.setBusiness(businessList);

                // The first call creates the adapter and attaches it; later calls only refresh the
                // rows that are already bound.
                if (businessAdapter==null){
                    businessAdapter = new BusinessListAdapter(businessList,imageOptions);
                    listView.setAdapter(businessAdapter);
                }else{
                    businessAdapter.notifyDataSetChanged();
                }
                coverLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override protected void onScreenOn() {

    }

    @Override protected void onScreenOff() {
        // Hides the loading cover when the screen turns off, even if the request is still running.
        if (coverLayout!=null && coverLayout.getVisibility()==View.VISIBLE){
            coverLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of businessList, so position 1 is businessList.get(0); the
        // adjusted value is also passed to reportItemClick.
        position -= 1;
        final String linkurl = businessList.get(position).getLinkurl();
        LogUtil.warn("点击的Item的linkurl为：："+linkurl);
        Intent i = null;
        if (linkurl.contains("gameurl://")){
            i = new Intent(AppContext.instance, GameWebviewActivity.class);
            i.putExtra("game", linkurl);
            i.putExtra("from", 2);
        }else{
            i = new Intent(AppContext.instance, WebActivity.class);
            i.setData(Uri.parse(linkurl));
            i.putExtra("from","2");
        }

        startActivity(i);

        reportItemClick(position);
    }

    /**
     * The id is a source base plus 500 for each step of that source's selected category, plus the
     * row. Example: from RightO2OPageClient with category 2 and row 3, the id is 22001 + 1000 + 3
     * = 23004.
     */
    private void reportItemClick(int position) {
        int indexId=0;
        /**RightO2OPageClient*/
        if ("RightO2OPageClient".equals(fromSource)){
            indexId = 22001 + 500 * RightO2OPageClient.selectedCategoryPosition;
            LogUtil.info("跳转来源------RightO2OPageClient--------跳转id==="+"》"+indexId);
        }
        /**RightO2OAllCategoryActivity*/
        else if ("RightO2OAllCategoryActivity".equals(fromSource)){
            // Reads the static position that RightO2OAllCategoryActivity stores before it starts
            // this activity; with category 1 and row 0 the id is 25501.
            indexId = 25001 + 500 * RightO2OAllCategoryActivity.selectedPosition;
            LogUtil.info("跳转来源------RightO2OAllCategoryActivity--------跳转id==="+"》"+indexId);
        }else{
            // Clicks from any other source are not reported.
            return;
        }
        // An entry that is null is reported with an empty name.
        ApiClient.reportMaidian(AppContext.instance, indexId+position, businessList.get(position) == null ? "" : businessList.get(position).getName(),"");

    }

    public void goToBack(View view){
        this.finish();
    }

    @Override
	protected void onPause() {
		super.onPause();
	}

}
