/*
 * Reuses OCofirmPayPwdActivity's screen and only titles it with the set-pay-password string, after
 * the parent's initView has run.
 */
package com.example.eric.oscar.activity;

import com.example.eric.oscar.R;

public class OSetPayPwdActivity extends OCofirmPayPwdActivity {

    @Override
    protected void initView() {
        super.initView();
        initTitleText(getString(R.string.title_activity_set_pay_pwd), 1);
    }
}
