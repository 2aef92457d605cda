/*
 * Holds price type and unit, advertisement link and picture, a token, two message strings, an
 * environment name and an API version; MainViewCity binds it into its layout.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class ConfigInfo implements Serializable {

    public String price_type;
    public String price_unit;
    public String adv_url;
    public String adv_pic;
    public String token;
    public String messageOne;
    public String messageTwo;
    public String environment;
    public String api_version;
}
