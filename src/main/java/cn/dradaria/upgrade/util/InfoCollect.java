/*
 * Gathers device and app identity for upgrade requests. getPhoneParameter returns device fields as
 * a map. getUniqueKey reads a package's integer meta-data value unique_key as a string, and
 * getVersionName gives the app's own version name. getPostApkInfo puts into a PostApkInfo the
 * app's version data, an MD5 of its installed APK from MD5Util, and the same device fields
 * serialized as JSON. Failures are caught and logged through NuLog, giving a partial, empty or
 * null result rather than an exception, apart from what the getPostApkInfo doc notes.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.dradaria.upgrade.model.PostApkInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCollect {
    private static final String TAG = "InfoCollect";

    /**
     * Only one advertising identifier goes in: vaid if non-empty, else oaid, else the constant
     * CommonUtils.AAID. When nothing throws, the map therefore holds exactly one of the keys vaid,
     * oaid or aaid. If a call throws, whatever was put before it stays in the returned map, so an
     * exception from getDeviceId yields an empty map.
     */
    public static Map<String, Object> getPhoneParameter(Context context) {
        Map<String, Object> params = new HashMap<>();
        try {
            String deviceId = CommonUtils.getDeviceId(context);
            String rom = CommonUtils.getRom();
            String mobileType = CommonUtils.getMobileType();
            NuLog.d(TAG, "getPhoneParameter:IMEI:" + deviceId + " ROM:" + rom + " mobileType:" + mobileType);
            String vaid = CommonUtils.getVaid(context);
            if (TextUtils.isEmpty(vaid)) {
                String oaid = CommonUtils.getOaid(context);
                if (TextUtils.isEmpty(oaid)) {
                    params.put("aaid", CommonUtils.AAID);
                } else {
                    params.put("oaid", oaid);
                }
            } else {
                params.put("vaid", vaid);
            }
            params.put("imei", deviceId);
            params.put("rom", rom);
            params.put("mobile_type", mobileType);
        } catch (Exception e) {
            e.printStackTrace();
            NuLog.e(TAG, "catch an exception:" + e.getMessage());
        }
        return params;
    }

    /**
     * Bundle.getInt yields 0 when unique_key is absent or not an int, so such a manifest gives
     * "0", not null. Null comes only when the package has no meta-data at all or the lookup
     * throws.
     */
    public static String getUniqueKey(Context context, String pkgName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                int key = info.metaData.getInt("unique_key");
                return String.valueOf(key);
            }
        } catch (Exception e) {
            NuLog.w(TAG, "catch an exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns "" only when the lookup throws; a null versionName from the package is passed
     * through unchanged.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            NuLog.w(TAG, "getUniqueKey exception:" + e.getMessage());
            return "";
        }
    }

    /**
     * Returns null if the package lookup fails; a runtime exception from hashing is not caught
     * here and reaches the caller.
     */
    public static PostApkInfo getPostApkInfo(Context context) {
        PostApkInfo postApkInfo = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (applicationInfo != null && packageInfo != null) {
                // Without meta-data the key stays null, as in getUniqueKey.
                String uniqueKey = applicationInfo.metaData == null ? null
                        : String.valueOf(applicationInfo.metaData.getInt("unique_key"));
                int versionCode = packageInfo.versionCode;
                // Null when the APK file does not exist or reading it throws, and that null is
                // then stored as the checksum.
                String checkSum = MD5Util.getFileMD5(packageInfo.applicationInfo.sourceDir);
                postApkInfo = new PostApkInfo();
                postApkInfo.setCheckSum(checkSum);
                postApkInfo.setUniqueKey(uniqueKey);
                postApkInfo.setVersionCode(versionCode);
                postApkInfo.setVersionName(packageInfo.versionName);
                JSONObject jsonObject = new JSONObject();
                // Device fields follow the same vaid, oaid, aaid priority as getPhoneParameter,
                // but go into JSON.
                try {
                    String deviceId = CommonUtils.getDeviceId(context);
                    String vaid = CommonUtils.getVaid(context);
                    if (TextUtils.isEmpty(vaid)) {
                        String oaid = CommonUtils.getOaid(context);
                        if (TextUtils.isEmpty(oaid)) {
                            jsonObject.put("aaid", CommonUtils.AAID);
                        } else {
                            jsonObject.put("oaid", oaid);
                        }
                    } else {
                        jsonObject.put("vaid", vaid);
                    }
                    jsonObject.put("imei", deviceId);
                    String rom = CommonUtils.getRom();
                    String mobileType = CommonUtils.getMobileType();
                    jsonObject.put("rom", rom);
                    jsonObject.put("mobile_type", mobileType);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    NuLog.e(TAG, e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    NuLog.e(TAG, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    NuLog.e(TAG, e.getMessage());
                } finally {
                    postApkInfo.setPatchValue(jsonObject.toString());
                    NuLog.d(TAG, "getPostApkInfo:" + jsonObject.toString());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            NuLog.e(TAG, e.getMessage());
        }
        return postApkInfo;
    }

}
