/*
 * Observer receiving menu open and close calls, each with a message-type String.
 */
package com.fenmetec.app.presenter;

public interface HouseMenuObserver {
    public void openMenu(String msgType);
    public void closeMenu(String msgType);
}
