/*
 * Gathers per-building comparison data: lists for traffic, life, business and extra info, house
 * prices, index analysis, houses, images and buildings. It also holds integer maxima for business,
 * price and life, and does not implement Serializable.
 */
package com.fenmetec.app.model;

import java.util.List;

public class CompareBean {
    public List<TrafficInfo> traffic_info;
    public List<LifeInfo> life_info;
    public int business_max;
    public int price_max;
    public int life_max;
    public List<CompareHousePrice> house_price;
    public List<AnalyzeBean> index_analyze;
    public List<BusinessInfo> business_info;
    public List<ExtraInfo> extra_info;
    public List<HouseBean> house_info;
    public List<BuildingImage> building_images;
    public List<BuildingBean> building_info;
}
