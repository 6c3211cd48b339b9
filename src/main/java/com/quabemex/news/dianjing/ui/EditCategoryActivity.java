/*
 * Edits the user's channel list. The drag grid at the top holds the current channels from
 * AppContext.categories, and the lower grid holds all categories from AppContext.leftCategoryData.
 * Removing a channel does not shrink the list: its slot gets an empty Category and its index goes
 * into removedPositions, and picking a category below fills the lowest such blank. The page can be
 * left only when no blanks remain; leaving stores the list in AppContext.categories, sets result
 * code 1 and reports the first five channels. After each change the drag grid and both adapters
 * receive the same list and blank positions so the two grids agree.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.news.dianjing.ui.adapter.CategoryAdapter;
import com.quabemex.news.dianjing.ui.adapter.DragGridAdapter;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.base.SlideBackActivity;
import com.quabemex.news.dianjing.ui.customview.DevideLineGridView;
import com.quabemex.news.dianjing.ui.customview.DragGridView.DragGridView;
import com.quabemex.news.dianjing.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EditCategoryActivity extends BaseActivity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
    private DevideLineGridView recommendChannelGrid;
    /**
     * loadChannels replaces this with the AppContext.categories list object itself, so the set
     * calls below change that shared list in place.
     */
    private ArrayList<Category> myChannels = new ArrayList();
    private List<Category> allCategories;
    private DragGridView myChannelGrid;
    private CategoryAdapter recommendAdapter;
    private DragGridAdapter myChannelAdapter;
    private LeftNewsCategoryJsonBean categoryJsonBean;
    /**
     * Indexes in myChannels that currently hold an empty placeholder Category; while it is
     * non-empty the list has gaps and the page cannot be left.
     */
    private List<Integer> removedPositions = new ArrayList();
    private LinearLayout errorBg;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_category_activity);
        initViews();
        loadChannels();
    }

    private void initViews() {
        ImageView bt_back = (ImageView) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_page_title)).setText("添加频道");
        bt_back.setOnClickListener(this);
        myChannelGrid = (DragGridView) findViewById(R.id.dgv_my_channel);
        myChannelGrid.setOnItemClickListener(this);
        recommendChannelGrid = (DevideLineGridView) findViewById(R.id.dgv_recommend_channel);
        recommendChannelGrid.setOnItemClickListener(this);
        // While a finger is on the drag grid, swipe-back is disabled so that dragging does not
        // close the page. Returning false lets the grid still handle the drag.
        myChannelGrid.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.info("dgv_my_channel----onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setSwipeBackEnable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setSwipeBackEnable(true);
                        break;
                }
                return false;
            }
        });
        errorBg = (LinearLayout) findViewById(R.id.ll_dgv_error_bg);
        // A completed swipe-back goes through onBackPressed, so the blank-slot check applies to
        // swipes as well as to the back button.
        setSlideBackFinishListener(new SlideBackActivity.SlideBackFinishListener() {
            @Override
            public void onSwipeFinish() {
                onBackPressed();
            }
        });
    }

    private void loadChannels() {
        myChannels = AppContext.categories;
        categoryJsonBean = AppContext.leftCategoryData;
        allCategories = categoryJsonBean.getCategorys();
        setupAdapters();
    }

    private void setupAdapters() {
        // The first call creates the adapters and later calls only notify them; both adapters are
        // given the same myChannels instance.
        if (myChannelAdapter == null) {
            myChannelAdapter = new DragGridAdapter(this, myChannels);
        } else {
            myChannelAdapter.notifyDataSetChanged();
        }
        myChannelGrid.setAdapter(myChannelAdapter);
        if (recommendAdapter == null) {
            recommendAdapter = new CategoryAdapter(allCategories, myChannels);
        } else {
            recommendAdapter.notifyDataSetChanged();
        }
        recommendChannelGrid.setAdapter(recommendAdapter);
    }

    public void onBackPressed() {
        // Example: after two channels are removed, removedPositions holds two entries, so back
        // shows the error background and a toast and the page stays; only after two categories are
        // added does it empty and let the page finish.
        if (removedPositions.size() != 0) {
            errorBg.setVisibility(View.VISIBLE);
            Toast.makeText(this, getResources().getString(R.string.base_fragment_nofivechannel), Toast.LENGTH_SHORT).show();
        } else {
            errorBg.setVisibility(View.GONE);
            Intent intent = new Intent();
            // The activity returns result code 1 with an empty intent after writing the edited
            // list back to AppContext.
            AppContext.categories = myChannels;
            setResult(1, intent);
            reportChannelOrder();
            finish();
        }
    }

    private void reportChannelOrder() {
        HashMap<String, String> maidianMap = new HashMap();
        // Sends one event for each of slots 0 to 4, with beanid 40007 to 40011 and the channel
        // name in that slot; the list must hold at least five entries.
        for (int i = 0; i < 5; i++) {
            maidianMap.put("beanid", "" + (40007 + i));
            maidianMap.put("dingkaiaction", "编辑完成后频道的位置");
            maidianMap.put("beantitle", "" + myChannels.get(i).getName());
            ApiClient.reportMaidianFromMap(maidianMap);
        }
    }

    protected void onScreenOn() {
    }

    protected void onScreenOff() {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.dgv_my_channel:
                // Tapping a slot that is already blank does nothing.
                if (removedPositions.contains(Integer.valueOf(position))) {
                    LogUtil.warn("item点击事件----点击当前频道位置是--空白--栏目----");
                    return;
                }
                // The event id is position + 40012, so slot 0 reports 40012 and slot 3 reports
                // 40015; the name is read before the slot is blanked.
                ApiClient.reportMaidian(AppContext.instance, position + 40012, "删除频道" + myChannels.get(position).getName(), "");
                LogUtil.warn("item点击事件----当前频道----");
                // The slot is replaced rather than removed, so every other channel keeps its index
                // and the list length does not change.
                myChannels.set(position, new Category());
                removedPositions.add(Integer.valueOf(position));
                myChannelGrid.setDeletePositions(removedPositions);
                myChannelAdapter.setDeletePositions(removedPositions);
                myChannelAdapter.setCategories(myChannels);
                myChannelAdapter.notifyDataSetChanged();
                recommendAdapter.setUsedCategories(myChannels);
                recommendAdapter.notifyDataSetChanged();
                return;
            case R.id.dgv_recommend_channel:
                LogUtil.warn("item点击事件----所有频道----");

                // A tapped category that is already in the list is removed exactly as a tap on its
                // slot would remove it; contains and indexOf match through Category.equals.
                if (myChannels.contains(allCategories.get(position))) {
                    int delPos = myChannels.indexOf(allCategories.get(position));
                    LogUtil.info("拖动逻辑----删除的条目==" + delPos);
                    myChannels.set(delPos, new Category());
                    removedPositions.add(Integer.valueOf(delPos));
                    myChannelGrid.setDeletePositions(removedPositions);
                    myChannelAdapter.setDeletePositions(removedPositions);
                    myChannelAdapter.setCategories(myChannels);
                    myChannelAdapter.notifyDataSetChanged();
                    recommendAdapter.setUsedCategories(myChannels);
                    recommendAdapter.notifyDataSetChanged();
                } else if (removedPositions.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.base_fragment_beyondfivechannel), Toast.LENGTH_SHORT).show();
                } else {
                    // When this add fills the last blank, the error background left by a refused
                    // back press is hidden.
                    if (removedPositions.size() == 1 && errorBg.getVisibility() == View.VISIBLE) {
                        errorBg.setVisibility(View.GONE);
                    }
                    // Example: with blanks at 4 and 1, Collections.min gives 1, so the new
                    // category goes into slot 1 and the blank at 4 remains.
                    int minDelIndex = Collections.min(removedPositions).intValue();
                    LogUtil.info("拖动逻辑----增加的条目的位置(最靠前的空白位置)==" + minDelIndex);
                    myChannels.set(minDelIndex, allCategories.get(position));
                    // Integer.valueOf makes remove drop the element equal to that index, not the
                    // entry stored at that position in removedPositions.
                    removedPositions.remove(Integer.valueOf(minDelIndex));
                    myChannelAdapter.setDeletePositions(removedPositions);
                    myChannelGrid.setDeletePositions(removedPositions);

                    myChannelAdapter.setCategories(myChannels);
                    myChannelAdapter.notifyDataSetChanged();
                    recommendAdapter.setUsedCategories(myChannels);
                    recommendAdapter.notifyDataSetChanged();
                }
                return;
            default:
                return;
        }
    }
}
