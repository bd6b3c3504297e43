/*
 * Declares one update callback per light mode, each taking whether that mode is currently in
 * effect.
 */
package cn.dradaria.fan.fanlight;

public interface IFanColorfulLight {
    void updateNormalLight(boolean effective);

    void updateDazzlingLight(boolean effective);

    void updateManualLight(boolean effective);

    void updatePreviewLight(boolean effective);
}
