package de.brineRia.app.wernigerode;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.brineRia.app.wernigerode";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "StoreConfig";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "2";
}
