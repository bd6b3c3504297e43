/*
 * Declares two callbacks, one for the start of playback and one for its end.
 */
package com.talletia.mifavor.alphavideo;

/**
 * 播放事件监听接口类
 */
public interface IPlayerListener {
    void onPlayStart();
    void onPlayFinish();
}
