/*
 * Keeps the user's uid, atok, time and type as a properties file in a hidden folder at the root of
 * external storage. saveUserInfo writes all four keys together, readUserInfo returns them as a
 * map, and clearUserInfo deletes the file. The three methods share only the path from
 * userInfoFile.
 */
package com.quabemex.news.dianjing.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 用户身份（uid、atok、time）存于外部存储，应用数据被清除后仍可读回
 */
public final class LocalStorage {

    private LocalStorage() {
    }

    private static File userInfoFile() {
        return new File(Environment.getExternalStorageDirectory(), "newsdianjing/.userinfo");
    }

    /**
     * 没有保存过时返回空表，从不返回 null
     */
    public static HashMap<String, String> readUserInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        File file = userInfoFile();
        if (!file.isFile()) {
            return map;
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            props.load(in);
        } catch (IOException e) {
            // A read error returns an empty map even if some keys were loaded, because the copy
            // into the map happens only after a full load. Callers therefore never see a partial
            // record.
            return map;
        } finally {
            close(in);
        }
        for (String key : props.stringPropertyNames()) {
            map.put(key, props.getProperty(key));
        }
        return map;
    }

    public static void saveUserInfo(String uid, String atok, String time, String userType) {
        Properties props = new Properties();
        props.setProperty("uid", uid);
        props.setProperty("atok", atok);
        props.setProperty("time", time);
        // The user type is stored under the key "type", so readers must look it up by that name.
        props.setProperty("type", userType);
        File file = userInfoFile();
        // The parent folder is created first because FileOutputStream does not create missing
        // directories.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The whole file is replaced on each save. A write error is only logged, so the caller
            // cannot tell whether the save happened.
            props.store(out, null);
        } catch (IOException e) {
            LogUtil.logException("LocalStorage", e);
        } finally {
            close(out);
        }
    }

    public static void clearUserInfo() {
        userInfoFile().delete();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
