/*
 * Shows the password settings menu and decides which rows to show by asking the server for the
 * account's pay-password status. isSetPayPwd builds the status request with the stored sign token
 * and queues it during setup and on every onStart. doResponse then reads the reply's code field
 * and either switches row visibility or, when the user tapped the set row, opens the setup or
 * name-verification screen. The static clickType links the two: 0 means the reply only refreshes
 * the rows, and 1 means it follows a tap on set_PwdArea and should navigate.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class OModiPaswdActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mode_passwd_rl, loginPwdArea, find_passwd_rl, set_PwdArea;
    private StringRequest request;
    /**
     * Static, so the value is shared by every instance; onClick sets it to 1 just before
     * re-querying, and onStart puts it back to 0 right after queueing its refresh, so that
     * refresh's reply only updates the rows.
     */
    private static int clickType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modi_paswd);
    }

    @Override
    protected void initView() {
        initialize();
        initTitleText(getString(R.string.setting_passwd),1);
        // Queues the status query so the row layout follows the server's answer instead of the
        // layout defaults.
        isSetPayPwd();

        mode_passwd_rl.setOnClickListener(this);
        loginPwdArea.setOnClickListener(this);
        find_passwd_rl.setOnClickListener(this);
        set_PwdArea.setOnClickListener(this);
    }

    private void initialize(){
        mode_passwd_rl = (RelativeLayout)findViewById(R.id.mode_passwd_rl);
        loginPwdArea = (RelativeLayout)findViewById(R.id.loginPwdArea);
        find_passwd_rl = (RelativeLayout)findViewById(R.id.find_passwd_rl);
        set_PwdArea = (RelativeLayout)findViewById(R.id.set_PwdArea);
    }

    @Override
    public void onClick(View view) {
        if(view == loginPwdArea){
            toActivity(OModifyLoginPwdActivity.class);
        }
        if(view == mode_passwd_rl){
            toActivity(OModifyPayPwdActivity.class);
        }
        if(view == find_passwd_rl){
            toActivity(OFindPayPwdActivity.class);
        }
        if(view == set_PwdArea){
            // Instead of opening a screen directly, the tap re-queries the status and leaves
            // doResponse to choose the target screen from the returned code.
            clickType = 1;
            isSetPayPwd();
        }
    }

    private void isSetPayPwd(){
        // A new request is built on each call; getParams runs when Volley builds the body, so the
        // token is read from SPUtils key sign at send time.
        request = new StringRequest(Request.Method.POST,"https://m.payservice.example/app/ac/getAcctStatus",this,this){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                map.put("token", SPUtils.getString(OModiPaswdActivity.this,"sign"));
                return map;
            }
        };
        addToRequestQueue(request,"https://m.payservice.example/app/ac/getAcctStatus",true);
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // Only the reply tagged with the status endpoint is handled here; other replies get
        // nothing beyond super.doResponse.
        if(requestMethod.equals("https://m.payservice.example/app/ac/getAcctStatus")){
            Log.i("dev","是否设置支付密码"+response.getData());
            if(response.getData()!=null){
                String getCode = ((JSONObject)response.getData()).getString("code");
                String getMsg = ((JSONObject)response.getData()).getString("msg");
                if(getCode.equals("10003")){// pay password not set yet
                    // With clickType 0 the reply only changes the layout, e.g. a fresh screen
                    // getting 10003 hides the modify and find rows and shows only the set row.
                    if(clickType==0){
                        mode_passwd_rl.setVisibility(View.GONE);
                        find_passwd_rl.setVisibility(View.GONE);
                        set_PwdArea.setVisibility(View.VISIBLE);
                    }else{
                        Intent intent = new Intent(this,OSetPayPwdActivity.class);
                        startActivity(intent);
                    }
                }else if(getCode.equals("10002")){// real-name authentication needed first
                    // Same layout as 10003 on a refresh, but a tap opens name verification with
                    // the stored acct and payType 1111, which ONameAuthenActivity uses to go on to
                    // OSetPayPwdActivity afterwards.
                    if(clickType==0){
                        mode_passwd_rl.setVisibility(View.GONE);
                        find_passwd_rl.setVisibility(View.GONE);
                        set_PwdArea.setVisibility(View.VISIBLE);
                    }else{
                        Intent intent = new Intent(this,ONameAuthenActivity.class);
                        intent.putExtra("phoneNum", SPUtils.getString(this,"acct"));
                        intent.putExtra("payType","1111");
                        startActivity(intent);
                    }
                }else if(getCode.equals("0000")){// pay password already set
                    // On a refresh the modify and find rows show and the set row hides; a tap that
                    // gets this code does nothing, since there is no else branch.
                    if(clickType==0){
                        mode_passwd_rl.setVisibility(View.VISIBLE);
                        find_passwd_rl.setVisibility(View.VISIBLE);
                        set_PwdArea.setVisibility(View.GONE);
                    }
                }else{
                    // Any other code shows the server's msg text.
                    showToastShort(getMsg);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("dev","onstart");
        // Runs every time the screen comes back, e.g. returning from the setup screen, so the rows
        // match the current status.
        isSetPayPwd();
        clickType = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("dev","onResume");
    }
}
