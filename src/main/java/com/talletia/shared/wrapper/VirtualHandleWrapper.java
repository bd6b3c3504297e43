/*
 * Shared integer and string constants for a virtual handle: zone codes, left and right sides,
 * on-screen key counts, report types, event type names and map keys.
 */
package com.talletia.shared.wrapper;

public class VirtualHandleWrapper {
    /**
     * Zone codes are all negative and distinct, running from -1 to -4.
     */
    public static final int ZONE_UNKNOWN = -1;
    public static final int ZONE_OUT = -2; // 在屏幕外
    public static final int ZONE_SPECIAL = -3; // 特殊区域 当前只有手绘区域
    public static final int ZONE_SHIELD = -4; //屏蔽区域
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    /**
     * The right-side start index equals the left count, so of the 11 screen keys, 4 belong to the
     * left and the remaining 7 to the right.
     */
    public static final int SCREEN_KEY_SIZE = 11;
    public static final int SCREEN_KEY_LEFT_SIZE = 4;
    public static final int SCREEN_KEY_INDEX_RIGHT_START = 4;
    public static final int REPORT_TYPE_SPECIAL = 1; // 手绘区
    public static final int REPORT_TYPE_DIRECT = 2;// 直接上报
    public static final int REPORT_TYPE_MAP = 3; // 映射上报
    public static final int REPORT_TYPE_UNKNOWN = 5; // 脚本未加载完 ，不知道区域
    public static final int REPORT_TYPE_UNDETERMINED = 6; //未在区域内 未知事件类型
    public static final int REPORT_TYPE_SHIELD = 7;//屏蔽区域
    /**
     * Filter takes 4, filling the gap so report types run from 1 to 7 with no repeats.
     */
    public static final int REPORT_TYPE_FILTER = 4; // 由于该事件在wrapper.xml被抛弃
    public static final String TYPE_KEY_START = "key_start";
    public static final String TYPE_MOVE_START = "move_start";
    public static final String TYPE_MAP_START = "map_start"; // 映射拖拽事件
    public static final String TYPE_UNDETERMINED_TYPE_IN_ZONE = "undetermined_start";//在区域内未确切的事件
    public static final String TYPE_MOVE = "motion_event_move";
    public static final String TYPE_UP = "motion_event_up";
    public static final String TYPE_END = "motion_event_end";
    public static final String KEY_ID = "id";
    public static final String KEY_INDEX = "index";
    public static final String KEY_MOTION_EVENT = "motion_event";
}
