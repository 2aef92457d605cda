/*
 * Serializable summary of one building listing. Every value, including counts, area and price, is
 * held as a string, so it is shown exactly as received.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;

public class Building implements Serializable {
	public String id;//string 列表ID
	public String detail_url;//string 详情URL
	public String url_picture;//string 列表URL
	public String title;//string 楼盘名称
	/**
	 * A string, not a number, so any arithmetic on it needs parsing first.
	 */
	public String remaining_number;//string 剩余套数
	public String area;//string 面积
	public String traffic_conditions;//string 交通条件
	public String price;//string 价格
	public String price_type;//string 价格类型
	public String collection;
	
	/**
	 * Only getters exist here; the fields are public and are set directly.
	 */
	public String getId() {
		return id;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public String getUrl_picture() {
		return url_picture;
	}
	public String getTitle() {
		return title;
	}
	public String getRemaining_number() {
		return remaining_number;
	}
	public String getArea() {
		return area;
	}
	public String getTraffic_conditions() {
		return traffic_conditions;
	}
	public String getPrice() {
		return price;
	}
	public String getPrice_type() {
		return price_type;
	}
	public String getCollection() {
		return collection;
	}
}
