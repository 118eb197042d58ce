/*
 * Shows the Oscar menu with two rows: one opens the card binding screen after a long toast, and
 * the other opens the list of bound cards.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;

public class OAddOscoreActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout addOscare_tv;
    private RelativeLayout oscareList_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_oscar);
    }

    @Override
    protected void initView() {
        initialize();
        initTitleText("奥斯卡",1);
    }

    private void initialize() {
        addOscare_tv= (RelativeLayout) findViewById(R.id.addOscare_tv);
        oscareList_tv= (RelativeLayout) findViewById(R.id.oscareList_tv);
        addOscare_tv.setOnClickListener(this);
        oscareList_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by identity against the fields set in initialize, so a click from
        // any other view does nothing.
        if (v==addOscare_tv){
            showToastLong("点击绑定奥斯卡");
            toActivity(OBindOscarActivity.class);
        }else if (v==oscareList_tv){
            toActivity(OAllscoreBill.class);
        }
    }
}
