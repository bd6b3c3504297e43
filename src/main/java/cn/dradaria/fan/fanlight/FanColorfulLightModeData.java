/*
 * Holds the text codes written to the fan light's effect node and a table from setting names to
 * those codes. initData fills FAN_LIGHT_DATA_MAP with keys made of an effect name followed by a
 * color name, such as flowcyan or breathemix_color3. It picks one of two steady tables by
 * isSupportFanColorfulLightOldData and adds the same breathe, flashing, flow and burst entries on
 * every device. FanColorfulLight looks codes up in the map and uses the on, off and enable
 * constants directly. The map must be filled before the first lookup; until then every get returns
 * null.
 */
package cn.dradaria.fan.fanlight;

import cn.dradaria.fan.util.NubiaFeature;

import java.util.HashMap;

/**
 * Return FAN RGB Light data.
 * !!!Attention:Please be careful when modifying, which is basically related to the hardware API.!!!
 */

public class FanColorfulLightModeData {
    /**
     * Control the fan colorful light enable or disable.
     */
    public static final String FAN_LIGHT_ENABLE_CONFIG = "1";
    /**
     * Written to the effect node whenever FanColorfulLight's computed enable state is false,
     * whatever the settings hold.
     */
    public static final String FAN_LIGHT_EFFECT_OFF = "2";
    public static final String FAN_LIGHT_EFFECT_OFF_FOR_OLD_PROJECT = "0";
    /**
     * Sent as the whole effect code on devices where isSupportFanColorfulLight is false, so those
     * devices get one on state with no choice of effect or color.
     */
    public static final String FAN_LIGHT_EFFECT_ON = "1";

    /**
     * Breathe codes come in eight plain colors plus seven mixed ones. They reach the effect node
     * only through the keys breathe plus a color name, or the bare key breathe.
     */
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_RED = "30";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_ROSE = "31";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_YELLOW = "32";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_GREEN = "33";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_BLUE = "34";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_CYAN = "35";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_PURPLE = "36";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_ORANGE = "37";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_1 = "38";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_2 = "39";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_3 = "3a";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_4 = "3b";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_5 = "3c";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_6 = "3d";
    public static final String DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_7 = "3f";

    /**
     * Flashing codes reach the effect node through keys made of flashing plus a color name, or
     * through the bare key flashing.
     */
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_RED = "20";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_ROSE = "21";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_YELLOW = "22";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_GREEN = "23";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_BLUE = "24";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_CYAN = "25";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_PURPLE = "26";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_ORANGE = "27";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_1 = "28";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_2 = "29";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_3 = "2a";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_4 = "2b";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_5 = "2c";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_6 = "2d";
    public static final String DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_7 = "2f";

    /**
     * Flow codes are looked up through keys made of flow plus a color name; initData adds fifteen
     * of them.
     */
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_RED = "40";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_ROSE = "41";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_YELLOW = "42";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_GREEN = "43";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_BLUE = "44";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_CYAN = "45";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_PURPLE = "46";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_ORANGE = "47";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_MIXED_1 = "48";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_MIXED_2 = "49";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_MIXED_3 = "4a";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_MIXED_4 = "4b";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_MIXED_5 = "4c";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_MIXED_6 = "4d";
    public static final String DATA_EFFECT_FLOW_FOR_COLOR_MIXED_7 = "4f";

    /**
     * Codes for the effect whose settings name is burst_flash; their map keys use that name, as in
     * burst_flashred.
     */
    public static final String DATA_EFFECT_BURST_FOR_COLOR_RED = "110";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_ROSE = "111";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_YELLOW = "112";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_GREEN = "113";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_BLUE = "114";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_CYAN = "115";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_PURPLE = "116";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_ORANGE = "117";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_MIXED_1 = "118";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_MIXED_2 = "119";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_MIXED_3 = "11a";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_MIXED_4 = "11b";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_MIXED_5 = "11c";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_MIXED_6 = "11d";
    public static final String DATA_EFFECT_BURST_FOR_COLOR_MIXED_7 = "11f";

