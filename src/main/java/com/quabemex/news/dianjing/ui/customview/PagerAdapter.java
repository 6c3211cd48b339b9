/*
 * An abstract adapter that supplies paged item views to a container. Each ViewGroup overload casts
 * the container and forwards to its View overload, so a subclass may override either form.
 * Subclasses must give getCount and isViewFromObject, and must override instantiateItem and
 * destroyItem or those calls throw. Registered DataSetObservers are told of data changes through
 * notifyDataSetChanged.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	
    public void startUpdate(ViewGroup container) {
    	startUpdate((View)container);
    }
    
    public Object instantiateItem(ViewGroup container, int position) {
    	return instantiateItem((View)container, position);
    }
    
    public void destroyItem(ViewGroup container, int position, Object object) {
		destroyItem((View)container, position, object);
    }
    
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
		setPrimaryItem((View)container, position, object);
    }
    
    public void finishUpdate(ViewGroup container) {
		finishUpdate((View)container);
    }
    
    public void startUpdate(View container) {
    }
    
    /**
     * Reached only when neither instantiateItem overload is overridden, since the ViewGroup form
     * forwards here.
     */
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }
    
    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }
    
    public void setPrimaryItem(View container, int position, Object object) {
    }
    
    public void finishUpdate(View container) {
    }
    
    public abstract int getCount();
    
    public abstract boolean isViewFromObject(View view, Object object);
    
    /**
     * The default keeps no state, and restoreState below likewise ignores what it is given.
     */
    public Parcelable saveState() {
        return null;
    }
    
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;
    
    /**
     * By default every item is reported as POSITION_UNCHANGED (-1); POSITION_NONE (-2) is the
     * other marker a subclass can return.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }
    
    private DataSetObservable observable=new DataSetObservable();
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
    
	/**
	 * Package-private, so only classes in this package can subscribe to notifyDataSetChanged.
	 */
	void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}
	
    void unregisterDataSetObserver(DataSetObserver observer) {
    	observable.unregisterObserver(observer);
	}

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
