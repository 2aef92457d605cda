/*
 * Card with title, description, id and position; houseItemType defaults to 1, not HouseBean's 0.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class UKHouseCard implements Serializable {

    public int houseItemType = 1;
    public String title;
    public String description;
    public String id;
    public int position;
}
