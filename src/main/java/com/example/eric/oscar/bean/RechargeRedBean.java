/*
 * Holds one top-up record: order id, phone number, transaction date, amount and fee. All are
 * strings, so the date and amounts must be parsed before comparing or adding them.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

/**
 * 手机、固话充值记录
 */
public class RechargeRedBean extends EBaseModel {

    private String orderId;

    private String phoneNum;

    private String tranDate;

    private String tranAmt;

    /**
     * Stored apart from tranAmt; the class never adds the two.
     */
    private String feeAmt;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTranDate() {
        return tranDate;
    }

    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public String getTranAmt() {
        return tranAmt;
    }

    public void setTranAmt(String tranAmt) {
        this.tranAmt = tranAmt;
    }

    public String getFeeAmt() {
        return feeAmt;
    }

    public void setFeeAmt(String feeAmt) {
        this.feeAmt = feeAmt;
    }
}
