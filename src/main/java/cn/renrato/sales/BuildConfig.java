package cn.renrato.sales;

public final class BuildConfig {
  public static final String APPLICATION_ID = "cn.renrato.sales.test";

  public static final String BUILD_TYPE = "debug";

  public static final boolean DEBUG;

  public static final int VERSION_CODE = 13;

  public static final String VERSION_NAME = "1.5.0";

  static {
    DEBUG = Boolean.parseBoolean("true");
  }
}
