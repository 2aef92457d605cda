package com.fenmetec.app.model.v2;

import java.io.Serializable;

/**
 * Launch-screen advert: the picture and the page it opens.
 */
public class ConfigAdv implements Serializable{
	public String detail_url;//string 详情URL
	public String picture_url;//string 图片地址
}
