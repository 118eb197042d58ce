/*
 * Verifies the user's identity so the payment password can be reset. The phone number shown comes
 * from the stored "acct" value, and the send button posts an SMS code request for it. The
 * next-step button checks the ID number, phone and code on the device, then posts the ID and code
 * with the stored "sign" token. doResponse handles both replies, telling them apart by request
 * URL, and on a "0000" code moves on to the password confirmation screen.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.BaseApplication;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.common.TimeCount;

import common.eric.com.ebaselibrary.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OFindPayPwdActivity extends BaseActivity implements View.OnClickListener {

    //手机号
    private TextView phoneText;
    //验证码
    private EditText captchaText;
    //获取验证码按钮
    private Button captchaSendBtn;
    //身份证号
    private EditText carNum_et;
    //下一步
    private Button nextStepBtn;
    /**
     * Holds whichever request was built last; the SMS request and the verify request both reuse
     * this one field.
     */
    private StringRequest requestRecharge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_paypwd);
    }

    @Override
    protected void initView() {
        initTitleText(getString(R.string.find_pay_pwd), 1);

        initialize();

        captchaSendBtn.setOnClickListener(this);

        nextStepBtn.setOnClickListener(this);
    }

    /**
     * Looks up the views from the layout set in onCreate and fills the phone field from the stored
     * "acct" value.
     */
    private void initialize() {

        //手机号
        phoneText = (TextView) findViewById(R.id.phoneText);
        //获取账户
        phoneText.setText(SPUtils.getString(OFindPayPwdActivity.this, "acct"));
        //验证码
        captchaText = (EditText) findViewById(R.id.captchaText);
        //获取验证码
        captchaSendBtn = (Button) findViewById(R.id.captchaSendBtn);
        //身份证号
        carNum_et = (EditText) findViewById(R.id.carNum_et);
        //下一步
        nextStepBtn = (Button) findViewById(R.id.nextStepBtn);
    }

    /**
     * Checks run in order and only the first failure is shown. For example, a 17-character ID
     * reports the ID error even when the code is also empty. The ID must be exactly 18 characters
     * and the phone exactly 11, and the verify request is queued only when every check passes.
     */
    public void initHander() {
        if (StringUtils.isEmpty(carNum_et.getText().toString())||carNum_et.getText().toString().length()!=18) {
            showToastShort("请输入正确的身份证号");
        } else if (StringUtils.isEmpty(phoneText.getText().toString())||phoneText.getText().toString().length()!=11) {

            showToastShort("请输入正确的手机号！");

        } else if (StringUtils.isEmpty(captchaText.getText().toString())) {

            showToastShort("请输入手机验证码");

        } else {
            requestRecharge = new StringRequest(Request.Method.POST, "https://m.walletpay.example/app/ac/forgetPassVerify", OFindPayPwdActivity.this, this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // The token is the stored "sign" value, sent under the key "token".
                    map.put("identityNo", carNum_et.getText().toString());
                    map.put("sms", captchaText.getText().toString());
                    map.put("token", SPUtils.getString(OFindPayPwdActivity.this, "sign"));
                    return map;
                }
            };
            addToRequestQueue(requestRecharge, "https://m.walletpay.example/app/ac/forgetPassVerify", true);
        }

    }


    @Override
    public void onClick(View v) {

        // Sending a code runs no checks on the device; the phone posted is whatever the phone
        // field shows.
        if (v == captchaSendBtn) {
            //发送验证码
            requestRecharge = new StringRequest(Request.Method.POST, "https://m.walletpay.example/app/ac/sms", OFindPayPwdActivity.this, this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("phone", phoneText.getText().toString());
                    return map;
                }
            };
            addToRequestQueue(requestRecharge, "https://m.walletpay.example/app/ac/sms", true);

        } else if (v == nextStepBtn) {
            //下一步
            initHander();
        }
    }

    @Override
    protected void doResponse(ResponseResult response) {

        super.doResponse(response);
        //发送验证码
        if (requestMethod.equals("https://m.walletpay.example/app/ac/sms")) {
            showToastShort("验证码已发送");

            // Starts a 60000 ms countdown that ticks every 1000 ms, tied to the send button, and
            // only after the SMS reply has arrived.
            TimeCount timeCount = TimeCount.getInstance(60 * 1000, 1000L, captchaSendBtn, OFindPayPwdActivity.this);
            timeCount.start();
        }
        //验证身份信息
        if (requestMethod.equals("https://m.walletpay.example/app/ac/forgetPassVerify")) {

            Log.i("lyy", "验证身份返回的信息" + response.getData());

            // Null data leaves the screen unchanged and shows no message.
            if (response.getData() != null) {
                String getCode = ((JSONObject) response.getData()).getString("code");
                String getMsg = ((JSONObject) response.getData()).getString("msg");
                // Only "0000" counts as success; any other code shows the server's msg in a
                // dialog, and the user stays on this screen.
                if (getCode.equals("0000")) {
                    Intent intent = new Intent(this, OCofirmPayPwdActivity.class);
                    intent.putExtra("TAG", "111");
                    startActivity(intent);
                    // Finishes this screen through the application's activity tracking after
                    // starting the next one, so pressing back from the confirmation screen does
                    // not return here.
                    BaseApplication.getInstance().finishActivity(OFindPayPwdActivity.class);
                } else {
                    alertDialog(getMsg, null);
                }
            }
        }
    }
}
