/*
 * Shows category cells in a grid, each with a name and an icon loaded by the shared image loader.
 * The category whose id equals selectedCategoryId shows its gray picture, and every other category
 * shows its normal one. setSelectedCategoryId only stores the new id, so the highlight moves only
 * after the grid is redrawn. Cells are recycled through a holder kept in the view tag.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.RightO2OJsonBean;

import java.util.List;

/**
 * 右屏，分类列表Adapter
 */
public class O2OCategoryAdapter extends BaseAdapter {

    private List<RightO2OJsonBean.Category> categories;
    private final ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * If no category has this id, every cell shows its normal picture.
     */
    private int selectedCategoryId;

    /**
     * selectedCategoryId is compared with each category's getCategoryId(), not with its list position.
     */
    public O2OCategoryAdapter(List<RightO2OJsonBean.Category> categoryList, DisplayImageOptions lsoptions, int selectedCategoryId) {
        this.categories = categoryList;
        this.displayOptions = lsoptions;
        this.selectedCategoryId = selectedCategoryId;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The list passed at construction is never replaced and must be non-null.
        return categories.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        if (convertView == null){
            // New cells are inflated with the application-wide context, and the icon and name
            // views are cached in the tag.
            convertView = View.inflate(AppContext.instance, R.layout.item_gv_right_o2o_category, null);
            viewHolder = new CategoryViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_category_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_category_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }

        String categoryName = categories.get(position).getName();
        // The category matching selectedCategoryId shows its gray picture. All others show the normal
        // one.
        if(categories.get(position).getCategoryId() == selectedCategoryId) {
            // Both branches set the icon, so a recycled cell never keeps the picture from its
            // previous category.
            imageLoader.displayImage(categories.get(position).getPicgray(), viewHolder.icon, displayOptions);
        } else {
            imageLoader.displayImage(categories.get(position).getPic(), viewHolder.icon, displayOptions);
        }

        viewHolder.name.setText(categoryName);

        return convertView;
    }

    /**
     * This only stores the id. The caller must call notifyDataSetChanged for cells to swap between
     * gray and normal pictures.
     */
    public void setSelectedCategoryId(int categoryId) {
        selectedCategoryId = categoryId;
    }

    public class CategoryViewHolder {
        ImageView icon;
        TextView name;
    }
}
