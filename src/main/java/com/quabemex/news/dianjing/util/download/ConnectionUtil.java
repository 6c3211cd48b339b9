/*
 * Reports whether any network is connected, whatever its type.
 */
package com.quabemex.news.dianjing.util.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectionUtil {

    private ConnectionUtil() {
    }

    /**
     * 当前有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false; unlike CommonUtil.isWifiConnected, the network type is
        // not checked.
        return info != null && info.isConnected();
    }
}
