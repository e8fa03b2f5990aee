package com.zentera.lol;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "jl";
  public static final String FLAVOR = "shafa";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.3.1";
  public static final String PACKAGE_NAME = "com.zentera.jl";
}
