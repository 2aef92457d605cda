/*
 * Serializable holder of filter values (area, price, district, street, subway and city), all kept
 * as strings and exposed as public fields with no logic.
 */
package com.fenmetec.app.component.menu;

import java.io.Serializable;

public class FilterTerm implements Serializable {

    public String area_max;
    public String area_min;
    public String area;
    public String price_type;
    public String price_unit;
    public String price_max;
    public String price_min;
    public String price;
    public String districtId;
    public String streetId;
    public String districts;
    public String district;
    public String street;
    public String subwayLine;
    public String station_id;
    public String subway_id;
    public String subwayStation;
    public String cityId;
}
