/*
 * Shows every O2O category in a grid, loading each icon with the shared ImageLoader. The
 * categories come from a serialized RightO2OJsonBean in the intent extras. A tap saves the
 * position in the static selectedPosition and reports the click. It also opens
 * RightBusinessListActivity with this class's simple name as "from" and the category id cut from
 * the category link. That activity reads selectedPosition and the "from" name to build its own
 * click ids.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.RightO2OJsonBean;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.customview.DevideLineGridView;
import com.quabemex.news.dianjing.util.DensityUtil;

import java.util.List;

public class RightO2OAllCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Static so RightBusinessListActivity can read the last tapped position when building its
     * report ids; it keeps the value of the latest tap.
     */
    public static int selectedPosition;

    private RightO2OJsonBean jsonBean;
    private List<RightO2OJsonBean.Category> categories;

    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DevideLineGridView categoryGrid;
    private TextView titleView;
    private ImageView backgroundView;

    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_news_more);
        Intent intent = getIntent();
        jsonBean = (RightO2OJsonBean) intent.getExtras().getSerializable("RightO2OJsonBean");
        categories = jsonBean.getCategory();

        // Only the category list is kept; the bean is dropped once that list has been read.
        jsonBean = null;

        initViews();
        bindAdapter();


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

        categoryGrid = (DevideLineGridView) findViewById(R.id.gv_category);
        categoryGrid.setDivideLineEnabled(true);
        categoryGrid.setOnItemClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_page_title);
        // Hides the first top bar background, unlike RightBusinessListActivity, which hides the
        // second one.
        backgroundView = (ImageView) findViewById(R.id.top_bar_background);
        backgroundView.setVisibility(View.GONE);

    }

    @Override protected void onScreenOn() {

    }

    @Override protected void onScreenOff() {

    }

    @Override public void
        onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        Intent startCategory = new Intent(AppContext.instance,RightBusinessListActivity.class);
        // The simple name is "RightO2OAllCategoryActivity", the exact string
        // RightBusinessListActivity compares "from" against to pick its report base.
        startCategory.putExtra("from",getClass().getSimpleName());
        String linkurl = categories.get(position).getLinkurl();
        // Takes everything after the 11-character "categoryId=" marker to the end of the link;
        // "...?categoryId=42" gives "42".
        String categoryId = linkurl.substring(linkurl.indexOf("categoryId=")+11);
        Log.d(getClass().getSimpleName(),"获得的categoryId为：========》"+categoryId);
        startCategory.putExtra("categoryId",categoryId);
        startActivity(startCategory);

        //统计
        ApiClient.reportMaidian(AppContext.instance,
                33001+position,
                categories.get(position)==null?"":categories.get(position).getName(),"");
    }

    /**
     * adapter is null on the first call, so the adapter is created then; a later call would only
     * refresh it.
     */
    private void bindAdapter(){
        titleView.setText(R.string.allCatetory);
        if (adapter==null){
            adapter = new CategoryAdapter();
        }else{
            adapter.notifyDataSetChanged();
        }

        categoryGrid.setAdapter(adapter);

    }

    public void goToBack(View view){
        this.finish();
    }


    private class CategoryViewHolder{
        ImageView icon;
        TextView name;
    }
    /**
     * Reads the activity's categories list directly, so the grid shows whatever that list holds
     * whenever it is drawn.
     */
    private class CategoryAdapter extends BaseAdapter{

        @Override public int getCount() {
            return categories.size();
        }

        @Override public Object getItem(int position) {
            // Returns the position itself rather than a category; nothing in this file reads
            // getItem.
            return position;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder viewHolder;
            // A new cell is inflated only when there is no recycled view; recycled cells reuse the
            // view holder stored in their tag.
            if (convertView==null){
                convertView = View.inflate(AppContext.instance, R.layout.item_gv_right_o2o_category, null);
                viewHolder = new CategoryViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_category_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_category_name);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (CategoryViewHolder) convertView.getTag();
            }

            String categoryName = categories.get(position).getName();
            String categoryIconUrl = categories.get(position).getPic();
            viewHolder.name.setText(categoryName);
            imageLoader.displayImage(categoryIconUrl, viewHolder.icon, imageOptions);
            // The 115 dp minimum height is converted to pixels for the screen density, so cells
            // have the same physical height on every screen.
            convertView.setMinimumHeight(DensityUtil.dip2px(AppContext.instance,115.0F));
            return convertView;
        }

    }
}
