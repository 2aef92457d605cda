/*
 * Serializable building teaser holding a name, a list picture, a move-in time and an address, all
 * strings.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;

public class FindHouse implements Serializable{
	public String title;//楼盘名称
	public String pic;//楼盘列表图
	public String date;//入住时间
	public String url;//楼盘地址
}
