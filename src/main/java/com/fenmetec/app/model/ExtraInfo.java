/*
 * Building name with its array of tag Strings; CompareBean.extra_info holds a list of these.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class ExtraInfo implements Serializable {

    public String building_name;
    public String[] house_tags;
}
