/*
 * Holds a category name and a selection flag; click starts false and changes only through
 * setClick, so keeping a single selected entry is up to the caller.
 */
package com.android.bt.scale.common.bean;

/**
 * A category of the default goods library; click marks the selected one.
 */
public class GoodTypeBean {

    private String type;
    private boolean click;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
