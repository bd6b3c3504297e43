/*
 * Decides which fan, light and product features this device offers by reading Android system
 * properties through SystemPropertiesWrapper and feature flags through ZteFeatureWrapper. Most
 * checks read the property or flag on each call, so results follow live values. IS_INTER_VERSION
 * is the exception and is fixed when the class loads. Some capabilities are hard-coded constants
 * rather than device lookups. isSupportFanLight merges the two light checks into one answer.
 */
package cn.dradaria.fan.util;

import com.talletia.shared.wrapper.SystemPropertiesWrapper;
import com.talletia.shared.wrapper.ZteFeatureWrapper;

public class NubiaFeature {
    private static final String TAG = "NubiaFeature";

    /**
     * Computed once at class initialisation, so later property changes are not seen in this
     * process. The "0" default makes it false when the property is unset.
     */
    public static final boolean IS_INTER_VERSION = "abroad".equals(
            SystemPropertiesWrapper.get("ro.vendor.mifavor.custom", "0"));

    public static boolean isTabletProduct() {
        return ZteFeatureWrapper.getBoolean(ZTE_TABLET_ENABLE, false);
    }

    public static final String ZTE_TABLET_ENABLE = "ZTE_TABLET_ENABLE";

    public static final int FAN_LEVEL5 = 5;
    public static final int FAN_LEVEL3 = 3;
    public static final int FAN_LEVEL4 = 4;
    /**
     * These compile-time constants enable each feature unconditionally, whatever the device.
     */
    public static final boolean GameSpaceFeature = true;// 游戏模式
    public static final boolean RunningFeature = true;// 运行时间
    public static final boolean QuickChargeFeature = true;// 快速散热
    public static final boolean ManualFeature = true;// 用户手册

    /**
     * Short-circuit order means the colorful-light flag is read only when the RGB check fails.
     */
    public static boolean isSupportFanLight() {
        return isSupportFanRGBLight() || isSupportFanColorfulLight();
    }

    private static final String NUBIA_PCB = "1";
    private static final String ZTE_PCB = "5";

    /**
     * The checks run in order: pcb "5" wins first, then fan "1". Only if both fail does it log and
     * return false.
     */
    public static boolean isSupportFanRGBLight() {
        if (ZTE_PCB.equals(SystemPropertiesWrapper
                .get("ro.vendor.product.zte_pcb"))) {
            return true;
        }
        if (NUBIA_PCB.equals(SystemPropertiesWrapper
                .get("ro.vendor.product.zte_fan"))) {
            return true;
        }
        // The pcb property is read again just for logging, so the logged value could differ from
        // the one compared above.
        FLog.i(TAG,
                "pcb:"
                        + SystemPropertiesWrapper
                                .get("ro.vendor.product.zte_pcb"));
        return false;
    }

    public static boolean isSupportFanStartupAudio() {
        // Fixed to true on every device; no property is consulted.
        return true;
    }

    private static final String ZTE_FEATURE_FAN_COLORFUL_LIGHT = "ZTE_FEATURE_FAN_COLORFUL_LIGHT";
    private static final String ZTE_FEATURE_FAN_COLORFUL_LIGHT_OLD_DATA = "ZTE_FEATURE_FAN_COLORFUL_LIGHT_OLD_DATA";
    public static final String ZTE_FEATURE_FAN_COLORFUL_LIGHT_COLOR_RED = "ZTE_FEATURE_FAN_COLORFUL_LIGHT_COLOR_RED";
    public static final String ZTE_FEATURE_FAN_COLORFUL_LIGHT_EFFECT_BURST = "ZTE_FEATURE_FAN_COLORFUL_LIGHT_EFFECT_BURST";
    public static final String ZTE_FEATURE_COLORFULLIGHT_SUPPORT_DAZZLING = "COLORFULLIGHT_SUPPORT_DAZZLING";
    public static final String ZTE_FEATURE_SAR_CONTROL_4 = "ZTE_FEATURE_SAR_CONTROL_4";

    public static boolean isSupportFanColorfulLight() {
        return ZteFeatureWrapper.getBoolean(ZTE_FEATURE_FAN_COLORFUL_LIGHT,
                false);
    }

    public static boolean isSupportFanColorfulLightOldData() {
        // Unlike the other flag checks, this one defaults to true, so it is on unless the flag is
        // explicitly false.
        return ZteFeatureWrapper.getBoolean(
                ZTE_FEATURE_FAN_COLORFUL_LIGHT_OLD_DATA, true);
    }

    public static boolean isSupportColorfulLightDazzlingMode() {
        return ZteFeatureWrapper.getBoolean(
                ZTE_FEATURE_COLORFULLIGHT_SUPPORT_DAZZLING, false);
    }

    public static boolean isSupportFanColorfulLightBurstEffect() {
        return ZteFeatureWrapper.getBoolean(
                ZTE_FEATURE_FAN_COLORFUL_LIGHT_EFFECT_BURST, false);
    }

    public static boolean isSupportFanColorfulLightRedColor() {
        return ZteFeatureWrapper.getBoolean(
                ZTE_FEATURE_FAN_COLORFUL_LIGHT_COLOR_RED, false);
    }

    public static final String PROP_CUSTOM_VARIANT_ID = "persist.vendor.custom.variant.id";
    public static final String IP_PB_CN = "IP_PB_CN";
    public static final String GEN_PB_EU = "GEN_PB_EU";
    public static final String GEN_PB_US = "GEN_PB_US";
    /**
     * Returns true when the variant id equals one of three values, re-reading the property for
     * each comparison. For example, "GEN_PB_US" fails the first two checks and matches the third.
     */
    public static boolean isTenThousandYuanVersion() {
        if (IP_PB_CN.equals(SystemPropertiesWrapper
                .get(PROP_CUSTOM_VARIANT_ID))) {
            return true;
        }
        if (GEN_PB_EU.equals(SystemPropertiesWrapper
                .get(PROP_CUSTOM_VARIANT_ID))) {
            return true;
        }
        if (GEN_PB_US.equals(SystemPropertiesWrapper
                .get(PROP_CUSTOM_VARIANT_ID))) {
            return true;
        }
        return false;
    }

    public static boolean isMediaTestVersion() {
        // Uses the SAR control flag, defaulting to false.
        return ZteFeatureWrapper.getBoolean(
                ZTE_FEATURE_SAR_CONTROL_4, false);
    }

    public static boolean allowMediaTestFanOn() {
        // Both debug switches default to true, so fan and light stay allowed unless the property
        // is set false.
        return SystemPropertiesWrapper.getBoolean("sys.debug.fan", true);
    }
    public static boolean allowMediaTestFanLightOn() {
        return SystemPropertiesWrapper.getBoolean("sys.debug.led", true);
    }
}
