/*
 * Hosts the main fragments and listens for EventBus events. With no saved sign it sends the user
 * to login and closes; otherwise it registers for events and shows OOscarFragment. A FirstEvent
 * carrying the matching message swaps in OMoreFragment.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.util.Log;

import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.FirstEvent;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.fragment.OMoreFragment;
import com.example.eric.oscar.fragment.OOscarFragment;

import common.eric.com.ebaselibrary.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means initView never runs and no fragment is added when
        // the user is not signed in.
        if (StringUtils.isEmpty(SPUtils.getString(this, "sign"))) {
            toActivity(OLoginActivity.class);
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        initTitleGone();
        // Adds the first fragment only when the container is empty, so a recreated activity does
        // not stack a second copy over the restored one.
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new OOscarFragment())
                    .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        Log.i("lyy", "收到事件" + event.getMsg());
        if ("chage fragment".equals(event.getMsg())) {
            // Added to the back stack so pressing back brings back the previous fragment instead
            // of closing the screen.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new OMoreFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The check is needed because the early return in onCreate skips registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
