/*
 * Holds one building's name and five float index scores; CompareBean.index_analyze holds a list of
 * these.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class AnalyzeBean implements Serializable {

    public String building_name;
    public float traffic_index;
    public float life_index;
    public float business_index;
    public float building_index;
    public float extra_index;
}
