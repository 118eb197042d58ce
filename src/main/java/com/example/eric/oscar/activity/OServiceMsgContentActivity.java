/*
 * Shows a single question and its answer in two text views, taken from the title and content
 * intent extras that OServiceOnlineActivity supplies when it starts this screen.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;

public class OServiceMsgContentActivity extends BaseActivity {
    private TextView title_tv;

    private TextView content_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serivice_content);
        // Unlike the other screens, the title bar is set here in onCreate rather than in initView.
        initTitleText(getString(R.string.title_o_onlineService), 1);
    }

    @Override
    protected void initView() {
        initialize();
    }

    private void initialize() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);
        // A missing extra makes getStringExtra return null, which leaves the view blank.
        title_tv.setText(getIntent().getStringExtra("title"));
        content_tv.setText(getIntent().getStringExtra("content"));
    }
}
