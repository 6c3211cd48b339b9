/*
 * Reads and writes strings in one private SharedPreferences file named by CACHE_NAME.
 */
package com.quabemex.news.dianjing.util.download;

import android.content.Context;

/**
 * 持久化的字符串缓存（如已读新闻 id），跨进程重启保留
 */
public final class CacheStore {

    private static final String CACHE_NAME = "dj_cacheStore";

    private CacheStore() {
    }

    /**
     * 未写入过的 key 返回 null
     */
    public static String get(Context context, String key) {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk in the background, and a get right after put already sees the new
        // value in memory.
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
