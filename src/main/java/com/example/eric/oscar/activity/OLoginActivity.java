/*
 * Signs the user in: the phone number and password are checked for emptiness and then posted to
 * the login address. On a "0000" reply the returned sign and the phone number are saved in SPUtils
 * before the main screen opens. That saved sign is what OMainActivity checks to decide whether to
 * show this screen, and what the card binding request sends later. Any other reply code shows the
 * server message in a dialog.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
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

public class OLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone_et, loginPwd_et;
    private Button login_Btn;
    private StringRequest request;
    /**
     * Kept as a field rather than a local so doResponse can store the number that was submitted
     * once the reply arrives.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        initialize();
        // Type 0 leaves the toolbar without a back arrow.
        initTitleText(getString(R.string.title_activity_login), 0);
        setListner();
    }

    private void initialize() {
        phone_et = (EditText) findViewById(R.id.phone_et);
        loginPwd_et = (EditText) findViewById(R.id.loginPwd_et);
        login_Btn = (Button) findViewById(R.id.login_Btn);
    }

    private void setListner() {
        login_Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == login_Btn) {
            phone = phone_et.getText().toString();
            final String pwd = loginPwd_et.getText().toString();
            if (StringUtils.isEmpty(phone)) {
                showToastShort("请输入手机号码");
            } else if (StringUtils.isEmpty(pwd)) {
                showToastShort("请输入登录密码");
            } else {
                request = new StringRequest(Request.Method.POST, "https://m.oscar.example/app/ac/login", this, this) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("acct", phone);
                        map.put("pwd", pwd);
                        return map;
                    }
                };
                addToRequestQueue(request, "https://m.oscar.example/app/ac/login", true);
            }
        }
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        if (requestMethod.equals("https://m.oscar.example/app/ac/login")) {
            Log.i("lyy", "登录" + response.getData());
            if ("0000".equals(response.getCode())) {
                // The data is cast to a fastjson JSONObject, so this branch relies on the reply's
                // data being an object that holds a sign key.
                SPUtils.setString(this, "sign", ((JSONObject) response.getData()).getString("sign"));
                SPUtils.setString(this, "acct", phone);
                // Finishing after starting the main screen removes login from the back stack, so
                // pressing back does not return here.
                toActivity(OMainActivity.class);
                finish();
            } else {
                alertDialog(response.getMsg(), null);
            }
        }
    }
}
