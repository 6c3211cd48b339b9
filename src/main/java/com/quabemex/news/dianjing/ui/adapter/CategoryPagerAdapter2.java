/*
 * Supplies a ViewPager with one page per category, taking each page's view from the BasePage2
 * mapped to that category in pagerMap. Tab titles come from the category names, and every tab uses
 * the same indicator drawable. The created view is the page key: instantiateItem adds it to the
 * container and returns it, isViewFromObject compares by identity, and destroyItem removes it.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.RightO2OJsonBean;
import com.quabemex.news.dianjing.ui.page.leftnews.BasePage2;
import com.quabemex.news.dianjing.ui.customview.viewpagerindicator.IconPagerAdapter;

import java.util.List;
import java.util.Map;

/**
 * 栏目适配，滚动标题
 *
 */
public class CategoryPagerAdapter2 extends PagerAdapter implements IconPagerAdapter {
    private List<RightO2OJsonBean.Category> categories;
    // 每个栏目对应的页面
    private Map<RightO2OJsonBean.Category, BasePage2> pagerMap;

    private Context context;

    /**
     * 构造方法
     *
     * @param context   上下文对象
     * @param categories 标题栏目的列表
     * @param pagerMap  Map<Category, BasePage2>
     */
    public CategoryPagerAdapter2(Context context, List<RightO2OJsonBean.Category> categories, Map<RightO2OJsonBean.Category, BasePage2> pagerMap) {
        super();
        this.categories = categories;
        this.pagerMap = pagerMap;
        this.context = context;
    }


    @Override
    public int getIconResId(int index) {
        // The index is ignored, so every tab gets the same indicator drawable.
        return R.drawable.news__tab_indicator;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each category in the list needs an entry in pagerMap. A category without one gives a
        // null page, and the next line then throws.
        BasePage2 pager = pagerMap.get(categories.get(position));
        // createView is called every time the pager instantiates this position, including when a
        // page comes back after destroyItem removed it.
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
        // Positions past the end get a null title rather than an exception. With 5 categories,
        // position 5 returns null.
        if (position >= categories.size()) return null;
        return categories.get(position).getName();
    }

    /**
     * 返回POSITION_NONE，数据变化时重建所有页面
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
