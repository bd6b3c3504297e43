/*
 * Key strings and command numbers shared by the upgrade service code. Any reader and writer of the
 * same key must use identical text, because a changed string stops a lookup from matching.
 */
package cn.dradaria.upgrade.service;

/**
 * Defined some constant variable for UpgradeService.
 *
 */
public class UpgradeConsDef {
    public static final String KEY_VERSION_DATA = "versionData";
    public static final String KEY_CONFIGURATION_DATA = "ConfigurationData";
    public static final String KEY_DOWNLOAD_REQUEST = "downloadRequest";
    public static final String KEY_DOWNLOAD_PROXY = "downLoadBinderProxy";

    /**
     * CMD_DOWNLOAD and CMD_INSTALL are distinct ints, 1 and 2. Any further command needs a number
     * not already used.
     */
    public static final String KEY_CMD = "cmd";
    public static final int CMD_DOWNLOAD = 1;
    public static final int CMD_INSTALL = 2;
    public static final String PAUSE_ACTION = "command_pause";

    public static final String KEY_DEBUG = "DEBUG";
    /**
     * Define JOB's notification.
     */
    public static final String KEY_JOB_PID = "job_pid";
    public static final String KEY_NOTIFICATION_TITLE = "notification_title";
    public static final String KEY_NOTIFICATION_ICON = "notification_icon";

    /**
     * Define UpgradeService constant values.
     */
    public static final String KEY_AUTHID = "authid";
    /**
     * The authentication keys are lowercase, while KEY_DEBUG is uppercase. Lookups must use the
     * exact case.
     */
    public static final String KEY_AUTHKEY = "authkey";
}
