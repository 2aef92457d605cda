/*
 * Subject side: registers BudgetObserver instances through attach and detach, and exposes
 * notifyData with a message type.
 */
package com.fenmetec.app.presenter;

public interface BudgetSubscribe {
    public void notifyData(String msgType);
    public void attach(BudgetObserver mBudgetObserver);
    public void detach(BudgetObserver mBudgetObserver);

}
