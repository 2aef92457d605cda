/*
 * Public string-only fields, so values such as area and price arrive as text that has not been
 * parsed.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

/**
 * JavaScript调用Android方法的参数
 */
public class JsToNativeBean implements Serializable{

	public String id;
	public String type;
	public String house_type;
	public String collection;
	public String building_id;
	public String building_name;
	public String area;
	public String price;
}
