/*
 * Downloads one URL to a file on a new thread and reports progress, failure or completion to the
 * listener, always from that thread. Only HTTP 200 counts as success. Any exception deletes the
 * partial file and passes its name to onError. onDownloadDone is called only after the whole body
 * has been written.
 */
package com.quabemex.news.dianjing.util;

import com.quabemex.news.dianjing.util.download.error.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程把 url 下载到 destPath，回调在下载线程上执行
 */
public class FileDownloader {

    public interface DownloadListener {
        void onDownloadDone();

        void onError(String filename, Exception e, String message);

        void onProgress(DownloadProgress progress);
    }

    public static class DownloadProgress {
        /** 已下载百分比 0..100 */
        public int currentFileProgress;
    }

    public static void download(final DownloadListener listener, final URL url, final String destPath) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(destPath);
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connecting and reading each give up after 15 seconds without progress; the
                    // resulting exception goes to onError.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new DownloadException("HTTP " + code);
                    }
                    // getContentLength returns -1 when the server sends no length; in that case no
                    // progress is reported at all.
                    long total = conn.getContentLength();
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        DownloadProgress progress = new DownloadProgress();
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Progress fires only when the whole percentage changes: 512 of 1000
                            // bytes gives 51, so there are at most 100 calls. The same
                            // DownloadProgress object is passed each time, so a listener that
                            // keeps it will see it change.
                            if (total > 0 && (int) (done * 100 / total) != progress.currentFileProgress) {
                                progress.currentFileProgress = (int) (done * 100 / total);
                                listener.onProgress(progress);
                            }
                        }
                    } finally {
                        // The streams are closed in finally, so a failed write still releases the
                        // file before the catch below deletes it.
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    file.delete();
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null.
                    listener.onError(file.getName(), e, String.valueOf(e.getMessage()));
                    return;
                }
                listener.onDownloadDone();
            }
        }.start();
    }
}
