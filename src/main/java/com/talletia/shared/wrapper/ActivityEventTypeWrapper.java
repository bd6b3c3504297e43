/*
 * Integer codes for activity and task lifecycle events, one per constant, with no behavior of
 * their own.
 */
package com.talletia.shared.wrapper;

public final class ActivityEventTypeWrapper {
    /**
     * Each value is a distinct single bit from 1 to 131072, so several event types fit in one int:
     * AM_RESUME_ACTIVITY | AM_PAUSE_ACTIVITY gives 65, and ANDing that with 64 isolates the pause
     * bit.
     */
    public static final int AM_COMPLETE_RESUME = 128;
    public static final int AM_CREATE_ACTIVITY = 8;
    public static final int AM_CREATE_TASK = 8192;
    public static final int AM_DESTROY_ACTIVITY = 32;
    public static final int AM_FINISH_ACTIVITY = 4;
    public static final int AM_FREE_TO_FULL = 2048;
    public static final int AM_MOVE_TASK_TO_FRONT = 256;
    public static final int AM_PAUSE_ACTIVITY = 64;
    public static final int AM_RELAUNCH_RESUME_ACTIVITY = 2;
    public static final int AM_RESUMED_WINTITLE = 65536;
    public static final int AM_RESUME_ACTIVITY = 1;
    public static final int AM_SET_RESUMED_ACTIVITY = 512;
    public static final int AM_START_ACTIVITY = 1024;
    public static final int AM_STOP_ACTIVITY = 16;
    public static final int AM_TASK_REMOVED = 16384;
    public static final int AM_TOP_RESUMED_GAINED = 4096;
    public static final int RECORD_PROCESS_CHANGED = 131072;
}
