/*
 * Shows businesses in a grid, each cell with a name, a rounded-corner picture loaded by the shared
 * image loader, and a description. The description falls back to the bean's summary when its desc
 * is null. Cells are recycled through a holder stored in the view tag, and every field is rebound
 * on each call.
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
 * 右屏，商家列表Adapter
 */
public class O2OBusinessAdapter extends BaseAdapter {

    private List<RightO2OBusinessBean> businessList;
    private final ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public O2OBusinessAdapter(List<RightO2OBusinessBean> rightO2OBusinessBeanList, DisplayImageOptions lsoptions) {
        this.businessList = rightO2OBusinessBeanList;
        this.displayOptions = lsoptions;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The list is fixed at construction and must be non-null.
        return businessList.size();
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
        O2OBusinessViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(AppContext.instance, R.layout.item_gv_right_o2o_business, null);
            viewHolder = new O2OBusinessViewHolder();
            // The cast needs the view with this id in the cell layout to be a
            // RoundCornerImageView.
            viewHolder.picture = (RoundCornerImageView) convertView.findViewById(R.id.iv_business_pic);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_business_name);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_business_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (O2OBusinessViewHolder) convertView.getTag();
        }

        String business_name = businessList.get(position).getName();
        // Only null triggers the fallback. A desc of "" is shown as blank, while a null desc with
        // summary "S" shows "S". If both are null, setText(null) leaves the TextView empty.
        String description = null == businessList.get(position).getDesc() ? businessList.get(position).getSummary() : businessList.get(position).getDesc();

        viewHolder.name.setText(business_name);
        viewHolder.desc.setText(description);
        // The image is requested on every bind, so a recycled cell is pointed at the current
        // item's picture.
        imageLoader.displayImage(businessList.get(position).getPic(), viewHolder.picture, displayOptions);

        return convertView;
    }

    private class O2OBusinessViewHolder {

        RoundCornerImageView picture;
        TextView name;
        TextView desc;
    }
}
