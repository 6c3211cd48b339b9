/*
 * Builds a banner-style pager from LeftJsonInfoBean items, each page showing a title and a picture
 * loaded by the shared image loader. Tapping a picture reports a click event through ApiClient and
 * opens the item's link in WebActivity. pagerItems starts null and is set only by setPagerItems,
 * which must run before the pager asks for a count. Click listeners keep only a position and look
 * the item up when tapped, so they use whichever list is current at that moment.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.bean.LeftJsonInfoBean;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.LogUtil;

import java.util.List;

public class LeftPagerAdapter extends PagerAdapter {
    private Context context;
    private List<LeftJsonInfoBean> pagerItems;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    public LeftPagerAdapter(Context mContext, DisplayImageOptions options) {
        this.context = mContext;
        displayOptions = options;
    }

    public void setPagerItems(List<LeftJsonInfoBean> tops) {
        this.pagerItems = tops;
    }

    @Override
    public int getCount() {
        // This throws until setPagerItems has supplied a list.
        return pagerItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtil.warn("container.destroyItem:" + position);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is inflated for each instantiation. Pages are never reused, and destroyItem
        // simply removes them.
        View mView = View.inflate(context,
                R.layout.left_pager_item, null);
        TextView titleTv = (TextView) mView.findViewById(R.id.tv_left_pager_title);
        ImageView picImg = (ImageView) mView.findViewById(R.id.iv_left_pager_picurl);
        titleTv.setText(pagerItems.get(position).getTitle());
        imageLoader.displayImage(pagerItems.get(position).getPicurl(), picImg, displayOptions);
        // A freshly inflated view has no parent yet, so indexOfChild normally returns -1 and the
        // removal is skipped.
        int index = container.indexOfChild(mView);
        if (index >= 0) {
            container.removeView(mView);
        }
        container.addView(mView);
        LogUtil.warn("container.getChildCount:" + container.getChildCount());
        // The listener captures the position, not the bean, so it reads pagerItems again at click
        // time.
        picImg.setOnClickListener(new PagerItemClickListener(position));
        return mView;
    }

    class PagerItemClickListener implements View.OnClickListener {
        int position;

        public PagerItemClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The event id is 11001 plus the position, so page 2 reports 11003. The label joins a
            // fixed prefix with the item's link.
            ApiClient.reportMaidian(context, 11001 + position, "左屏 " + pagerItems.get(position).getLinkurl(), "");
            Intent intent = new Intent();
            intent.setClass(context, WebActivity.class);
            intent.putExtra("url", pagerItems.get(position).getLinkurl());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

}
