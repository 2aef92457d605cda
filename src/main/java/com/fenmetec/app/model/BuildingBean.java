/*
 * Describes one building: ids, page, detail and picture links, formatted price and area text,
 * address, developer and property company, and descriptive attributes such as floor height,
 * parking, facilities, air conditioning and elevator. All are Strings except the int has_house.
 * CompareBean.building_info holds a list of these.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class BuildingBean implements Serializable {

    public int has_house;
    public String building_id;
    public String page_id;
    public String detail_url;
    public String picture_url;
    public String building_name;
    public String format_price;
    public String format_area;
    public String address;
    public String developers;
    public String property_company;
    public String floor_height;
    public String parking_space;
    public String service_facility;
    public String air_condition;
    public String clear_height;
    public String public_decoration;
    public String building_type;
    public String elevator;
}
