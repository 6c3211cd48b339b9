/*
 * Returns the network type name by passing straight to ApiClient.getNetworkTypeName; nothing is
 * computed here.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;

import com.quabemex.news.dianjing.api.ApiClient;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * @return "Wi-Fi", "2G", "3G", "4G", "无" or "未知"
     */
    public static String getNetworkType(Context context) {
        return ApiClient.getNetworkTypeName(context);
    }
}
