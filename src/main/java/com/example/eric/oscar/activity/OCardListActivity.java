/*
 * Lists the user's cards so one can be chosen for a payment, then returns that card with its fee
 * to the calling screen. On setup it requests the card list and shows either the list or an
 * empty-card panel. Tapping a card requests that card's fee using the payType from the intent, and
 * the reply goes back through setResult before the screen closes. The bind button first checks
 * name certification, then opens either card binding or name authentication. All replies arrive in
 * doResponse, which branches on the URL each request was queued with.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.OscarBean;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OCardListActivity extends BaseActivity implements View.OnClickListener {

    private ListView card_list;
    private RelativeLayout nullCard_rl;
    private Button bindCard_bt;
    private StringRequest mStringRequest;
    /**
     * setResult uses this code when returning the chosen card and its fee.
     */
    public static int RESULTCODE = 202;

    private EBaseAdapter mAdapter;
    /**
     * Replaced wholesale by each card-list reply. The item click reads positions from it, so it
     * has to be the same list handed to the adapter.
     */
    private ArrayList<OscarBean> oscarBeanList;
    private String getType;
    private String carNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardlist);
    }

    @Override
    protected void initView() {
        initializa();
        initTitleText(getString(R.string.title_activity_o_cardlist),1);
        getType = getIntent().getStringExtra("payType");
        // The list request is queued before the adapter exists, but Volley delivers its reply
        // later on the main thread, after initView has finished.
        initHandler();
        oscarBeanList = new ArrayList<>();
        // Starts over an empty list. Each row shows only the cardNo field, in the card number
        // view.
        mAdapter = new EBaseAdapter(this,oscarBeanList,R.layout.activity_recharge_carditem,new String[]{"cardNo"},new int[]{R.id.allscore_num});
        card_list.setAdapter(mAdapter);
        card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p>
             * Implementers can call getItemAtPosition(position) if they need
             * to access the data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this
             *                 will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  // The tapped card is kept in carNo because the fee reply needs it when it comes
                  // back.
                  carNo = oscarBeanList.get(position).getCardNo();
                getExtraMoney(carNo);

            }
        });
    }

    public void initializa(){
        card_list = (ListView)findViewById(R.id.card_list);
        nullCard_rl= (RelativeLayout)findViewById(R.id.nullCard_rl);
        bindCard_bt= (Button)findViewById(R.id.bindCard_bt);
        bindCard_bt.setOnClickListener(this);
    }

    public void getExtraMoney(final String cardNo){
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.payservice.example/app/os/getRate", this, this) {
            /**
             * 获取测参数列表 所有需要用到到的参数都需要放在这个变量中
             *
             * @return
             * @throws AuthFailureError
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // tranType is the payType extra this screen was opened with. No sign is sent with
                // this request.
                map.put("tranType",getType);
                map.put("cardNo",cardNo);


                return map;
            }
        };

        addToRequestQueue(mStringRequest, "https://m.payservice.example/app/os/getRate", true);
    }

    public void initHandler() {

        //1、实例化一个 StringRequest
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.payservice.example/app/os/ratelist", this, this) {
            /**
             * 获取测参数列表 所有需要用到到的参数都需要放在这个变量中
             *
             * @return
             * @throws AuthFailureError
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The card list is always requested with type PHONE and the stored sign.
                map.put("type", "PHONE");
                map.put("sign", SPUtils.getString(OCardListActivity.this, "sign"));

                return map;
            }
        };

        //2、将接口 request 添加到消息队列中
       addToRequestQueue(mStringRequest, "https://m.payservice.example/app/os/ratelist", true);
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // Branches compare requestMethod with the exact strings passed to addToRequestQueue, so
        // the two must stay identical.
        if (requestMethod.equals("https://m.payservice.example/app/os/ratelist")) {

            JSONArray data = (JSONArray) response.getData();
            // Parsed into a new list that then replaces the adapter's data. An empty reply shows
            // the panel with the bind button and leaves the adapter on its previous list.
            oscarBeanList = (ArrayList<OscarBean>) JSONArray.parseArray(data.toJSONString(), OscarBean.class);

            if (oscarBeanList.size()==0){
                nullCard_rl.setVisibility(View.VISIBLE);
                card_list.setVisibility(View.GONE);

            }else{
                nullCard_rl.setVisibility(View.GONE);
                card_list.setVisibility(View.VISIBLE);
                mAdapter.setmData(oscarBeanList);
                mAdapter.notifyDataSetChanged();

            }

        }else if(requestMethod.equals("https://m.payservice.example/app//os/certification")){

            if (response.getData()!=null){
                JSONObject jsonObject = (JSONObject) response.getData();
                String isAuthen = jsonObject.getString("certification");
                String phoneNum = jsonObject.getString("phoneNo");
                // certification arrives as text, and only "true" counts as certified. Anything
                // else leads to name authentication with the phone number from the same reply.
                if (isAuthen.equals("true")){
                    Intent intent = new Intent(this,OBindOscarActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this,ONameAuthenActivity.class);
                    intent.putExtra("phoneNum",phoneNum);
                    startActivity(intent);
                }
            }
        }else if(requestMethod.equals("https://m.payservice.example/app/os/getRate")){

            Log.i("oscar_debug",response.getData().toString()+"手续费获得的数据"+carNo+"...."+getType);

            // The reply body goes back as text under extraMoney, with the card under carNum.
            // finish closes the list so the caller receives them.
            Intent intent = new Intent();
            intent.putExtra("carNum",carNo);
            intent.putExtra("extraMoney",response.getData().toString());
            setResult(RESULTCODE,intent);
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        // Only the bind button is registered with this listener.
        if (v.getId()==R.id.bindCard_bt){
            isNameAuthen();
        }
    }

    private void isNameAuthen(){

        //1、实例化一个 StringRequest
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.payservice.example/app//os/certification", this, this) {
            /**
             * 获取测参数列表 所有需要用到到的参数都需要放在这个变量中
             *
             * @return
             * @throws AuthFailureError
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                // The certification check sends only the stored sign.
                map.put("sign", SPUtils.getString(OCardListActivity.this, "sign"));

                return map;
            }
        };

        //2、将接口 request 添加到消息队列中
        addToRequestQueue(mStringRequest, "https://m.payservice.example/app//os/certification", true);
    }
}
