/*
 * Shows the detail of a mobile or fixed-line recharge order built from Intent extras, takes a
 * payment password and an SMS code, and posts the recharge with the stored "sign" value. One
 * layout holds three panels. The detail panel starts visible and the success and failure panels
 * start hidden, and doResponse swaps them when the recharge reply arrives. The same handler also
 * processes the SMS reply by starting a resend countdown. A link opens the payment password reset
 * screen.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class OMobileReDetailActivity extends BaseActivity implements View.OnClickListener {

    //卡号
    private TextView cardNumText_tv;
    //充值号码
    private TextView mobileNum_tv;
    //话费订单金额
    private TextView orderMoney_tv;
    //手续费
    private TextView poundMoney_tv;
    //充值总金额
    private TextView rechargeNum_tv;
    //充值按钮
    private Button rechargeBtn;
    /**
     * Reused for both the SMS request and the recharge request; only the latest one is kept.
     */
    private StringRequest requestRecharge;
    private RelativeLayout paySus_rl;
    private RelativeLayout payfial_rl;
    private LinearLayout payDetail_ll;
    /**
     * 1 means mobile, and 2 and 3 are the fixed-line carriers labelled in getData; read from the
     * "chargeType" extra, with a default of 0.
     */
    private int chargeType;
    private int orderMoney;
    /**
     * Fee derived in getData as the order money times the "extraMoney" rate; it stays 0.0 when
     * that extra is absent.
     */
    private double poundMoney;
    private double rechargeNum;
    //支付密码
    private EditText payPwd_tv;

    //手机验证码
    private EditText captchaText;
    //查找密码
    private TextView findPwd;
    //发送验证码的btn
    private Button captchaBtn;
    private Toolbar toolbar;
    private Button comfirm_Btn;
    private RelativeLayout fixphone_type_ll;
    private TextView chager_type_tv;
    private String getExtraMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobiledetial);
    }

    @Override
    protected void initView() {
        initializa();
        getData();
    }

    /**
     * Binds views and sets the starting panel state, so only the order detail shows until a
     * recharge reply arrives.
     */
    public void initializa() {
        cardNumText_tv = (TextView) findViewById(R.id.cardNumText_tv);
        mobileNum_tv = (TextView) findViewById(R.id.mobileNum_tv);
        rechargeNum_tv = (TextView) findViewById(R.id.rechargeNum_tv);

        rechargeBtn = (Button) findViewById(R.id.rechargeBtn);
        rechargeBtn.setOnClickListener(this);
        //明细页面
        payDetail_ll = (LinearLayout) findViewById(R.id.payDetail_ll);
        payDetail_ll.setVisibility(View.VISIBLE);
        //充值成功页面
        paySus_rl = (RelativeLayout) findViewById(R.id.paySus_rl);
        paySus_rl.setVisibility(View.GONE);
        //充值失败页面
        payfial_rl = (RelativeLayout) findViewById(R.id.payfial_rl);
        payfial_rl.setVisibility(View.GONE);
        //固话
        fixphone_type_ll = (RelativeLayout) findViewById(R.id.fixphone_type_ll);
        //金额等
        orderMoney_tv = (TextView) findViewById(R.id.orderMoney_tv);
        poundMoney_tv = (TextView) findViewById(R.id.poundMoney_tv);
        chager_type_tv = (TextView) findViewById(R.id.chager_type_tv);

        findPwd = (TextView) findViewById(R.id.findPwd);
        payPwd_tv = (EditText) findViewById(R.id.payPwd_tv);
        captchaBtn = (Button) findViewById(R.id.captchaBtn);
        captchaText = (EditText) findViewById(R.id.captchaText);
        captchaBtn.setOnClickListener(this);
        findPwd.setOnClickListener(this);

    }
    /**
     * Called only after a successful recharge. It clears the toolbar's navigation icon and shows a
     * confirm button that opens the main screen.
     */
    private void initTitle() {
        // 初始化Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        comfirm_Btn = (Button) findViewById(R.id.comfirm_Btn);

        comfirm_Btn.setVisibility(View.VISIBLE);

        toolbar.setNavigationIcon(null);

        toolbar.setBackgroundColor(getResources().getColor(R.color.o_title_bgcolor));
        setSupportActionBar(toolbar);
        // 点击事件
        comfirm_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(OMainActivity.class);

            }
        });

    }

    /**
     * Must run after initializa, because it writes into the views looked up there.
     */
    public void getData() {
        chargeType = getIntent().getIntExtra("chargeType", 0);
        orderMoney = getIntent().getIntExtra("money", 0);
        getExtraMoney = getIntent().getStringExtra("extraMoney");
        if (getExtraMoney!=null){
            // Example: money 50 with extraMoney "0.02" gives a fee of 1.0 and a total of 51.0,
            // shown as "51.0元". The fee and total are doubles, so those labels show decimal form
            // even for whole amounts.
            poundMoney=orderMoney*Double.parseDouble(getExtraMoney);
        }
        rechargeNum = orderMoney + poundMoney;

        // Type 1 hides the fixed-line row and uses the mobile title. Any other value shows the row
        // with the fixed-line title, but only 2 and 3 set its label, so 0 or any other value
        // leaves the layout's own text.
        if (chargeType == 1) {
            fixphone_type_ll.setVisibility(View.GONE);
            initTitleText(getString(R.string.title_activity_o_recharge), 1);
        } else {
            fixphone_type_ll.setVisibility(View.VISIBLE);
            initTitleText(getString(R.string.title_activity_o_recharge_fixphone), 1);


            if (chargeType == 2) {
                chager_type_tv.setText("固话（电信）");
            }
            if (chargeType == 3) {
                chager_type_tv.setText("固话（联通）");
            }
        }


        // Card and phone numbers go straight from the extras to the labels, and initHander later
        // reads them back from these labels as request params.
        cardNumText_tv.setText(getIntent().getStringExtra("cardNum"));
        mobileNum_tv.setText(getIntent().getStringExtra("phoneNum"));
        orderMoney_tv.setText(orderMoney + "元");
        poundMoney_tv.setText(poundMoney + "元");
        rechargeNum_tv.setText(rechargeNum + "元");
    }

    public void initHander() {

        // The password must be exactly six characters and the code must not be empty. The password
        // is checked first, so only its error shows when both are wrong.
        if (StringUtils.isEmpty(payPwd_tv.getText().toString()) || payPwd_tv.getText().toString().length() != 6) {

            showToastShort("请输入正确的支付密码");

        } else if (StringUtils.isEmpty(captchaText.getText().toString())) {

            showToastShort("请输入手机验证码");

        } else {

            requestRecharge = new StringRequest(Request.Method.POST, "https://m.walletpay.example/app//os/rechargetel", OMobileReDetailActivity.this, this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> map = new HashMap<>();
                    map.put("cardNo", cardNumText_tv.getText().toString());
                    map.put("phoneNo", mobileNum_tv.getText().toString());
                    // Only the order amount is sent, not the fee-inclusive total shown on screen.
                    map.put("money", orderMoney + "");
                    map.put("sign", SPUtils.getString(OMobileReDetailActivity.this, "sign"));
                    map.put("chargeType", chargeType + "");
                    map.put("vstr", captchaText.getText().toString());
					map.put("pwd", payPwd_tv.getText().toString());
                    return map;
                }
            };
            addToRequestQueue(requestRecharge, "https://m.walletpay.example/app//os/rechargetel", true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rechargeBtn) {
            initHander();
        } else if (v == captchaBtn) {
            //点击获取验证码
            requestRecharge = new StringRequest(Request.Method.POST, "https://m.walletpay.example/app/ac/sms", OMobileReDetailActivity.this, this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // The code is sent to the stored "acct" phone, not to the recharge number
                    // shown on the page.
                    map.put("phone", SPUtils.getString(OMobileReDetailActivity.this, "acct"));
                    return map;
                }
            };
            addToRequestQueue(requestRecharge, "https://m.walletpay.example/app/ac/sms", true);

        } else if (v == findPwd) {
            toActivity(OFindPayPwdActivity.class);

        }
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);

        // Each branch is chosen by matching requestMethod against the same URL string given to
        // addToRequestQueue.
        if (requestMethod.equals("https://m.walletpay.example/app//os/rechargetel")) {


            // Null data is treated as failure and shows the failure panel. Any non-null data
            // counts as success, and no result code is checked.
            if (response.getData() == null) {

                payDetail_ll.setVisibility(View.GONE);
                paySus_rl.setVisibility(View.GONE);
                payfial_rl.setVisibility(View.VISIBLE);
            } else {

                // The toolbar is set up before the success panel is shown, so its confirm button
                // is available on that panel.
                initTitle();

                payDetail_ll.setVisibility(View.GONE);
                paySus_rl.setVisibility(View.VISIBLE);
                payfial_rl.setVisibility(View.GONE);
            }


        }
        //获取验证码接口
        else if (requestMethod.equals("https://m.walletpay.example/app/ac/sms")) {
            showToastShort("验证码已发送");

            // Starts a 60000 ms countdown with 1000 ms ticks on the code button once the SMS reply
            // arrives.
            TimeCount timeCount = TimeCount.getInstance(60 * 1000, 1000L, captchaBtn, OMobileReDetailActivity.this);
            timeCount.start();
        }
    }
}
