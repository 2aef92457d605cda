/*
 * Callbacks for tab clicks only; the position is the tab's index in adapter order.
 */
package com.fenmetec.corelibrary.widget.tabLayout.listener;

/**
 * 选项卡点击监听：点击新选项卡回调onTabSelect，点击当前选项卡回调onTabReselect
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
