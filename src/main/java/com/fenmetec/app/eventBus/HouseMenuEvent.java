/*
 * Event carrying one message String, set at construction and read through getMsg.
 */
package com.fenmetec.app.eventBus;

public class HouseMenuEvent {
    private String mMsg;

    public HouseMenuEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
