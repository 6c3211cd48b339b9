/*
 * Flags clicks that arrive under 800 ms after the previous call, using one timestamp shared by the
 * whole app.
 */
package com.quabemex.news.dianjing.util;

public class ClickGuard {
    /** 最后一次点击的时间 */
    private static long lastClickTime;

    /**
     * 判断是否是过快点击（两次点击间隔小于800ms）
     *
     * @return
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        // The timestamp is updated on every call, so clicks 500 ms apart keep returning true. A
        // zero gap, or the first call after resetClickTime, returns false.
        return 0 < timeD && timeD < 800;
    }

    /**
     * 重置最近一次点击的时间
     */
    public static void resetClickTime() {
        lastClickTime = 0;
    }
}
