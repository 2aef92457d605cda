/*
 * Integer min and max pair, held as the area bounds of BudgetBean and BudgetRange.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class AreaBean implements Serializable {

    public int max;
    public int min;
}
