/*
 * Serializable bundle of city page content: lists of brands, hot business entries, hot areas,
 * find-house items, banners and main ads, plus one news block.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;
import java.util.List;

public class CityRelated implements Serializable{
	public List<Brand> famous_brand;
	public List<HotBusiness> hot_bussiness;
	public List<HotArea> hot_area;
	public List<FindHouse> find_house;
	public List<TitleBanner> banners;
	public HouseNews news;
	public List<MainAdv> main_advertising;
}
