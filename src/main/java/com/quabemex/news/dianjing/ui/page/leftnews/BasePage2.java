/*
 * Base for a page that builds its own view and loads its own data. It holds the Context it was
 * made with and an optional LoadListener that subclasses call when a load starts, succeeds or
 * fails; onResume and onPause are empty hooks.
 */
package com.quabemex.news.dianjing.ui.page.leftnews;

import android.content.Context;
import android.view.View;

public abstract class BasePage2 {

    protected Context context;
    protected LoadListener loadListener;

    public BasePage2(Context context) {
        this.context = context;
    }

    public abstract View createView();

    public abstract void loadData();

    public LoadListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void onResume(){

    }

    public void onPause(){

    }

    public static abstract class LoadListener {
        public abstract void onLoadStart();

        public abstract void onLoadSuccess();

        public abstract void onLoadFailed();
    }

}
