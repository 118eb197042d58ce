/*
 * Collects a title and question text from two fields and, when the submit button is pressed, posts
 * them to the question-submission endpoint along with the stored sign value. The reply comes back
 * through doResponse. For this endpoint, it logs the data, shows a short confirmation toast and
 * closes the screen. initView must run before any click, because onClick reads the field
 * references that initialize fills in.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class OServiceLeaveMsgActivity extends BaseActivity implements View.OnClickListener {
    private EditText leaveTitil_et;
    private EditText leaveContent_et;
    private Button submit_Btn;
    private StringRequest mStringRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_leavemessage);

    }

    @Override
    protected void initView() {
        initialize();
        initTitleText(getString(R.string.title_o_onlineService), 1);
        setListner();
    }

    private void initialize() {
        leaveTitil_et = (EditText) findViewById(R.id.leaveTitil_et);
        leaveContent_et = (EditText) findViewById(R.id.leaveContent_et);
        submit_Btn = (Button) findViewById(R.id.submit_Btn);
    }

    private void setListner() {
        submit_Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submit_Btn) {
            // The activity is passed as both the success and error listener. The field values are
            // read inside getParams, so they are taken when Volley builds the request body rather
            // than when the request object is created.
            mStringRequest = new StringRequest(Request.Method.POST, "https://m.oscar.example/app//qs/subQuestion", this, this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("title", leaveTitil_et.getText().toString());
                    params.put("question", leaveContent_et.getText().toString());
                    // sign is read through SPUtils under the key sign and sent with every
                    // submission.
                    params.put("sign", SPUtils.getString(OServiceLeaveMsgActivity.this, "sign"));
                    return params;
                }
            };
            // The same URL string is passed here and compared against requestMethod in doResponse,
            // so the two must stay identical for the reply to be handled.
            addToRequestQueue(mStringRequest, "https://m.oscar.example/app//qs/subQuestion", true);
        }
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // Replies for any other request key get only the base handling and leave the screen open.
        if (requestMethod.equals("https://m.oscar.example/app//qs/subQuestion")) {
            Log.i("lyy", "留言板的数据" + response.getData());
            Toast.makeText(this, "留言成功", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }
}
