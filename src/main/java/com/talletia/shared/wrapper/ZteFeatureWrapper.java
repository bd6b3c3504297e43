package com.talletia.shared.wrapper;

import com.talletia.feature.FeatureStore;

/**
 * Static pass-through to the vendor's feature store.
 */
public class ZteFeatureWrapper {
    /**
     * Both the feature name and the default go to the feature store unchanged.
     */
    public static boolean getBoolean(String feature, boolean def) {
        return FeatureStore.getBoolean(feature, def);
    }
}
