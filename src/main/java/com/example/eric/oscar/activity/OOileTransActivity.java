/*
 * Collects the inputs for an oil card recharge and hands them to OOileInfoActivity. A card is
 * chosen through OCardListActivity, and its result sets the card text and the fee factor. The
 * single 500 amount button shows the amount to be deducted. The confirm button checks the card,
 * the phone number and the amount in that order before it starts the next screen, and another
 * button opens the record list.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.utils.IsPhone;

/**
 * 加油卡的充值界面
 */
public class OOileTransActivity extends BaseActivity implements View.OnClickListener {
    private TextView cardNumText_et;
    private EditText mobileNum_et;
    private Button loginBtn, money500_bt, recharge_detial;
    private TextView maxTitle;
    private String getExtraMoney;
    /**
     * It stays 0 until the amount button is tapped, and checkInfo treats 0 as no amount chosen.
     */
    private int money;
    /**
     * Sent with the card list request. onActivityResult checks only the result code, not this
     * value.
     */
    public static int REQUESTCODE = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oiletrans);
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        initiliaze();
        this.initTitleText(getString(R.string.title_activity_o_oiletranse), 1);
        setListner();
    }

    /**
     * 初始化控件
     */
    public void initiliaze() {
        cardNumText_et = (TextView) findViewById(R.id.cardNumText_et);
        maxTitle = (TextView) findViewById(R.id.maxTitle);
        mobileNum_et = (EditText) findViewById(R.id.mobileNum_et);
        money500_bt = (Button) findViewById(R.id.money500_bt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        recharge_detial = (Button) findViewById(R.id.recharge_detial);
    }

    /**
     * 为控件添加点击事件
     */
    public void setListner() {
        money500_bt.setOnClickListener(this);
        cardNumText_et.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        recharge_detial.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == money500_bt) {
            money500_bt.setSelected(true);
            // 500 is the only amount this screen can set.
            money = 500;
            // getExtraMoney is a factor from the chosen card. For example, "0.02" gives 0.02 × 500
            // + 500 = 510.0 yuan to be deducted. Before a card is chosen there is no factor yet.
            if (getExtraMoney != null) {
                double maxmoney = Double.parseDouble(getExtraMoney) * money + money;
                maxTitle.setText("(您将扣除" + maxmoney + "元，请保证余额大于" + maxmoney + ")");
            }
        } else if (v == cardNumText_et) {
            Intent intent = new Intent(this, OCardListActivity.class);
            // The card list is asked for the OIL payment type. The card recharge screen sends
            // PHONE instead.
            intent.putExtra("payType", "OIL");
            startActivityForResult(intent, REQUESTCODE);
        } else if (v == loginBtn) {
            checkInfo();
        } else if (v == recharge_detial) {
            toActivity(OOileReferActivity.class);
        }
    }

    /**
     * 检查加油卡充值界面需要输入的信息
     */
    public void checkInfo() {
        // The card field still shows its prompt text until a card is returned, so matching that
        // text means no card has been chosen.
        if (cardNumText_et.getText().toString().equals("请选择奥斯卡卡号")) {
            showToastShort("请选择奥斯卡卡号");
        } else if (!IsPhone.isPhoneNum(mobileNum_et.getText().toString())) {
            showToastShort("请输入正确的手机号码");
        } else if (money == 0) {
            showToastShort("请选择充值金额");
        } else {
            Intent intent = new Intent(OOileTransActivity.this, OOileInfoActivity.class);
            intent.putExtra("cardNum", cardNumText_et.getText().toString());
            intent.putExtra("phoneNum", mobileNum_et.getText().toString());
            intent.putExtra("money", money);
            // This may be null if the returned card carried no factor. It is passed on unchanged.
            intent.putExtra("extraMoney", getExtraMoney);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == OCardListActivity.RESULTCODE) {
            // The extra key for the card number is "carNum". The factor read on the next line is
            // what the 500 button uses.
            cardNumText_et.setText(data.getStringExtra("carNum"));
            getExtraMoney = data.getStringExtra("extraMoney");
        }
    }

}
