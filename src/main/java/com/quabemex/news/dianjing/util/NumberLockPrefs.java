/*
 * Wraps the "numberlock" preferences file in one lazily created instance. init must be called with
 * a context before putString or getString, which both use that file.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数字锁偏好设置
 */
public class NumberLockPrefs {
    private static NumberLockPrefs instance;
    private SharedPreferences prefs;

    private NumberLockPrefs() {
    }

    public static NumberLockPrefs getInstance() {
        if (instance == null) {
            instance = new NumberLockPrefs();
        }

        return instance;
    }

    /**
     * Opens the file only once and ignores later contexts; it returns the shared instance so calls
     * can be chained.
     */
    public NumberLockPrefs init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(LockConstants.PREFS_NAME, Context.MODE_PRIVATE);
        }

        return instance;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        // A missing key reads as "".
        return prefs.getString(key, "");
    }
}
