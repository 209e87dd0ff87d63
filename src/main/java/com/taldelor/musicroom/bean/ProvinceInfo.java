/*
 * A province or state in the region picker; getProvinceList returns these with their cities
 * already nested in areaList, and getDisplayName shows the name.
 */
package com.taldelor.musicroom.bean;

import java.util.List;

/**
 * 省（州），areaList 为其下的城市
 */
public class ProvinceInfo extends Region {

    private String name;
    private List<CityInfo> areaList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityInfo> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<CityInfo> areaList) {
        this.areaList = areaList;
    }

    @Override
    public String getDisplayName() {
        return name;
    }
}
