/*
 * Lists the playback states a speaker can be in: playing, paused, buffering or none.
 */
package com.meizu.lifekit.a8.device;

/**
 * 播放状态
 */
public enum A8State {
    PLAYING,
    PAUSE,
    BUFFERING,
    NONE,
}
