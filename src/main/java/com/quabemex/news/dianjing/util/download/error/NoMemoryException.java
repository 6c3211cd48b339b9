/*
 * Subtype of DownloadException built from a message alone, catchable apart from other failures.
 */
package com.quabemex.news.dianjing.util.download.error;

/**
 * SD卡空间不足异常
 */
public class NoMemoryException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public NoMemoryException(String message) {
        super(message);
    }

}
