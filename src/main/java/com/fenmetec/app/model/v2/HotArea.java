/*
 * Plain holder for a hot area's id, name and district id, all strings; it does not implement
 * Serializable.
 */
package com.fenmetec.app.model.v2;

public class HotArea {
	public String id;
	public String name;
	public String district_id;
}
