// Stand-in screen: Baidu's map SDK is not served by any registry, so instead of a map this
// screen shows the branch's name, address and coordinates (the extras OBranchShopActivity sends).
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;

public class OBaiduMapActivity extends BaseActivity {

    private TextView address_tv, location_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
    }

    @Override
    protected void initView() {
        initialize();
        initTitleText(getIntent().getStringExtra("title"), 1);
        address_tv.setText(getIntent().getStringExtra("addressInfo"));
        location_tv.setText("纬度：" + getIntent().getStringExtra("Latitude")
                + "  经度：" + getIntent().getStringExtra("Longitude"));
    }

    private void initialize() {
        address_tv = (TextView) findViewById(R.id.address_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
    }
}
