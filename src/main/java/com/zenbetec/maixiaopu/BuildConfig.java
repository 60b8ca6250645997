package com.zenbetec.maixiaopu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenbetec.maixiaopu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.8.2";
  public static final boolean USE_TEST_SERVER = false;
}
