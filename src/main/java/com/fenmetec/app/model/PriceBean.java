/*
 * Float min and max pair, held as the price bounds of BudgetBean and BudgetRange.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class PriceBean implements Serializable {

    public float max;
    public float min;
}
