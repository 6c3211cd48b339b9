/*
 * Checked exception for download failures, holding a message and an optional extra string; extra
 * is set only by the two-argument constructor and is otherwise null.
 */
package com.quabemex.news.dianjing.util.download.error;

/**
 * 下载异常基类
 */
public class DownloadException extends Exception{

    private static final long serialVersionUID = 1L;

    private String extra;

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, String extra) {
        super(message);
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

}
