/*
 * Recharges a card by asking the server to create a recharge order and then passing that order to
 * the AllscoreSdkPay payment SDK. The user picks a card through OCardListActivity and types an
 * amount. checkInfo then queues the createRecharge request, whose parameters are read from the
 * views when it is sent. doResponse parses the reply into a ReturnInfo, and loadH5 encodes its
 * fields into order data for the SDK. The SDK reports its result through mHandler.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.ReturnInfo;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.utils.LibHttpClient;
import com.mylibrary.AllscoreSdkPay;

import common.eric.com.ebaselibrary.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 奥斯卡卡的充值界面
 */
public class OOscarRechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView cardNumText_et;
    private EditText rechargeMoney_et;
    private Button recharge_Btn;
    /**
     * It is built once in initView and reused for every recharge attempt.
     */
    private StringRequest mStringRequest;
    public static int REQUESTCODE = 201;
    /**
     * Holds the last parsed createRecharge reply, which supplies every field that loadH5 sends to
     * the SDK.
     */
    private ReturnInfo mReturnInfo;
    /**
     * 链接对象
     */
    private final String URL = "http://sdktest.paysvc.example/olgateway/sdk/pay/index.htm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oscore_recharge);
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initView() {
        initiliaze();
        this.initTitleText(getString(R.string.title_activity_o_oscar_recharge), 1);
        setListner();

        /**
         * 创建奥斯卡充值请求对象
         */
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.paysvc.example/app/os/createRecharge", this, this) {
            /**
             * 请求参数
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the body, so the card and amount currently shown are
                // sent, not the values at build time.
                params.put("cardNo", cardNumText_et.getText().toString());
                params.put("tranAmt", rechargeMoney_et.getText().toString());
                params.put("sign", SPUtils.getString(OOscarRechargeActivity.this, "sign"));
                return params;
            }
        };
    }

    /**
     * 初始化控件
     */
    public void initiliaze() {
        cardNumText_et = (TextView) findViewById(R.id.cardNumText_et);
        rechargeMoney_et = (EditText) findViewById(R.id.rechargeMoney_et);
        recharge_Btn = (Button) findViewById(R.id.recharge_Btn);
    }

    /**
     * 为控件添加点击事件
     */
    public void setListner() {
        cardNumText_et.setOnClickListener(this);
        recharge_Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cardNumText_et) {
            Intent intent = new Intent(this, OCardListActivity.class);
            intent.putExtra("payType", "PHONE");
            startActivityForResult(intent, REQUESTCODE);
        } else if (v == recharge_Btn) {
            checkInfo();
        }

    }

    /**
     * 检查奥斯卡卡充值界面需要输入的信息
     */
    public void checkInfo() {
        if (cardNumText_et.getText().toString().equals("请选择奥斯卡卡号")) {
            showToastShort("请选择奥斯卡卡号");
        } else {
            // Only an empty amount is rejected here. The text is otherwise sent as typed in
            // tranAmt.
            if(StringUtils.isEmpty(rechargeMoney_et.getText().toString()))
            {
                showToastShort("请输入正确的金额");
            }else {
                addToRequestQueue(mStringRequest, "https://m.paysvc.example/app/os/createRecharge", true);
            }

        }
    }


    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // requestMethod is inherited and matched against the tag given to addToRequestQueue in
        // checkInfo.
        if (requestMethod.equals("https://m.paysvc.example/app/os/createRecharge")) {
            String result = response.getData().toString();
            // If the data cannot be parsed into a ReturnInfo, parseObject's result decides whether
            // the payment step runs. A null result skips loadH5.
            mReturnInfo = JSON.parseObject(result, ReturnInfo.class);
            Log.i("lyy", "奥斯卡充值的数据" + mReturnInfo);
            if (mReturnInfo != null) {
                loadH5(mReturnInfo);
            }
        }
    }

    /**
     * 加载H5充值界面
     *
     * @param returnInfo
     */
    public void loadH5(ReturnInfo returnInfo) {
        // A LinkedHashMap keeps insertion order, so the encoded order data lists the fields in
        // exactly the order they are put below.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("service", returnInfo.getService());
        params.put("merchantId", returnInfo.getMerchantId());
        params.put("notifyUrl", returnInfo.getNotifyUrl());
        params.put("sign", returnInfo.getSign());
        params.put("signType", returnInfo.getSignType());
        params.put("inputCharset", returnInfo.getInputCharset());
        params.put("version", returnInfo.getVersion());
        params.put("outOrderId", returnInfo.getOutOrderId());
        params.put("subject", returnInfo.getSubject());
        params.put("body", returnInfo.getBody());
        params.put("transAmt", returnInfo.getTransAmt());
        params.put("payMethod", returnInfo.getPayMethod());
        params.put("outAcctId", returnInfo.getOutAcctId());
        // The ordered map and the charset go to LibHttpClient.getRequestData, and its string form
        // becomes the order data that the SDK receives.
        String orderData = LibHttpClient.getRequestData(params, "utf-8").toString();
        //在需要调起支付的Activity 中调用以下代码
        new AllscoreSdkPay(this);
        // The payment address comes from the server reply rather than the URL field, and the
        // result comes back through mHandler.
        AllscoreSdkPay.pay(orderData, returnInfo.getPayURL(), mHandler);


    }

    /**
     * 处理支付SDK返回的支付结果
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            System.out.println("=========result:" + result);
            Toast.makeText(OOscarRechargeActivity.this, "支付成功", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The card number comes back under the "carNum" extra, as
        // it does for the oil recharge screen.
        if (resultCode == OCardListActivity.RESULTCODE) {
            cardNumText_et.setText(data.getStringExtra("carNum"));
        }
    }

}
