/*
 * Shows a grid of three shopping services and opens OShop365Activity with the shop id that matches
 * the tapped entry. initView locates the grid and then calls setOscar_gradview_top, which builds
 * the bean list, binds it through EBaseAdapter and installs the click handler.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.OscarServiceBean;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.views.Mygradview;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class OscoreModuleActivity extends BaseActivity {
    //上部
    private Mygradview oscar_gradview_top;
    private BaseAdapter baseAdapter;
    private List<OscarServiceBean> oscarServiceBeanTops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allscore_module);
    }

    @Override
    protected void initView() {
        initTitleText(getString(R.string.title_activity_OscoreModule), 1);
        oscar_gradview_top = (Mygradview) findViewById(R.id.oscar_gradview_top);

        setOscar_gradview_top();
    }

    private void setOscar_gradview_top() {
        oscarServiceBeanTops = new ArrayList<>();
        oscarServiceBeanTops.add(new OscarServiceBean(R.mipmap.jingdong1, "京东商城"));
        oscarServiceBeanTops.add(new OscarServiceBean(R.mipmap.suning_icon, "苏宁商城"));
        oscarServiceBeanTops.add(new OscarServiceBean(R.mipmap.wangyi_icon, "网易严选"));
        // The two arrays are listed in matching order, so each bean property name lines up with
        // the view id at the same index.
        String[] from = new String[]{"serviceIcon", "serviceName"};
        int[] to = new int[]{R.id.recycle_iv, R.id.recycle_tv};
        // Adding an entry to the list above also needs a matching case in the click handler, or
        // tapping that entry does nothing.
        baseAdapter = new EBaseAdapter(this, oscarServiceBeanTops, R.layout.oscar_recyleview_item, from, to);
        oscar_gradview_top.setAdapter(baseAdapter);

        oscar_gradview_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OscarServiceBean oscarServiceBean = (OscarServiceBean) parent.getAdapter().getItem(position);
                // The icon resource id is the key for choosing the shop, so each entry needs a
                // distinct icon, and an icon with no case is ignored. For example, tapping the
                // second entry (suning_icon) starts OShop365Activity with ShopId "72".
                switch (oscarServiceBean.getServiceIcon()) {
                    case R.mipmap.jingdong1:
                        Intent intent = new Intent(OscoreModuleActivity.this,OShop365Activity.class);
                        intent.putExtra("ShopId","1");
                        startActivity(intent);
                        break;

                    case R.mipmap.suning_icon:
                        Intent intent1 = new Intent(OscoreModuleActivity.this,OShop365Activity.class);
                        intent1.putExtra("ShopId","72");
                        startActivity(intent1);
                        break;

                    case R.mipmap.wangyi_icon:
                        Intent intent2 = new Intent(OscoreModuleActivity.this,OShop365Activity.class);
                        intent2.putExtra("ShopId","76");
                        startActivity(intent2);
                        break;
                }
            }
        });
    }
}
