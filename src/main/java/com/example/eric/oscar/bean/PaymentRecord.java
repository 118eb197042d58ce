/*
 * Holds one recharge order: order number, mobile, payment and charge amounts as strings, a status
 * text, a numeric status and an order reference.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

/**
 * 加油卡充值记录，orderStatus为8表示充值失败，可以重新兑换
 */
public class PaymentRecord extends EBaseModel {

    private String orderNo;

    private String mobile;

    private String paymentAmount;

    private String chargeAmount;

    /**
     * Display text kept apart from orderStatus; nothing in this class keeps the two in step.
     */
    private String statusText;

    /**
     * An int, unlike the other fields, so status checks such as the value named in the class
     * comment compare with == and not equals.
     */
    private int orderStatus;

    private String orderRef;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(String chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderRef() {
        return orderRef;
    }

    public void setOrderRef(String orderRef) {
        this.orderRef = orderRef;
    }
}
