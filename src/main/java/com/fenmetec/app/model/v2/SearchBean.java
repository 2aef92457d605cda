/*
 * Serializable search entry with a type, district, id and name, all kept as strings.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;

public class SearchBean implements Serializable {
	public String type;
	public String district;
	public String id;
	public String name;
}
