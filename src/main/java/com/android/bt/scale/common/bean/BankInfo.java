/*
 * Plain holder of one bank branch record, set and read only through its getters and setters, with
 * no checks or defaults, so every field stays null until its setter runs.
 */
package com.android.bt.scale.common.bean;

/**
 * A bank branch that DBHelper finds in bank_info.db: its union pay code and branch name,
 * with the area, city and bank name it was looked up by.
 */
public class BankInfo {

    /**
     * code, branchName and name are independent strings; nothing here keeps them consistent with
     * each other or with area and ciyt.
     */
    private String code;//联行号
    private String branchName;//支行名称
    private String name;//银行名称
    private String area;
    private String ciyt;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCiyt() {
        return ciyt;
    }

    public void setCiyt(String ciyt) {
        this.ciyt = ciyt;
    }
}
