/*
 * Shows a grid of categories, each cell pairing an icon image loaded asynchronously from the
 * category's pic URL with the category name. The list must be set and non-null before the grid
 * asks for its count. Replacing it through setCategories needs a later notifyDataSetChanged call
 * before the grid updates.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
public class IconCategoryAdapter extends BaseAdapter {

    private List<Category> categories;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public IconCategoryAdapter(List<Category> categorys) {
        this.categories = categorys;
        // The default category background shows while an icon loads, when its URI is empty and
        // when loading fails. Memory and disk caching avoid refetching icons on scroll, and
        // power-of-two sampling with RGB_565 keeps decoded bitmaps small.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageForEmptyUri(R.drawable.icon_left_all_category_default_bg).showImageOnFail(R.drawable.icon_left_all_category_default_bg).showImageOnLoading(R.drawable.icon_left_all_category_default_bg).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // Unlike the null check in CategoryAdapter, a null list here throws a
        // NullPointerException. The constructor or setCategories must therefore supply a list.
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Category object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(AppContext.instance, R.layout.item_gv_left_news_category, null);
            viewHolder = new CategoryHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_category_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_category_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryHolder) convertView.getTag();
        }
        String categoryName = categories.get(position).getName();
        // Binding the icon every time also rebinds a recycled ImageView, so an old icon is
        // replaced by the loading placeholder and then by the new image.
        imageLoader.displayImage(categories.get(position).getPic(), viewHolder.icon, options);
        viewHolder.name.setText(categoryName);
        return convertView;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter for the grid to redraw.
     */
    public void setCategories(List<Category> data) {
        categories = data;
    }

    private class CategoryHolder {
        ImageView icon;
        TextView name;
    }
}
