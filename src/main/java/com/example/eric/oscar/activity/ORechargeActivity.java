/*
 * Collects a recharge order from a chosen card, a phone or fixed-line number, an amount and, for
 * fixed lines, a carrier type, then hands it to OMobileReDetailActivity once checks pass. initView
 * reads the phoneType extra (1 means fixed line) to switch the label, hint, title and carrier row,
 * then wires every button to onClick. onClick either updates selection state held in money and
 * chargeType or opens another screen, and checkInfo reads that state when the recharge button is
 * tapped. The card number and its extra bonus amount come back from OCardListActivity through
 * onActivityResult.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.utils.IsPhone;

public class ORechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView cardNumText_et; //选择的奥斯卡号
    private EditText mobileNum_et; //输入的手机号
    private Button money50_bt;
    private Button money100_bt;
    private Button money200_bt;
    private Button money300_bt;
    private Button money500_bt;
    private Button loginBtn; //充值按钮
    private Button recharge_detial; //充值明细按钮

    /**
     * Selected amount; it stays 0 until an amount button is tapped, and checkInfo treats 0 as no
     * choice made.
     */
    private int money;
    /**
     * Request code for the card picker launched from onClick; onActivityResult does not compare it
     * and matches only the result code.
     */
    public static int REQUESTCODE = 201;
    /**
     * Stays 1 unless a carrier button is tapped, which sets it to 2 or 3; it is forwarded to the
     * detail screen as chargeType for mobile recharges too.
     */
    private int chargeType = 1; //固话充值类别
    /**
     * Bonus amount returned with the selected card; it is null until a card has been picked and is
     * forwarded as is.
     */
    private String getExtraMoney;//获取的额外的活动奖励金额

    private TextView fixphone_tv; //固定电话的TextView
    private Button fixphone_dianxin; //中国电信
    private Button fixphone_liantong; //中国联通
    private int phoneType; //标记进入的是固话还是手机话费
    private LinearLayout phone_type;//充值类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
    }

    @Override
    protected void initView() {
        initialize();
        // Any value other than 1, including a missing extra that defaults to 0, is handled as a
        // mobile recharge.
        phoneType = getIntent().getIntExtra("phoneType", 0);
        if (phoneType == 1) { //进入固定号码的充值
            phone_type.setVisibility(View.VISIBLE); //显示类别按钮
            fixphone_tv.setText("固话号码");
            SpannableString ss = new SpannableString("请输入固话号码");  //定义hint的值
            mobileNum_et.setHint(ss);
            initTitleText(getString(R.string.title_activity_o_recharge_fixphone), 1);
        } else {
            phone_type.setVisibility(View.GONE); //隐藏类别按钮
            initTitleText(getString(R.string.title_activity_o_recharge), 1);
        }
        // Listeners are set only after initialize has looked up the views, because the fields are
        // null before that.
        setListner();
    }

    public void initialize() {
        cardNumText_et = (TextView) findViewById(R.id.cardNumText_et);
        mobileNum_et = (EditText) findViewById(R.id.mobileNum_et);
        money50_bt = (Button) findViewById(R.id.money50_bt);
        money50_bt.setFocusable(true);
        money100_bt = (Button) findViewById(R.id.money100_bt);
        money200_bt = (Button) findViewById(R.id.money200_bt);
        money300_bt = (Button) findViewById(R.id.money300_bt);
        money500_bt = (Button) findViewById(R.id.money500_bt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        recharge_detial = (Button) findViewById(R.id.recharge_detial);
        fixphone_tv = (TextView) findViewById(R.id.fixphone_tv);
        phone_type = (LinearLayout) findViewById(R.id.phone_type);
        fixphone_dianxin = (Button) findViewById(R.id.fixphone_dianxin);
        fixphone_liantong = (Button) findViewById(R.id.fixphone_liantong);
    }

    public void setListner() {
        money50_bt.setOnClickListener(this);
        money100_bt.setOnClickListener(this);
        money200_bt.setOnClickListener(this);
        money300_bt.setOnClickListener(this);
        money500_bt.setOnClickListener(this);
        cardNumText_et.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        recharge_detial.setOnClickListener(this);
        fixphone_dianxin.setOnClickListener(this);
        fixphone_liantong.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each branch acts as a radio group by hand: the tapped button is selected and its
        // siblings cleared, so at most one carrier and one amount show as selected. Tapping 200
        // and then 50, for example, leaves money at 50 with only the 50 button selected.
        if (view == fixphone_dianxin) { //充值电信固话
            fixphone_dianxin.setSelected(true);
            fixphone_liantong.setSelected(false);
            chargeType = 2;
        } else if (view == fixphone_liantong) { //充值联通电话
            fixphone_dianxin.setSelected(false);
            fixphone_liantong.setSelected(true);
            chargeType = 3;
        } else if (view == money50_bt) { //点击充值50
            money50_bt.setSelected(true);
            money100_bt.setSelected(false);
            money200_bt.setSelected(false);
            money300_bt.setSelected(false);
            money500_bt.setSelected(false);
            money = 50;
        } else if (view == money100_bt) {//点击充值100
            money50_bt.setSelected(false);
            money100_bt.setSelected(true);
            money200_bt.setSelected(false);
            money300_bt.setSelected(false);
            money500_bt.setSelected(false);
            money = 100;
        } else if (view == money200_bt) {//点击充值200
            money50_bt.setSelected(false);
            money100_bt.setSelected(false);
            money200_bt.setSelected(true);
            money300_bt.setSelected(false);
            money500_bt.setSelected(false);
            money = 200;
        } else if (view == money300_bt) {//点击充值300
            money50_bt.setSelected(false);
            money100_bt.setSelected(false);
            money200_bt.setSelected(false);
            money300_bt.setSelected(true);
            money500_bt.setSelected(false);
            money = 300;
        } else if (view == money500_bt) {//点击充值500
            money50_bt.setSelected(false);
            money100_bt.setSelected(false);
            money200_bt.setSelected(false);
            money300_bt.setSelected(false);
            money500_bt.setSelected(true);
            money = 500;
        } else if (view == cardNumText_et) { //点击输入框 跳转到切换奥斯卡页面
            Intent intent = new Intent(this, OCardListActivity.class);
            intent.putExtra("payType", "PHONE");
            startActivityForResult(intent, REQUESTCODE);
        } else if (view == loginBtn) { //点击充值按钮
            checkInfo();
        } else if (view == recharge_detial) { //点击详情页
            // The query screen gets phoneType so that it validates the same kind of number.
            Intent intent = new Intent(this, ORechargeReferActivity.class);
            intent.putExtra("phoneType", phoneType);
            startActivity(intent);
        }
    }

    /**
     * Checks run in order and stop at the first failure: card chosen, number format for the
     * current phoneType, amount chosen, then the amount restriction. Only when all of them pass is
     * the order screen started.
     */
    public void checkInfo() {
        // The card field still showing its prompt text means no card has been picked yet.
        if (cardNumText_et.getText().toString().equals("请选择奥斯卡号")) {
            showToastShort("  请选择奥斯卡号");
        } else {
            if (phoneType == 1) { //固话的判断
                if (!IsPhone.isFixedPhone(mobileNum_et.getText().toString())) {
                    showToastShort("请输入正确的固话号码");
                    return;
                }
            } else {
                if (!IsPhone.isPhoneNum(mobileNum_et.getText().toString())) {
                    showToastShort("请输入正确的手机号码");
                    return;
                }
            }

            if (money == 0) {
                showToastShort("请选择充值金额");
            } else {
                //判断是不是联通用户
                if (IsPhone.isLTNumber(mobileNum_et.getText().toString()) && (money == 200 || money == 500)) {
                    alertDialogNoCancel("联通没有200、500元充值，请充值联通手机的用户勿选择200、500元的充值项", null);
                } else {
                    // The card number is read back from the field text, so it is whatever
                    // onActivityResult last set there.
                    Intent intent = new Intent(this, OMobileReDetailActivity.class);
                    intent.putExtra("cardNum", cardNumText_et.getText().toString());
                    intent.putExtra("phoneNum", mobileNum_et.getText().toString());
                    intent.putExtra("money", money);
                    intent.putExtra("chargeType", chargeType);
                    intent.putExtra("extraMoney", getExtraMoney);
                    startActivity(intent);
                }
            }
        }
    }

    //接收返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's RESULTCODE is acted on, whatever the request code was; the extra key
        // read here is carNum.
        if (resultCode == OCardListActivity.RESULTCODE) {
            cardNumText_et.setText(data.getStringExtra("carNum"));
            getExtraMoney = data.getStringExtra("extraMoney");
        }
    }
}
