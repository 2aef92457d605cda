/*
 * Integer x bounds and float y bounds, held as axis by BudgetBean and BudgetRange.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class AxisBean implements Serializable {

    public int x_max;
    public int x_min;
    public float y_max;
    public float y_min;
}
