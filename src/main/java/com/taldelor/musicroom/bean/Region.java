/*
 * Base of the picker levels: subclasses choose the text shown, and checked marks the selected
 * entry.
 */
package com.taldelor.musicroom.bean;

/**
 * 地区选择中的一级（国家、省、城市）
 */
public abstract class Region {

    private boolean checked;

    /**
     * The text shown in the region list.
     */
    public abstract String getDisplayName();

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
