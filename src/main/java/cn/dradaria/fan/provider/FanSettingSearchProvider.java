/*
 * Supplies the system settings search index with entries for the cooling fan screens, all built in
 * code. queryRawData reads localized titles from the app context, fills one Object[] per entry at
 * fixed column slots and adds each to a MatrixCursor. The XML-resource and non-indexable-key
 * queries both return empty cursors with the contract's columns. NubiaFeature checks choose the
 * calling-off title variant and whether the light entries appear, so the row set differs between
 * devices.
 */
package cn.dradaria.fan.provider;

import android.database.Cursor;
import android.database.MatrixCursor;

import cn.dradaria.fan.R;
import cn.dradaria.fan.util.NubiaFeature;

import com.talletia.shared.wrapper.SearchIndexablesContractWrapper;
import com.talletia.shared.wrapper.SearchIndexablesProviderWrapper;

public class FanSettingSearchProvider extends SearchIndexablesProviderWrapper {
    /**
     * Every row array is sized from the contract's raw column list so it matches the cursor's
     * column count; MatrixCursor.addRow rejects an array of any other length with
     * IllegalArgumentException. Slots not assigned below stay null.
     */
    private static final int RAW_COLUMNS_LENGTH =
            SearchIndexablesContractWrapper.INDEXABLES_RAW_COLUMNS.length;
    /**
     * Written into slot 10 of every row.
     */
    private static final String FAN_PACKAGE_NAME = "cn.dradaria.fan";
    /**
     * The top entry and the switch rows all carry this action, so a search hit on any of them
     * opens the same main screen.
     */
    private static final String FAN_MAIN_ACTIVITY_ACTION = "cn.dradaria.fan.action.FAN_SETTINGS";
    /**
     * Sub-screen actions: each row whose breadcrumb path names a sub-screen carries the matching
     * action, e.g. the mode rows use FAN_MODE_CHOOSE_ACTIVITY_ACTION.
     */
    private static final String FAN_MODE_CHOOSE_ACTIVITY_ACTION = "cn.dradaria.fan.action.FAN_MODE_CHOOSE_ACTIVITY";
    private static final String FAN_AUDIO_CHOOSE_ACTIVITY_ACTION = "cn.dradaria.fan.action.AUDIO_CHOOSE_ACTIVITY";
    private static final String FAN_AUDIO_PICKER_ACTIVITY_ACTION = "cn.dradaria.fan.action.AUDIO_PICKER_ACTIVITY";
    private static final String FAN_COLORFUL_LIGHT_ACTIVITY_ACTION = "cn.dradaria.fan.action.FAN_COLORFUL_LIGHT_ACTIVITY";

    /**
     * Returns true with no setup; strings are read from getContext() on each query instead.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * No XML resources are indexed: the cursor has the XML-resource columns but no rows, so every
     * entry comes from queryRawData.
     */
    @Override
    public Cursor queryXmlResources(String[] projection) {
        return new MatrixCursor(SearchIndexablesContractWrapper.INDEXABLES_XML_RES_COLUMNS);
    }

    /**
     * Builds 8 to 10 rows: eight are always added, and up to two light rows depend on feature
     * checks. The projection argument is ignored and every row carries all raw columns. Slots 1
     * and 12 both receive the entry title, slot 6 the breadcrumb path, slot 10 the package and
     * slot 9 the launch action.
     */
    @Override
    public Cursor queryRawData(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContractWrapper.INDEXABLES_RAW_COLUMNS);
        String thisTitle = getContext().getString(R.string.cooling_fan);
        String modeChooseTitle = getContext().getString(R.string.cooling_fan_mode_choose);
        String audioChooseTitle = getContext().getString(R.string.fan_startup_audio_title);
        String audioPickTitle = getContext().getString(R.string.fan_pick_audio_title);
        String autoSwitchTitle = getContext().getString(R.string.title_charging_auto_fan);
        String callingOffTitle;
        // Tablets get a separate string resource for the calling-off switch title; the row's path
        // and action are the same either way.
        if (NubiaFeature.isTabletProduct()) {
            callingOffTitle = getContext().getString(R.string.calling_off_fan_switch_tile_pad);
        } else {
            callingOffTitle = getContext().getString(R.string.calling_off_fan_switch_tile);
        }
        String colorfulLightTitle = getContext().getString(R.string.cooling_fan_light_title);

