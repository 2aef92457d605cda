package com.fenmetec.app.weidget.histogram.vertical;

import java.util.List;

/**
 * One group of bars in BarFixView: each value is a fraction of the chart's maximum, and the name
 * is written under the group.
 */
public class BarGroupInfo {
    private List<Double> data;
    private String name;

    public List<Double> getData() {
        return data;
    }

    public void setData(List<Double> data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
