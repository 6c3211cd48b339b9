/*
 * Shows a grid of businesses, each cell with a name, a rounded-corner picture loaded by the shared
 * image loader, and a description. The description comes from the bean's desc, or from its summary
 * when desc is null. A holder stored in each cell's tag lets recycled cells skip inflation and
 * child lookups, while every field is rebound on each call.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.RightO2OBusinessBean;
import com.quabemex.news.dianjing.ui.customview.RoundCornerImageView;

import java.util.List;

/**
 * 右屏，直接商家列表Adapter
 */
public class SortBusinessAdapter extends BaseAdapter {

    private List<RightO2OBusinessBean> businesses;
    private final ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public SortBusinessAdapter(List<RightO2OBusinessBean> rightO2OBusinessBeanList, DisplayImageOptions lsoptions) {
        this.businesses = rightO2OBusinessBeanList;
        this.displayOptions = lsoptions;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The list is fixed at construction and must be non-null.
        return businesses.size();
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
        SortBusinessViewHolder viewHolder;
        if (convertView == null){
            // The cell layout must hold a RoundCornerImageView under the picture id, because the
            // holder casts to that type.
            convertView = View.inflate(AppContext.instance, R.layout.item_gv_right_o2o_sort_business, null);
            viewHolder = new SortBusinessViewHolder();
            viewHolder.picture = (RoundCornerImageView) convertView.findViewById(R.id.iv_business_pic);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_business_name);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_business_desc);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (SortBusinessViewHolder) convertView.getTag();
        }

        String business_name = businesses.get(position).getName();
        // Only a null desc falls back to summary. For example, a null desc with summary "S" shows
        // "S", while a desc of "" shows blank. Both null leave the TextView empty.
        String description = null == businesses.get(position).getDesc() ? businesses.get(position).getSummary() : businesses.get(position).getDesc();

        viewHolder.name.setText(business_name);
        viewHolder.desc.setText(description);
        // The picture is requested on every bind, so a recycled cell shows the current business's
        // image.
        imageLoader.displayImage(businesses.get(position).getPic(), viewHolder.picture, displayOptions);

        return convertView;
    }

    private class SortBusinessViewHolder {
        RoundCornerImageView picture;
        TextView name;
        TextView desc;
    }
}
