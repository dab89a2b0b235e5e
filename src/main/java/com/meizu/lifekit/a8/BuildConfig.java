package com.meizu.lifekit.a8;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meizu.lifekit.a8";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alone";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.1.1";
}
