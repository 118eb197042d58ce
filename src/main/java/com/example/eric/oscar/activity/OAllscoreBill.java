/*
 * Lists the Oscar cards bound under the stored sign and lets the user unbind a card, open its bill
 * list, or start binding a new one. The list request is built and sent from initializa. A delete
 * request is built beside it and is only sent after the user confirms. A bind click first asks the
 * server whether real-name certification is done. All replies arrive in doResponse, which picks a
 * branch by comparing requestMethod with the endpoint strings used when queuing. delCardNo is the
 * state shared between the row click handlers and the delete request's parameters.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * 已绑定奥斯卡卡列表
 */
public class OAllscoreBill extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topArea;
    private ListView oscarList;
    private EBaseAdapter mAdapter;
    private ArrayList<OscarBean> oscarBeanList;
    private StringRequest mStringRequest;
    private StringRequest requestDel;
    /**
     * Card number of the row last clicked; requestDel's getParams reads it when the delete is
     * sent, and the success dialog shows it.
     */
    private String delCardNo;
    private RelativeLayout nullCard_rl;
    private Button bindCard_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allscore_bill);
    }

    @Override
    protected void initView() {
        initializa();
        initTitleText(getString(R.string.title_activity_detail_oscar),1);
    }

    private void initializa() {
        topArea= (RelativeLayout) findViewById(R.id.topArea);
        oscarList= (ListView) findViewById(R.id.oscarList);
        nullCard_rl= (RelativeLayout) findViewById(R.id.nullCard_rl);
        bindCard_bt= (Button) findViewById(R.id.bindCard_bt);
        bindCard_bt.setOnClickListener(this);
        // Queues the card list request and prepares the delete request before the adapter below
        // exists.
        initHandler();
        oscarBeanList=new ArrayList<>();
        // The field cardNo is bound three times so that the delete and query labels receive the
        // card number as their bound value; the binder below uses that value instead of showing
        // it.
        mAdapter=new EBaseAdapter(this,oscarBeanList,R.layout.list_self_oscar_new_item,
                new String[]{"cardNo", "bindDate", "balance", "cardNo", "cardNo"},
                new int[]{R.id.cardNo, R.id.bindDate, R.id.balance, R.id.deleteTv, R.id.refresh_tv});

        mAdapter.setViewBinder(new EBaseAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, final Object o, String s) {
                // Returns true for the two action labels it handles itself and false for any other
                // view, handing those back to the adapter.
                boolean isUpdate = true;
                if (view.getId() == R.id.deleteTv) {
                    TextView textView = (TextView) view;
                    textView.setText("点击解绑");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The bound value is the row's card number; it is stored before the
                            // dialog opens so that requestDel's parameters pick it up when the
                            // user confirms.
                            delCardNo = o.toString();
                            alertConfirmDialog("您要解绑奥斯卡吗？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The same requestDel instance is queued on every
                                    // confirmation; only delCardNo changes between deletes.
                                    addToRequestQueue(requestDel,"https://m.card-service.example/app/os/del",true);
                                }
                            }, null);
                        }
                    });

                    } else if (view.getId() == R.id.refresh_tv) {
                        TextView textView = (TextView) view;
                        textView.setText("点击查询");
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reuses delCardNo as the holder of the row's card number, so
                                // query clicks also overwrite it.
                                delCardNo = o.toString();
                                Intent oBillListActivity = new Intent(OAllscoreBill.this, OBillListActivity.class);
                                oBillListActivity.putExtra("CardNo", delCardNo);
                                startActivity(oBillListActivity);
                            }
                        });
                    }else{
                            isUpdate = false;
                    }
                return isUpdate;
            }
        });
        oscarList.setAdapter(mAdapter);

    }

    private void initHandler() {
        // Parameters ask for the PHONE type list with the stored sign; getParams runs when the
        // request is sent, not when it is built.
        mStringRequest = new StringRequest(Request.Method.POST,
                "https://m.card-service.example/app/os/ratelist", this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "PHONE");
                map.put("sign", SPUtils.getString(OAllscoreBill.this, "sign"));
                return map;
            }
        };
        addToRequestQueue(mStringRequest, "https://m.card-service.example/app/os/ratelist", true);
        // Built here but not queued: it is sent only from the unbind confirmation, by which time
        // delCardNo holds the chosen card.
        requestDel = new StringRequest(Request.Method.POST,
                "https://m.card-service.example/app/os/del", this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("card", delCardNo);
                map.put("sign", SPUtils.getString(OAllscoreBill.this, "sign"));
                return map;
            }
        };
    }

    @Override
    protected void doResponse(ResponseResult result) {
        super.doResponse(result);
        if (requestMethod.equals("https://m.card-service.example/app/os/ratelist")){
            JSONArray array=(JSONArray)result.getData();
            // Each reply replaces the list reference and gives the new list to the adapter, so
            // rows from an earlier reply are not kept.
            oscarBeanList=(ArrayList<OscarBean>)JSONArray.parseArray(array.toJSONString(),OscarBean.class);
            // An empty list shows the no-card panel in place of the list view.
            if (oscarBeanList.size()==0){
                nullCard_rl.setVisibility(View.VISIBLE);
                oscarList.setVisibility(View.GONE);
            } else {
                oscarList.setVisibility(View.VISIBLE);
                nullCard_rl.setVisibility(View.GONE);
                mAdapter.setmData(oscarBeanList);
                mAdapter.notifyDataSetChanged();
            }

        }  else if (requestMethod.equals("https://m.card-service.example/app/os/del")){
            // The success dialog names the unbound card; confirming it queues mStringRequest again
            // under the ratelist tag.
            alertDialog("卡号为:"+delCardNo + " 解绑成功",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToRequestQueue(mStringRequest,"https://m.card-service.example/app/os/ratelist",true);
                }
            });
        }else if (requestMethod.equals("https://m.card-service.example/app//os/certification")){
            // A null data object ends the branch with no navigation.
            if (result.getData()!=null){
                JSONObject object=(JSONObject)result.getData();
                String isAuthen=object.getString("certification");
                String phoneNum=object.getString("phoneNo");
                // certification comes back as text, and only the exact string true counts as done;
                // otherwise the phone number is passed to the name authentication screen.
                if (isAuthen.equals("true")){
                //去绑定奥斯卡界面
                    Intent bindOscarActivity=new Intent(this,OBindOscarActivity.class);
                    startActivity(bindOscarActivity);
                } else {
                    //去实名认证界面
                    Intent authenInfoActivity = new Intent(this, ONameAuthenActivity.class);
                    authenInfoActivity.putExtra("phoneNum",phoneNum);
                    startActivity(authenInfoActivity);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.bindCard_bt){
            isNameAuthen();
        }
    }
    /**
     * 检查是否进行过实名认证
     */
    private void isNameAuthen(){
        // Reuses the mStringRequest field, so after this call the field holds the certification
        // request rather than the list request.
        mStringRequest = new StringRequest(Request.Method.POST,
                "https://m.card-service.example/app//os/certification", this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("sign", SPUtils.getString(OAllscoreBill.this, "sign"));
                return map;
            }
        };
        addToRequestQueue(mStringRequest, "https://m.card-service.example/app//os/certification", true);
    }
}
