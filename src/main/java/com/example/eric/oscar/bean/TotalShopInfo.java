/*
 * Plain data holder of seven strings (schlId, the merch fields and count), each read and written
 * only through its own getter and setter, with base model behaviour inherited from EBaseModel. No
 * field is checked or converted, so any of them can be null until it is set.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

public class TotalShopInfo extends EBaseModel {

    private String schlId;

    private String merchId;

    private String merchName;

    private String merchLogo;

    private String merchTel;

    private String merchAddress;

    /**
     * Stored as a String rather than a number, so callers that need arithmetic must parse it and
     * handle null or non-numeric text themselves.
     */
    private String count;


    public String getSchlId() {
        return schlId;
    }

    public void setSchlId(String schlId) {
        this.schlId = schlId;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public String getMerchName() {
        return merchName;
    }

    public void setMerchName(String merchName) {
        this.merchName = merchName;
    }

    public String getMerchLogo() {
        return merchLogo;
    }

    public void setMerchLogo(String merchLogo) {
        this.merchLogo = merchLogo;
    }

    public String getMerchTel() {
        return merchTel;
    }

    public void setMerchTel(String merchTel) {
        this.merchTel = merchTel;
    }

    public String getMerchAddress() {
        return merchAddress;
    }

    public void setMerchAddress(String merchAddress) {
        this.merchAddress = merchAddress;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

}
