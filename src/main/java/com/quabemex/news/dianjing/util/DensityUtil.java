/*
 * Converts between dp and pixels using the display density.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;

public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values: 3 dp at density 1.5 is 4.5, plus 0.5
        // gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px 转 dp
     */
    public static float toDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Resources.getDimension 的结果已是像素值，取整为 int 像素
     */
    public static int convertDimension(Context context, float dimension) {
        // The context is not used; the value is only rounded, so 12.6 becomes 13.
        return (int) (dimension + 0.5f);
    }
}
