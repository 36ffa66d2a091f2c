/*
 * Holds the server endpoints and the local directories the app reads and writes. Every URL is
 * built from one server base, and every directory from one app folder on external storage.
 */
package com.brimefen.portal.lty;

/**
 * 应用配置：服务器地址与本地缓存目录
 */
public final class Constants {

    private Constants() {
    }

    public static final String PACKAGE_NAME = "com.brimefen.portal.lty";

    // 后台服务（本机 18080 端口）
    private static final String SERVER = "http://127.0.0.1:18080";
    public static final String BASE_URL = SERVER + "/lty/";
    public static final String BASE_DOWN_URL = SERVER + "/files";
    public static final String MSG_URL = SERVER + "/msg/";
    public static final String SECURITY_QUERY_URL = SERVER + "/security/lg_query.do";

    // H5 页面
    public static final String H5_URL = SERVER + "/h5";
    public static final String NJFW = H5_URL + "/njfw/index?page=njfw";
    public static final String NZB = H5_URL + "/nzb/index?page=nzb";
    /**
     * A format pattern: %s is replaced by the ticket.
     */
    public static final String QUE_FINANCE_URL = H5_URL + "/finance/index?ticket=%s";
    public static final String HOW_TO_TRADE_URL = H5_URL + "/help/how_to_trade";

    // 本地目录：外部存储上的应用目录 Android/data/<包名>（没有 EXTERNAL_STORAGE 时用临时目录）
    private static final String STORAGE = System.getenv("EXTERNAL_STORAGE") != null
            ? System.getenv("EXTERNAL_STORAGE") : System.getProperty("java.io.tmpdir");
    /**
     * The app folder is STORAGE/Android/data/<package>. With EXTERNAL_STORAGE set to /storage/x it
     * becomes /storage/x/Android/data/com.brimefen.portal.lty; without that variable the JVM temp
     * directory takes the place of the storage root.
     */
    private static final String APP_DIR = STORAGE + "/Android/data/" + PACKAGE_NAME;
    /**
     * Only CACHE_PATH ends in a slash; the other folders are used without one.
     */
    public static final String CACHE_PATH = APP_DIR + "/cache/";
    public static final String DOWN_FILE_PATH = APP_DIR + "/download";
    public static final String AREA_FILE_PATH = APP_DIR + "/area";
    public static final String AD_QRY_FILE_PATH = APP_DIR + "/ad";
    public static final String HOME_CONFIG_FILE_PATH = APP_DIR + "/home";
    public static final String MSG_LIST_FILE_PATH = APP_DIR + "/msg";
    public static final String IFLYTEK_CACHE_PATH = APP_DIR + "/iflytek";
    // 图片缓存，相对外部存储根目录
    public static final String HTTP_CATCHE_PATH = "Android/data/" + PACKAGE_NAME + "/cache/images";
}
