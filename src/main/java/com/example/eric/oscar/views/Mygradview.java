/*
 * GridView that measures itself at the full height of its content.
 */
package com.example.eric.oscar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部内容的GridView(可放在ScrollView中)
 */
public class Mygradview extends GridView {

    public Mygradview(Context context) {
        super(context);
    }

    public Mygradview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mygradview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so the largest size is shifted right
        // by two to fit. AT_MOST with this bound makes GridView measure every row and report their
        // total height instead of a scrolling window.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
