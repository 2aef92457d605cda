/*
 * Observer side of the budget pair; BudgetSubscribe attaches and detaches implementations.
 */
package com.fenmetec.app.presenter;

public interface BudgetObserver {
    public void update(String msgType);
}
