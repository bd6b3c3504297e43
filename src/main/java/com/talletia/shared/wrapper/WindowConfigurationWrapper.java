/*
 * Integer codes for window modes: undefined is 0, fullscreen 1, pinned 2.
 */
package com.talletia.shared.wrapper;

public class WindowConfigurationWrapper {
    public static final int WINDOWING_MODE_UNDEFINED = 0;
    public static final int WINDOWING_MODE_FULLSCREEN = 1;
    public static final int WINDOWING_MODE_PINNED = 2;
}
