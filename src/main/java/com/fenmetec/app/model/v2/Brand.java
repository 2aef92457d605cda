/*
 * Serializable brand entry holding a title, a background image URL and a brand id, all strings.
 */
package com.fenmetec.app.model.v2;

import java.io.Serializable;

public class Brand implements Serializable {
	
	public String title;
	public String url_background;
	public String brand_id;
}