    /**
     * The new steady table is used when isSupportFanColorfulLightOldData is false; it is the only
     * steady table with a red code.
     */
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_RED = "100";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_GREEN = "103";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_YELLOW = "102";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_ROSE = "101";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_BLUE = "104";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_CYAN = "105";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_PURPLE = "106";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_ORANGE = "107";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_1 = "108";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_2 = "109";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_3 = "10a";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_4 = "10b";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_5 = "10c";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_6 = "10d";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_7 = "10f";

    /**
     * The old steady codes stand in for the new ones on devices that report
     * isSupportFanColorfulLightOldData, under the same color key names.
     */
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_GREEN_OLD = "a3";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_YELLOW_OLD = "a2";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_ROSE_OLD = "a1";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_BLUE_OLD = "a4";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_CYAN_OLD = "a5";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_PURPLE_OLD = "a6";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_ORANGE_OLD = "a7";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_1_OLD = "90";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_2_OLD = "91";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_3_OLD = "92";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_4_OLD = "93";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_5_OLD = "94";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_6_OLD = "95";
    public static final String DATA_EFFECT_STEADY_FOR_COLOR_MIXED_7_OLD = "97";

    /**
     * The prefix shared by the color names mix_color1 to mix_color7. FanColorfulLight.isMixColor
     * checks a color name for it with contains, and uses the result only in a log line.
     */
    public static final String COLOR_MIX_VALUE_FIELD = "mix_color";

    /**
     * A static table shared by all callers and filled by initData from FanColorfulLight's
     * constructor. initData only adds entries, so a repeat call with the same feature flags leaves
     * the contents unchanged.
     */
    public static final HashMap<String, String> FAN_LIGHT_DATA_MAP = new HashMap<>();

