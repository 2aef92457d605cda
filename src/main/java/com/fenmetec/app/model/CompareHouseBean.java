/*
 * House id and name pair; LocalModelHelper.getCompareHouses parses a list of these.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class CompareHouseBean implements Serializable {

    public String house_id;
    public String house_name;
}
