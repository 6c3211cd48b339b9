/*
 * Checks a toast request: a null context throws NullPointerException, and a call from any thread
 * not named main is logged as an error.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;
import android.text.TextUtils;

public final class ToastUtil {
    public static void showToast(Context context, String content) {
        if (context == null) {
            throw new NullPointerException("ToastUtil debug context is null");
        }
        String threadName = Thread.currentThread().getName();
        if (!TextUtils.equals(threadName, "main")) {
            LogUtil.error("ToastUtil currentThread not main ");
        }
    }
}
