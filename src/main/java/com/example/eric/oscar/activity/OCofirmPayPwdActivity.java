/*
 * Lets the user set a new six-digit payment password, entered twice, and sends it with the stored
 * "sign" value as token. The request is built once in initView, and its getParams reads both
 * fields only when it is sent, so it posts whatever the fields hold at that moment. The server's
 * message is shown in a dialog the user can't cancel. Its button closes the screen in one of two
 * ways, chosen by the TAG extra.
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
import com.example.eric.oscar.common.BaseApplication;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;

import common.eric.com.ebaselibrary.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OCofirmPayPwdActivity extends BaseActivity implements View.OnClickListener  {

    private EditText newLoginPwd,confirmPwdText;
    private Button nextStepBtn;
    private StringRequest request;
    private String getTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cofirm_paypwd);
    }

    @Override
    protected void initView() {
        initTitleText(getString(R.string.find_pay_pwd),1);
        initialize();
        initHandler();
        // Read once here; doResponse compares it with "111" to choose how to close the screen.
        getTag = getIntent().getStringExtra("TAG");
    }

    private void initialize(){

        newLoginPwd = (EditText)findViewById(R.id.newLoginPwd);
        confirmPwdText = (EditText)findViewById(R.id.confirmPwdText);
        nextStepBtn = (Button)findViewById(R.id.nextStepBtn);
        nextStepBtn.setOnClickListener(this);
    }
    /**
     * 网络请求
     */
    private void initHandler(){
        // Built before any input is typed, so the fields must be read inside getParams rather than
        // here.
        request = new StringRequest(Request.Method.POST, "https://m.cardservice.example/app/ac/setNewPayPwd", this, this){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("nPayPwd",newLoginPwd.getText().toString());
                map.put("rePayPwd",confirmPwdText.getText().toString());
                map.put("token", SPUtils.getString(OCofirmPayPwdActivity.this,"sign"));
                return map;
            }
        };
    }
    @Override
    public void onClick(View v) {
        if (v==nextStepBtn) {
            // Each field must be exactly 6 characters and the two must match; checks run in order,
            // and only the first failing one shows its message.
            if (StringUtils.isEmpty(newLoginPwd.getText().toString()) || newLoginPwd.getText().toString().length() != 6) {
                showToastShort("请输入正确的APP新支付密码");
            } else if (StringUtils.isEmpty(confirmPwdText.getText().toString()) || confirmPwdText.getText().toString().length() != 6) {
                showToastShort("请输入确认APP新支付密码");
            } else if (!StringUtils.isEquals(confirmPwdText.getText().toString(),newLoginPwd.getText().toString())) {
                showToastShort("请确认两次新支付密码输入一致");
            }else {
                // Sends the same request object each time the button passes validation.
                addToRequestQueue(request,true);
            }
        }
    }
    @Override
    protected void doResponse(ResponseResult response) {
        // Shows the message whatever the response says, so the screen closes after both success
        // and failure messages.
        alertDialogNoCancel(response.getMsg(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With TAG "111" the screen is closed through the application object by class;
                // otherwise only this instance finishes.
                if ("111".equals(getTag)){
                    BaseApplication.getInstance().finishActivity(OCofirmPayPwdActivity.class);//摧毁页面
                }else{
                    finish();
                }
            }
        });
    }
}
