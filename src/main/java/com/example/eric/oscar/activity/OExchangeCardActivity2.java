/*
 * Lets the user pick how many cards of each face value to exchange within one gift card type, then
 * hands the choice to the confirm page. initView reads the type and name extras and posts the type
 * to the face-count list endpoint. doResponse parses the reply into rows, and initData binds them
 * to an ExchangeCardAdapter. Each plus or minus tap in the adapter is posted to the handler, which
 * updates the running total, the 2% figure and the returnDatas map of face value to chosen count.
 * The pay button checks that map and starts OExchangeCardInfo with it.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.adapter.ExchangeCardAdapter;
import com.example.eric.oscar.bean.ExchangeCardInfo;
import com.example.eric.oscar.bean.GetExchangeInfo;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OExchangeCardActivity2 extends BaseActivity implements View.OnClickListener {

    private ListView exchange_card_List;
    private TextView extraMoney_tv, totalNum_tv;

    private Button pay_bt;
    /***面值**/
    private List<ExchangeCardInfo> mExchangeCardInfos;
    private ExchangeCardInfo mExchangeCardInfo;
    /*****存入list_item 的信息***/
    private List<GetExchangeInfo> getExchangeInfos;

    private ExchangeCardAdapter adapter;
    private StringRequest request;
    /**
     * money is the running sum of face values over all plus taps minus all minus taps; it starts
     * at 0 and is shown as the total.
     */
    private double extraMoney = 0, money = 0;
    private int number, count = 0;
    private String mianzhi;
    /**
     * Maps a face value string to its selected count as a string. An entry is dropped when its
     * count returns to 0, so an empty map means nothing is selected; rows that share a face value
     * share one key.
     */
    private Map<String, String> returnDatas;
    private String getType, getName;
    private int sumNums;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_card);
    }

    @Override
    protected void initView() {
        initTitleText(getString(R.string.title_activity_o_exchange_giftcard), 1);
        initialize();

        /***获取itemtype**/
        getType = getIntent().getStringExtra("type");

        /******获取奥斯卡名字**/
        getName = getIntent().getStringExtra("name");
        // Created before the request is sent, so the pay button sees an empty map, not null, until
        // a row is tapped.
        returnDatas = new HashMap<>();

        getDataList(getType);
    }

    private void initialize() {
        exchange_card_List = (ListView) findViewById(R.id.exchange_card_List);
        extraMoney_tv = (TextView) findViewById(R.id.extraMoney_tv);
        totalNum_tv = (TextView) findViewById(R.id.totalNum_tv);
        pay_bt = (Button) findViewById(R.id.pay_bt);
        pay_bt.setOnClickListener(this);
    }

    private void initData(List<GetExchangeInfo> getExchangeInfos) {

        mExchangeCardInfos = new ArrayList<>();
        for (int i = 0; i < getExchangeInfos.size(); i++) {
            mExchangeCardInfos.add(new ExchangeCardInfo(
                    getExchangeInfos.get(i).getUrl(),
                    getExchangeInfos.get(i).getCardFace(),
                    getExchangeInfos.get(i),
                    getExchangeInfos.get(i).getCardCount()));
        }
        adapter = new ExchangeCardAdapter(this, mExchangeCardInfos);
        exchange_card_List.setAdapter(adapter);

        // From here the handler reads rows from the list the adapter holds, so the amount it reads
        // is whatever that list holds for the row when the message is handled.
        mExchangeCardInfos = adapter.getList();

        adapter.setOnClick(new ExchangeCardAdapter.onClick() {

            @Override
            public void add(int position, int count, double itemTotal) {
                // Only the row position is passed on; count and itemTotal are only logged.
                Log.e("add", count + "---" + itemTotal + "~~~" + money);

                // Sends only the row index; what 0 marks a plus tap and what 1 marks a minus tap.
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }

            @Override
            public void mins(int position, int count, double itemTotal) {
                Log.e("mins", count + "---" + itemTotal + "~~~" + money);

                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Built on the thread that creates the activity, so the text view updates run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int num = msg.arg1;
                    //点击加号
                    money = money + Integer.parseInt(mExchangeCardInfos.get(num).getMoneyNum());
                    extraMoney_tv.setText("" + money * 0.02);
                    totalNum_tv.setText("" + money);
                    number = mExchangeCardInfos.get(num).getAmount();
                    mianzhi = mExchangeCardInfos.get(num).getMoneyNum();
                    // The map stores the row's current amount rather than adding one, so repeated
                    // taps overwrite the same key.
                    returnDatas.put(mianzhi, "" + number);
                    if (number == 0) {
                        returnDatas.remove(mianzhi);
                    }
                    break;
                case 1:
                    num = msg.arg1;
                    // Mirrors case 0 with a subtraction; from 250.0, a minus tap on the 50 row
                    // leaves 200.0 and an extra of 4.0.
                    money = money - Integer.parseInt(mExchangeCardInfos.get(num).getMoneyNum());
                    extraMoney_tv.setText("" + money * 0.02);
                    totalNum_tv.setText("" + money);
                    number = mExchangeCardInfos.get(num).getAmount();
                    mianzhi = mExchangeCardInfos.get(num).getMoneyNum();
                    returnDatas.put(mianzhi, "" + number);
                    if (number == 0) {
                        returnDatas.remove(mianzhi);
                    }
                    break;
            }

        }
    };

    /**
     * 获取兑换卡信息
     **/
    private void getDataList(final String getAType) {
        /******获取可兑换信息*****/
        request = new StringRequest(Request.Method.POST, "https://m.cardmall.example/app//os/getUnSaledGiftCardFaceCountList", this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", SPUtils.getString(OExchangeCardActivity2.this, "sign"));
                map.put("type", getAType);
                return map;
            }

        };
        addToRequestQueue(request, "https://m.cardmall.example/app//os/getUnSaledGiftCardFaceCountList", true);
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);

        // Only replies tagged with the face-count list endpoint are handled here; other replies go
        // only to the base class.
        if (requestMethod.equals("https://m.cardmall.example/app//os/getUnSaledGiftCardFaceCountList")) {

            Log.i("lyy", "返回的数据" + response.getData());
            // With null data the list is never built, so no row can be tapped and the map stays
            // empty.
            if(response.getData()!=null) {
                getExchangeInfos = JSON.parseArray(response.getData().toString(), GetExchangeInfo.class);
                initData(getExchangeInfos);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == pay_bt) {
            /***返回的是面值和数量*****/
            if(returnDatas==null||returnDatas.size()==0){
                Toast.makeText(this,"您还没有选择哦！",Toast.LENGTH_SHORT).show();
            }else{
                Iterator<Map.Entry<String, String>> iter = returnDatas.entrySet().iterator();
                int totalNum = 0;
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String count = entry.getValue();
                    // Counts are summed across face values. Example: {100: 3, 50: 2} gives 5 and
                    // goes through, while one more card of any value gives 6 and is refused.
                    totalNum+=Integer.parseInt(count);
                }

                if(totalNum>5){
                    Toast.makeText(this,"您最多可选择5张哦！",Toast.LENGTH_SHORT).show();
                }else {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(OExchangeCardActivity2.this, OExchangeCardInfo.class);
                    // returnDatas is a HashMap, so it can be passed as Serializable; the next page
                    // reads it back under the same key.
                    bundle.putSerializable("OExchangeCardInfo", (Serializable) returnDatas);
                    // The total is taken from the displayed text, for example "250.0", and the
                    // next page parses it as a double.
                    bundle.putString("totalMoney", "" + totalNum_tv.getText().toString());
                    bundle.putString("type",getType);
                    bundle.putString("name",getName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }
}
