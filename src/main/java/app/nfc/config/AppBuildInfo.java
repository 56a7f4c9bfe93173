/*
 * Compile-time constants that describe this build: the debug and mock switches, application ids,
 * build type and flavor, version code and name, and the two server endpoints.
 */
package app.nfc.config;

/**
 * 应用构建信息常量类
 */
public final class AppBuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jalmetro.open.nfc.ui";
    /**
     * 已废弃的包名 【请不要使用】
     */
    @Deprecated
    public static final String LEGACY_APPLICATION_ID = "com.jalmetro.open.nfc.ui";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    /**
     * VERSION_CODE and VERSION_NAME describe the same release and change together.
     */
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.3";
    public static final boolean IS_MOCK = false;
    public static final String SERVER_URL = "https://tsm.example:7004/apkp/nfcServer/";
    public static final String BUSINESS_SERVER_URL = "https://tsm.example:7004/apkp/businessServer/applicationBusiness.action";
}
