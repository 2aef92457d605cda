/*
 * House listing with int top_tag and page_id, plus Strings for detail link, picture, price, rent
 * range, house id, project and traffic.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class UKHouseBean implements Serializable {

    public int top_tag;
    public int page_id;
    public String unitwork_detail_url;
    public String picture;
    public String price;
    public String rent_range;
    public String house_id;
    public String project;
    public String traffic;
}
