/*
 * Serializable news block made of two FindHouse lists, list and tags, plus a more_url string.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;
import java.util.List;

public class HouseNews implements Serializable{
	public List<FindHouse> list;
	public List<FindHouse> tags;
	public String more_url;
}
