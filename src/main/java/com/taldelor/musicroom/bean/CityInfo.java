/*
 * A city in the region picker; its name is both its stored value and the text getDisplayName
 * shows.
 */
package com.taldelor.musicroom.bean;

/**
 * 城市
 */
public class CityInfo extends Region {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }
}
