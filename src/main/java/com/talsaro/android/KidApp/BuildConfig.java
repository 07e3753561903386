package com.talsaro.android.KidApp;

/**
 *
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talsaro.android.KidApp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BaiDu";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.3";
  public static final boolean LOG_DEBUG = false;
}
