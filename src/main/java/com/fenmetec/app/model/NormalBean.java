/*
 * Serializable id and name pair, with the same fields as HousePreference.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class NormalBean implements Serializable {

    public String id;
    public String name;
}
