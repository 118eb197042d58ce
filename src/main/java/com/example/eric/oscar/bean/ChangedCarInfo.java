/*
 * Holds one card-change application record as plain strings: the ids, the applicant's name,
 * address and phone, a status and a remark. The class only stores and returns values and never
 * checks or converts a field.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

/**
 * 换卡申请记录
 */
public class ChangedCarInfo extends EBaseModel {

    private String id;

    private String group_id;

    private String name;

    private String address;

    private String tel;

    /**
     * Kept as text, so compare it with equals and not as a number.
     */
    private String status;

    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
