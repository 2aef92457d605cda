/*
 * Fixed names for SharedPreferences files and keys, intent extras and a broadcast action.
 * Interface fields are implicitly public static final, so the explicit modifiers on the last two
 * change nothing.
 */
package com.fenmetec.app.tools;

public interface FinalConstants {
	String SHAREDPREFERENCES_OPEN_BUDGET = "first_open_budget_pref";
	String SHAREDPREFERENCES_NAME = "first_pref";
	/** SP文件名字 */
	String CONFIG_PRE = "config_pref";
	/**
	 * As with most SP_ keys here, the key text equals the constant name; changing the string makes
	 * values saved under the old key unreadable.
	 */
	String SP_CONFIG_POST = "SP_CONFIG_POST";
	/** 预算是否第一次打开 */
	String SP_BUDGET_STAR_VIEW_FIRST = "SP_BUDGET_STAR_VIEW_FIRST";
	/** 预算第一次点击了关闭 */
	String SP_BUDGET_CLOSE_FIRST = "SP_BUDGET_CLOSE_FIRST";
	/** 预算第一次点击了确定 */
	String SP_BUDGET_SURE_FIRST = "SP_BUDGET_SURE_FIRST";
	/** 户型第一次点击了确定 */
	String SP_EXCEPT_SURE_FIRST = "SP_EXCEPT_SURE_FIRST";

	/** 户型第一次点击了关闭 */
	String SP_EXCEPT_CLOSE_FIRST = "SP_EXCEPT_CLOSE_FIRST";
	/** 欢迎界面保存选中的城市 */
	String SP_WELCOME_SAVE_CITY = "SP_WELCOME_SAVE_CITY";
	/** 要跳转到对比界面的intent key */
	String INTENT_KEY_COMPARE_ENTRANCE = "INTENT_KEY_COMPARE_ENTRANCE";
	/** 首页跳转到筛选界面的intent key */
	String INTENT_KEY_FROM_MAIN = "INTENT_KEY_FROM_MAIN";
	/** 关闭筛选的广播标识 */
	String SIFT_BR_ACTION = "SIFT_BR_ACTION";
	/** 筛选配置 */
	String SIFT_CONFIG = "sift_config";
	/** 电话 */
	String SERVER_PHONE = "400-000-0000";
	/** 楼盘信息 */
	String INTENT_KEY_BUILDING_SEARCH_INFO = "INTENT_KEY_BUILDING_SEARCH_INFO";
	/** 启动页上次广告图 */
	public static final String SP_LAST_ADV_PIC = "sp_last_adv_pic";
	/** 启动页是否第一次打开 */
	public static final String SP_LAUNCHER_HAS_OPEN = "SP_LAUNCHER_HAS_OPEN";
}
