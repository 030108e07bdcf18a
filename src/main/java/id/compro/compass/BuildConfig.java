package id.compro.compass;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.compro.compass";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 101048;
  public static final String VERSION_NAME = "1.1.48";
  public static final String BASE_URL = "https://api.service.example/v1";
  public static final String CLIENT_KEY = "CLIENT_KEY_PLACEHOLDER";
}
