/*
 * Pairs an int icon value with a service name; both are set only in the constructor and never
 * change.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

/**
 * 首页服务入口：图标和名称
 */
public class OscarServiceBean extends EBaseModel {

    private int serviceIcon;

    private String serviceName;

    public OscarServiceBean(int serviceIcon, String serviceName) {
        this.serviceIcon = serviceIcon;
        this.serviceName = serviceName;
    }

    public int getServiceIcon() {
        return serviceIcon;
    }

    public String getServiceName() {
        return serviceName;
    }
}
