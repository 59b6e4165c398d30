/*
 * Plain holder of one district's code, name and parent code, with no logic of its own; the parent
 * code is the only link from a district to the city whose code matches it.
 */
package com.android.bt.scale.common.bean;

/**
 * A district or county of the address lists that ExcelUtil reads from data_code_v2.1.0.xls.
 */
public class AreaBean {

    private String code;//区级代码
    private String parentCode;//所属市级代码
    private String name;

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
}
