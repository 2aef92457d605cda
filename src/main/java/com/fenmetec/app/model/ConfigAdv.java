/*
 * Pair of Strings holding an advertisement's picture and link.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class ConfigAdv implements Serializable {

    public String adv_pic;

    public String adv_url;

}
