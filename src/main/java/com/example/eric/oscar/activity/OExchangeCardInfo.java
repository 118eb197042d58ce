/*
 * Confirms a card exchange: it shows the total chosen on the previous page and lets the user pick
 * a card number from OCardListActivity and request an SMS code. The user then enters phone,
 * payment password and code before the order is posted. initView reads the map, total, type and
 * name extras and flattens the map once with Utils.transMapToString; that string goes out as the
 * cfc field. doResponse handles two replies: the SMS reply starts a 60 second countdown on the
 * code button, and the order reply swaps the detail panel for the success or failure panel.
 * onActivityResult fills in the card number and the extra amount.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.example.eric.oscar.utils.IsPhone;
import com.example.eric.oscar.utils.Utils;

import common.eric.com.ebaselibrary.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OExchangeCardInfo extends BaseActivity implements View.OnClickListener {

    private TextView totalPay_tv, extraPay_tv, cardNumText_et,shangpin_detail_tv;
    private EditText mobileNum_et, payPwd_tv, captchaText;
    private Button captchaBtn, rechargeBtn, comfirm_Btn;
    private TextView findPwd;
    private StringRequest requestExchange;
    private RelativeLayout paySus_rl, payfial_rl;
    private LinearLayout payDetail_ll;

    /**
     * Face value to count, as built by the previous page; the cast is unchecked and relies on that
     * page storing a string map under this key.
     */
    private Map<String, String> getMap;
    private String totalMoney;
    private Toolbar toolbar;
    private String extraMoney;

    /***获取跳转的类型***/
    private String getType;


    /**
     * Passed to startActivityForResult when opening OCardListActivity; onActivityResult checks
     * only the result code.
     */
    public static int REQUESTCODE = 205;
    private String mapToString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangecard_info);
    }

    @Override
    protected void initView() {
        initTitleText(getString(R.string.title_activity_o_exchange_giftcard), 1);
        initialize();

        Bundle bundle = getIntent().getExtras();
        getMap = (Map<String, String>) bundle.get("OExchangeCardInfo");
        totalMoney = bundle.getString("totalMoney");
        getType = bundle.getString("type");

        /******商品名称********/
        shangpin_detail_tv.setText(bundle.getString("name"));
        Log.i("lyy","获取的type"+getType);

        /*****转换map为key=value类型方便传参******/
        mapToString = Utils.transMapToString(getMap);

        totalPay_tv.setText(totalMoney);
        setListner();
    }


    /**
     * 初始化
     **/
    private void initTitle() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        comfirm_Btn = (Button) this.findViewById(R.id.comfirm_Btn);
        comfirm_Btn.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
        toolbar.setBackgroundColor(getResources().getColor(R.color.o_title_bgcolor));
        setSupportActionBar(toolbar);
        comfirm_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(OMainActivity.class);
            }
        });
    }

    private void initialize() {
        totalPay_tv = (TextView) findViewById(R.id.totalPay_tv);
        extraPay_tv = (TextView) findViewById(R.id.extraPay_tv);
        cardNumText_et = (TextView) findViewById(R.id.cardNumText_et);
        shangpin_detail_tv=(TextView) findViewById(R.id.shangpin_detail_tv);
        mobileNum_et = (EditText) findViewById(R.id.mobileNum_et);
        payPwd_tv = (EditText) findViewById(R.id.payPwd_tv);
        captchaText = (EditText) findViewById(R.id.captchaText);
        captchaBtn = (Button) findViewById(R.id.captchaBtn);
        rechargeBtn = (Button) findViewById(R.id.rechargeBtn);
        findPwd = (TextView) findViewById(R.id.findPwd);
        payDetail_ll = (LinearLayout) findViewById(R.id.payDetail_ll);
        // Start state: details shown and both result panels hidden; doResponse switches between
        // the three.
        payDetail_ll.setVisibility(View.VISIBLE);
        paySus_rl = (RelativeLayout) findViewById(R.id.paySus_rl);
        paySus_rl.setVisibility(View.GONE);
        payfial_rl = (RelativeLayout) findViewById(R.id.payfial_rl);
        payfial_rl.setVisibility(View.GONE);

    }

    private void setListner() {
        cardNumText_et.setOnClickListener(this);
        captchaBtn.setOnClickListener(this);
        findPwd.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
    }

    /*******检查输入信息********/
    private void checkInfo() {
        // Checks run in order and stop at the first failure, so at most one toast shows per tap.
        // If the card field still holds its prompt text, no card was chosen.
        if (cardNumText_et.getText().toString().equals("请选择奥斯卡号"))
            showToastShort("  请选择奥斯卡号");
        else if (!IsPhone.isPhoneNum(mobileNum_et.getText().toString()))
            showToastShort("请输入正确的手机号码");
        else if (StringUtils.isEmpty(payPwd_tv.getText().toString()) ||
                payPwd_tv.getText().toString().length() != 6)
            showToastShort("请输入正确的支付密码");
        else if (StringUtils.isEmpty(captchaText.getText().toString())) {
            showToastShort("请输入手机验证码");
        } else {
            // getParams runs when the request is sent, so the fields are read at that moment, not
            // when this object is built.
            requestExchange = new StringRequest(Request.Method.POST, "https://m.cardmall.example/app//os/createSNOrder", this, this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", SPUtils.getString(OExchangeCardInfo.this, "sign"));
                    map.put("mobile", mobileNum_et.getText().toString());
                    map.put("pwd", payPwd_tv.getText().toString());
                    map.put("sms", captchaText.getText().toString());
                    map.put("cardNo", cardNumText_et.getText().toString());
                    // This is the choice flattened in initView; type is the gift card type passed
                    // down from the first page.
                    map.put("cfc", mapToString);

                    map.put("type",getType);
                    return map;
                }

            };
            addToRequestQueue(requestExchange, "https://m.cardmall.example/app//os/createSNOrder", true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cardNumText_et) {
            /***获取选择的卡号***/
            Intent intent = new Intent(OExchangeCardInfo.this, OCardListActivity.class);
            intent.putExtra("payType", getType);
            startActivityForResult(intent, REQUESTCODE);

        } else if (v == captchaBtn) {
            //发送验证码
            if (!IsPhone.isPhoneNum(mobileNum_et.getText().toString()))
                showToastShort("请输入正确的手机号码");
            else {
                // Reuses the requestExchange field. The code is requested for the account stored
                // under acct, while the typed number is only checked for format.
                requestExchange = new StringRequest(Request.Method.POST, "https://m.cardmall.example/app/ac/sms", this, this) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("phone", SPUtils.getString(OExchangeCardInfo.this, "acct"));
                        return map;
                    }
                };
                addToRequestQueue(requestExchange, "https://m.cardmall.example/app/ac/sms", true);
            }

        } else if (v == rechargeBtn) {
            //确认充值
            checkInfo();

        } else if (v == findPwd) {
            //找回支付密码
            toActivity(OFindPayPwdActivity.class);
        }

    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // The two checks are independent; requestMethod names the endpoint of the reply being
        // handled.
        if (requestMethod.equals("https://m.cardmall.example/app/ac/sms")) {
            showToastShort("验证码已发送");
            // Counts down 60 seconds in 1 second steps on captchaBtn.
            TimeCount time = TimeCount.getInstance(60 * 1000, 1000L, captchaBtn, this);
            time.start();
        }

        if (requestMethod.equals("https://m.cardmall.example/app//os/createSNOrder")) {
            // A reply with no data counts as success; any data shows the failure panel.
            if (response.getData() == null) {
                initTitle();
                payDetail_ll.setVisibility(View.GONE);
                paySus_rl.setVisibility(View.VISIBLE);
                payfial_rl.setVisibility(View.GONE);
            } else {
                payDetail_ll.setVisibility(View.GONE);
                paySus_rl.setVisibility(View.GONE);
                payfial_rl.setVisibility(View.VISIBLE);

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying OCardListActivity.RESULTCODE is accepted, whatever the request code.
        if (resultCode == OCardListActivity.RESULTCODE) {
            cardNumText_et.setText(data.getStringExtra("carNum"));
            String getExtraMoney = data.getStringExtra("extraMoney");

            /********设置奥斯卡充值余额*******/
            extraPay_tv.setText(""+(Double.parseDouble(getExtraMoney)*Double.parseDouble(totalMoney)));
        }
    }
}
