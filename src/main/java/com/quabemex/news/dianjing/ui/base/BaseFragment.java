package com.quabemex.news.dianjing.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    /**
     * initViews runs after createView() has returned the view and before that view is handed back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = createView();
        initViews();
        return view;
    }

    /**
     * 设置当前的fragment视图（子类必须实现）
     */
    public abstract View createView();

    /**
     * 初始化子类的控件、变量（子类必须实现）
     */
    public abstract void initViews();

    /**
     * afterCreate runs only after super.onActivityCreated has finished, so subclasses can hook in without
     * overriding onActivityCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterCreate();
    }

    /**
     * Fragment创建之后的调用（子类可选）
     */
    public void afterCreate() {}
}
