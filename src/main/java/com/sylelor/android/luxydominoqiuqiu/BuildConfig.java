package com.sylelor.android.luxydominoqiuqiu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sylelor.android.luxydominoqiuqiu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sylelorStore";
  public static final int VERSION_CODE = 213;
  public static final String VERSION_NAME = "5.6.0";
}
