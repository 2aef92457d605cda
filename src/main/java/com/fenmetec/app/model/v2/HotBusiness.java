/*
 * Serializable hot-business entry with a name, two ids, a business string and a URL.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;

public class HotBusiness implements Serializable{
	public String name;
	public String bussiness_id;
	public String district_id;
	public String business;
	public String url;
}
