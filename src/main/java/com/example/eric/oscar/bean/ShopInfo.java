/*
 * Holds one branch shop's logo, name, phone, address and a single point string. The two
 * coordinates are not split here, so callers must split point themselves before use.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

/**
 * 分店信息，point为"纬度,经度"
 */
public class ShopInfo extends EBaseModel {

    private String merchLogo;

    private String submerchName;

    private String telephone;

    private String address;

    private String point;

    public String getMerchLogo() {
        return merchLogo;
    }

    public void setMerchLogo(String merchLogo) {
        this.merchLogo = merchLogo;
    }

    public String getSubmerchName() {
        return submerchName;
    }

    public void setSubmerchName(String submerchName) {
        this.submerchName = submerchName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
