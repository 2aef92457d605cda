package com.fenmetec.corelibrary.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A city, district or street; children hold the next level down. NetRequest.addHeader sends the id
 * of the city stored as SP_CITY_INFO JSON as the city-id header.
 */
public class HzCityInfo implements Serializable{
    public String id;
    public String name;
    public String e_name;
    public String icon;
    public String iconSelected;
    public String iconDrawable;
    public String district_id;
    public String street_id;
    public String district_name;
    public String street_name;
    public String image;
    public List<HzCityInfo> children = new ArrayList<>();
    public int normalBg;
    public int selectBg;
}
