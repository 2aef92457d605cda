/*
 * Event carrying one message String, set at construction and read through getMsg.
 */
package com.fenmetec.app.eventBus;

public class HouseFragmentEvent {
    private String mMsg;

    public HouseFragmentEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
