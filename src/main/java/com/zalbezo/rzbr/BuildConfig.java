package com.zalbezo.rzbr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalbezo.rzbr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xm_eyou_https_br";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "10.0";
}
