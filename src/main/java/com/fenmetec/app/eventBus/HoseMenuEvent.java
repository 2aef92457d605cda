package com.fenmetec.app.eventBus;

/**
 * Event carrying a message string for the house menu.
 */
public class HoseMenuEvent {
    private String mMsg;

    public HoseMenuEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
