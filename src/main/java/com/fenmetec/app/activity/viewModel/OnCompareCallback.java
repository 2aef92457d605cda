/*
 * Declares a single callback, executeRefresh, taking an int flag.
 */
package com.fenmetec.app.activity.viewModel;

public interface OnCompareCallback {
    void executeRefresh(int flag);
}
