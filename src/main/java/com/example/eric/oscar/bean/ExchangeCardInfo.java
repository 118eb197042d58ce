/*
 * Data holder for one exchange card entry, made of icon and money strings, a nested
 * GetExchangeInfo, a remaining-count string and a selection flag. The constructors fill the
 * display fields, and the amount can only be set through its setter.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

public class ExchangeCardInfo extends EBaseModel {

    private int amount;

    private String exchangeIcon;

    private String moneyNum;

    private GetExchangeInfo addNums;

    private String shengyuNum;

    /**
     * Selection flag toggled through setSelected; it defaults to false unless the five-argument
     * constructor passes true.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Sets every field except amount, which stays 0 until setAmount is called.
     */
    public ExchangeCardInfo(String exchangeIcon, String moneyNum, GetExchangeInfo addNums, String shengyuNum, boolean isSelected) {
        this.exchangeIcon = exchangeIcon;
        this.moneyNum = moneyNum;
        this.addNums = addNums;
        this.shengyuNum = shengyuNum;
        this.isSelected = isSelected;
    }

    /**
     * Same as the five-argument form but leaves isSelected false and amount 0.
     */
    public ExchangeCardInfo(String exchangeIcon, String moneyNum, GetExchangeInfo addNums, String shengyuNum) {
        this.exchangeIcon = exchangeIcon;
        this.moneyNum = moneyNum;
        this.addNums = addNums;
        this.shengyuNum = shengyuNum;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getExchangeIcon() {
        return exchangeIcon;
    }

    public void setExchangeIcon(String exchangeIcon) {
        this.exchangeIcon = exchangeIcon;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public GetExchangeInfo getAddNums() {
        return addNums;
    }

    public void setAddNums(GetExchangeInfo addNums) {
        this.addNums = addNums;
    }

    public String getShengyuNum() {
        return shengyuNum;
    }

    public void setShengyuNum(String shengyuNum) {
        this.shengyuNum = shengyuNum;
    }

    /**
     * No-argument form leaves every reference field null, amount 0 and isSelected false.
     */
    public ExchangeCardInfo() {
    }

}
