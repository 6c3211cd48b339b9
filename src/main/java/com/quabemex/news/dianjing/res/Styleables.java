package com.quabemex.news.dianjing.res;

import com.quabemex.news.dianjing.R;

/**
 * 自定义控件读取的属性数组（由 res/values/attrs.xml 生成）。
 */
public final class Styleables {

    private Styleables() {
    }

    /** MyMusicStateIcon: 0 颜色, 1 间距, 2 最大高度, 3 宽度。 */
    public static final int[] myMusicStateIcon = R.styleable.MyMusicStateIcon;
}
