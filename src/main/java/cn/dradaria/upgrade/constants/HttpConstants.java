/*
 * Holds the upgrade service's endpoint paths, request parameter and header names, and timeouts,
 * and builds full endpoint URLs. Each URL getter joins a host with a path. The host is the test
 * domain while debug(true) is in effect and the release domain otherwise. Either domain is
 * replaced by the upgrade.server system property when that property is set. The debug flag is
 * static, so one call changes every later URL built in the process.
 */
package cn.dradaria.upgrade.constants;

public class HttpConstants {

    public static final String HTTP_DOMAIN_TEST = "https://ausp-test.upgrade.example/";
    public static final String HTTP_DOMAIN_RELEASE = "https://ausp.upgrade.example/";

    public static final String GETVERSION = "service/get_version.do";

    public static final String GET_VERSION_WITH_CONFIG = "service/get_version_with_config.do";

    public static final String GET_UPDATE_REPORT = "service/upgrade_report.do";

    public static final String PACKAGE_UNIQUE_KEY = "unique_key"; // 包唯一标识

    public static final String PACKAGE_NAME = "package_name"; // 包名称

    public static final String FROM_VERSION_CODE = "from_version_code"; // 原包的版本号

    public static final String PACKAGE_VERSION_CODE = "version_code"; // 包的版本号

    public static final String FROM_VERSION_NAME = "from_version_name"; // 原包的版本名称

    public static final String PHONE_IMEI = "imei";

    public static final String PHONE_AAID = "aaid";

    public static final String PHONE_VAID = "vaid";

    public static final String PHONE_OAID = "oaid";

    public static final String PACKAGE_MD5 = "check_sum"; // 升级包完整性校验码

    public static final String PACKAGE_PATCH_MD5 = ""; // 升级包增量包完整性校验码

    public static final String PACKAGE_SIGN = "apk_sign"; // 升级包来源签名值

    public static final String PHONE_TYPE = "mobile_type"; // 手机型号

    public static final String PHONE_ROM = "rom"; // 手机ROM

    public static final String MESSAGE_TRIGGER = "message_trigger";

    public static final String UPGRADE_SERVICE_CONFIG = "upgrade_service_config";

    public static final String UPGRADE_TYPE = "upgrade_type";

    public static final String PATCH_VALUE = "patch_value";

    public static final String MSG_REQUEST_LIST = "msg_request_list";

    public static final String UPGRADE_STATUS = "upgrade_status";

    public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";

    public static final String DEVICE_TYPE = "device";

    public static final String FILE_CONTENT_TYPE = "application/ausp";

    public static final int HTTP_TIME_OUT = 15000;

    public static final int HTTP_READ_TIME_OUT = 5000;

    /**
     * Selects the test domain in all three URL getters. It defaults to false, so the release
     * domain is used until debug(true) is called.
     */
    private static boolean sDebug = false;

    /**
     * URLs are not cached; each getter rebuilds its URL, so a change here shows up in the next URL
     * built.
     */
    public static void debug(boolean debug) {
        sDebug = debug;
    }

    /**
     * The system property "upgrade.server" (e.g. "http://127.0.0.1:PORT/"), when set, replaces
     * either host.
     */
    private static String host(String domain) {
        // System.getProperty returns the domain argument only when the property is unset. Paths
        // are appended with no slash between, so an override must end in '/': for example, an
        // override X/ makes getCheckVersionURL return X/service/get_version.do.
        return System.getProperty("upgrade.server", domain);
    }

    public static String getCheckVersionURL() {

        if (sDebug) {
            return host(HTTP_DOMAIN_TEST) + GETVERSION;
        }
        
        return host(HTTP_DOMAIN_RELEASE) + GETVERSION;
    }

    public static String getVersionURLWithConfig() {

        if (sDebug) {
            return host(HTTP_DOMAIN_TEST) + GET_VERSION_WITH_CONFIG;
        }

        return host(HTTP_DOMAIN_RELEASE) + GET_VERSION_WITH_CONFIG;
    }

    public static String getReportURL() {

        if (sDebug) {
            return host(HTTP_DOMAIN_TEST) + GET_UPDATE_REPORT;
        }

        return host(HTTP_DOMAIN_RELEASE) + GET_UPDATE_REPORT;
    }

    public static String getDownloadUrl() {
        return null;
    }

}
