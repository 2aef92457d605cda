/*
 * Subject that holds HouseMenuObserver registrations and has the same openMenu and closeMenu
 * signatures as the observers it attaches.
 */
package com.fenmetec.app.presenter;

public interface HouseMenuSubscribe {
    public void openMenu(String msgType);
    public void closeMenu(String msgType);
    public void attach(HouseMenuObserver mHouseMenuObserver);
    public void detach(HouseMenuObserver mHouseMenuObserver);

}
