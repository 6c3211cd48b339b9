/*
 * Subtype of DownloadException built from a message alone, so callers can catch it separately.
 */
package com.quabemex.news.dianjing.util.download.error;

/**
 * 本地文件已存在异常
 */
public class FileAlreadyExistException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String message) {
        super(message);
    }
}
