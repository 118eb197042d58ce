/*
 * Changes the pay password: the user enters the old password and the new one twice, and once the
 * local checks pass a POST with the stored token, the new password and the old password is queued.
 * initHandler builds the request once, but its getParams reads the fields only when Volley sends
 * it, so it carries the values typed before the tap. Whatever the server answers is shown in a
 * non-cancelable dialog whose button closes the screen.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class OModifyPayPwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView findPwd, phoneText;
    private EditText payPwd, confirmPwdText, olePayPwd;
    private Button nextStepBtn;
    private StringRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omodify_pay_pwd);
    }

    @Override
    protected void initView() {
        initialize();
        String title = getString(R.string.title_activity_omodify_pay_pwd);
        initTitleText(title, 1);
        initHandler();
        phoneText.setText(SPUtils.getString(this,"acct"));
    }

    private void initHandler(){
        request = new StringRequest(Request.Method.POST,"https://m.payservice.example/app/ac/modifyPayPwd",this,this){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                map.put("token",SPUtils.getString(OModifyPayPwdActivity.this,"sign"));
                // npass is read from the confirm field; onClick only queues the request when that
                // field equals payPwd, so the two hold the same text.
                map.put("npass",confirmPwdText.getText().toString());
                map.put("opass",olePayPwd.getText().toString());
                return map;
            }
        };
    }

    @Override
    public void onClick(View v) {
        if(v == findPwd){
            toActivity(OFindPayPwdActivity.class);
        }else if(v == nextStepBtn){
            // The checks run in order and stop at the first failure: old password, new, confirm,
            // then equality. For example, an empty old field shows its toast even when the other
            // fields are empty too.
            if(StringUtils.isEmpty(olePayPwd.getText().toString())){
                showToastShort("请输入原支付密码");
            }else if(StringUtils.isEmpty(payPwd.getText().toString())){
                showToastShort("请输入新支付密码");
            }else if(StringUtils.isEmpty(confirmPwdText.getText().toString())){
                showToastShort("请再次输入支付密码");
            }else if(!StringUtils.isEquals(payPwd.getText().toString(),confirmPwdText.getText().toString())){
                showToastShort("请保证两次密码输入一致");
            }else{
                // Reuses the single request built in initHandler, so repeated taps send the same
                // object with freshly read params.
                addToRequestQueue(request,true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_omodify_login_pwd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home action opens the help screen; every item, handled or not, returns true.
            case R.id.action_home:
                toActivity(OOscarHelpActivity.class);
                break;
            default:
                break;
        }

        return true;
    }

    private void initialize(){
        phoneText = (TextView)findViewById(R.id.phoneText);
        olePayPwd = (EditText)findViewById(R.id.olePayPwd);
        payPwd = (EditText)findViewById(R.id.payPwd);
        confirmPwdText = (EditText)findViewById(R.id.confirmPwdText);
        nextStepBtn = (Button)findViewById(R.id.nextStepBtn);
        findPwd = (TextView)findViewById(R.id.findPwd);
        findPwd.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
    }

    @Override
    protected void doResponse(ResponseResult response) {
        // super.doResponse is not called and no code is checked, so every reply ends with the
        // message dialog and finish().
        alertDialogNoCancel(response.getMsg(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
