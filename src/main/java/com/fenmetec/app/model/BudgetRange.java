/*
 * Same shape as BudgetBean, except that x_range is a String array rather than an int array.
 */
package com.fenmetec.app.model;

import java.io.Serializable;
import java.util.List;

public class BudgetRange implements Serializable {


    public PriceBean price;
    public AreaBean area;
    public String[] x_range;
    public List<HouseBean> houses;
    public AxisBean axis;
}
