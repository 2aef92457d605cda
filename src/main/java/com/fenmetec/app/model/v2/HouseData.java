/*
 * Serializable grouping of one adviser, one building and a list of house entries.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;
import java.util.List;

public class HouseData implements Serializable{
	public Adviser adviser;
	public List<HouseBean> houses;
	public Building building;
}
