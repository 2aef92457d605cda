/*
 * Describes one listed house: ids, prices in several formats, area, building name, picture and
 * detail links, tags, compare flag and match details. BudgetBean, BudgetRange and CompareBean hold
 * lists of these.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class HouseBean implements Serializable {

    /**
     * Defaults to 0, while UKHouseCard.houseItemType defaults to 1, so the two bean kinds carry
     * different type values.
     */
    public int houseItemType = 0;
    public String house_id;
    public String price;
    public String building_name;
    public String picture_url;
    public String[] house_tags;
    public int top_tag;
    public String service_facility;
    public String detail_url;
    public String page_id;
    public String count;
    public String area;
    public String unit_price;
    public String building_id;
    public String format_price;
    public String format_area;
    public int is_compare;
    public String month_price;
    public String day_price;
    public String recommendation_index;
    public String match_house_number;
    public String match_house_string;
}
