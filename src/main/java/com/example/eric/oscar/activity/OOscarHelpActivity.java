/*
 * Shows the help layout in onCreate, then in initView titles the screen with the help title
 * string, passing the same mode argument 1 as the other screens.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;

public class OOscarHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oscar_help);
    }

    @Override
    protected void initView() {
        initTitleText(getString(R.string.title_activity_oscar_help), 1);
    }
}
