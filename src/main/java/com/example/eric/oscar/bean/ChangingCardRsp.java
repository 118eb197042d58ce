/*
 * Adds no members of its own to EBaseModel and only gives a distinct type name.
 */
package com.example.eric.oscar.bean;

import common.eric.com.ebaselibrary.model.EBaseModel;

public class ChangingCardRsp extends EBaseModel {
}
