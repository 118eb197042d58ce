/*
 * Collects an ID card number, real name, phone and SMS code, then submits them with the stored
 * sign for real-name verification. Two requests share the request field: captchaBtn sends the
 * SMS-code request and nextStep sends the verification request. doResponse tells them apart by the
 * tag given to addToRequestQueue. The caller's payType extra decides what follows the result
 * dialog: 1111 goes on to OSetPayPwdActivity, and anything else just closes the screen.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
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
import com.example.eric.oscar.common.TimeCount;
import com.example.eric.oscar.utils.IDValidator;

import common.eric.com.ebaselibrary.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ONameAuthenActivity extends BaseActivity implements View.OnClickListener {

    private EditText cdText, captchaText, nameText, phoneText;
    private Button nextStep, captchaBtn;
    /**
     * getPayType comes from the launching intent; if the caller set none it is null, which leads
     * to the plain finish path.
     */
    private String getPayType, phoneNum;
    private StringRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_authen);
    }

    @Override
    protected void initView() {
        initialize();
        String title = this.getString(R.string.title_activity_name_authen);
        initTitleText(title, 1);
        getPayType = getIntent().getStringExtra("payType");
    }

    private void initialize(){
        phoneText = (EditText)findViewById(R.id.phoneText);
        captchaBtn = (Button) findViewById(R.id.captchaBtn);
        captchaText = (EditText) findViewById(R.id.captchaText);
        nextStep = (Button) findViewById(R.id.nextStep);
        cdText = (EditText) findViewById(R.id.cdText);
        nameText = (EditText) findViewById(R.id.nameText);
        captchaBtn.setOnClickListener(this);
        nextStep.setOnClickListener(this);
        // The phone is filled from the stored acct and made non-focusable, so the submitted phone
        // is the account's own number.
        phoneNum  = SPUtils.getString(this,"acct");
        phoneText.setText(phoneNum);
        phoneText.setFocusable(false);
    }

    @Override
    public void onClick(View view) {
        if (view == nextStep) {
            // The fields are copied into finals once, so getParams sends exactly the values that
            // passed the checks below.
            final String idCardnum = cdText.getText().toString();
            final String realName = nameText.getText().toString();
            final String phone = phoneText.getText().toString();
            final String verifyNum = captchaText.getText().toString();
            // The ID must be non-empty and pass IDValidator; the phone must then be exactly 11
            // characters, e.g. a 10-digit number is rejected.
            if(StringUtils.isEmpty(idCardnum)|| !IDValidator.isValid(idCardnum)){
                showToastShort("请输入有效的身份证号！");
            }else if(StringUtils.isEmpty(realName)){
                showToastShort("请输入正确的姓名！");
            }else if(StringUtils.isEmpty(phone)||phone.length()!=11){
                showToastShort("请输入正确的手机号码！");
            }else if(StringUtils.isEmpty(captchaText.getText().toString())){
                showToastShort("请输入验证码");
            }else{
                // A new request replaces the shared field on each submit, and the endpoint string
                // is also the tag that doResponse matches.
                request = new StringRequest(Request.Method.POST,"https://m.payservice.example/app//os/at",this,this){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("vstr",verifyNum);
                        map.put("phone",phone);
                        map.put("identityCard",idCardnum);
                        map.put("name",realName);
                        map.put("sign", SPUtils.getString(ONameAuthenActivity.this,"sign"));
                        return map;
                    }
                };
                addToRequestQueue(request,"https://m.payservice.example/app//os/at",true);
            }
        }else if(view == captchaBtn){
            if(!StringUtils.isEmpty(phoneText.getText().toString()) && phoneText.getText().toString().length()!=11){
                showToastShort("请输入正确的手机号码");
            }else{
                request = new StringRequest(Request.Method.POST,"https://m.payservice.example/app/ac/sms",this,this){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = new HashMap<String,String>();
                        // The phone is read from the field when Volley builds the body, not when
                        // the button is tapped.
                        map.put("phone",phoneText.getText().toString());
                        return map;
                    }
                };
                addToRequestQueue(request,"https://m.payservice.example/app/ac/sms",true);
            }
        }
    }

    @Override
    protected void doResponse(ResponseResult response) {
        // super.doResponse is not called, and the dialog shows the server message whatever the
        // outcome.
        if(requestMethod.equals("https://m.payservice.example/app//os/at")){
            alertDialogNoCancel(response.getMsg(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if("1111".equals(getPayType)){
                        // finish() runs before startActivity, so this screen leaves the back stack
                        // and the setup screen receives payType 1111 as well.
                        finish();
                        Intent intent = new Intent(ONameAuthenActivity.this,OSetPayPwdActivity.class);
                        intent.putExtra("payType",getPayType);
                        startActivity(intent);
                    }else{
                        finish();
                    }
                }
            });
        }
        else if(requestMethod.equals("https://m.payservice.example/app/ac/sms")){
            showToastShort("验证码已发送");
            // Passes 60 * 1000 = 60000 ms and a 1000 ms step, together with the button and this
            // activity, to TimeCount, then starts it.
            TimeCount time = TimeCount.getInstance(60 * 1000, 1000L, captchaBtn, this);
            time.start();
        }
    }
}
