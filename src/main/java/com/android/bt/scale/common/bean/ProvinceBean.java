/*
 * Holds a province and its cities; cityList starts empty and only grows through addCity, which
 * appends without checking for duplicates or parent codes.
 */
package com.android.bt.scale.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of the address lists that ExcelUtil reads, with its cities in file order.
 */
public class ProvinceBean {

    private String code;//省级代码
    private String name;
    private List<CityBean> cityList = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so changes made through it affect this province.
     */
    public List<CityBean> getCityList() {
        return cityList;
    }

    public void addCity(CityBean city) {
        cityList.add(city);
    }
}
