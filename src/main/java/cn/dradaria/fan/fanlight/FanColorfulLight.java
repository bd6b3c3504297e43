/*
 * Decides whether the fan's RGB light should be on and which effect code it shows, then writes
 * that code to two sysfs nodes. Request objects report whether their light source is in effect
 * through the update methods. Each such call stores a flag and posts one shared runnable to the
 * handler, so the node writes run on the handler's thread. The runnable combines the flags
 * according to device features and builds the code from settings values through
 * FanColorfulLightModeData.FAN_LIGHT_DATA_MAP. It skips the writes when neither the on state nor
 * the code differs from the last written pair. getInstance keeps one shared instance.
 */
package cn.dradaria.fan.fanlight;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import cn.dradaria.fan.fanlight.request.DazzlingLightRequest;
import cn.dradaria.fan.fanlight.request.ManualLightRequest;
import cn.dradaria.fan.fanlight.request.NormalLightRequest;
import cn.dradaria.fan.fanlight.request.PreviewLightRequest;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.NubiaFeature;
import cn.dradaria.fan.util.Utils;

import java.io.PrintWriter;

/**
 * Every request object created in init() receives this instance as its first constructor argument.
 */
public class FanColorfulLight implements IFanColorfulLight{
    private static final String TAG = FanColorfulLight.class.getSimpleName();

    /**
     * volatile lets the double-checked creation in getInstance hand a fully constructed object to
     * other threads.
     */
    private static volatile FanColorfulLight mInstance;

    private Context mContext;
    private Handler mHandler;

    private PreviewLightRequest mPreviewLightRequest;
    private NormalLightRequest mNormalLightRequest;
    private DazzlingLightRequest mDazzleLightRequest;
    private ManualLightRequest mManualLightRequest;

    /**
     * Set only by updateManualLight and read only on dazzling-capable devices that are not
     * isTenThousandYuanVersion, where it must be true for any source to light the fan.
     */
    private boolean mIsColorfulMainLampEnable;
    private boolean mIsDazzlingLightEffective;
    private boolean mIsNormalLightEffective;
    private boolean mIsPreviewLightEffective;

    /**
     * The last pair written to the nodes, compared in isChange so repeated posts with unchanged
     * state skip the sysfs writes; they start as false and null.
     */
    private boolean mLastLightEffectOn;
    private String mLastLightEffectModeData;

    /**
     * After each effect write, cfg receives FAN_LIGHT_ENABLE_CONFIG.
     */
    private static final String NODE_PATH_FAN_COLORFUL_LIGHT_EFFECT = "/sys/class/leds/aw22xxx_led/effect";
    private static final String NODE_PATH_FAN_COLORFUL_LIGHT_ENABLE = "/sys/class/leds/aw22xxx_led/cfg";

