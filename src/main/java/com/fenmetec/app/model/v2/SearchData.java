/*
 * Serializable search data: recent entries and a ranking list, both made of SearchBean.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;
import java.util.List;

public class SearchData implements Serializable{
	public List<SearchBean> recently;
	public List<SearchBean> ranking_list;
}
