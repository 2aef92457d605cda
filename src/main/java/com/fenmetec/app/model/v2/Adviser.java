/*
 * Serializable record of an adviser's contact details. Every field is a public string with a
 * setter and a getter, so callers can use either the field or the accessor.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;

public class Adviser implements Serializable{
	public String header_url;//头像
	public String name;
	public String englist_name;//名称
	public String avviser_title;//头衔
	public String telephone;//电话
	public String telephone_description;
	
	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setEnglist_name(String englist_name) {
		this.englist_name = englist_name;
	}
	public void setAvviser_title(String avviser_title) {
		this.avviser_title = avviser_title;
	}
	/**
	 * Stored as given with no format check; PhoneUtils.call will open the dialer for any non-empty
	 * string.
	 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setTelephone_description(String telephone_description) {
		this.telephone_description = telephone_description;
	}
	public String getHeader_url() {
		return header_url;
	}
	public String getName() {
		return name;
	}
	/**
	 * Returns englist_name; callers must use this exact spelling, with a capital T.
	 */
	public String getEnglisT_name() {
		return englist_name;
	}
	public String getAvviser_title() {
		return avviser_title;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getTelephone_description() {
		return telephone_description;
	}
	
}
