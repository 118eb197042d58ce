/*
 * Factory that returns a new CustomProgressDialog for the given Context on each call, without
 * showing it.
 */
package com.example.eric.oscar.common;

import android.content.Context;

import com.example.eric.oscar.views.CustomProgressDialog;

/**
 * 弹出框
 */

public class ProgressUtil {

    public static CustomProgressDialog getProgressDialog(Context con){
        CustomProgressDialog pd = new CustomProgressDialog(con);
        return pd;
    }

}
