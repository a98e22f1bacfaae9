package com.belroro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belroro.wx10257";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wx10257";
  public static final int VERSION_CODE = 217;
  public static final String VERSION_NAME = "3.2.5.0";
}
