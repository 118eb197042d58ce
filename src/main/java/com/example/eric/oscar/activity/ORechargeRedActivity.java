/*
 * Shows the paged recharge history for one card and phone number, fetched by POST and listed with
 * swipe-to-refresh and load-more. initView reads the card, number and phoneType from the launching
 * intent, derives chargeType and requests page 1. Each reply lands in doResponse, which shows the
 * empty view, ends paging, or appends the page to oscarBeanListAll behind the adapter. doResponse,
 * onLoadMore and onRefresh share pageNum and isComplete: isComplete gates further page requests,
 * and pageNum tells doResponse whether a reply is a first page.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.RechargeRedBean;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.views.SwipeRefreshAndMoreLoadLayout;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ORechargeRedActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener {

    //充值记录查询地址，同时用作请求标记
    private static final String RECHARGE_RECORD_URL = "https://m.payments.example/app//os/qrechargetel";

    /**
     * Last request built by initHandler; onRefresh cancels it before starting over.
     */
    private StringRequest mStringRequest;
    /**
     * Rows parsed from the latest reply only; it is replaced on every response.
     */
    private ArrayList<RechargeRedBean> oscarBeanList;
    /**
     * Rows accumulated across pages, the list the adapter shows; it is cleared only when a first
     * page arrives.
     */
    private ArrayList<RechargeRedBean> oscarBeanListAll = new ArrayList<>();
    private ListView oscarList;
    private TextView allscore_id; //奥斯卡卡号
    private EBaseAdapter mAdapter;
    private String cardNum; //充值的奥斯卡号码
    private String phoneNumber; //电话号码
    private TextView noneData_tv;
    private SwipeRefreshAndMoreLoadLayout mRefreshLayout;
    /**
     * Page that doResponse assumes the current reply belongs to; onLoadMore increments it before
     * requesting, and onRefresh resets it to 1.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * True only after a page with rows has been shown. It is set false when a request starts and
     * after an empty later page, so onLoadMore stops firing until a refresh.
     */
    private Boolean isComplete = false;
    private int phoneType;//1是固话 0是手机
    private String getExtraMoney; //活动额外获得的金额值
    private double money;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
    }

    @Override
    protected void initView() {
        initializa();
        phoneType = getIntent().getIntExtra("phoneType", 0);  //判断充值的是固话还是手机号
        // phoneType 1 maps to chargeType 2, and any other value maps to 1.
        if(phoneType==1){ //选择的是固话
            chargeType = 2;
        }else{
            chargeType = 1; //默认手机类型
        }
        initTitleText(getString(R.string.title_activity_o_referRecharge), 1); //修改标题
        cardNum = getIntent().getStringExtra("cardNum");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        getExtraMoney = getIntent().getStringExtra("extraMoney");
        allscore_id.setText(cardNum);
        initHandler(1); //开始请求服务器数据
        oscarBeanList = new ArrayList<>();
    }

    public void initializa() {
        oscarList = (ListView) findViewById(R.id.oscarList);
        allscore_id = (TextView) findViewById(R.id.allscore_id);
        noneData_tv = (TextView) findViewById(R.id.noneData_tv);
        mRefreshLayout = (SwipeRefreshAndMoreLoadLayout) findViewById(R.id.refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
    }

    //开始请求列表数据
    public void initHandler(final int currentPageNum) {
        isComplete = false;
        // The activity serves as both Volley listeners. getParams runs when Volley builds the
        // request body, so cardNum, chargeType and sign are read at send time, while the page is
        // fixed by the currentPageNum argument.
        mStringRequest = new StringRequest(Request.Method.POST, RECHARGE_RECORD_URL, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cardNo", cardNum);
                map.put("page", currentPageNum + "");
                map.put("size", pageSize + "");
                map.put("phoneNumber", phoneNumber); //充值电话号码
                map.put("sign", SPUtils.getString(ORechargeRedActivity.this, "sign"));
                map.put("chargeType", chargeType + ""); //充值类型
                return map;
            }
        };
        // The URL is passed as the tag, and doResponse matches requestMethod against it to pick
        // this handler.
        addToRequestQueue(mStringRequest, RECHARGE_RECORD_URL, true);
    }

    // 处理请求
    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);

        if (requestMethod.equals(RECHARGE_RECORD_URL)) { //获取充值信息
            JSONArray list = (JSONArray) response.getData();
            oscarBeanList = (ArrayList<RechargeRedBean>) JSONArray.parseArray(list.toJSONString(), RechargeRedBean.class);
            Log.i("lyy", "奥斯卡的大小" + oscarBeanList.size() + "" + pageNum);
            // A reply ends one of three ways: an empty first page swaps the list for the no-data
            // text, an empty later page ends paging with a toast, and otherwise the rows are
            // shown. For example, with 25 records and size 10, pages 1 to 3 give 10, 10 and 5
            // rows, and an empty page 4 from the server brings the toast.
            if (pageNum == 1 && oscarBeanList.size() == 0) {
                noneData_tv.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
            } else if (oscarBeanList.size() == 0 && pageNum != 1) {
                Toast.makeText(this, "数据已加载完", Toast.LENGTH_SHORT).show();
                mRefreshLayout.setLoading(false);
                isComplete = false;
            } else {
                mRefreshLayout.setVisibility(View.VISIBLE);
                noneData_tv.setVisibility(View.GONE);
                // A first page rebuilds the adapter over oscarBeanListAll, while later pages reuse
                // it and only notify.
                if (pageNum == 1) { //数据第一次加载完成
                    oscarBeanListAll.clear();
                    oscarBeanListAll.addAll(oscarBeanList);
                    // The key and id arrays pair by position, from orderId to orderNo through to
                    // feeAmt to pdMoney_tv.
                    mAdapter = new EBaseAdapter(ORechargeRedActivity.this, oscarBeanListAll, R.layout.list_recharge_record_item, new String[]{"orderId", "phoneNum", "tranDate", "tranAmt", "feeAmt"}, new int[]{R.id.orderNo, R.id.phoneNum_tv, R.id.dataTv, R.id.money_tv, R.id.pdMoney_tv});
                    mAdapter.setViewBinder(new EBaseAdapter.ViewBinder() {
                        @Override
                        public boolean setViewValue(View view, Object o, String s) {
                            // The amount is parsed from its string form and the fee is taken from
                            // the raw object, each shown with a 元 suffix; returning false hands
                            // every other field back to the adapter's default binding.
                            if (view.getId() == R.id.money_tv) {
                                money = Integer.parseInt(s);
                                TextView text = (TextView) view;
                                text.setText(money + "元");
                            } else if (view.getId() == R.id.pdMoney_tv) {
                                TextView text = (TextView) view;
                                Log.i("lyy", "返回的手续费是多少" + o.toString());
                                text.setText(o.toString() + "元");
                            } else {
                                return false;
                            }

                            return true;
                        }
                    });

                    oscarList.setAdapter(mAdapter);
                    isComplete = true;
                } else { //分页加载
                    oscarBeanListAll.addAll(oscarBeanList);
                    mAdapter.setmData(oscarBeanListAll);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.setLoading(false);
                    isComplete = true;
                }


            }
        }
    }

    //加载更多  分页加载
    @Override
    public void onLoadMore() {
        // Ignored while a page is in flight or after paging has ended, so repeated scroll triggers
        // do not request the same page twice.
        if (isComplete) {
            mRefreshLayout.setLoadingContext("正在加载");
            pageNum++;
            initHandler(pageNum);
        }
    }

    //重新加载
    @Override
    public void onRefresh() {
        // The swipe indicator is cleared at once rather than when the reply arrives.
        mRefreshLayout.setRefreshing(false);
        // Resets paging so the next response is handled as a first page. A page still loading is
        // dropped with its footer, so its late reply is not taken for page 1.
        mStringRequest.cancel();
        mRefreshLayout.setLoading(false);
        pageNum = 1;
        initHandler(1);
    }

    /**
     * Set in initView from phoneType before the first request reads it in getParams.
     */
    private int chargeType = 1; //固话的充值类型 1是手机  2是电信  3是联通
}
