package com.fenmetec.app.model.v2;

import java.io.Serializable;

/**
 * Carries the token and price type used by later requests.
 */
public class ConfigInfo implements Serializable{
	public String token;//string Token
	public String price_type;//string 价格类型
	public ConfigAdv boot_advertisements;//Object 启动页广告图
}
