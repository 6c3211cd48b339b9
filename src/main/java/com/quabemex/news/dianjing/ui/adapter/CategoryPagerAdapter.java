/*
 * Supplies a ViewPager with one page per Category in the list, taking each page's view from the
 * BasePage2 that pagerMap holds for that category. The view returned by instantiateItem is itself
 * the key the pager keeps, so adding, removing and matching pages all use that view.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.ui.customview.viewpagerindicator.IconPagerAdapter;
import com.quabemex.news.dianjing.ui.page.leftnews.BasePage2;

import java.util.List;
import java.util.Map;

/**
 * Every tab gets the same indicator icon, and each tab's title is its category's name.
 */
public class CategoryPagerAdapter extends PagerAdapter implements IconPagerAdapter{
	private List<Category> categories;
	private Map<Category, BasePage2> pagerMap;
	private Context context;
	
	@Override
	public int getIconResId(int index) {
		return R.drawable.news__tab_indicator;
	}
	
	public CategoryPagerAdapter(Context context, Map<Category, BasePage2> pagerMap, List<Category> categorys){
		this.context = context;
		this.pagerMap = pagerMap;
		this.categories = categorys;
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Assumes pagerMap has an entry for every category in the list; a missing key gives a null
	 * page here.
	 */
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
		
		BasePage2 pager = pagerMap.get(categories.get(position));
		View view = pager.createView();
		container.addView(view);
		return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
	public CharSequence getPageTitle(int position) {
		// A position past the end of the list gives no title instead of throwing.
		if(position >= categories.size()){
			return null;
		}
		return categories.get(position).getName();
	}
    
    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
     * changed category list is shown.
     */
    @Override
	public int getItemPosition(Object object){   
        return PagerAdapter.POSITION_NONE;
    }  
}
