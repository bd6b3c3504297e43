/*
 * Wraps SharedPreferences reads and writes for a public file named "public", a private file
 * "private_upgrade_config", and overloads that take any file name. Every public method delegates
 * to one private helper per value type, which opens the named file and either reads one key with
 * the given default or writes it. Both constant files are opened in MODE_PRIVATE; "public" and
 * "private" only select which file is used. An empty or null file name turns each write into a
 * no-op and each read into its default.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * sharedPreferences操作类
 *
 */
public class PrefEditor {

    /**
     * Shared with ReportUtils, which keeps the last seen version_code and from_version_name here.
     */
    private static final String PUBLIC_PREF_FILE = "public";
    /**
     * Target of every private method without a fileName argument, and the only file that clear
     * empties.
     */
    private static final String PRIVATE_PREF_FILE = "private_upgrade_config";

    public static void writePublicString(Context context, String key, String value) {
        writeString(context, PUBLIC_PREF_FILE, key, value);
    }

    public static String readPublicString(Context context, String key, String defValue) {
        return readString(context, PUBLIC_PREF_FILE, key, defValue);
    }

    public static void writePublicInt(Context context, String key, int value) {
        writeInt(context, PUBLIC_PREF_FILE, key, value);
    }

    public static void writePublicBoolean(Context context, String key, boolean value) {
        writeBoolean(context, PUBLIC_PREF_FILE, key, value);
    }

    public static boolean readPublicBoolean(Context context, String key, boolean defValue) {
        return readBoolean(context, PUBLIC_PREF_FILE, key, defValue);
    }

    public static int readPublicInt(Context context, String key, int defValue) {
        return readInt(context, PUBLIC_PREF_FILE, key, defValue);
    }

    /**
     * Writes to the caller-named file rather than the default private one; readPrivateString with
     * a fileName reads it back.
     */
    public static void writePrivateString(Context context, String fileName, String key, String value) {
        writeString(context, fileName, key, value);
    }

    public static void writePrivateString(Context context, String key, String value) {
        writeString(context, getPrivatePrefFile(), key, value);
    }

    public static String readPrivateString(Context context, String fileName, String key, String defValue) {
        return readString(context, fileName, key, defValue);
    }

    public static void writePrivateInt(Context context, String key, int value) {
        writeInt(context, getPrivatePrefFile(), key, value);
    }

    public static void writePrivateLong(Context context, String key, long value) {
        writeLong(context, getPrivatePrefFile(), key, value);
    }

    public static int readPrivateInt(Context context, String key, int defValue) {
        return readInt(context, getPrivatePrefFile(), key, defValue);
    }

    public static void writePrivateBoolean(Context context, String key, boolean value) {
        writeBoolean(context, getPrivatePrefFile(), key, value);
    }

    public static void writePrivateBoolean(Context context, String fileName, String key, boolean value) {
        writeBoolean(context, fileName, key, value);
    }

    public static boolean readPrivateBoolean(Context context, String key, boolean defValue) {
        return readBoolean(context, getPrivatePrefFile(), key, defValue);
    }

    public static boolean readPrivateBoolean(Context context, String fileName, String key, boolean defValue) {
        return readBoolean(context, fileName, key, defValue);
    }

    public static long readPrivateLong(Context context, String key, long defValue) {
        return readLong(context, getPrivatePrefFile(), key, defValue);
    }

    public static long readPrivateLong(Context context, String fileName, String key, long defValue) {
        return readLong(context, fileName, key, defValue);
    }

    public static String readPrivateString(Context context, String key, String defValue) {
        return readPrivateString(context, getPrivatePrefFile(), key, defValue);
    }

    /**
     * Removes every key of the default private file only; the public file and caller-named files
     * keep their contents.
     */
    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrivatePrefFile(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.apply();
    }

    private static void writeString(Context context, String fileName, String key,
            String value) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // putString with a null value removes the key, so a later read returns defValue.
        edit.putString(key, value);
        // apply writes to disk in the background, so the in-memory value is visible at once but
        // may be lost if the process dies right after.
        edit.apply();
    }

    private static String readString(Context context, String fileName, String key,
            String defValue) {
        if (TextUtils.isEmpty(fileName)) {
            return defValue;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // getString throws ClassCastException if the key holds a value of another type, and
            // the other typed readers behave the same way.
            return preferences.getString(key, defValue);
        }
    }

    private static void writeInt(Context context, String fileName, String key, int value) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    private static int readInt(Context context, String prefFile, String key,
            int defValue) {
        if (TextUtils.isEmpty(prefFile)) {
            return defValue;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
            return preferences.getInt(key, defValue);
        }
    }

    private static void writeLong(Context context, String fileName, String key, long value) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    private static long readLong(Context context, String prefFile, String key,
            long defValue) {
        if (TextUtils.isEmpty(prefFile)) {
            return defValue;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
            return preferences.getLong(key, defValue);
        }
    }

    private static void writeBoolean(Context context, String fileName, String key, boolean value) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        // Unlike the other writers, commit blocks the calling thread until the value is written to
        // disk.
        edit.commit();
    }

    private static boolean readBoolean(Context context, String prefFile, String key,
            boolean defValue) {
        if (TextUtils.isEmpty(prefFile)) {
            return defValue;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
            return preferences.getBoolean(key, defValue);
        }
    }

    /**
     * Single source of the default private file name for all private overloads without fileName.
     */
    private static String getPrivatePrefFile() {
        return PRIVATE_PREF_FILE;
    }
}