        // fan title
        Object[] fanTitleRef = new Object[RAW_COLUMNS_LENGTH];
        // title
        fanTitleRef[1] = thisTitle;
        fanTitleRef[12] = thisTitle;
        // path
        fanTitleRef[6] = thisTitle;
        //package
        fanTitleRef[10] = FAN_PACKAGE_NAME;
        //action
        fanTitleRef[9] = FAN_MAIN_ACTIVITY_ACTION;
        // Top-level row: its path is only the fan title, since it has no parent screen.
        cursor.addRow(fanTitleRef);

        // auto switch
        Object[] autoSwitchTitleRef = new Object[RAW_COLUMNS_LENGTH];
        autoSwitchTitleRef[1] = autoSwitchTitle;
        autoSwitchTitleRef[12] = autoSwitchTitle;
        // Slot 2 is filled only for this row and the light rows, from a summary string; every
        // other row leaves it null.
        autoSwitchTitleRef[2] = getContext().getString(R.string.summary_charging_auto_fan);
        autoSwitchTitleRef[6] = thisTitle;
        autoSwitchTitleRef[10] = FAN_PACKAGE_NAME;
        autoSwitchTitleRef[9] = FAN_MAIN_ACTIVITY_ACTION;
        cursor.addRow(autoSwitchTitleRef);

        // call autoSwitch
        Object[] callingOffSwitchRef = new Object[RAW_COLUMNS_LENGTH];
        callingOffSwitchRef[1] = callingOffTitle;
        callingOffSwitchRef[12] = callingOffTitle;
        callingOffSwitchRef[6] = thisTitle;
        callingOffSwitchRef[10] = FAN_PACKAGE_NAME;
        callingOffSwitchRef[9] = FAN_MAIN_ACTIVITY_ACTION;
        cursor.addRow(callingOffSwitchRef);
        // light colorful
        if (NubiaFeature.isSupportFanRGBLight()) {
            Object[] colorfulLightTitleRef = new Object[RAW_COLUMNS_LENGTH];
            colorfulLightTitleRef[1] = colorfulLightTitle;
            colorfulLightTitleRef[12] = colorfulLightTitle;
            colorfulLightTitleRef[2] = getContext().getString(R.string.cooling_fan_light_summary);
            colorfulLightTitleRef[6] = thisTitle;
            colorfulLightTitleRef[10] = FAN_PACKAGE_NAME;
            colorfulLightTitleRef[9] = FAN_MAIN_ACTIVITY_ACTION;
            cursor.addRow(colorfulLightTitleRef);
        }

        // Needs colorful-light support and excludes devices with dazzling mode; this row targets
        // the dedicated light screen.
        if (NubiaFeature.isSupportFanColorfulLight() && !NubiaFeature.isSupportColorfulLightDazzlingMode()) {
            Object[] colorfulLightTitleRef = new Object[RAW_COLUMNS_LENGTH];
            colorfulLightTitleRef[1] = colorfulLightTitle;
            colorfulLightTitleRef[12] = colorfulLightTitle;
            colorfulLightTitleRef[2] = getContext().getString(R.string.cooling_fan_light_summary);
            // Two-level breadcrumb: the connector format resource takes the fan title and the
            // light title as its two arguments.
            colorfulLightTitleRef[6] = getContext().getString(
                    R.string.fan_breadcrumb_connector, thisTitle, colorfulLightTitle);
            colorfulLightTitleRef[10] = FAN_PACKAGE_NAME;
            colorfulLightTitleRef[9] = FAN_COLORFUL_LIGHT_ACTIVITY_ACTION;
            cursor.addRow(colorfulLightTitleRef);
        }

