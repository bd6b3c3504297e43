/*
 * Sends upgrade status reports to the server given by HttpConstants.getReportURL. report builds a
 * map of device fields, version codes, package name, signature and a ReportStatus value, then
 * posts it on the WorkQueue thread. checkInstallEvent compares the version code saved in
 * PrefEditor's public file with the installed one. After an upgrade, reportInstallEvent posts an
 * INSTALL_SUCCESS report and saves the new version only if the post succeeds, so a failed report
 * is retried on the next check.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.StrictMode;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {
  public static final String TAG = "ReportUtils";

  /**
   * Each status is a distinct power of two.
   */
  public interface ReportStatus {
    // 下载失败
    public static final int DOWNLOAD_FAILURE = 1;

    // 下载成功
    public static final int DOWNLOAD_SUCCESS = 2;

    // 安装失败
    public static final int INSTALL_FAILURE = 4;

    // 安装成功
    public static final int INSTALL_SUCCESS = 8;
  }

  /**
   * Everything is collected on the calling thread; only the HTTP post runs on the WorkQueue
   * thread. A missing unique_key is sent as an empty string.
   */
  public static void report(final Context context, final String appKey, final String secretKey,
      final int preVersionCode, final int newVersionCode, int status) {
    final String pkgName = context.getPackageName();
    final Map<String, Object> map = new HashMap<String, Object>();
    String uniqueKey = InfoCollect.getUniqueKey(context, pkgName);
    if (uniqueKey == null) {
      NuLog.w(TAG, "unique_key is null.");
      uniqueKey = "";
    }
    map.put("unique_key", uniqueKey);
    Map<String, Object> parameter = InfoCollect.getPhoneParameter(context);
    map.putAll(parameter);
    map.put("upgrade_type", 0);
    map.put("from_version_code", preVersionCode);
    map.put("version_code", newVersionCode);
    map.put("from_version_name", InfoCollect.getVersionName(context));
    map.put("package_name", pkgName);
    map.put("upgrade_status", status);
    map.put("apk_sign", CommonUtils.getPackageSign(context));
    NuLog.d(TAG, "report()" + "\nappKey:" + appKey + "\n" +
        "preVersionCode:" + preVersionCode + "\n" + "newVersionCode:" + newVersionCode + "\n" +
        "apk_sign:" + CommonUtils.getPackageSign(context) + "\n" + "status:" + status);

    WorkQueue.getInstance().add(new Runnable() {

      @Override
      public void run() {
        HttpUtils.postReport(map, HttpConstants.getReportURL(), appKey, secretKey);
      }
    });
  }

  public static void checkInstallEvent(final Context context, final String appKey,
      final String secretKey) {
    // Relaxes StrictMode for disk reads only around the two preference reads, then restores the
    // caller's policy.
    StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
    StrictMode.allowThreadDiskReads();
    final int preVersionCode = PrefEditor.readPublicInt(context,
        "version_code", -1);
    final String preVersionName = PrefEditor.readPublicString(context,
            "from_version_name", "");
    StrictMode.setThreadPolicy(oldPolicy);
    final String pkgName = context.getPackageName();
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(pkgName, 0);
      final int versionCode = packageInfo.versionCode;
      final String versionName = packageInfo.versionName;

      NuLog.i(TAG, "preVersionCode:" + preVersionCode + ", newVersionCode:"
          + versionCode);
      // -1 means no version has been saved yet. E.g. saved 5 and installed 7 reports an upgrade
      // from 5 to 7. A saved -1, or an installed version of 5 or lower, just records the installed
      // version.
      if (preVersionCode != -1
              && versionCode > preVersionCode) {
        // Building the report runs on a new thread rather than the caller's; the post itself is
        // then queued on WorkQueue.
        new Thread(new Runnable() {

          @Override
          public void run() {
            reportInstallEvent(context, appKey, secretKey, preVersionCode,
                    versionCode, pkgName, preVersionName, versionName);
          }
        }).start();
      } else {
        NuLog.d(TAG, "no install event to be report.");
        PrefEditor.writePublicInt(context,
                "version_code", packageInfo.versionCode);
        PrefEditor.writePublicString(context,
            "from_version_name", packageInfo.versionName);
      }
    } catch (Exception e) {
      NuLog.w(TAG, "catch an exception when check install event.");
      e.printStackTrace();
    }
  }

  private static void reportInstallEvent(final Context context, final String appKey,
      final String secretKey, final int preVersionCode, final int versionCode, String pkgName,
      final String preVersionName, final String versionName) {

    final Map<String, Object> map = new HashMap<String, Object>();
    Map<String, Object> parameter = InfoCollect.getPhoneParameter(context);
    map.putAll(parameter);
    map.put("upgrade_type", 0);
    map.put("from_version_code", preVersionCode);
    map.put("version_code", versionCode);
    map.put("from_version_name", preVersionName);
    String uniqueKey = InfoCollect.getUniqueKey(context, pkgName);
    // Unlike report, a null unique_key is only logged and still put as null, not replaced by an
    // empty string.
    if (uniqueKey == null || uniqueKey != null && uniqueKey.equals("")) {
      NuLog.e(TAG, "unique_key in AndroidManifest.xml can't be null or empty,"
          + " please setup.");
    }
    map.put("unique_key", uniqueKey);
    map.put("package_name", pkgName);
    map.put("upgrade_status", ReportStatus.INSTALL_SUCCESS);
    map.put("apk_sign", CommonUtils.getPackageSign(context));
    WorkQueue.getInstance().add(new Runnable() {

      @Override
      public void run() {
        NuLog.d(TAG, "report install event.");
        boolean ret = HttpUtils.postReport(map, HttpConstants.getReportURL(),
            appKey, secretKey);
        // Saving only on success keeps the old version code, so checkInstallEvent reports the same
        // upgrade again after a failed post.
        if (ret) {
          PrefEditor.writePublicInt(context, "version_code", versionCode);
          PrefEditor.writePublicString(context,
              "from_version_name", versionName);
        }
      }
    });
  }
}
