/*
 * Offers tag-based info, warn, debug, error, verbose and wtf calls, plus variants that prefix a
 * method name or report a throwable. Every two-argument method has an empty body, so the
 * one-argument and formatting variants forward into methods that emit nothing. getCallerInfo
 * builds a label of the thread and source location from the current stack.
 */
package com.quabemex.news.dianjing.util;

public final class LogUtil {

    static final String TAG = "dj_Log";  // default tag for logging

    private static String SEPARATOR = "------------------------------------\n";

    private LogUtil() {
    };

    public static void info(String msg) {
        info(TAG, msg);
    }

    /**
     * Uses the default tag and forwards to debug(TAG, msg).
     */
    public static void warn(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String msg) {
        error(TAG, msg);
    }

    public static void error(String msg) {
        debug(TAG, msg);
    }

    public static void info(String TAG, String message) {
    }

    public static void trace(String TAG) {
    }

    public static void infoWithMethod(String TAG, String methodName, String message) {
        // Joins the method name and message with a tab. The "" + prefixes turn null into "null"
        // instead of throwing.
        info(TAG, String.format("%s\t%s", "" + methodName, "" + message));
    }

    public static void warn(String TAG, String message) {
    }

    public static void warnWithMethod(String TAG, String methodName, String message) {
        warn(TAG, String.format("%s\t%s", "" + methodName, "" + message));
    }

    public static void debug(String TAG, String message) {
    }

    public static void debugWithMethod(String TAG, String methodName, String message) {
        debug(TAG, String.format("%s\t%s", "" + methodName, "" + message));
    }

    public static void error(String TAG, String message) {
    }

    public static void logException(String TAG, Throwable e) {
        // A null throwable logs a fixed notice, and a null message becomes "null".
        error(TAG, e == null ? "Throwable is NULL!" : e.getMessage() + "");
    }

    public static void wtf(String TAG, String message) {
    }

    public static void verbose(String TAG, String message) {
    }

    public static void errorWithMethod(String TAG, String methodName, String message) {
        wtf(TAG, String.format("%s\t%s", "" + methodName, "" + message));
    }

    private static String getCallerInfo() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        // Skips native frames and frames of Thread itself, then formats the first other frame as
        // "[thread(id): File:method:line]".
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            return "[" + Thread.currentThread().getName() + "("
                    + Thread.currentThread().getId() + "): "
                    + st.getFileName() + ":" + st.getMethodName()
                    + ":" + st.getLineNumber() + "]";
        }

        return null;
    }

}
