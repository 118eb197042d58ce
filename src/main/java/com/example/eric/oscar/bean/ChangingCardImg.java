/*
 * Plain data holder pairing an image id string with a path string, with getters and setters for
 * each and the base model behaviour inherited from EBaseModel.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

public class ChangingCardImg extends EBaseModel {

    private String img_id;

    private String path;

    public String getImg_id() {
        return img_id;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
