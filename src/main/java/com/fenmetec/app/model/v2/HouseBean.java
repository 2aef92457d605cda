package com.fenmetec.app.model.v2;

import java.io.Serializable;

/**
 * All values are strings, flags included, so compare them as text.
 */
public class HouseBean implements Serializable{
	public String id;//string 列表ID
	public String house_type;//string 楼盘类型
	public String detail_url;//string 详细URL
	public String url_picture;//string 图片地址
	public String title;//string 标题
	public String building_name;//string 楼盘名称
	public String area;//string 面积
	public String traffic_conditions;//string 交通条件
	public String price;//string 价格
	public String collection;//string 是否已收藏
	public String price_type;//string 价格类型
	public String hot_points;//string 推荐标签
	/**
	 * house_status may be an empty string, so test for empty as well as null.
	 */
	public String house_status;//string 房源状态，可以空字符串
	public String panorama;//string VR720
	public String video;//string 视频
	public String district_name;//string 行政区域
	
}
