package com.talletia.mifavor.utils;

/**
 * Single-bit flag values, so they can be combined and tested with bit masks.
 */
public interface HorizontalGravity {
    /**
     * Placing an object towards the starting edge of the
     * containing component.
     */
    int TO_START = 0x00000020;
    /**
     * Aligning an object with the starting edge of the
     * containing component.
     */
    int ALIGN_START = 0x00000040;
    /**
     * Center the object horizontally.
     */
    int CENTER = 0x00000080;
    /**
     * Aligning an object with the ending edge of the
     * containing component.
     */
    int ALIGN_END = 0x00000100;
    /**
     * Placing an object towards the ending edge of the
     * containing component.
     */
    int TO_END = 0x00000200;
}
