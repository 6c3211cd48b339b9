package com.quabemex.news.dianjing;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quabemex.news.dianjing";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "V1.0.0";
  public static final String CHANNEL_ID = "040100001001";
}
