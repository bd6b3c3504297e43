package com.talletia.feature;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's device feature store (a part of the device's OS, not rebuilt here).
 * A run sets answers with set(...) or a Java system property "feature.NAME=true|false"
 * (e.g. mvn test -Dfeature.ZTE_TABLET_ENABLE=true); unset features answer the caller's default.
 */
public final class FeatureStore {
    private static final Map<String, Boolean> FEATURES = new HashMap<>();

    private FeatureStore() {
    }

    public static synchronized boolean getBoolean(String feature, boolean def) {
        Boolean value = FEATURES.get(feature);
        if (value != null) {
            return value;
        }
        String prop = System.getProperty("feature." + feature);
        return prop == null || prop.isEmpty() ? def : Boolean.parseBoolean(prop);
    }

    public static synchronized void set(String feature, boolean value) {
        FEATURES.put(feature, value);
    }

    public static synchronized void clear() {
        FEATURES.clear();
    }
}
