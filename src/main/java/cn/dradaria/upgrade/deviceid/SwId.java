/*
 * Makes a new random hex id by hashing an identifying string together with 32 fresh random bytes.
 */
package cn.dradaria.upgrade.deviceid;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.security.SecureRandom;

public class SwId {
    private static final String TAG = "SwId";


    static String generateRandomId(String deviceId) {
        // With no id given, this uses the hardware serial, or failing that build fields plus
        // uptime, so the hash input is rarely empty.
        if (deviceId == null) {
            deviceId = HwId.getSerial();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Build.MANUFACTURER + Build.MODEL + Build.ID +
                        SystemClock.uptimeMillis();
            }
        }


        byte[] seed = new byte[32];
        Holder.random.nextBytes(seed);
        // Gives 64 hex characters. If hashing fails, the 32 raw seed bytes hex-encode to the same
        // length, and FAKE_ID is the last resort.
        String randomId = IdCodecer.sha256(deviceId, seed);
        if (TextUtils.isEmpty(randomId)) {
            randomId = IdCodecer.toHexString(seed);
        }
        if (TextUtils.isEmpty(randomId)) {
            randomId = IdCodecer.FAKE_ID;
        }
        return randomId;
    }


    /**
     * The SecureRandom is created on first use, and class initialization makes that creation
     * thread-safe.
     */
    private static class Holder {
        static final SecureRandom random = new SecureRandom();
    }
}
