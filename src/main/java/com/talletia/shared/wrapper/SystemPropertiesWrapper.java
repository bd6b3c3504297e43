/*
 * Static pass-throughs to android.os.SystemProperties for reading, writing and watching system
 * properties, with the same arguments and results.
 */
package com.talletia.shared.wrapper;

import android.annotation.NonNull;
import android.annotation.Nullable;
import android.os.SystemProperties;

public class SystemPropertiesWrapper {
    public static String get(@NonNull String key){
        return SystemProperties.get(key);
    }

    public static String get(@NonNull String key, @Nullable String def){
        return SystemProperties.get(key, def);
    }

    /**
     * The typed getters return def when the key is unset or its value cannot be parsed as the
     * requested type.
     */
    public static boolean getBoolean(@NonNull String key, boolean def){
        return SystemProperties.getBoolean(key, def);
    }

    public static int getInt(@NonNull String key, int def){
        return SystemProperties.getInt(key, def);
    }

    public static long getLong(@NonNull String key, long def){
        return SystemProperties.getLong(key, def);
    }

    public static void set(@NonNull String key, @Nullable String val){
        SystemProperties.set(key, val);
    }

    /**
     * The callback runs on any property change. Removing it needs the same Runnable instance that
     * was passed here.
     */
    public static void addChangeCallback(@NonNull Runnable callback){
        SystemProperties.addChangeCallback(callback);
    }

    public static void removeChangeCallback(@NonNull Runnable callback){
        SystemProperties.removeChangeCallback(callback);
    }
}
