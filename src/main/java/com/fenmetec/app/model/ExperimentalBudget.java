/*
 * Built by LocalModelHelper.getExperimentalBudget; its price and area bounds arrive as Strings,
 * along with a list of HousePreference id and name pairs.
 */
package com.fenmetec.app.model;

import java.io.Serializable;
import java.util.List;

public class ExperimentalBudget implements Serializable {

    public String max_price;
    public String min_price;
    public String price_unit;
    public String max_area;
    public String min_area;
    public List<HousePreference> house_preference;
}
