/*
 * Integer result codes for the upgrade flow. The 1000–1008 block covers network, version parsing
 * and download failures, and the 2001–2006 block covers what an update check can report, such as a
 * missing key or no update available.
 */
package cn.dradaria.upgrade.constants;

/**
 * Every value is a distinct compile-time int constant, so callers can switch on them. A new code
 * should stay in its block and not reuse a number.
 */
public class ErrorCode {
    /**
     * 网络异常
     */
    public static final int NET_ERROR = 1000;

    /**
     * 版本解析异常
     */
    public static final int CHECK_VERSION_PARSE_ERROR = 1001;

    /**
     * 当前有区间段任务正在下载中
     */
    public static final int DOWNLOAD_HASRUNNING_ERROR = 1002;

    /**
     * 下载地址为为空
     */
    public static final int DOWNLOAD_URL_EMPTY = 1003;

    /**
     * 下载返回其他HTTP状态码
     */
    public static final int DOWNLOAD_HTTP_CODE_OTHER = 1004;

    /**
     * 包的checksum值校验失败
     */
    public static final int DOWNLOAD_CHECKSUM_ERROR = 1005;

    /**
     * 当前存在已经过期的任务
     */
    public static final int DOWNLOAD_TASK_EXIST = 1006;

    /**
     * 当前sdcard空间不足
     */
    public static final int DOWNLOAD_SPACE_NOT_ENOUGH = 1007;

    /**
     * 文件系统异常
     */
    public static final int DOWNLOAD_FILESYSTEM_ERROR = 1008;

    /**
     * uniquekey为空
     */
    public static final int CHECK_NO_UNIQUE_KEY_EMPTY = 2001;

    /**
     * 客户端的向服务端传的版本号为空
     */
    public static final int CHECK_NO_VERSIONCODE_EMPTY = 2002;

    /**
     * 服务端提供的文件校验码为空
     */
    public static final int CHECK_NO_CHECKSUM_EMPTY = 2003;

    /**
     * 当前APP没有升级
     */
    public static final int CHECK_NO_UPDATE = 2004;

    /**
     * 证书失效，检测升级
     */
    public static final int SIGN_KEY_USELESS = 2005;
    
    /**
     * 当前升级服务器繁忙
     */
    public static final int CHECK_UPDATE_SERVER_BUSY = 2006;
}
