/*
 * Binds a list of business beans to list rows, each showing a name, a description and a picture.
 * The picture is loaded asynchronously by the shared ImageLoader singleton using the display
 * options given to the constructor. A holder kept in each row's tag lets recycled rows skip
 * inflation and child lookups. setBusinessList only replaces the backing list, so the list shows
 * new data only once the caller notifies it.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.RightO2OBusinessBean;

import java.util.List;

public class BusinessListAdapter extends BaseAdapter {
    private List<RightO2OBusinessBean> businessList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    public BusinessListAdapter(List<RightO2OBusinessBean> businessList, DisplayImageOptions options) {
        this.businessList = businessList;
        displayOptions = options;
    }

    public void setBusinessList(List<RightO2OBusinessBean> businessList) {
        this.businessList = businessList;
    }

    @Override
    public int getCount() {
        // The backing list must be non-null here; getCount dereferences it, whether it came from
        // the constructor or from setBusinessList.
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

        BusinessListViewHolder viewHolder;
        if (convertView == null) {
            // Rows are inflated against the application-wide context with no parent, and the
            // holder is stored in the tag so the else branch can reuse it.
            convertView = View.inflate(AppContext.instance, R.layout.item_lv_right_business_list, null);
            viewHolder = new BusinessListViewHolder();
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_business_pic);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_business_name);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_business_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BusinessListViewHolder) convertView.getTag();
        }

        // Name and description are read again on every bind, so a recycled row always shows the
        // current position's bean.
        String business_name = businessList.get(position).getName();
        String business_desc = businessList.get(position).getDesc();

        viewHolder.name.setText(business_name);
        viewHolder.desc.setText(business_desc);
        // Visibility is set in both branches because a recycled row may have been hidden for an
        // earlier item. For example, a null or "" description gives GONE, and the next row with
        // text must become VISIBLE again.
        if (TextUtils.isEmpty(business_desc)){
            viewHolder.desc.setVisibility(View.GONE);
        }else{
            viewHolder.desc.setVisibility(View.VISIBLE);
        }
        imageLoader.displayImage(businessList.get(position).getPic(), viewHolder.picture, displayOptions);
        return convertView;
    }

    private class BusinessListViewHolder {
        ImageView picture;
        TextView name;
        TextView desc;
    }
}
