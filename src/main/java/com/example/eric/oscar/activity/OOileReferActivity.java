/*
 * First step of a card top-up: the user picks a card in OCardListActivity and then moves on to
 * OOileReferInfoActivity with the card number and fee rate. The pick comes back through
 * onActivityResult, which stores both values in this screen. checkInfo refuses to continue while
 * the card text still equals the prompt string.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;


public class OOileReferActivity extends BaseActivity implements View.OnClickListener {

    private TextView cardNumText_et;
    private Button referBtn;
    /**
     * Request code sent to the card list; onActivityResult checks only the result code, not this
     * value.
     */
    private static int REFERCODE = 203;
    private String getExtraMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oilerefer);
    }

    @Override
    protected void initView() {
        initializa();
        initTitleText(getString(R.string.title_activity_o_oileRefer),1);
        setListner();
    }

    public void initializa(){
        cardNumText_et = (TextView)findViewById(R.id.cardNumText_et);
        referBtn = (Button)findViewById(R.id.referBtn);
    }

    public void setListner(){
        cardNumText_et.setOnClickListener(this);
        referBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == cardNumText_et){
             Intent intent = new Intent(this,OCardListActivity.class);
             intent.putExtra("payType","OIL");
             startActivityForResult(intent,REFERCODE);
        }else if(view == referBtn){
            checkInfo();
        }
    }

    public void checkInfo(){
        // The text view doubles as the selection state, so the comparison is exact against the
        // prompt string that the toast also shows.
        if(cardNumText_et.getText().toString().equals("请选择奥斯卡号")){
            showToastShort("请选择奥斯卡号");
        }else{
            Intent intent = new Intent(this,OOileReferInfoActivity.class);
            intent.putExtra("cardNum",cardNumText_et.getText().toString());
            // The rate is passed on as the same unparsed string that the card list returned.
            intent.putExtra("extraMoney",getExtraMoney);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == OCardListActivity.RESULTCODE){
            // The card number comes back under the key carNum and the rate under extraMoney.
            cardNumText_et.setText(data.getStringExtra("carNum"));
            getExtraMoney = data.getStringExtra("extraMoney");
        }
    }
}
