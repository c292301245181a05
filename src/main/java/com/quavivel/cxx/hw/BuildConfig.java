package com.quavivel.cxx.hw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavivel.cxx.hw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 202607151;
  public static final String VERSION_NAME = "8.32";
}
