/*
 * Holds one ActionSheet option: its display name, an optional image resource and its type.
 */
package com.fenmetec.corelibrary.widget.actionsheet;

/**
 * ActionSheet的选项：type 0 文字项，1 图片项
 */
public class ActionBean {
    /**
     * Public and mutable, unlike the name and the resource id.
     */
    public int type;
    private String name;
    private int resId;

    /**
     * Leaves resId at 0, meaning no image.
     */
    public ActionBean(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public ActionBean(String name, int resId, int type) {
        this.name = name;
        this.resId = resId;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }
}
