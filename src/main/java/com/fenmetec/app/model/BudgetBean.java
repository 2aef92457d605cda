/*
 * Groups price and area bounds, an int x_range, a house list and axis bounds; BudgetRange is the
 * same except its x_range holds Strings.
 */
package com.fenmetec.app.model;

import java.io.Serializable;
import java.util.List;

public class BudgetBean implements Serializable {


    public PriceBean price;
    public AreaBean area;
    public int[] x_range;
    public List<HouseBean> houses;
    public AxisBean axis;
}
