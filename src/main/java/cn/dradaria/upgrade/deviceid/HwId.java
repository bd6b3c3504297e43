/*
 * Reads hardware identifiers through reflection, so an absent or failing API yields null rather
 * than an exception. getTelephonyIds asks TelephonyManager for getImei, getMeid and getDeviceId,
 * per slot and without a slot, and files each usable answer into an IMEI or MEID list by its
 * length. getSerial joins the manufacturer, model and serial.
 */
package cn.dradaria.upgrade.deviceid;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

class HwId {

    private static final String TAG = "HwId";

    private static ClassAccessor sCA = new ClassAccessor();

    /**
     * Empty and all-zero ids are dropped. A 15-character id goes to imeis; 8, 11, 14, 18 or 19
     * characters go to meids; any other length, such as 16, is only logged. Duplicates are
     * skipped.
     */
    private static void addMID(String mid, ArrayList<String> imeis, ArrayList<String> meids) {

        if (!TextUtils.isEmpty(mid) && !IdCodecer.allZeros(mid)) {

            switch (mid.length()) {

            case 8:
            case 11:
            case 14:
            case 18:
            case 19:

                if (meids != null && !meids.contains(mid)) {
                    meids.add(mid);
                }

                break;

            case 15:

                if (imeis != null && !imeis.contains(mid)) {
                    imeis.add(mid);
                }

                break;

            default:
                Log.w(TAG, "invalid mobile id format " + mid);
            }
        }
    }

    static void getTelephonyIds(Context context, ArrayList<String> imeis, ArrayList<String> meids) {

        if (context != null) {

            Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {

                // A failed call or a count below 1 falls back to one slot, so slot 0 is always
                // queried.
                Integer phoneCount = (Integer) sCA.invokeMethod(TelephonyManager.class, telephonyManager, "getPhoneCount", null, null);

                phoneCount = (phoneCount != null && phoneCount.intValue() >= 1 ? phoneCount : 1);

                for (int i = 0; i < phoneCount.intValue(); i++) {

                    String mid = (String) sCA.invokeMethod(TelephonyManager.class, telephonyManager, "getImei", int.class, i);

                    addMID(mid, imeis, meids);
                }

                String mid = (String) sCA.invokeMethod(TelephonyManager.class, telephonyManager, "getImei", null, null);

                addMID(mid, imeis, meids);

                for (int i = 0; i < phoneCount; i++) {

                    String meid = (String) sCA.invokeMethod(TelephonyManager.class, telephonyManager, "getMeid", int.class, i);

                    addMID(meid, imeis, meids);
                }

                String meid = (String) sCA.invokeMethod(TelephonyManager.class, telephonyManager, "getMeid", null, null);

                addMID(meid, imeis, meids);

                for (int i = 0; i < phoneCount; i++) {

                    // getDeviceId answers are also filed by length, so they can land in either
                    // list.
                    String deviceId = (String) sCA.invokeMethod(TelephonyManager.class, telephonyManager, "getDeviceId", int.class, i);

                    addMID(deviceId, imeis, meids);
                }

                String deviceId = (String) sCA.invokeMethod(TelephonyManager.class, telephonyManager, "getDeviceId", null, null);

                addMID(deviceId, imeis, meids);

                // The lists are not cleared here, so ids the caller already holds are kept.
                if ((imeis != null) && (imeis.size() > 1)) {
                    Collections.sort(imeis);
                }

                if ((meids != null) && (meids.size() > 1)) {
                    Collections.sort(meids);
                }
            }
        }
    }

    static String getSerial() {

        String manu = (String) sCA.getFieldValue(Build.class, Build.class, "MANUFACTURER");
        String model = (String) sCA.getFieldValue(Build.class, Build.class, "MODEL");
        String serial = (String) sCA.invokeMethod(Build.class, Build.class, "getSerial", null, null);

        if (TextUtils.isEmpty(serial)) {

            Class<?> spCls = sCA.loadClass("android.os.SystemProperties");

            // This is the fallback when getSerial yields nothing. If the class fails to load, both
            // arguments are null and invokeMethod returns null.
            serial = (String) sCA.invokeMethod(spCls, spCls, "get", String.class, "ro.serialno");
        }

        // The parts are joined with no separator: for example, M, X and 123 give MX123. If any
        // part is empty the method returns null, and DeviceId then keeps its old serial.
        if (!TextUtils.isEmpty(manu) && !TextUtils.isEmpty(model) && !TextUtils.isEmpty(serial)) {
            return (manu + model + serial);
        }

        return null;
    }
}
