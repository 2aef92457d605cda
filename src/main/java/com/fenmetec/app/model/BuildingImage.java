/*
 * Building name with its array of image URLs; CompareBean.building_images holds a list.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class BuildingImage implements Serializable {

    public String building_name;
    public String[] image_urls;
}
