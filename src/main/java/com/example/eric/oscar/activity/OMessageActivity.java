/*
 * Shows a fixed message layout; setContentView triggers initView, which only sets the title and a
 * back arrow that closes the screen.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;

public class OMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initView() {
        initTitleText(getString(R.string.title_activity_message), 1);
    }
}
