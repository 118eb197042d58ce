/*
 * Lists the gift card types that can be exchanged and opens the face value page for the one
 * tapped. initView sends the stored token to the card class endpoint. doResponse parses the reply
 * into ExchangeGiftCardInfo items, and initData binds them to an EBaseAdapter whose only bound
 * field is the image url. A row tap passes that item's gift type and name to
 * OExchangeCardActivity2 as the type and name extras.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.ExchangeCardInfo;
import com.example.eric.oscar.bean.ExchangeGiftCardInfo;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OExchangeGiftCardActivity extends BaseActivity implements View.OnClickListener {
    private ListView exchange_card_List;


    private ExchangeCardInfo mExchangeCardInfo;
    /*****存入list_item 的信息***/
    private List<ExchangeCardInfo> mExchangeCardInfos;

    private List<ExchangeGiftCardInfo> getExchangeInfos;
    private StringRequest request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_giftcard);
    }

    @Override
    protected void initView() {
        initTitleText(getString(R.string.title_activity_o_exchange_giftcard), 1);
        initialize();
        getDataList();
    }

    private void initialize() {
        exchange_card_List = (ListView) findViewById(R.id.exchange_card_List);
    }

    private void initData(List<ExchangeGiftCardInfo> getExchangeInfos) {

        // Binds the item's url property to the row image view; the view binder below decides how
        // it is drawn.
        EBaseAdapter baseAdapter = new EBaseAdapter(this, getExchangeInfos, R.layout.list_exchange_gift_card_item,
                new String[]{"url"},
                new int[]{R.id.item_gift_iv});
        exchange_card_List.setAdapter(baseAdapter);
        baseAdapter.setViewBinder(new EBaseAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returns true only for a string bound to an ImageView, which Glide loads; other
                // pairs return false and are left to the adapter.
                boolean result = false;
                if ((view instanceof ImageView) && (data instanceof String)) {
                    ImageView iv = (ImageView) view;
                    String logo = (String) data;
                    // The url from the server is relative and is appended to the base address; the
                    // default image shows while loading and on failure.
                    Glide.with(OExchangeGiftCardActivity.this).load("https://m.cardmall.example/app/" + logo)
                            .placeholder(R.mipmap.defult)
                            .error(R.mipmap.defult)
                            .into(iv);
                    result = true;
                }
                return result;
            }
        });

        exchange_card_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item back from the adapter, so the position indexes the same list
                // passed in initData.
                ExchangeGiftCardInfo exchangeGiftCardInfo=(ExchangeGiftCardInfo)parent.getAdapter().getItem(position);
                Intent intent=new Intent(OExchangeGiftCardActivity.this,OExchangeCardActivity2.class);
                // OExchangeCardActivity2 reads these as its type and name extras; the type is
                // posted with its face-count request and passed on to the order.
                intent.putExtra("type",exchangeGiftCardInfo.getGifttype());
                intent.putExtra("name",exchangeGiftCardInfo.getName());
                startActivity(intent);

            }
        });
    }


    private void getDataList() {
		/******获取可兑换信息*****/
        request = new StringRequest(Request.Method.POST, "https://m.cardmall.example/app//os/getUnSaledGiftCardClass", this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The token is the value stored under sign in SPUtils, as on the other pages.
                map.put("token", SPUtils.getString(OExchangeGiftCardActivity.this, "sign"));
                return map;
            }

        };
        addToRequestQueue(request, "https://m.cardmall.example/app//os/getUnSaledGiftCardClass", true);
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);

        if (requestMethod.equals("https://m.cardmall.example/app//os/getUnSaledGiftCardClass")) {
            // The data is parsed as a JSON array of ExchangeGiftCardInfo; this branch runs only
            // for the class list reply.
            getExchangeInfos = JSON.parseArray(response.getData().toString(), ExchangeGiftCardInfo.class);
            initData(getExchangeInfos);
        }

    }

    @Override
    public void onClick(View v) {

    }
}
