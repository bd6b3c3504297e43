/*
 * Static and singleton helpers for an app-upgrade flow. They report network type, free space and
 * the storage path, check a downloaded APK's MD5 against its expected value, and build AES-encoded
 * request parameters joined as name=value pairs. They also read device identifiers (IMEI, MEID,
 * ROM, model, OAID/VAID) and the package signature through reflection or a content URI, and launch
 * the system installer. Most methods stand alone. The shared pieces are isFileExist, which the APK
 * checks use, and genParmsString, which both parameter builders use; the path and size helpers all
 * fall back from external storage to the app cache directory.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.dradaria.upgrade.deviceid.DeviceId;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;
import cn.dradaria.upgrade.util.encode.format.AesFormatDataImpl;
import cn.dradaria.upgrade.util.encode.format.FormatData;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Provides common files related APIS 文件相关方法工具类
 */
public class CommonUtils {

    /**
     * Fallback value returned when the identifier or property cannot be read; getRom and
     * getMobileType below use the other two constants the same way.
     */
    public static final String DEFAULT_IMEI = "imei_unknown";
    public static final String DEFAULT_ROM = "rom_unknown";
    public static final String DEFAULT_MOBILE_TYPE = "mobile_type_unknown";
    private static final String TAG = "CommonUtils";
    /**
     * The lazily created shared instance handed out by getInstance; every non-static helper is
     * reached through it.
     */
    private static CommonUtils mCommonUtils;
    /**
     * Only read by the logging in getDeviceId within this class; it is public and static, so other
     * code may assign it.
     */
    public static String mDeviceId;
    public static String AAID = "";

    /**
     * Creates the instance on first call and returns the same object afterwards, as long as calls
     * do not race on the null check.
     */
    public static CommonUtils getInstance() {
        if (mCommonUtils == null) {
            synchronized (CommonUtils.class) {
                mCommonUtils = new CommonUtils();
            }
        }
        return mCommonUtils;
    }

