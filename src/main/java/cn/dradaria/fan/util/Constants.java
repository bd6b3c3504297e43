/*
 * Holds shared keys and values: system property names, settings row keys, and the ints and strings
 * written to or compared against them. FanStateMonitor watches the rows under SETTING_MANUAL_FAN
 * and SETTING_FAN_MODE. Nothing here links a key to its values, so callers pair them by
 * convention.
 */
package cn.dradaria.fan.util;

/**
 * Constants.
 */
public class Constants {

    // SystemProperties
    public static final String PROP_BUILD_INTERNAL_VERSION = "ro.build.sw_internal_version";
    /**
     * Only property names are kept here; changing one of these strings points callers at a
     * different property without any compile-time check.
     */
    public static final String PROP_PRODUCT_ZTE_PCB = "ro.vendor.product.zte_pcb";
    public static final String PROP_FAN_COLORFUL_LIGHT_SUPPORT = "ro.vendor.product.zte_fan";

    // nubia boost db settings
    public static final String SETTING_FAN_MODE = "fan_state_of_mode";
    /**
     * FanStateMonitor observes the Settings.System URIs built from this key and SETTING_FAN_MODE,
     * so renaming either string changes which rows trigger ACTION_FAN_STATUS_CHANGED.
     */
    public static final String SETTING_MANUAL_FAN = "fan_state_of_manual";
    public static final String SETTING_GAME_SCENE_ENABLE = "nubia_game_scene";
    public static final String SETTING_KEYGUARD_STATUS = "keyguard_is_showing";
    public static final String SETTING_NUBIA_FAST_CHARGING = "nubia_charging_type";
    public static final String SETTING_CHARGING_AUTO_ENABLE = "fan_state_of_charging";
    public static final String SETTING_GAME_SCENE_FIRST_ENABLE = "nubia_game_launcher_first";
    public static final String SETTING_CALL_STATE = "nubia_call_state";

    // database settings
    public static final String DB_SETTINGS_CALLING_OFF_FAN_SWITCH = "state_of_calling_off_fan_switch";
    /**
     * Plain setting keys matched as exact strings; nothing in this class ties any value group
     * below to a particular key.
     */
    public static final String DB_SETTING_COLORFUL_MAIN_LAMP_SWITCH = "switch_main_lamp_enable";
    public static final String DB_SETTINGS_COLORFUL_LAMP_LOW_POWER_ENABLE_SWITCH = "switch_low_power_enable";
    public static final String DB_SETTINGS_DAZZLING_LIGHT_MODE_SWITCH = "led_light_dazzling_enable";
    public static final String DB_SETTINGS_DAZZLING_LIGHT_SCREEN_OFF_ENABLE_SWITCH = "led_light_dazzling_screen_off_enable";
    public static final String DB_SETTINGS_GAME_FAN_OFF_ON = "game_fan_off_on";
    public static final String DB_SETTINGS_DAZZLING_FAN_LIGHT_SWITCH = "dazzling_fan_light_switch";
    public static final String DB_SETTINGS_DAZZLING_FAN_LIGHT_EFFECT_SELECT = "dazzling_fan_light_effect_select";
    public static final String DB_SETTINGS_DAZZLING_FAN_LIGHT_COLOR_SELECT = "dazzling_fan_light_color_select";
    public static final String DB_SETTINGS_FAN_COLORFUL_LIGHT_PREVIEW = "fan_colorful_light_preview";
    public static final String DB_SETTINGS_FAN_COLORFUL_LIGHT_SUPPORT = "nubia_fan_light_support";
    public static final String DB_SETTINGS_FAN_COLORFUL_LIGHT_SWITCH = "fan_state_of_colorful_light_switch";
    public static final String DB_SETTINGS_FAN_COLORFUL_LIGHT_COLOR_SELECT = "fan_colorful_light_color_select";
    public static final String DB_SETTINGS_FAN_COLORFUL_LIGHT_EFFECT_SELECT = "fan_colorful_light_effect_select";
    public static final String DB_SETTINGS_FAN_STARTUP_AUDIO_CHOOSE = "fan_startup_audio_choose";
    public static final String DB_SETTINGS_FAN_STARTUP_AUDIO_SWITCH = "fan_startup_audio_switch";
    /**
     * The chosen sound and its display name live under two separate keys, so both must be written
     * to keep them in step.
     */
    public static final String DB_SETTINGS_FAN_STARTUP_AUDIO_CURRENT_DISPLAY_NAME = "fan_startup_audio_choose_display_name";


    // values
    public static final int FAN_STARTUP_AUDIO_OFF = 0;
    public static final int FAN_STARTUP_AUDIO_ON = 1;
    /**
     * The literal text "NULL", not a Java null reference, so a check against it must compare this
     * string with equals.
     */
    public static final String FAN_STARTUP_AUDIO_CHOOSE0_PATH = "NULL";
    public static final int FAN_STARTUP_AUDIO_CHOOSE1 = 1;
    /**
     * Bare file names with no directory; choices 1, 2 and 3 line up with the _01, _02 and _03
     * files only by naming, since no map is defined here.
     */
    public static final String FAN_STARTUP_AUDIO_CHOOSE1_PATH = "FanStartupAudio_01.ogg";
    public static final int FAN_STARTUP_AUDIO_CHOOSE2 = 2;
    public static final String FAN_STARTUP_AUDIO_CHOOSE2_PATH = "FanStartupAudio_02.ogg";
    public static final int FAN_STARTUP_AUDIO_CHOOSE3 = 3;
    public static final String FAN_STARTUP_AUDIO_CHOOSE3_PATH = "FanStartupAudio_03.ogg";
    /**
     * Holds 0, the same number as FAN_STARTUP_AUDIO_OFF, so the two cannot be told apart by value
     * alone.
     */
    public static final int FAN_STARTUP_AUDIO_CHOOSE4 = 0;


