package com.talletia.mifavor.widget;

/**
 * Constants repeat those in FontScale, so the two sets must keep the same values.
 */
public interface FontScaleSupport {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    /**
     * @param type Value must be one of the follows:
     *             #TYPE_NONE
     *             #TYPE_1
     *             #TYPE_2
     *             #TYPE_3
     *             #TYPE_4
     *             #TYPE_5
     */
    public void setTextFontScale(int type);

    /**
     * @param type Value must be one of the follows:
     *             #TYPE_NONE
     *             #TYPE_1
     *             #TYPE_2
     *             #TYPE_3
     *             #TYPE_4
     *             #TYPE_5
     */
    public void setTextFontScale(int type, float size);

}
