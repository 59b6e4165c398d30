/*
 * Holds a city and its districts; areaList starts empty and only grows through addArea, which
 * appends without checking for duplicates or that the district's parent code matches this city's
 * code.
 */
package com.android.bt.scale.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of the address lists that ExcelUtil reads, with its districts in file order.
 */
public class CityBean {

    private String code;//市级代码
    private String parentCode;//所属省级代码
    private String name;
    private List<AreaBean> areaList = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in this city.
     */
    public List<AreaBean> getAreaList() {
        return areaList;
    }

    public void addArea(AreaBean area) {
        areaList.add(area);
    }
}
