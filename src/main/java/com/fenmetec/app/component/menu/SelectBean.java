/*
 * A serializable option item holding an id, a display name and a text-selected flag.
 */
package com.fenmetec.app.component.menu;

import java.io.Serializable;

public class SelectBean implements Serializable {
    SelectBean(){}
    SelectBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String id;
    public String name;
    public boolean textSelect;
}
