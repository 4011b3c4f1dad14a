package com.lordavia.bass;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lordavia.realbassguitar.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.1.2";
  // Fields from default config.
  public static final String PRO_APPLICATION_ID = "com.lordavia.realbassguitar.pro";
}