    /**
     * Later calls return the existing instance and ignore their arguments, so the first caller's
     * Handler runs every node write.
     */
    public static FanColorfulLight getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            synchronized (FanColorfulLight.class) {
                if (mInstance == null) {
                    mInstance = new FanColorfulLight(context, handler);
                }
            }
        }
        return mInstance;
    }

    private FanColorfulLight(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        init();
    }

    /**
     * The static code map is filled before any request exists. The dazzling and manual requests
     * are created under the same feature check that setFanColorfulLight uses to read their flags;
     * elsewhere those fields stay null, which dump checks for.
     */
    private void init() {
        FLog.d(TAG, "init...");
        FanColorfulLightModeData.initData();
        if (NubiaFeature.isSupportColorfulLightDazzlingMode() && !NubiaFeature.isTenThousandYuanVersion()) {
            mDazzleLightRequest = new DazzlingLightRequest(this, mContext, mHandler);
            mManualLightRequest = new ManualLightRequest(this, mContext, mHandler);
        }
        mNormalLightRequest = new NormalLightRequest(this, mContext, mHandler);
        mPreviewLightRequest = new PreviewLightRequest(this, mContext, mHandler);
    }

    /**
     * Field initializers run before the constructor body, so this runnable is set before init()
     * hands this to the requests.
     */
    private final Runnable mUpdateFanColorfulLightRunnable = this::setFanColorfulLight;
    private void setFanColorfulLight() {
        // On media test builds, nothing is written unless allowMediaTestFanLightOn permits it;
        // this check runs before the device-support check.
        if (NubiaFeature.isMediaTestVersion()) {
            FLog.d(TAG, "[setFanColorfulLight], isMediaTestVersion ,NubiaFeature.allowMediaTestFanLightOn():" +
                    NubiaFeature.allowMediaTestFanLightOn());
            if (!NubiaFeature.allowMediaTestFanLightOn()) {
                FLog.d(TAG, "[setFanColorfulLight], return for media test version !");
                return;
            }
        }
        if (!NubiaFeature.isSupportFanLight()) {
            FLog.d(TAG, "[setFanColorfulLight] unSupport device !");
            return;
        }
        boolean isEnable;
        // Example: on a dazzling-capable device with the main lamp off and preview on, isEnable is
        // false; on other devices the main lamp and dazzling flags are ignored, and preview alone
        // turns the light on.
        if (NubiaFeature.isSupportColorfulLightDazzlingMode() && !NubiaFeature.isTenThousandYuanVersion()) {
            isEnable = (mIsColorfulMainLampEnable &&
                    (mIsDazzlingLightEffective || mIsNormalLightEffective || mIsPreviewLightEffective));
            FLog.d(TAG, "[setFanColorfulLight] enable:" + isEnable + " {mIsColorfulMainLampEnable:" + mIsColorfulMainLampEnable +
                    " mIsDazzlingLightEffective:" + mIsDazzlingLightEffective +
                    " mIsNormalLightEffective:" + mIsNormalLightEffective +
                    " mIsPreviewLightEffective:" + mIsPreviewLightEffective +
                    "}");
        } else {
            isEnable = mIsNormalLightEffective || mIsPreviewLightEffective;
            FLog.d(TAG, "[setFanColorfulLight] enable:" + isEnable + " {mIsNormalLightEffective:" + mIsNormalLightEffective +
                    " mIsPreviewLightEffective:" + mIsPreviewLightEffective +
                    "}");
        }

        String data = getFanLightEffectModeData(isEnable);
        if (!isChange(isEnable, data)) {
            FLog.d(TAG, "[setFanColorfulLight] nothing change !");
            return;
        }
        FLog.d(TAG, "[FanColorfulLight] setFanColorfulLight: enable=" + isEnable);
        // The pair is recorded before the writes, so a later post with the same state does not
        // repeat them.
        mLastLightEffectOn = isEnable;
        mLastLightEffectModeData = data;
        // On turn-off, the effect and cfg writes run here and again below, so the off code is sent
        // twice; on turn-on they run once.
        if (!isEnable) {
            Utils.setNodeValue(NODE_PATH_FAN_COLORFUL_LIGHT_EFFECT, data);
            Utils.setNodeValue(NODE_PATH_FAN_COLORFUL_LIGHT_ENABLE, FanColorfulLightModeData.FAN_LIGHT_ENABLE_CONFIG);
        }
        Utils.setNodeValue(NODE_PATH_FAN_COLORFUL_LIGHT_EFFECT, data);
        Utils.setNodeValue(NODE_PATH_FAN_COLORFUL_LIGHT_ENABLE, FanColorfulLightModeData.FAN_LIGHT_ENABLE_CONFIG);
    }
    /**
     * Normal or preview takes the System keys, or else dazzling takes the Global keys. A missing
     * or empty value falls back to steady and the default color. Example: System values breathe
     * and blue form the key breatheblue, which maps to "34". Without colorful support, any enabled
     * state yields FAN_LIGHT_EFFECT_ON, and a disabled state always yields FAN_LIGHT_EFFECT_OFF.
     */
    private String getFanLightEffectModeData(boolean isEnable) {
        String lightEffectState = "";
        String lightColorState = "";
        if (mIsNormalLightEffective || mIsPreviewLightEffective) {
            lightEffectState = Settings.System.getString(mContext.getContentResolver(),
                    "fan_colorful_light_effect_select");
            lightColorState = Settings.System.getString(mContext.getContentResolver(),
                    "fan_colorful_light_color_select");
        } else if (mIsDazzlingLightEffective) {
            lightEffectState = Settings.Global.getString(mContext.getContentResolver(),
                    "dazzling_fan_light_effect_select");
            lightColorState = Settings.Global.getString(mContext.getContentResolver(),
                    "dazzling_fan_light_color_select");
        }

        if (TextUtils.isEmpty(lightEffectState)) {
            lightEffectState = getDefaultLightEffect();
        }

        if (TextUtils.isEmpty(lightColorState)) {
            lightColorState = getDefaultLightColor();
        }

        String colorfulLightData = "";
        if (isEnable) {
            if (NubiaFeature.isSupportFanColorfulLight()) {
                // The key is the effect name followed directly by the color name, with no
                // separator.
                colorfulLightData += FanColorfulLightModeData.FAN_LIGHT_DATA_MAP.get(lightEffectState + lightColorState);
            } else {
                colorfulLightData = FanColorfulLightModeData.FAN_LIGHT_EFFECT_ON;
            }
        } else {
            colorfulLightData = FanColorfulLightModeData.FAN_LIGHT_EFFECT_OFF;
        }
        FLog.d(TAG, "getFanLightEffectModeData:" + colorfulLightData +
                " isMixColor:" + isMixColor(lightColorState));
        return colorfulLightData;
    }

    /**
     * An unset value counts as off (default 0); any positive value counts as on.
     */
    public boolean isFanColorfulLightPreviewOn() {
        int state = Settings.System.getInt(mContext.getContentResolver(),
                "fan_colorful_light_preview", 0);
        return state > 0;
    }

    /**
     * Unlike the preview flag, an unset value counts as on (default 1).
     */
    public boolean isFanColorfulLightSwitchOn() {
        int state = Settings.System.getInt(mContext.getContentResolver(),
                "fan_state_of_colorful_light_switch", 1);
        return state > 0;
    }

    private String getDefaultLightEffect() {
        return "steady";
    }

    /**
     * Tablets return an empty color, so the lookup key becomes the bare effect name.
     */
    private String getDefaultLightColor() {
        if (NubiaFeature.isTabletProduct()) {
            return "";
        }

        if (NubiaFeature.isTenThousandYuanVersion()) {
            return "yellow";
        } else {
            return "blue";
        }
    }

    /**
     * Read only by dump; the fan's own state plays no part in the light decision.
     */
    private boolean isFanOn() {
        int isFanOn = Settings.Global.getInt(mContext.getContentResolver(), "game_fan_off_on", 0);
        return isFanOn != 0;
    }

    private boolean isMixColor(String colorName) {
        return colorName.contains(FanColorfulLightModeData.COLOR_MIX_VALUE_FIELD);
    }

    /**
     * On the first call mLastLightEffectModeData is null, and equals(null) is false, so the first
     * update always writes the nodes.
     */
    private boolean isChange(boolean newIsEnable, String newLightEffectModeData) {
        return  newIsEnable != mLastLightEffectOn || !newLightEffectModeData.equals(mLastLightEffectModeData);
    }

    /**
     * Posting instead of calling directly keeps every node write on the handler thread. Several
     * quick updates lead to several runs, and isChange drops the repeated ones.
     */
    private void updateFanColorfulLight() {
        mHandler.post(mUpdateFanColorfulLightRunnable);
    }

    @Override
    public void updateDazzlingLight(boolean effective) {
        FLog.d(TAG, "updateDazzlingLight, isDazzlingLightEffective:" + effective);
        mIsDazzlingLightEffective = effective;
        updateFanColorfulLight();
    }

    @Override
    public void updateNormalLight(boolean effective) {
        FLog.d(TAG, "updateNormalLight, isNormalLightEffective:" + effective);
        mIsNormalLightEffective = effective;
        updateFanColorfulLight();
    }

    @Override
    public void updatePreviewLight(boolean effective) {
        FLog.d(TAG, "updatePreviewLight, isPreviewLightEffective:" + effective);
        mIsPreviewLightEffective = effective;
        updateFanColorfulLight();
    }

    /**
     * Stores its argument as mIsColorfulMainLampEnable, the first term of the enable check on
     * dazzling-capable devices.
     */
    @Override
    public void updateManualLight(boolean effective) {
        FLog.d(TAG, "updateManualLight, isColorfulMainLampEnable:" + effective);
        mIsColorfulMainLampEnable = effective;
        updateFanColorfulLight();
    }

    /**
     * Prints the live node values next to the cached last-written pair, then the dump of each
     * request that exists on this device.
     */
    public void dump(PrintWriter pw) {
        pw.println(getClass().getSimpleName() + ":");
        pw.println("\t " + NODE_PATH_FAN_COLORFUL_LIGHT_EFFECT + ":" + Utils.readNodeValue(NODE_PATH_FAN_COLORFUL_LIGHT_EFFECT));
        pw.println("\t " + NODE_PATH_FAN_COLORFUL_LIGHT_ENABLE + ":" + Utils.readNodeValue(NODE_PATH_FAN_COLORFUL_LIGHT_ENABLE));

        pw.println("\t isFanOn = " + isFanOn());
        pw.println("\t mLastLightEffectOn = " + mLastLightEffectOn);
        pw.println("\t isFanColorfulLightSwitchOn = " + isFanColorfulLightSwitchOn());
        pw.println("\t isFanColorfulLightPreviewOn = " + isFanColorfulLightPreviewOn());
        pw.println("\t mLastLightEffectModeData = " + mLastLightEffectModeData);
        pw.println("");

        if (mDazzleLightRequest != null) {
            mDazzleLightRequest.dump(pw);
        }

        if (mManualLightRequest != null) {
            mManualLightRequest.dump(pw);
        }

        if (mNormalLightRequest != null) {
            mNormalLightRequest.dump(pw);
        }

        if (mPreviewLightRequest != null) {
            mPreviewLightRequest.dump(pw);
        }
    }

}