    /**
     * check whether wifi is connected 检测网络情况
     * 
     * @param context
     */
    public boolean isWifiConnected(Context context) {
        // Ethernet is counted as Wi-Fi here, so callers treat a wired link as an unmetered
        // connection. A null active network (no connectivity) yields false.
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()
            && (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * check whether Mobile connected 检测网络情况
     * 
     * @param context
     */
    public boolean isMobileConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // Only a connected cellular link returns true. When both transports are up, the active
        // network decides, so this and isWifiConnected never both return true.
        if (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get the the absolute disk cache fullPathName of the download file if parameter the uniqueName is not null, and
     * getCacheDir() path is as following: disk cache path + File.separator + uniqueName + File.separator
     * 获取文件下载路径say： /storage/emulated/0/DownloadCache/
     * 
     * @param context 应用的context
     */
    public String getCachePath(Context context, String fileDir) {
        // Builds the directory under external storage when it is mounted, else under the app
        // cache. The result ends with a separator, so callers can append a file name directly.
        String path = null;
        String tmpPath = null;
        if (checkSDCard()) {
            path = Environment.getExternalStorageDirectory().getPath()
                + File.separator + fileDir
                + File.separator;
            tmpPath = Environment.getExternalStorageDirectory().getPath()
                + File.separator + fileDir + System.currentTimeMillis()
                + File.separator;
        } else {
            path = context.getCacheDir().getPath() + File.separator + fileDir
                + File.separator;
            tmpPath = context.getCacheDir().getPath() + File.separator
                + fileDir + System.currentTimeMillis() + File.separator;
        }
        // The directory is made under a timestamped temporary name, then renamed to the final
        // name. Example: for fileDir "Cache", ".../Cache1700000000000/" is created and renamed to
        // ".../Cache/".
        File tmpDir = new File(tmpPath);
        File dir = new File(path);
        if (!dir.exists()) {
            if (!tmpDir.mkdirs()) {
                NuLog.e(TAG, "tmp Mkdir Failure!!!");
            }
            tmpDir.renameTo(dir);
            // If either the mkdirs or the rename fails, the final directory is still missing and
            // null is returned. Callers must handle a null path.
            if (!dir.exists()) {
                path = null;
                NuLog.e(TAG, "ReName PathDir Failure!!!");
            }
        }
        return path;
    }

    /**
     * 获取默认下载路径
     * 
     * @param context 应用的context
     */
    public String getDefaultPath(Context context) {
        String defaultPath = null;
        // The current policy is saved before disk reads are allowed, so that it can be restored at
        // the end even when this runs on a thread that forbids disk access.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        // getExternalFilesDir can return null even while the media is mounted; that case falls
        // through to the cache directory instead of failing in requireNonNull.
        if (checkSDCard() && context.getExternalFilesDir("") != null) {
            defaultPath = Objects.requireNonNull(context.getExternalFilesDir("")).getPath()
                + File.separator + "Upgrade"
                + File.separator;
        } else {
            defaultPath = context.getCacheDir().getPath() + File.separator
                + "Upgrade" + File.separator;
        }
        if (TextUtils.isEmpty(defaultPath)) {
            NuLog.e(TAG, "Get Default Path Error!!!");
        }
        StrictMode.setThreadPolicy(oldPolicy);
        return defaultPath;
    }

    /**
     * 获取SD卡可用大小
     * 
     * @param context 应用的context
     */
    public long getCacheFreeSize(Context context) {
        String path = null;
        if (checkSDCard()) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = context.getCacheDir().getPath();
        }
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getFreeBlocks();
        // Shifting right by 20 turns bytes into whole megabytes. Example: block size 4096 times
        // 262144 free blocks is 1073741824 bytes, which gives 1024.
        return (blockSize * availableBlocks) >> 20;
    }

    /**
     * 检测sdcard是否存在
     */
    private boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 检测下载的文件是否合法
     */
    public boolean isNewVersionApkExist(DownloadRequest request) {
        boolean result = false;
        if (request != null) {
            // The download path is expected to end with a separator, because the file name is
            // concatenated directly.
            String fullPathName = request.getDownloadPath() + request.getSaveFileName();
            if (isFileExist(fullPathName)) {
                String md5 = MD5Util.getFileMD5(fullPathName);
                // An unreadable hash returns false and leaves the file in place, unlike a hash
                // mismatch, which deletes it.
                if (md5 == null) {
                    return false;
                }
                if (md5.equalsIgnoreCase(request.getCheckSumNew())) {
                    result = true;
                } else {
                    // A file whose hash does not match the expected checksum is deleted, so the
                    // next attempt downloads it fresh instead of reusing a bad copy.
                    File file = new File(fullPathName);
                    file.delete();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 检测文件是否存在
     * 
     * @param fileName 文件路径
     * @return 文件是否存在
     */
    public boolean isFileExist(String fileName) {
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * 解码
     * 
     * @param data
     * @param secretIv
     * @param secretKey
     */
    public String decodeResult(String data, String secretIv, String secretKey) {
        // Returns null for empty input and also when decoding throws, so a null result does not
        // tell the caller which one happened.
        if (data == null || TextUtils.isEmpty(data)) {
            return null;
        }
        FormatData formatData = new AesFormatDataImpl();
        String result = null;
        try {
            // The decoder takes the key before the IV, which is the reverse of this method's own
            // parameter order.
            result = formatData.decodeOuput(data, secretKey, secretIv);
        } catch (InterceptorClientException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 初始化http要传输的参数
     * 
     * @return 返回加密后的参数字符串
     */
    public String initParam(Context context, PostApkInfo paramVo, String secretIv, String secretKey)
        throws InterceptorClientException, UnsupportedEncodingException {
        // do encode
        FormatData formatData = new AesFormatDataImpl();
        // Each value must be non-null, because genParmsString calls getClass() on every value and
        // would throw on a null.
        Map<String, Object> parmaName2Value = new HashMap<String, Object>();
        parmaName2Value.put("version_code", paramVo.getVersionCode());
        parmaName2Value.put("version_name", paramVo.getVersionName());
        parmaName2Value.put("check_sum", paramVo.getCheckSum());
        parmaName2Value.put("unique_key", paramVo.getUniqueKey());
        parmaName2Value.put("patch_value", paramVo.getJsonPatchValue());
        // The SHA1 hex of the app's signing certificate; it is an empty string when that cannot be
        // read.
        parmaName2Value.put("apk_sign", getPackageSign(context));
        parmaName2Value.put("auth_token_id", secretIv);
        // Its return value is not used, so whatever encoding it performs has to reach the map that
        // is serialized next. The values are then joined without URL encoding.
        formatData.encodeParms(parmaName2Value, secretKey, secretIv);
        return genParmsString(false, parmaName2Value);
    }

    public String encodeParam(Map<String, Object> params, String secretIv, String secretKey)
        throws InterceptorClientException, UnsupportedEncodingException {
        // do encode
        FormatData formatData = new AesFormatDataImpl();
        // This writes into the caller's map, which keeps the added auth_token_id entry after the
        // call.
        params.put("auth_token_id", secretIv);
        formatData.encodeParms(params, secretKey, secretIv);
        return genParmsString(false, params);
    }

    /**
     * Joins entries as name=value separated by "&". A Collection or object array is expanded into
     * repeated pairs. Example: {a=[1,2], b=x} gives "a=1&a=2&b=x", with pair order following the
     * map's iteration order.
     */
    private String genParmsString(boolean isUrlEncode,
                                  Map<String, Object> parmaName2Value) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        if (parmaName2Value != null) {
            Iterator<Map.Entry<String, Object>> it = parmaName2Value.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String name = entry.getKey();
                Object obj = entry.getValue();
                if (obj instanceof Collection) {
                    Collection<?> col = (Collection<?>)obj;
                    // Converting to an array lets collections go through the same repeated-name
                    // branch as arrays.
                    obj = col.toArray();
                }
                if (obj.getClass().isArray()) {
                    // The cast only works for arrays of objects; a primitive array value would
                    // fail here.
                    Object[] objArray = (Object[])obj;
                    for (int i = 0; i < objArray.length; i++) {
                        String value = objArray[i].toString();
                        if (isUrlEncode) {
                            value = URLEncoder.encode(value, "utf-8");
                        }
                        sb.append(name).append("=").append(value);
                        if (i < objArray.length - 1) {
                            sb.append("&");
                        }
                    }
                } else {
                    String value = obj.toString();
                    if (isUrlEncode) {
                        value = URLEncoder.encode(value, "utf-8");
                    }
                    sb.append(name).append("=").append(value);
                }
                if (it.hasNext()) {
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    public static String doExec(String[] cmd) {
        java.lang.Process p = null;
        // The output starts with a newline, and each line read is followed by one. The exit code
        // is appended as "result=N".
        String result = "\n";
        BufferedReader brStdOut = null;
        BufferedReader brStdErr = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            // stderr joins stdout, so a full error pipe cannot block the child while stdout is read
            processBuilder.redirectErrorStream(true);
            p = processBuilder.start();
            String line = null;
            brStdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
            brStdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while ((line = brStdOut.readLine()) != null) {
                result += line + "\n";
            }
            while ((line = brStdErr.readLine()) != null) {
                result += line + "\n";
            }
            NuLog.i(TAG, "command->wait for");
            result += "result=" + p.waitFor() + "\n";
            NuLog.i(TAG, "doExec result = " + result);
        } catch (IOException e) {
            NuLog.w(TAG, "IOException e = " + e.getMessage());
            // The exception message is appended to whatever output was collected before the
            // failure, and no exit code is added.
            result += e.getMessage();
        } catch (InterruptedException e) {
            NuLog.w(TAG, "InterruptedException e = " + e.getMessage());
            // Restores the interrupt flag so callers further up can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        } finally {
            closeSilently(brStdOut);
            closeSilently(brStdErr);
            if (p != null) {
                try {
                    // The process is destroyed in every case, so a child still running after an
                    // interrupt or an IO error is not left behind.
                    p.destroy();
                } catch (Exception e2) {
                    NuLog.w(TAG, "process destroy Exception e = " + e2.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Close errors are only logged, so cleanup in finally never throws over the original result.
     */
    private static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                NuLog.w(TAG, "closeSilently error: e = " + e.getMessage());
            }
        }
    }

    /*
     * 判断存储空间是否够用
     */
    public boolean isStorageEnough(long size) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        // storage full alert
        long availableSize = Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024);
        NuLog.d(TAG, "isStorageEnough aviableSize: " + availableSize + " need size: " + size);
        StrictMode.setThreadPolicy(oldPolicy);
        // Requires a 100 MB margin above the requested size, which is taken to be in megabytes.
        // Example: size 500 with 600 MB free gives 600 > 600, which is false.
        if (availableSize > size + 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取所有卡槽的IMEI, 主卡槽在前
     */
    public static List<String> getAllImei(Context context) {
        List<String> imeiList = new ArrayList<String>();
        try {
            // The primary slot comes from a global setting and defaults to 0 when that setting is
            // absent.
            int primarySlot = Settings.Global.getInt(context.getContentResolver(), "config.pre_primary_slot", 0);
            NuLog.d(TAG, "primarySlot=" + primarySlot);
            Class<?> telephonyManager = Class.forName("android.telephony.TelephonyManager");
            // TelephonyManager is built and called through reflection, so any missing method or
            // constructor raises an exception. The catch below then returns whatever was collected
            // up to that point, possibly an empty list.
            Object tmInstance = telephonyManager.getConstructor(Context.class)
                .newInstance(context.getApplicationContext());
            boolean isMultiSimEnabled = (Boolean)telephonyManager.getDeclaredMethod("isMultiSimEnabled")
                .invoke(tmInstance);
            NuLog.d(TAG, "isMultiSimEnabled:" + isMultiSimEnabled);
            Method getImeiBySlot = telephonyManager.getDeclaredMethod("getImei", int.class);
            Method getImei = telephonyManager.getDeclaredMethod("getImei");
            if (isMultiSimEnabled) {
                String primaryImei = (String)getImeiBySlot.invoke(tmInstance, primarySlot);
                if (!TextUtils.isEmpty(primaryImei)) {
                    imeiList.add(primaryImei);
                }
                // The second slot is 0 when the primary is anything other than 0, and 1 otherwise.
                // Example: primarySlot 1 gives slot 0, and primarySlot 0 gives slot 1.
                String secondaryImei = (String)getImeiBySlot.invoke(tmInstance, primarySlot != 0 ? 0 : 1);
                // The contains check keeps a device that reports the same IMEI for both slots from
                // listing it twice.
                if (!TextUtils.isEmpty(secondaryImei) && !imeiList.contains(secondaryImei)) {
                    imeiList.add(secondaryImei);
                }
            } else {
                String imei = (String)getImei.invoke(tmInstance);
                if (!TextUtils.isEmpty(imei) && !imeiList.contains(imei)) {
                    imeiList.add(imei);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NuLog.w(TAG, "catch an exceoption:" + e.getMessage());
        }
        return imeiList;
    }

    public static String getMEID(Context context) {
        String meid = null;
        try {
            // The MEID is read for the primary slot only, using the same setting and default as
            // getAllImei.
            int primarySlot = Settings.Global.getInt(context.getContentResolver(), "config.pre_primary_slot", 0);
            Class<?> nbTelephonyManager = Class.forName("cn.dradaria.telframeadapter.common.NBTelephonyManager");
            Method method = nbTelephonyManager.getDeclaredMethod("getDefault", null);
            // getDefault is static, so it is invoked with a null receiver.
            Object instance = method.invoke(null, null);
            method = nbTelephonyManager.getDeclaredMethod("getMeid", int.class);
            meid = (String)method.invoke(instance, primarySlot);
            NuLog.d(TAG, "(MEID)" + meid);
        } catch (Exception e) {
            e.printStackTrace();
            NuLog.w(TAG, "exceoption=" + e.getMessage());
        }
        // Null when the adapter class or its methods cannot be reached or invoked.
        return meid;
    }

    /**
     * get rom name
     */
    public static String getRom() {
        String rom = null;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            // The second property is tried when the first one is empty, and DEFAULT_ROM is used
            // when both are empty or reflection fails.
            rom = (String)method.invoke(null, "ro.build.rom.internal.id");
            if (TextUtils.isEmpty(rom)) {
                rom = (String)method.invoke(null, "ro.vendor.feature.baseline_name");
            }
        } catch (Exception e) {
            NuLog.w(TAG, "get rom error:" + e.getMessage());
        }
        return TextUtils.isEmpty(rom) ? DEFAULT_ROM : rom;
    }

    public static String getMobileType() {
        String productModel = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class);
            productModel = (String)method.invoke(null, "ro.product.model");
        } catch (Exception e) {
            NuLog.w(TAG, "get mobile type error:" + e.getMessage());
        }
        return TextUtils.isEmpty(productModel) ? DEFAULT_MOBILE_TYPE : productModel;
    }

    /**
     * Returns an empty string in every case; the two log lines only print the static field.
     */
    public static String getDeviceId(Context context) {
        NuLog.i(TAG, "getDeviceId=" + mDeviceId);
        NuLog.i(TAG, "getDeviceId1=" + mDeviceId);
        return "";
    }

    /**
     * Builds a new DeviceId and refreshes it on every call, so each call does its own lookup
     * through the content URI. getOaid below does the same, with the same arguments.
     */
    public static String getVaid(Context contextApp) {
        DeviceId deviceId = new DeviceId("content://cn.dradaria.provider.deviceid.dataid/grndid?altoaid",
            65);
        deviceId.refresh(contextApp, true);
        String ret = deviceId.getRemoteRNDID();
        NuLog.d(TAG, "VAID=" + ret);
        return ret;
    }

    public static String getOaid(Context contextApp) {
        DeviceId deviceId = new DeviceId("content://cn.dradaria.provider.deviceid.dataid/grndid?altoaid",
            65);
        deviceId.refresh(contextApp, true);
        String ret = deviceId.getALTID();
        NuLog.d(TAG, "oaid=" + ret);
        return ret;
    }

    public static String getPackageSign(Context context) {
        String result = "";
        try {
            String packageName = PackageUtil.getCurrentPackageName(context);
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, and it is turned into uppercase hex. Any failure
            // leaves the empty-string default.
            result = getSignValidString(packageInfo.signatures[0].toByteArray(), "SHA1");
        } catch (Exception e) {
            NuLog.e("CommonUtils", "getPackageSign err");
        }
        NuLog.d("CommonUtils", "PackageSign=" + result);
        return result;
    }

    private static String getSignValidString(byte[] cert, String algorithm)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(cert);
        return toHexString(md.digest());
    }

    private static String toHexString(byte[] block) {
        StringBuilder buf = new StringBuilder();

        for(int i = 0; i < block.length; ++i) {
            byte b = block[i];
            // %02X formats a negative byte as its unsigned value. Example: byte -1 becomes "FF"
            // and byte 10 becomes "0A", so the output always has two characters per byte.
            buf.append(String.format("%02X", b));
        }

        return buf.toString();
    }

    /**
     * The APK's file name is its own MD5, and the file is only opened if its content hash matches
     * that name. Returns 0 when the installer is launched, -2 when the file is missing or its hash
     * differs, and -1 when anything throws.
     */
    public int normalInstall(Context context, String path, String apkmd5) {
        int result = 0;
        try {
            String fullPathName = path + apkmd5;
                if (isFileExist(fullPathName)) {
                    String md5 = MD5Util.getFileMD5(fullPathName);
                    if (md5 != null && md5.equalsIgnoreCase(apkmd5)) {
                        File file = new File(fullPathName);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because the context may not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority must match a FileProvider declared with this name in the
                        // manifest. If it does not, or the file is outside the provider's
                        // configured paths, getUriForFile throws and the method returns -1.
                        Uri fileUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".FileProvider", file);
                        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                        NuLog.iDebug(TAG, "fileUri=" + fileUri.toString());
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        context.startActivity(intent);
                    } else {
                        result = -2;
                    }
                } else {
                    result = -2;
                }
        } catch (Exception e) {
            NuLog.iDebug(TAG, "normalInstall err=" + e.getMessage());
            result = -1;
        }
        return result;
    }
}
