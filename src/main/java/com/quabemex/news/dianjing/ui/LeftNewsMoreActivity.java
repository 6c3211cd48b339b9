/*
 * Shows every left-side news category in a grid with dividing lines. The category list comes from
 * a serialized LeftNewsCategoryJsonBean in the intent extras. Tapping a cell opens
 * LeftCategoryNewsActivity with that category's id and name.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.news.dianjing.ui.adapter.IconCategoryAdapter;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.customview.DevideLineGridView;

import java.util.List;

public class LeftNewsMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private DevideLineGridView categoryGrid;
    private TextView titleView;

    /**
     * Serialized bean read from the "LeftNewsCategoryJsonBean" extra; only its category list is
     * used after onCreate.
     */
    private LeftNewsCategoryJsonBean categoryJson;
    private List<Category> categories;

    private IconCategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_news_more);
        Intent intent = getIntent();
        categoryJson = (LeftNewsCategoryJsonBean)intent.getExtras().getSerializable("LeftNewsCategoryJsonBean");
        categories = categoryJson.getCategorys();

        // Views must be found before bindAdapter, which sets the title and gives the grid its
        // adapter.
        initViews();
        bindAdapter();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_page_title);
        categoryGrid = (DevideLineGridView) findViewById(R.id.gv_category);
        categoryGrid.setDivideLineEnabled(true);
        categoryGrid.setOnItemClickListener(this);



    }

    /**
     * Screen on and off need no handling here, so both BaseActivity hooks are left empty.
     */
    @Override protected void onScreenOn() {

    }

    @Override protected void onScreenOff() {

    }

    @Override public void
        onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent startCategory = new Intent(AppContext.instance,LeftCategoryNewsActivity.class);
        startCategory.putExtra("categoryId",categories.get(position).getId());
        startCategory.putExtra("categoryName",categories.get(position).getName());
        startActivity(startCategory);
    }

    private void bindAdapter(){
        titleView.setText(R.string.allCatetory);
        // On the first call adapter is null, so the else branch only runs if bindAdapter is called
        // again after the list has changed.
        if (adapter==null){
            adapter = new IconCategoryAdapter(categories);
        }else{
            adapter.notifyDataSetChanged();
        }

        categoryGrid.setAdapter(adapter);

    }

    public void goToBack(View view){
        this.finish();
    }

}
