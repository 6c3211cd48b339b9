/*
 * Maps a download URL to a file in downloadDir. The same path is used to test whether the file
 * exists and to start the system installer.
 */
package com.quabemex.news.dianjing.util.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.quabemex.news.dianjing.AppConfig;

import java.io.File;

/**
 * 下载文件存于 downloadDir，文件名为地址经 AppConfig.fileNameGenerator 生成的名字
 */
public final class DownloadHelper {

    public static String downloadDir = Environment.getExternalStorageDirectory() + File.separator + AppConfig.SAVE_DIR;

    static {
        // The folder is created once, when the class loads; if downloadDir is reassigned later,
        // the new folder is not created here.
        new File(downloadDir).mkdirs();
    }

    private DownloadHelper() {
    }

    private static File fileFor(String url) {
        return new File(downloadDir, AppConfig.fileNameGenerator.generate(url));
    }

    public static boolean isFileDownloaded(String url) {
        return fileFor(url).isFile();
    }

    /**
     * 打开系统安装界面安装 url 对应的已下载 APK
     */
    public static void install(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(fileFor(url)), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
