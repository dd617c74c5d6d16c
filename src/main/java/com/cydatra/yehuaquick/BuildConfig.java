package com.cydatra.yehuaquick;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cydatra.yehuaquick";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1270;
  public static final String VERSION_NAME = "7.7.3";
}
