/*
 * Horizontal LinearLayout that inflates its buttons and amount field from view_amount into itself
 * and has no behavior of its own.
 */
package com.example.eric.oscar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.example.eric.oscar.R;

/**
 * 数量加减控件：btnDecrease(-)、etAmount(数量)、btnIncrease(+)，点击事件由使用者设置
 */
public class AmountView extends LinearLayout {

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflating with this as root attaches the layout's children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
    }
}
