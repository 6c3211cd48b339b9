package com.quabemex.news.dianjing;

/**
 * 资源引用：自定义控件读取的属性数组（由 res/values/attrs.xml 生成）。
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class Styleables {

        private Styleables() {
        }

        /** BounceBackViewPager: 0 回弹游移的像素 (dimension), 1 回弹动画时长 (integer, ms)。 */
        public static final int[] BounceBackViewPager = R.styleable.BounceBackViewPager;
    }
}
