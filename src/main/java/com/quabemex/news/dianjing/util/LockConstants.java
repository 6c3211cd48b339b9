/*
 * Holds the number-lock mode values and the preferences file name that NumberLockPrefs opens.
 */
package com.quabemex.news.dianjing.util;

public class LockConstants {
    /** No Mode */
    public static final int MODE_NONE = 0;
    /** Single Number Mode */
    public static final int MODE_SINGLE = 1;
    /** Double Number Mode */
    public static final int MODE_DOUBLE = 2;
    public static final String PREFS_NAME = "numberlock";
}
