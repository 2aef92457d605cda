/*
 * Holds district and street ids with their names; unlike most beans here, it does not implement
 * Serializable.
 */
package com.fenmetec.app.model;

public class BudgetRecommendBean {

    public String district_id;
    public String street_id;
    public String district_name;
    public String street_name;
}
