/*
 * Holds the name of the app's custom JPush message permission as a constant.
 */
package com.quabemex.news.dianjing;

public final class Permissions {
  public static final class JPushPermission {
    public static final String JPUSH_MESSAGE_PERMISSION = "com.quabemex.news.dianjing.permission.JPUSH_MESSAGE";
  }
}
