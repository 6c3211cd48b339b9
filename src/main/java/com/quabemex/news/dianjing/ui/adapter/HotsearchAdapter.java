/*
 * Shows hot-search terms as grid cells containing only each term's name. A holder kept in the
 * cell's tag lets recycled cells skip inflation and the child lookup, and the name is rebound on
 * every call.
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
import com.quabemex.news.dianjing.bean.RightO2OJsonBean;

import java.util.List;

/**
 * 右屏，热搜Adapter
 */
public class HotsearchAdapter extends BaseAdapter {

    private List<RightO2OJsonBean.Hotsearch> hotsearches;
    private final ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public HotsearchAdapter(List<RightO2OJsonBean.Hotsearch> hotsearchList, DisplayImageOptions lsoptions) {
        this.hotsearches = hotsearchList;
        this.displayOptions = lsoptions;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The list passed to the constructor is never replaced, and it must be non-null for this
        // count.
        return hotsearches.size();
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
        HotsearchViewHolder viewHolder;
        if (convertView == null){
            // Cells are inflated against the application-wide context with no parent, and the
            // holder is cached in the tag for reuse.
            convertView = View.inflate(AppContext.instance, R.layout.item_gv_right_hotsearch, null);
            viewHolder = new HotsearchViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_hotsearch_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (HotsearchViewHolder) convertView.getTag();
        }

        // The name is set on every bind, so a recycled cell never keeps the previous term.
        String hotsearchName = hotsearches.get(position).getName();
        viewHolder.name.setText(hotsearchName);

        return convertView;
    }

    private class HotsearchViewHolder {
        TextView name;
    }
}
