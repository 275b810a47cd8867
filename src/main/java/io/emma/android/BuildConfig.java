package io.emma.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "io.emma.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 109;
  public static final String VERSION_NAME = "4.4.3";
  public static final int EMMA_BUILD = 109;
  public static final String EMMA_VERSION = "4.4.3";
}
