/*
 * Holds a card-change application's details together with its list of ChangingCardImg entries. It
 * repeats the applicant fields of ChangedCarInfo without the id, all as strings, and only stores
 * and returns values.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

import java.util.List;

/**
 * 换卡申请详情及其图片
 */
public class ChangingCardAll extends EBaseModel {

    private String group_id;

    private String name;

    private String tel;

    private String address;

    private String status;

    private String remark;

    /**
     * Set and returned as the same list reference; it stays null until set, so callers should
     * check it before iterating.
     */
    private List<ChangingCardImg> changingCardImgs;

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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public List<ChangingCardImg> getChangingCardImgs() {
        return changingCardImgs;
    }

    public void setChangingCardImgs(List<ChangingCardImg> changingCardImgs) {
        this.changingCardImgs = changingCardImgs;
    }
}
