/*
 * Serializable banner entry carrying a url and a detail string, both public and unchecked.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;

public class TitleBanner implements Serializable{
	public String url;
	public String detail;
}
