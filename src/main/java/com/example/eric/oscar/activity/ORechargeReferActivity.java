/*
 * Collects a card and a phone or fixed-line number, then opens ORechargeRedActivity to list that
 * number's recharge history. The phoneType extra from the launching intent (1 means fixed line)
 * switches the label and hint and decides which format checkInfo validates. The card and its bonus
 * amount come back from OCardListActivity through onActivityResult and are forwarded with the
 * query.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.utils.IsPhone;

public class ORechargeReferActivity extends BaseActivity implements View.OnClickListener {

    private TextView cardNumText_et; //切换的奥斯卡号
    private EditText mobileNum_et; //要充值的手机号
    private Button referBtn; //查询按钮
    /**
     * Request code for the card picker; onActivityResult compares only the result code.
     */
    private static int REFERCODE = 203;
    private int phoneType;//1是固话  0是手机
    private String getExtraMoney; //活动金额
    private TextView fixphone_tv; //固定电话的TextView


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargerefer);
    }

    @Override
    protected void initView() {
        initializa();
        // The title is the same for both types; only the label and hint change for fixed lines.
        phoneType = getIntent().getIntExtra("phoneType", 0);
        initTitleText(getString(R.string.title_activity_o_referRecharge), 1); //修改标题
        if (phoneType == 1) { //进入固定号码的充值
            fixphone_tv.setText("固话号码");
            SpannableString ss = new SpannableString("请输入固话号码");  //定义hint的值
            mobileNum_et.setHint(ss);
        }
        setListner();
    }

    public void initializa() {
        cardNumText_et = (TextView) findViewById(R.id.cardNumText_et);
        mobileNum_et = (EditText) findViewById(R.id.mobileNum_et);
        referBtn = (Button) findViewById(R.id.referBtn);
        fixphone_tv = (TextView) findViewById(R.id.fixphone_tv);
    }

    public void setListner() {
        cardNumText_et.setOnClickListener(this);
        referBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == cardNumText_et) { //切换奥斯卡账户
            Intent intent = new Intent(this, OCardListActivity.class);
            intent.putExtra("payType", "PHONE");
            startActivityForResult(intent, REFERCODE);
        } else if (view == referBtn) { //查询按钮
            checkInfo();
        }
    }

    /**
     * Checks stop at the first failure and no amount is needed here; phoneType is passed on so the
     * history screen derives the matching chargeType.
     */
    public void checkInfo() {
        if (cardNumText_et.getText().toString().equals("请选择奥斯卡号")) {
            showToastShort("请选择奥斯卡号");
        } else {
            if (phoneType != 1) {
                if (!IsPhone.isPhoneNum(mobileNum_et.getText().toString())) {
                    showToastShort("请输入正确的手机号码");
                    return;
                }
            } else {
                if (!IsPhone.isFixedPhone(mobileNum_et.getText().toString())) {
                    showToastShort("请输入正确的固话号码");
                    return;
                }
            }
            Intent intent = new Intent(this, ORechargeRedActivity.class);
            intent.putExtra("cardNum", cardNumText_et.getText().toString());
            intent.putExtra("phoneNumber", mobileNum_et.getText().toString());
            intent.putExtra("phoneType", phoneType); //固话还是手机类型
            intent.putExtra("extraMoney", getExtraMoney); //活动金额
            startActivity(intent);
        }
    }

    //接收返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra key read is carNum; getExtraMoney stays null until a card is picked and is
        // then forwarded with the query.
        if (resultCode == OCardListActivity.RESULTCODE) {
            cardNumText_et.setText(data.getStringExtra("carNum"));
            getExtraMoney = data.getStringExtra("extraMoney");
        }
    }
}
