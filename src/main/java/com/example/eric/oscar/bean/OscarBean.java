/*
 * Holds one bound card's number, bind date and balance, all as strings, so the balance must be
 * parsed before any arithmetic and the date is not a date type.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

/**
 * 已绑定的奥斯卡卡
 */
public class OscarBean extends EBaseModel {

    private String cardNo;

    private String bindDate;

    private String balance;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBindDate() {
        return bindDate;
    }

    public void setBindDate(String bindDate) {
        this.bindDate = bindDate;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
