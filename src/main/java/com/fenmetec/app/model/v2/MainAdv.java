/*
 * Serializable main advertisement entry holding a url, a detail string and an advertise id.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;

public class MainAdv implements Serializable{
	public String url;
	public String detail;
	public String advertise_id;
	
}