        // fan mode title
        Object[] modeChooseRef = new Object[RAW_COLUMNS_LENGTH];
        modeChooseRef[1] = modeChooseTitle;
        modeChooseRef[12] = modeChooseTitle;
        modeChooseRef[6] = getContext().getString(
                R.string.fan_breadcrumb_connector, thisTitle, modeChooseTitle);
        modeChooseRef[10] = FAN_PACKAGE_NAME;
        modeChooseRef[9] = FAN_MODE_CHOOSE_ACTIVITY_ACTION;
        cursor.addRow(modeChooseRef);

        // The intelligent-adjustment and extreme-heat rows reuse the mode screen's path and action
        // rather than adding a level of their own, so a hit on either opens the mode choose
        // screen.
        Object[] intelligentAdjustmentRef = new Object[RAW_COLUMNS_LENGTH];
        intelligentAdjustmentRef[1] = getContext()
                .getString(R.string.cooling_fan_intelligent_adjustment);
        intelligentAdjustmentRef[12] = getContext()
                .getString(R.string.cooling_fan_intelligent_adjustment);
        intelligentAdjustmentRef[6] = getContext()
                .getString(R.string.fan_breadcrumb_connector, thisTitle, modeChooseTitle);
        intelligentAdjustmentRef[10] = FAN_PACKAGE_NAME;
        intelligentAdjustmentRef[9] = FAN_MODE_CHOOSE_ACTIVITY_ACTION;
        cursor.addRow(intelligentAdjustmentRef);

        Object[] extremeHeatDissipationRef = new Object[RAW_COLUMNS_LENGTH];
        extremeHeatDissipationRef[1] = getContext()
                .getString(R.string.cooling_fan_extreme_heat_dissipation);
        extremeHeatDissipationRef[12] = getContext()
                .getString(R.string.cooling_fan_extreme_heat_dissipation);
        extremeHeatDissipationRef[6] = getContext()
                .getString(R.string.fan_breadcrumb_connector, thisTitle, modeChooseTitle);
        extremeHeatDissipationRef[10] = FAN_PACKAGE_NAME;
        extremeHeatDissipationRef[9] = FAN_MODE_CHOOSE_ACTIVITY_ACTION;
        cursor.addRow(extremeHeatDissipationRef);

        Object[] audioChooseRef = new Object[RAW_COLUMNS_LENGTH];
        audioChooseRef[1] = audioChooseTitle;
        audioChooseRef[12] = audioChooseTitle;
        audioChooseRef[6] = getContext().getString(
                R.string.fan_breadcrumb_connector, thisTitle, audioChooseTitle);
        audioChooseRef[10] = FAN_PACKAGE_NAME;
        audioChooseRef[9] = FAN_AUDIO_CHOOSE_ACTIVITY_ACTION;
        cursor.addRow(audioChooseRef);

        Object[] audioPickRef = new Object[RAW_COLUMNS_LENGTH];
        audioPickRef[1] = audioPickTitle;
        audioPickRef[12] = audioPickTitle;
        // Three-level breadcrumb (fan title, audio choose title, audio pick title) built with the
        // triple connector, placing the picker one level below the audio choose entry.
        audioPickRef[6] = getContext().getString(
                R.string.fan_breadcrumb_triple_connector, thisTitle, audioChooseTitle, audioPickTitle);
        audioPickRef[10] = FAN_PACKAGE_NAME;
        audioPickRef[9] = FAN_AUDIO_PICKER_ACTIVITY_ACTION;
        cursor.addRow(audioPickRef);
        return cursor;
    }

    /**
     * No keys are excluded from search: an empty cursor with the non-indexable-key columns.
     */
    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        return new MatrixCursor(SearchIndexablesContractWrapper.NON_INDEXABLES_KEYS_COLUMNS);
    }

}
