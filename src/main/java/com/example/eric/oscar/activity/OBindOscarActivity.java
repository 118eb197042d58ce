/*
 * Binds a card to the signed-in account. The user enters a card number and password, and a tap
 * checks that both are non-empty. The card number, the password and the stored sign value are then
 * posted through the base class queue. BaseActivity passes the reply to doResponse, which matches
 * it by tag and shows a dialog that closes the screen only when the reply code is "0000".
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.util.Log;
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

public class OBindOscarActivity extends BaseActivity implements View.OnClickListener {

    private EditText cardNum_et, cardPwd_et;
    private Button bind_Btn;
    /**
     * Rebuilt on each valid tap, so every submission carries the card number and password read at
     * that moment.
     */
    private StringRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_oscar);
    }

    @Override
    protected void initView() {
        initialize();
        initTitleText(getString(R.string.title_activity_bind_oscar), 1);
        setListner();
    }

    private void initialize() {
        cardNum_et = (EditText) findViewById(R.id.cardNum_et);
        cardPwd_et = (EditText) findViewById(R.id.cardPwd_et);
        bind_Btn = (Button) findViewById(R.id.bind_Btn);
    }

    private void setListner() {
        bind_Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks the card number first, then the password, and stops at the first empty one with a
        // toast; a request is queued only when both are present.
        if (v == bind_Btn) {
            final String card = cardNum_et.getText().toString();
            final String pwd = cardPwd_et.getText().toString();
            if (StringUtils.isEmpty(card)) {
                showToastShort("请输入奥斯卡卡号");
            } else if (StringUtils.isEmpty(pwd)) {
                showToastShort("请输入奥斯卡密码");
            } else {
                request = new StringRequest(Request.Method.POST, "https://m.card-service.example/app/os/bind", this, this) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("card", card);
                        map.put("pwd", pwd);
                        // The sign saved at login is read when Volley builds the request body, not
                        // when the button is tapped.
                        map.put("sign", SPUtils.getString(OBindOscarActivity.this, "sign"));
                        return map;
                    }
                };
                // Using the address as the tag lets doResponse tell this reply apart; true shows
                // the progress dialog until the reply or an error arrives.
                addToRequestQueue(request, "https://m.card-service.example/app/os/bind", true);
            }
        }
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // Replies whose tag differs from the bind address are ignored here.
        if (requestMethod.equals("https://m.card-service.example/app/os/bind")) {
            Log.i("lyy", "绑定奥斯卡" + response.getMsg());
            // Captured before the dialog so its button knows the outcome; with any other code the
            // dialog only closes and the form stays for another try.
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
