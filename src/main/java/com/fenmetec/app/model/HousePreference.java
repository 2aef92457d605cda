/*
 * Id and name pair; ExperimentalBudget holds a list of these as house_preference.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class HousePreference implements Serializable {

    public String id;
    public String name;
}
