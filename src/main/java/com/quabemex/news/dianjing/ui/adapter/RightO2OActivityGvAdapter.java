/*
 * Fills a grid of O2O activity cells, each showing a picture loaded from the bean's pic URL. Up to
 * two decorative overlay views are switched on according to the cell's position. The bean list and
 * the display options are fixed at construction, and no setter replaces the list. Each cell's
 * holder is stored in its tag, and every bind resets both overlays before the position switch
 * applies. This keeps recycled cells from keeping the overlays of their earlier position.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.RightO2OBusinessBean;

import java.util.List;

public class RightO2OActivityGvAdapter extends BaseAdapter{

    private List<RightO2OBusinessBean> rightO2OactivityBeanList;
    /**
     * The shared ImageLoader singleton is fetched once in the constructor, and the field is final
     * so it cannot be swapped later.
     */
    private final ImageLoader imageLoader;
    /**
     * Supplied by the caller, so placeholders and caching for the cell pictures are decided
     * outside this adapter.
     */
    private DisplayImageOptions displayOptions;

    public RightO2OActivityGvAdapter(List<RightO2OBusinessBean> rightO2OactivityBeanList, DisplayImageOptions lsoptions) {
        this.rightO2OactivityBeanList = rightO2OactivityBeanList;
        this.displayOptions = lsoptions;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null. It is read directly on every count
        // request.
        return rightO2OactivityBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RightO2OHolder viewHolder;
        if (convertView == null) {
            // Inflated with the application context and no parent, so the cell uses the sizes from
            // its own layout.
            convertView = View.inflate(AppContext.instance, R.layout.item_gv_right_o2o_activity, null);
            viewHolder = new RightO2OHolder();
            viewHolder.adPic = (ImageView) convertView.findViewById(R.id.iv_ads_pic);
            viewHolder.leftView = (ImageView) convertView.findViewById(R.id.iv_ads_pic_left_view);
            viewHolder.topView = (ImageView) convertView.findViewById(R.id.iv_ads_pic_top_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RightO2OHolder) convertView.getTag();
        }
        // Position 1 shows the left overlay, 2 the top overlay and 3 both. Other positions show
        // neither, also in a recycled cell.
        viewHolder.leftView.setVisibility(View.GONE);
        viewHolder.topView.setVisibility(View.GONE);
        switch(position){
            case 1:
                viewHolder.leftView.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolder.topView.setVisibility(View.VISIBLE);
                break;
            case 3:
                viewHolder.leftView.setVisibility(View.VISIBLE);
                viewHolder.topView.setVisibility(View.VISIBLE);
                break;
        }
        // Loading the picture on every bind replaces any image left over from the cell's previous
        // position.
        imageLoader.displayImage(rightO2OactivityBeanList.get(position).getPic(),viewHolder.adPic,displayOptions);

        return convertView;
    }

    private class RightO2OHolder {
        ImageView adPic;
        ImageView leftView;
        ImageView topView;
    }
}
