/*
 * Changes the login password. On a tap three fields are checked, and when they pass, one request
 * built during initView is queued. That request carries the stored sign as token together with the
 * old and new passwords. The reply shows a dialog that cannot be cancelled and closes the screen
 * only on code "0000".
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;

import common.eric.com.ebaselibrary.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OModifyLoginPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldLoginPwd, newLoginPwd, confirmPwdText;
    private Button nextStepBtn;
    private StringRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_pwd);
    }

    @Override
    protected void initView() {
        initialize();
        initTitleText(getString(R.string.title_activity_modify_login_pwd), 1);
        // Must follow initialize, because the request reads the EditText fields looked up there.
        initHandler();
    }

    private void initialize() {
        oldLoginPwd = (EditText) findViewById(R.id.oldLoginPwd);
        newLoginPwd = (EditText) findViewById(R.id.newLoginPwd);
        confirmPwdText = (EditText) findViewById(R.id.confirmPwdText);
        nextStepBtn = (Button) findViewById(R.id.nextStepBtn);
        nextStepBtn.setOnClickListener(this);
    }

    /**
     * Built once; getParams runs when Volley sends the request, so it reads whatever the fields
     * hold at send time rather than at build time.
     */
    private void initHandler() {
        request = new StringRequest(Request.Method.POST, "https://m.payservice.example/app/ac/modifyPwd", this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The confirmation field is checked only on the device and is not sent.
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", SPUtils.getString(OModifyLoginPwdActivity.this, "sign"));
                map.put("opass", oldLoginPwd.getText().toString());
                map.put("npass", newLoginPwd.getText().toString());
                return map;
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == nextStepBtn) {
            // Checks run in order: old, new and confirmation non-empty, then new equal to
            // confirmation; for example new "abc" with confirmation "abd" stops at the mismatch
            // toast and nothing is sent.
            if (StringUtils.isEmpty(oldLoginPwd.getText().toString())) {
                showToastShort("请输入原登录密码");
            } else if (StringUtils.isEmpty(newLoginPwd.getText().toString())) {
                showToastShort("请输入新登录密码");
            } else if (StringUtils.isEmpty(confirmPwdText.getText().toString())) {
                showToastShort("请再次输入新登录密码");
            } else if (!StringUtils.isEquals(newLoginPwd.getText().toString(), confirmPwdText.getText().toString())) {
                showToastShort("请保证两次密码输入一致");
            } else {
                addToRequestQueue(request, "https://m.payservice.example/app/ac/modifyPwd", true);
            }
        }
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        if (requestMethod.equals("https://m.payservice.example/app/ac/modifyPwd")) {
            // Captured for the dialog button; on failure the dialog closes and the fields keep
            // their input for another try.
            final boolean success = "0000".equals(response.getCode());
            alertDialogNoCancel(response.getMsg(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (success) {
                        finish();
                    }
                }
            });
        }
    }
}
