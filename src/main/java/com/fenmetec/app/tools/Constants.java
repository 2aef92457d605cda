/*
 * Relative request paths, each ending in a slash, plus a debug flag. As interface fields they are
 * implicitly public static final and shared by every class that uses them.
 */
package com.fenmetec.app.tools;

import com.fenmetec.corelibrary.utils.Envi;

public interface Constants {
	/**
	 * Read from Envi.debuggable when the interface is initialised, so later changes to that field
	 * are not seen here.
	 */
	public boolean MODE_DEBUG = Envi.debuggable;

//	常量地址
	public String CONFIG_GET = "config/get/";
	public String CITY_GET = "city/get/";
//	搜索地址相关
	public String SEARCH_HISTORY = "search/history/";
	public String CLEAR_SEARCH = "search/clear/";
	public String SEARCH_MAIN = "search/main/";
	public String CITY_RELATED = "city/related/";

	public String FILTER_CONFIG = "filter/config/";//过滤配置
	public String HOUSE_LIST = "house/list/";//楼盘列表
	public String BROWSE_LIST = "browse/list/";//浏览列表
	public String BROWSE_DELETE = "browse/delete/";//浏览列表删除

	public String COLLECTION_LIST = "collection/list/";//收藏列表
	public String COLLECTION = "make/collection/";//执行收藏

	public String RECOMMEND_HOUSE = "recommend/house/";//推荐楼盘
	public String PUT_HOUSE = "put/house/";//放入房源
	public String ENTRUST_HOUSE = "entrust/house/";//自助看房
	public String SHARE_INFO = "get/share-info/";//分享信息
}
