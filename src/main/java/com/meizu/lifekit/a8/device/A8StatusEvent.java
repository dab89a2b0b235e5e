/*
 * Event posted on EventBus with a message key and an optional volume; the one-argument constructor
 * leaves volume at 0.
 */
package com.meizu.lifekit.a8.device;

public class A8StatusEvent {
    private String mMsg;
    private int volume;

    public A8StatusEvent(String mMsg) {
        this.mMsg = mMsg;
    }

    public A8StatusEvent(String mMsg, int volume) {
        this.mMsg = mMsg;
        this.volume=volume;
    }

    public int getVolume() {
        return volume;
    }

    public String getMsg() {
        return mMsg;
    }
}
