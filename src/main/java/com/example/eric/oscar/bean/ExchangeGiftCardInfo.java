/*
 * Describes one exchangeable gift card type with a url, a type code and a display name, all stored
 * and returned unchanged as strings.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

/**
 * 可兑换的礼品卡类别
 */
public class ExchangeGiftCardInfo extends EBaseModel {

    private String url;

    private String gifttype;

    private String name;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGifttype() {
        return gifttype;
    }

    public void setGifttype(String gifttype) {
        this.gifttype = gifttype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
