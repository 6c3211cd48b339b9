/*
 * Binds LeftJsonInfoBean items to list rows that show a picture, a title and a detail line. The
 * context and the image display options come from the caller, and the items arrive later through
 * setItems. setItems must run before the list first asks for its count. A view holder stored in
 * each row's tag avoids repeated view lookups when rows are recycled.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.LeftJsonInfoBean;

import java.util.List;

public class LeftListAdapter extends BaseAdapter {
    private List<LeftJsonInfoBean> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Uses the shared ImageLoader singleton, so the loader's caches are common to every adapter
     * that uses it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * The options are supplied by the caller, so placeholder and caching behaviour for the row
     * pictures are decided outside this class.
     */
    public LeftListAdapter(Context context, DisplayImageOptions options) {
        this.context = context;
        this.options = options;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the reference. A later notifyDataSetChanged is needed for visible rows to
     * update.
     */
    public void setItems(List<LeftJsonInfoBean> ps) {
        items = ps;
    }

    @Override
    public int getCount() {
        // items stays null until setItems is called, so a count request before that throws.
        return items.size();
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
        ListItemHolder viewHolder;
        if (convertView == null) {
            // Inflates without a parent, so the row keeps only the sizes declared in its own
            // layout.
            convertView = inflater.inflate(R.layout.item_lv_left_list_pic_and_text, null);
            viewHolder = new ListItemHolder();
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.iv_left_picurl);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_left_title);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.tv_left_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListItemHolder) convertView.getTag();
        }
        // The picture, detail and title are rebound on every call, so a recycled row never keeps
        // text or an image from the item it showed before.
        imageLoader.displayImage(items.get(position).getPicurl(), viewHolder.pic, options);
        viewHolder.detail.setText(items.get(position).getDetail());
        viewHolder.title.setText(items.get(position).getTitle());
        return convertView;
    }

    class ListItemHolder {
        private ImageView pic;
        private LinearLayout container;
        private TextView title;
        private TextView detail;
    }

}
