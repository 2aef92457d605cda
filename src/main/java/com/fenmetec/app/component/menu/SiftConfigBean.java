/*
 * A serializable holder for the brand and feature option lists of SelectBean.
 */
package com.fenmetec.app.component.menu;

import java.io.Serializable;
import java.util.List;

public class SiftConfigBean implements Serializable {
    public List<SelectBean> brand;
    public List<SelectBean> feature;
}
