/*
 * Carries the merchant record as plain fields, all strings except the two int flags, with getters
 * and setters only and no validation. The binding steps fill it piece by piece, for example the
 * card step sets the bank card number and bank name, and the whole object is then stored and read
 * back as one value. Because it is Serializable and parsed by fastjson, the field types and
 * accessor names together form its stored and wire shape.
 */
package com.android.bt.scale.common.bean;

import java.io.Serializable;

/**
 * The shop's merchant record for withdrawals: holder, ID card, bank card and address codes.
 * Kept in SPHelper under "mchntInfo" and parsed from the server by fastjson. check and
 * isEditable come from the merchant brief.
 */
public class MerchantNewInfo implements Serializable {
    /**
     * Fixes the serialized version id; changing it makes instances serialized with the old id fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every string field starts null and stays null until its setter runs or the parsed JSON has
     * the matching key; nothing here fills defaults or trims values.
     */
    private String merchantName;
    private String merchantShortName;
    private String name;
    private String holder;
    private String mobile;
    private String servicePhone;
    /**
     * The ID card number and its validity dates are kept exactly as given; no format or date check
     * happens here, so callers validate before setting.
     */
    private String idCardNo;
    private String idCardStart;
    private String idCardEnd;
    private String linkCertNo;
    /**
     * Written by the bank card step after it rejects empty input; the number is kept as text, so
     * leading zeros survive.
     */
    private String bankCardNo;
    private String bankName;
    /**
     * Each code sits beside its name, but they are set separately and nothing keeps a code matched
     * to its name.
     */
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String areaCode;
    private String areaName;
    private String address;
    private String reserve;//区,银行,市,省
    /**
     * check and isEditable are ints, so a missing JSON key leaves them at 0 rather than null, and
     * callers cannot tell a missing value from an explicit 0.
     */
    private int check;
    private int isEditable;
    private String remark;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantShortName() {
        return merchantShortName;
    }

    public void setMerchantShortName(String merchantShortName) {
        this.merchantShortName = merchantShortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHolder() {
        return holder;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getIdCardStart() {
        return idCardStart;
    }

    public void setIdCardStart(String idCardStart) {
        this.idCardStart = idCardStart;
    }

    public String getIdCardEnd() {
        return idCardEnd;
    }

    public void setIdCardEnd(String idCardEnd) {
        this.idCardEnd = idCardEnd;
    }

    public String getLinkCertNo() {
        return linkCertNo;
    }

    public void setLinkCertNo(String linkCertNo) {
        this.linkCertNo = linkCertNo;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    /**
     * The accessor names decide the property name fastjson matches, so renaming getIsEditable or
     * setIsEditable changes which JSON key fills this field.
     */
    public int getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(int isEditable) {
        this.isEditable = isEditable;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