    /**
     * Keys must equal the settings effect string plus the color string exactly, because lookup is
     * a plain get with no trimming or case folding. Example: effect flashing with color mix_color2
     * forms flashingmix_color2, which maps to DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_2, "29".
     */
    public static void initData() {
        // Only one steady table is loaded. After this branch, the flag affects only the bare
        // steady key near the end.
        if (NubiaFeature.isSupportFanColorfulLightOldData()) {
            FAN_LIGHT_DATA_MAP.put("steadyrose",
                    DATA_EFFECT_STEADY_FOR_COLOR_ROSE_OLD);
            FAN_LIGHT_DATA_MAP.put("steadyorange",
                    DATA_EFFECT_STEADY_FOR_COLOR_ORANGE_OLD);
            FAN_LIGHT_DATA_MAP.put("steadyyellow",
                    DATA_EFFECT_STEADY_FOR_COLOR_YELLOW_OLD);
            FAN_LIGHT_DATA_MAP.put("steadygreen",
                    DATA_EFFECT_STEADY_FOR_COLOR_GREEN_OLD);
            FAN_LIGHT_DATA_MAP.put("steadycyan",
                    DATA_EFFECT_STEADY_FOR_COLOR_CYAN_OLD);
            FAN_LIGHT_DATA_MAP.put("steadyblue",
                    DATA_EFFECT_STEADY_FOR_COLOR_BLUE_OLD);
            FAN_LIGHT_DATA_MAP.put("steadypurple",
                    DATA_EFFECT_STEADY_FOR_COLOR_PURPLE_OLD);
            FAN_LIGHT_DATA_MAP.put("steadymix_color1",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_1_OLD);
            FAN_LIGHT_DATA_MAP.put("steadymix_color2",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_2_OLD);
            FAN_LIGHT_DATA_MAP.put("steadymix_color3",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_3_OLD);
            FAN_LIGHT_DATA_MAP.put("steadymix_color4",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_4_OLD);
            FAN_LIGHT_DATA_MAP.put("steadymix_color5",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_5_OLD);
            FAN_LIGHT_DATA_MAP.put("steadymix_color6",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_6_OLD);
            FAN_LIGHT_DATA_MAP.put("steadymix_color7",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_7_OLD);
        } else {
            // The new branch puts fifteen steady keys against fourteen in the old branch; the
            // extra key is steadyred.
            FAN_LIGHT_DATA_MAP.put("steadyred",
                    DATA_EFFECT_STEADY_FOR_COLOR_RED);
            FAN_LIGHT_DATA_MAP.put("steadyrose",
                    DATA_EFFECT_STEADY_FOR_COLOR_ROSE);
            FAN_LIGHT_DATA_MAP.put("steadyorange",
                    DATA_EFFECT_STEADY_FOR_COLOR_ORANGE);
            FAN_LIGHT_DATA_MAP.put("steadyyellow",
                    DATA_EFFECT_STEADY_FOR_COLOR_YELLOW);
            FAN_LIGHT_DATA_MAP.put("steadygreen",
                    DATA_EFFECT_STEADY_FOR_COLOR_GREEN);
            FAN_LIGHT_DATA_MAP.put("steadycyan",
                    DATA_EFFECT_STEADY_FOR_COLOR_CYAN);
            FAN_LIGHT_DATA_MAP.put("steadyblue",
                    DATA_EFFECT_STEADY_FOR_COLOR_BLUE);
            FAN_LIGHT_DATA_MAP.put("steadypurple",
                    DATA_EFFECT_STEADY_FOR_COLOR_PURPLE);
            FAN_LIGHT_DATA_MAP.put("steadymix_color1",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_1);
            FAN_LIGHT_DATA_MAP.put("steadymix_color2",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_2);
            FAN_LIGHT_DATA_MAP.put("steadymix_color3",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_3);
            FAN_LIGHT_DATA_MAP.put("steadymix_color4",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_4);
            FAN_LIGHT_DATA_MAP.put("steadymix_color5",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_5);
            FAN_LIGHT_DATA_MAP.put("steadymix_color6",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_6);
            FAN_LIGHT_DATA_MAP.put("steadymix_color7",
                    DATA_EFFECT_STEADY_FOR_COLOR_MIXED_7);
        }

        // Both tables share the breathe, flashing, flow and burst groups, each with fifteen keys:
        // eight plain colors plus mix_color1 to mix_color7.
        FAN_LIGHT_DATA_MAP.put("breathered",
                DATA_EFFECT_BREATHE_FOR_COLOR_RED);
        FAN_LIGHT_DATA_MAP.put("breatherose",
                DATA_EFFECT_BREATHE_FOR_COLOR_ROSE);
        FAN_LIGHT_DATA_MAP.put("breatheorange",
                DATA_EFFECT_BREATHE_FOR_COLOR_ORANGE);
        FAN_LIGHT_DATA_MAP.put("breatheyellow",
                DATA_EFFECT_BREATHE_FOR_COLOR_YELLOW);
        FAN_LIGHT_DATA_MAP.put("breathegreen",
                DATA_EFFECT_BREATHE_FOR_COLOR_GREEN);
        FAN_LIGHT_DATA_MAP.put("breathecyan",
                DATA_EFFECT_BREATHE_FOR_COLOR_CYAN);
        FAN_LIGHT_DATA_MAP.put("breatheblue",
                DATA_EFFECT_BREATHE_FOR_COLOR_BLUE);
        FAN_LIGHT_DATA_MAP.put("breathepurple",
                DATA_EFFECT_BREATHE_FOR_COLOR_PURPLE);
        FAN_LIGHT_DATA_MAP.put("breathemix_color1",
                DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_1);
        FAN_LIGHT_DATA_MAP.put("breathemix_color2",
                DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_2);
        FAN_LIGHT_DATA_MAP.put("breathemix_color3",
                DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_3);
        FAN_LIGHT_DATA_MAP.put("breathemix_color4",
                DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_4);
        FAN_LIGHT_DATA_MAP.put("breathemix_color5",
                DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_5);
        FAN_LIGHT_DATA_MAP.put("breathemix_color6",
                DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_6);
        FAN_LIGHT_DATA_MAP.put("breathemix_color7",
                DATA_EFFECT_BREATHE_FOR_COLOR_MIXED_7);

        // The order of puts has no effect, since the map keeps one value per key and is read only
        // by key.
        FAN_LIGHT_DATA_MAP.put("flashingred",
                DATA_EFFECT_FLASHING_FOR_COLOR_RED);
        FAN_LIGHT_DATA_MAP.put("flashingrose",
                DATA_EFFECT_FLASHING_FOR_COLOR_ROSE);
        FAN_LIGHT_DATA_MAP.put("flashingorange",
                DATA_EFFECT_FLASHING_FOR_COLOR_ORANGE);
        FAN_LIGHT_DATA_MAP.put("flashingyellow",
                DATA_EFFECT_FLASHING_FOR_COLOR_YELLOW);
        FAN_LIGHT_DATA_MAP.put("flashinggreen",
                DATA_EFFECT_FLASHING_FOR_COLOR_GREEN);
        FAN_LIGHT_DATA_MAP.put("flashingcyan",
                DATA_EFFECT_FLASHING_FOR_COLOR_CYAN);
        FAN_LIGHT_DATA_MAP.put("flashingblue",
                DATA_EFFECT_FLASHING_FOR_COLOR_BLUE);
        FAN_LIGHT_DATA_MAP.put("flashingpurple",
                DATA_EFFECT_FLASHING_FOR_COLOR_PURPLE);
        FAN_LIGHT_DATA_MAP.put("flashingmix_color1",
                DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_1);
        FAN_LIGHT_DATA_MAP.put("flashingmix_color2",
                DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_2);
        FAN_LIGHT_DATA_MAP.put("flashingmix_color3",
                DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_3);
        FAN_LIGHT_DATA_MAP.put("flashingmix_color4",
                DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_4);
        FAN_LIGHT_DATA_MAP.put("flashingmix_color5",
                DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_5);
        FAN_LIGHT_DATA_MAP.put("flashingmix_color6",
                DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_6);
        FAN_LIGHT_DATA_MAP.put("flashingmix_color7",
                DATA_EFFECT_FLASHING_FOR_COLOR_MIXED_7);

        // The flow prefix must match the effect name stored in the settings exactly for these
        // entries to be found.
        FAN_LIGHT_DATA_MAP.put("flowred",
                DATA_EFFECT_FLOW_FOR_COLOR_RED);
        FAN_LIGHT_DATA_MAP.put("flowrose",
                DATA_EFFECT_FLOW_FOR_COLOR_ROSE);
        FAN_LIGHT_DATA_MAP.put("floworange",
                DATA_EFFECT_FLOW_FOR_COLOR_ORANGE);
        FAN_LIGHT_DATA_MAP.put("flowyellow",
                DATA_EFFECT_FLOW_FOR_COLOR_YELLOW);
        FAN_LIGHT_DATA_MAP.put("flowgreen",
                DATA_EFFECT_FLOW_FOR_COLOR_GREEN);
        FAN_LIGHT_DATA_MAP.put("flowcyan",
                DATA_EFFECT_FLOW_FOR_COLOR_CYAN);
        FAN_LIGHT_DATA_MAP.put("flowblue",
                DATA_EFFECT_FLOW_FOR_COLOR_BLUE);
        FAN_LIGHT_DATA_MAP.put("flowpurple",
                DATA_EFFECT_FLOW_FOR_COLOR_PURPLE);
        FAN_LIGHT_DATA_MAP.put("flowmix_color1",
                DATA_EFFECT_FLOW_FOR_COLOR_MIXED_1);
        FAN_LIGHT_DATA_MAP.put("flowmix_color2",
                DATA_EFFECT_FLOW_FOR_COLOR_MIXED_2);
        FAN_LIGHT_DATA_MAP.put("flowmix_color3",
                DATA_EFFECT_FLOW_FOR_COLOR_MIXED_3);
        FAN_LIGHT_DATA_MAP.put("flowmix_color4",
                DATA_EFFECT_FLOW_FOR_COLOR_MIXED_4);
        FAN_LIGHT_DATA_MAP.put("flowmix_color5",
                DATA_EFFECT_FLOW_FOR_COLOR_MIXED_5);
        FAN_LIGHT_DATA_MAP.put("flowmix_color6",
                DATA_EFFECT_FLOW_FOR_COLOR_MIXED_6);
        FAN_LIGHT_DATA_MAP.put("flowmix_color7",
                DATA_EFFECT_FLOW_FOR_COLOR_MIXED_7);

        // The key prefix contains an underscore, so the settings effect string must be exactly
        // burst_flash to reach these codes.
        FAN_LIGHT_DATA_MAP.put("burst_flashred",
                DATA_EFFECT_BURST_FOR_COLOR_RED);
        FAN_LIGHT_DATA_MAP.put("burst_flashrose",
                DATA_EFFECT_BURST_FOR_COLOR_ROSE);
        FAN_LIGHT_DATA_MAP.put("burst_flashorange",
                DATA_EFFECT_BURST_FOR_COLOR_ORANGE);
        FAN_LIGHT_DATA_MAP.put("burst_flashyellow",
                DATA_EFFECT_BURST_FOR_COLOR_YELLOW);
        FAN_LIGHT_DATA_MAP.put("burst_flashgreen",
                DATA_EFFECT_BURST_FOR_COLOR_GREEN);
        FAN_LIGHT_DATA_MAP.put("burst_flashcyan",
                DATA_EFFECT_BURST_FOR_COLOR_CYAN);
        FAN_LIGHT_DATA_MAP.put("burst_flashblue",
                DATA_EFFECT_BURST_FOR_COLOR_BLUE);
        FAN_LIGHT_DATA_MAP.put("burst_flashpurple",
                DATA_EFFECT_BURST_FOR_COLOR_PURPLE);
        FAN_LIGHT_DATA_MAP.put("burst_flashmix_color1",
                DATA_EFFECT_BURST_FOR_COLOR_MIXED_1);
        FAN_LIGHT_DATA_MAP.put("burst_flashmix_color2",
                DATA_EFFECT_BURST_FOR_COLOR_MIXED_2);
        FAN_LIGHT_DATA_MAP.put("burst_flashmix_color3",
                DATA_EFFECT_BURST_FOR_COLOR_MIXED_3);
        FAN_LIGHT_DATA_MAP.put("burst_flashmix_color4",
                DATA_EFFECT_BURST_FOR_COLOR_MIXED_4);
        FAN_LIGHT_DATA_MAP.put("burst_flashmix_color5",
                DATA_EFFECT_BURST_FOR_COLOR_MIXED_5);
        FAN_LIGHT_DATA_MAP.put("burst_flashmix_color6",
                DATA_EFFECT_BURST_FOR_COLOR_MIXED_6);
        FAN_LIGHT_DATA_MAP.put("burst_flashmix_color7",
                DATA_EFFECT_BURST_FOR_COLOR_MIXED_7);

        // Effect alone, without a color suffix (e.g. tablet default color is empty)
        FAN_LIGHT_DATA_MAP.put("steady", NubiaFeature.isSupportFanColorfulLightOldData()
                ? DATA_EFFECT_STEADY_FOR_COLOR_ROSE_OLD : DATA_EFFECT_STEADY_FOR_COLOR_ROSE);
        // Each bare effect key falls back to the rose code of that effect. The steady entry above
        // takes its rose code from the same old or new flag as the steady table.
        FAN_LIGHT_DATA_MAP.put("breathe",
                DATA_EFFECT_BREATHE_FOR_COLOR_ROSE);
        FAN_LIGHT_DATA_MAP.put("flashing",
                DATA_EFFECT_FLASHING_FOR_COLOR_ROSE);
        FAN_LIGHT_DATA_MAP.put("burst_flash",
                DATA_EFFECT_BURST_FOR_COLOR_ROSE);
    }

}
