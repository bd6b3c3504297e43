package cn.dradaria.fan.util;

import android.text.TextUtils;

import java.io.File;

/**
 * File checks and deletes of the startup sound files.
 */
public class FileOperator {
    private static final String TAG = "FileOperator";

    /**
     * False for a null or empty name, or for a path that climbs up with "..".
     */
    public static boolean isSecureFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Both slash kinds split the name, so "a\..\b" is rejected too. Only a part that is
        // exactly ".." fails; "..a" passes.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only if the file is gone afterwards.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        // A failed delete is only logged; the result below reports it.
        if (file.exists() && !file.delete()) {
            FLog.w(TAG, "deleteFile failed: " + file);
        }
        // Also true when the file never existed.
        return !file.exists();
    }
}
