/*
 * Confirms and pays a top-up for a selected card. The caller's intent supplies the card number,
 * phone, whole amount and a fee rate, and the screen shows the fee and total before payment.
 * Paying needs a six-character pay password and an SMS code. The payment request and the SMS
 * request share mStringRequest, and doResponse tells them apart by their tag. The result replaces
 * the detail panel with a success or failure panel; on success, initTitle also adds a confirm
 * button that leads to OMainActivity.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.common.TimeCount;

import common.eric.com.ebaselibrary.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OOileInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneNum_tv, pdMoney_tv, orderNo, dataTv, findPwd;
    private EditText payPwd_tv, captchaText;
    private Button payBtn, captchaBtn, comfirm_Btn;
    private String cardNo, phoneNum;
    private StringRequest mStringRequest;
    private LinearLayout payDetail_ll;
    private RelativeLayout paySus_rl, payfial_rl;
    private int money;
    private double getExtraMoney;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oiletransinfo);
    }

    @Override
    protected void initView() {
        // Expects cardNum, phoneNum and extraMoney string extras; only money has a default, 0.
        cardNo = getIntent().getStringExtra("cardNum").toString();
        phoneNum = getIntent().getStringExtra("phoneNum").toString();
        money = getIntent().getIntExtra("money",0);
        // extraMoney arrives as a string and is parsed into the rate that is multiplied by money.
        getExtraMoney = Double.parseDouble(getIntent().getStringExtra("extraMoney"));
        initiliaze();
        initTitleText(getString(R.string.title_activity_o_oiletranse),1);
    }

    public void initiliaze(){
        phoneNum_tv = (TextView)findViewById(R.id.phoneNum_tv);
        orderNo = (TextView)findViewById(R.id.orderNo);
        pdMoney_tv = (TextView)findViewById(R.id.pdMoney_tv);
        dataTv = (TextView)findViewById(R.id.dataTv);
        payBtn = (Button)findViewById(R.id.payBtn);

        orderNo.setText(cardNo);
        phoneNum_tv.setText(phoneNum);

        Log.i("dev","手续费是多少"+getExtraMoney);

        // The fee is rate times amount and the total adds the amount, e.g. rate 0.01 and money 100
        // show 1.0元 and 101.0元; with money 0 both show 0.0元.
        pdMoney_tv.setText(getExtraMoney*money+"元");
        dataTv.setText(getExtraMoney*money+money +"元");

        payBtn.setOnClickListener(this);

        // Only the detail panel starts visible; doResponse later hides it and shows one of the two
        // result panels.
        payDetail_ll = (LinearLayout)findViewById(R.id.payDetail_ll);
        payDetail_ll.setVisibility(View.VISIBLE);

        paySus_rl = (RelativeLayout)findViewById(R.id.paySus_rl);
        paySus_rl.setVisibility(View.GONE);

        payfial_rl = (RelativeLayout)findViewById(R.id.payfial_rl);
        payfial_rl.setVisibility(View.GONE);

        payPwd_tv = (EditText)findViewById(R.id.payPwd_tv);
        captchaBtn = (Button)findViewById(R.id.captchaBtn);
        captchaText = (EditText)findViewById(R.id.captchaText);
        findPwd = (TextView)findViewById(R.id.findPwd);

        captchaBtn.setOnClickListener(this);
        findPwd.setOnClickListener(this);
    }

    /**
     * Called only after a successful payment: it removes the navigation icon, recolors the toolbar
     * and reveals comfirm_Btn, which opens OMainActivity.
     */
    private void initTitle(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        comfirm_Btn = (Button)findViewById(R.id.comfirm_Btn);
        comfirm_Btn.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
        toolbar.setBackgroundColor(getResources().getColor(R.color.o_title_bgcolor));
        setSupportActionBar(toolbar);
        comfirm_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(OMainActivity.class);
            }
        });
    }


    @Override
    public void onClick(View view) {
        if(view == payBtn){
            // The password must be non-empty and exactly 6 characters, e.g. 12345 is rejected; the
            // captcha is only checked for emptiness.
            if(StringUtils.isEmpty(payPwd_tv.getText().toString())||payPwd_tv.getText().toString().length()!=6){
                Toast.makeText(this,"请输入正确的支付密码",Toast.LENGTH_SHORT).show();
            }else if(StringUtils.isEmpty(captchaText.getText().toString())){
                showToastShort("请输入手机验证码");
            }else{
                mStringRequest = new StringRequest(Request.Method.POST,"https://m.payservice.example/app/os/oil",this,this){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("card",cardNo);
                        // The request sends the whole amount money, not the displayed total that
                        // includes the fee.
                        map.put("tranAmt",money+"");
                        map.put("mobile",phoneNum);
                        map.put("sign", SPUtils.getString(OOileInfoActivity.this,"sign"));
                        map.put("vstr",captchaText.getText().toString());
                        map.put("pwd",payPwd_tv.getText().toString());
                        return map;
                    }
                };
                addToRequestQueue(mStringRequest,"https://m.payservice.example/app/os/oil",true);
            }
        }else if(view == captchaBtn){
            mStringRequest = new StringRequest(Request.Method.POST,"https://m.payservice.example/app/ac/sms",this,this){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> map = new HashMap<String,String>();
                    // The SMS code goes to the stored acct, not to the phoneNum extra shown on
                    // screen.
                    map.put("phone",SPUtils.getString(OOileInfoActivity.this,"acct"));
                    return map;
                }
            };
            addToRequestQueue(mStringRequest,"https://m.payservice.example/app/ac/sms",true);
        }else if(view == findPwd){
            toActivity(OFindPayPwdActivity.class);
        }
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        if(requestMethod.equals("https://m.payservice.example/app/os/oil")){
            Log.i("dev","充值返回的数据"+response.getData());
            // A null data field counts as failure and any non-null data as success, without
            // reading its content.
            if(response.getData()==null){
                payDetail_ll.setVisibility(View.GONE);
                paySus_rl.setVisibility(View.GONE);
                payfial_rl.setVisibility(View.VISIBLE);
            }else{
                initTitle();
                payDetail_ll.setVisibility(View.GONE);
                paySus_rl.setVisibility(View.VISIBLE);
                payfial_rl.setVisibility(View.GONE);
            }

        }else if(requestMethod.equals("https://m.payservice.example/app/ac/sms")){
            showToastShort("验证码已发送");
            // The same 60000 ms and 1000 ms TimeCount call as in ONameAuthenActivity, bound to
            // this screen's captchaBtn.
            TimeCount time = TimeCount.getInstance(60 * 1000, 1000L, captchaBtn, this);
            time.start();
        }
    }
}
