/*
 * Nearest subway and bus stop for one building, each with distance and time as Strings; listed in
 * CompareBean.traffic_info.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class TrafficInfo implements Serializable {

    public String building_name;
    public String subway_stop;
    public String subway_distance;
    public String subway_time;
    public String bus_stop;
    public String bus_distance;
    public String bus_time;
}
