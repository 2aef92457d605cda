/*
 * Built by LocalModelHelper.getExpectCondition from the stored configuration; every field,
 * including station_num and is_register, is kept as a String.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class ExpectCondition implements Serializable {

    public String district_id;
    public String district_name;
    public String street_id;
    public String street_name;
    public String station_num;
    public String is_register;
}
