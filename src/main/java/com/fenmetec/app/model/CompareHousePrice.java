/*
 * Building name with its price and price unit, both Strings; listed in CompareBean.house_price.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class CompareHousePrice implements Serializable {

    public String building_name;
    public String price;
    public String price_unit;
}