    // Set manual fan using either one of the following values.
    public static final int INTELLIGENT_FAN_MODE = 1;
    /**
     * Only 0 and 1 are defined as modes, so any other stored number matches neither constant.
     */
    public static final int EXTREME_FAN_MODE = 0;

    public static final int MANUAL_FAN_OFF = 0;
    public static final int MANUAL_FAN_ON = 1;
    /**
     * Each source after the plain pair uses +n for on and -n for off; for example, game space is 4
     * and -4. Plain off is 0, so for every constant in this group a value above 0 means on and a
     * value of 0 or less means off.
     */
    public static final int MANUAL_FAN_ON_FROM_SYSTEMUI = 2;
    public static final int MANUAL_FAN_OFF_FROM_SYSTEMUI = -2;
    public static final int MANUAL_FAN_ON_FROM_GAME_ASSIST = 3;
    public static final int MANUAL_FAN_OFF_FROM_GAME_ASSIST = -3;
    public static final int MANUAL_FAN_ON_FROM_GAME_SPACE = 4;
    public static final int MANUAL_FAN_OFF_FROM_GAME_SPACE = -4;
    public static final int MANUAL_FAN_ON_FROM_FAN_WIDGET = 5;
    public static final int MANUAL_FAN_OFF_FROM_FAN_WIDGET = -5;
    public static final int MANUAL_FAN_ON_FROM_MULTI_SUB_SCREEN = 6;
    public static final int MANUAL_FAN_OFF_FROM_MULTI_SUB_SCREEN = -6;

    /**
     * 100 lies outside the manual range of -6 to 6, so the same sign rule holds, and a magnitude
     * of 100 marks the automatic path.
     */
    public static final int AUTO_FAN_ON = 100;
    public static final int AUTO_FAN_OFF = -100;

    // calling
    public static final int CALLING_OFF_FAN_SWITCH_OFF = 0;
    /**
     * A 0/1 encoding, the same one the light switches below use.
     */
    public static final int CALLING_OFF_FAN_SWITCH_ON = 1;

    // Dazzling fan light switch
    public static final int DAZZLING_FAN_LIGHT_SWITCH_OFF = 0;
    public static final int DAZZLING_FAN_LIGHT_SWITCH_ON = 1;

    // Fan Colorful light switch
    public static final int FAN_COLORFUL_LIGHT_ON = 1;
    public static final int FAN_COLORFUL_LIGHT_OFF = 0;
    /**
     * Preview has its own on/off pair, separate from the light switch above, though both use 1 for
     * on and 0 for off.
     */
    public static final int FAN_COLORFUL_LIGHT_PREVIEW_ON = 1;
    public static final int FAN_COLORFUL_LIGHT_PREVIEW_OFF = 0;

    // Fan Colorful light color select
    public static final String FAN_COLORFUL_LIGHT_COLOR_RED = "red";
    /**
     * Lowercase names compared as exact strings, so "RED" or "Rose" would match none of them.
     */
    public static final String FAN_COLORFUL_LIGHT_COLOR_ORANGE = "orange";
    public static final String FAN_COLORFUL_LIGHT_COLOR_YELLOW = "yellow";
    public static final String FAN_COLORFUL_LIGHT_COLOR_GREEN = "green";
    public static final String FAN_COLORFUL_LIGHT_COLOR_CYAN = "cyan";
    public static final String FAN_COLORFUL_LIGHT_COLOR_BLUE = "blue";
    public static final String FAN_COLORFUL_LIGHT_COLOR_ROSE = "rose";
    public static final String FAN_COLORFUL_LIGHT_COLOR_PURPLE = "purple";

    /**
     * The digit ending each string matches the constant's suffix, 1 through 7.
     */
    public static final String FAN_COLORFUL_LIGHT_COLOR_MIXED_1 = "mix_color1";
    public static final String FAN_COLORFUL_LIGHT_COLOR_MIXED_2 = "mix_color2";
    public static final String FAN_COLORFUL_LIGHT_COLOR_MIXED_3 = "mix_color3";
    public static final String FAN_COLORFUL_LIGHT_COLOR_MIXED_4 = "mix_color4";
    public static final String FAN_COLORFUL_LIGHT_COLOR_MIXED_5 = "mix_color5";
    public static final String FAN_COLORFUL_LIGHT_COLOR_MIXED_6 = "mix_color6";
    public static final String FAN_COLORFUL_LIGHT_COLOR_MIXED_7 = "mix_color7";

    // Fan Colorful light effect select
    public static final String FAN_COLORFUL_LIGHT_EFFECT_BREATHE = "breathe";
    public static final String FAN_COLORFUL_LIGHT_EFFECT_STEADY = "steady";
    public static final String FAN_COLORFUL_LIGHT_EFFECT_FLASHING = "flashing";
    public static final String FAN_COLORFUL_LIGHT_EFFECT_BURST_FLASH = "burst_flash";
    public static final String FAN_COLORFUL_LIGHT_EFFECT_FLOW = "flow";

}
