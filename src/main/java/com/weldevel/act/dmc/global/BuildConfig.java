package com.weldevel.act.dmc.global;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.weldevel.act.dmc.global";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.15.462698";
  public static final int VERSION_CODE = 462702;
}
