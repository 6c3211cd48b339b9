/*
 * Feeds a list of Category objects to an AdapterView and shows each category's name in one text
 * cell, inflated from the left category grid item layout. The list is swapped by setting a new
 * reference through setCategories or replaceCategories. Neither setter refreshes the view, so the
 * caller must call notifyDataSetChanged afterwards. getView reads only the name of the category at
 * the requested position.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.Category;

import java.util.List;

/**
 * 分类适配器
 *
 */
public class CategoryAdapter extends BaseAdapter {

    private List<Category> categories;
    private List<Category> usedCategories;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public void setCategories(List<Category> categorys) {
        this.categories = categorys;
    }

    public void setUsedCategories(List<Category> usedCategorys) {
        this.usedCategories = usedCategorys;
    }

    /**
     * Builds the image options once here, so every adapter instance holds its own copy. It also
     * takes the process-wide ImageLoader singleton, which must already be configured elsewhere
     * before any image is loaded.
     */
    public CategoryAdapter(List<Category> categorys, List<Category> usedCategorys) {
        this.categories = categorys;
        this.usedCategories = usedCategorys;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageForEmptyUri(R.drawable.icon_left_all_category_default_bg).showImageOnFail(R.drawable.icon_left_all_category_default_bg).showImageOnLoading(R.drawable.icon_left_all_category_default_bg).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before categories arrive.
        // With a count of 0, getView is never asked for a row.
        return (categories == null) ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Category. Callers that need the object must index
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NameHolder viewHolder;
        // A recycled view already carries its NameHolder as a tag, so findViewById runs only once
        // per created view.
        if (convertView == null) {
            // Inflates with the application context and no parent, so the parent's layout
            // parameters are not applied to the cell.
            convertView = View.inflate(AppContext.instance, R.layout.item_gv_left_news_category, null);
            viewHolder = new NameHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NameHolder) convertView.getTag();
        }
        String categoryName = categories.get(position).getName();
        viewHolder.label.setText(categoryName);
        return convertView;
    }

    /**
     * Same effect as setCategories: only the reference changes, and no redraw is triggered here.
     */
    public void replaceCategories(List<Category> data) {
        categories = data;
    }

    private class NameHolder {
        TextView label;
    }
}
