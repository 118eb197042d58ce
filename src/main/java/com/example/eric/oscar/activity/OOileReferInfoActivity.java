/*
 * Lists the recharge records of one oil card page by page and lets the user resend a failed order.
 * initView reads the card number from the launching intent and calls initHandler, which queues the
 * query for a page and also builds the resend request. doResponse fills the list from each reply:
 * page 1 replaces the adapter, later pages append to it. Pull-to-refresh returns to page 1, and
 * loading more asks for the next page. The two requests, the page counter, the isComplete flag and
 * the row status share fields in this activity.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.PaymentRecord;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.views.SwipeRefreshAndMoreLoadLayout;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 加油卡充值记录界面
 */
public class OOileReferInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener {
    /**
     * mStringRequest asks for one page of records. mRetryRequest is rebuilt with it on every
     * initHandler call, but it is queued only when a row's resend button is clicked.
     */
    private StringRequest mStringRequest, mRetryRequest;
    private ListView oscarList;
    /**
     * oscarBeanList holds only the page just parsed. oscarBeanListAll gathers every page loaded
     * since the last page 1, and it is the list the adapter displays.
     */
    private ArrayList<PaymentRecord> oscarBeanList, oscarBeanListAll = new ArrayList<>();
    private EBaseAdapter mAdapter;
    private SwipeRefreshAndMoreLoadLayout mRefreshLayout;
    private TextView allscore_id, noneData_tv;
    /**
     * pageNum is the page most recently asked for, and doResponse uses it to decide whether to
     * replace or append. orderStatus carries a value from the status column to the reference
     * column while one row is being bound.
     */
    private int pageNum = 1, pageSize = 10, orderStatus;
    /**
     * Gates onLoadMore. It is false while a page request is in flight and after a later page comes
     * back empty, and true once a page has been shown.
     */
    private Boolean isComplete = false;
    private String selectOrderNo, getExtraMoney, selectCardNo, cardNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oilerefer_info);
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        initializa();
        this.initTitleText(getString(R.string.title_activity_o_oileRefer_Info), 1);
        // cardNum is displayed in the header and is also sent as cardNo by both requests.
        cardNum = getIntent().getStringExtra("cardNum");
        getExtraMoney = getIntent().getStringExtra("extraMoney");
        allscore_id.setText(cardNum);

        // Page 1 is requested as soon as the views exist. There is no separate first-load path.
        initHandler(1);
        oscarBeanList = new ArrayList<>();
    }

    /**
     * 初始化控件
     */
    public void initializa() {
        oscarList = (ListView) findViewById(R.id.oscarList);
        allscore_id = (TextView) findViewById(R.id.allscore_id);
        noneData_tv = (TextView) findViewById(R.id.noneData_tv);
        mRefreshLayout = (SwipeRefreshAndMoreLoadLayout) findViewById(R.id.refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * 创建并发送充值记录请求，同时创建重新兑换请求
     */
    public void initHandler(int currentPageNum) {
        // Cleared before the new request goes out, so load-more gestures made while it is pending
        // are ignored until doResponse sets it again.
        isComplete = false;
        //充值记录请求
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.paysvc.example/app//os/qoil", this, this) {
            /**
             * 请求参数
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cardNo", cardNum);
                // currentPageNum is captured from this call, so each request object always sends
                // the page it was built for, even if pageNum changes later.
                params.put("page", "" + currentPageNum);
                params.put("size", "" + pageSize);
                params.put("sign", SPUtils.getString(OOileReferInfoActivity.this, "sign"));
                return params;
            }
        };
        // The same string is the tag that doResponse matches against requestMethod to recognise
        // this reply.
        addToRequestQueue(mStringRequest, "https://m.paysvc.example/app//os/qoil", true);

        //充值失败重新兑换请求
        mRetryRequest = new StringRequest(Request.Method.POST, "https://m.paysvc.example/app/os/reoil", this, this) {
            /**
             * 请求参数
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cardNo", cardNum);
                // getParams runs when the request is sent, so this picks up the order reference
                // that the click handler stored just before queuing.
                params.put("orderRef", selectOrderNo);
                params.put("sign", SPUtils.getString(OOileReferInfoActivity.this, "sign"));
                return params;
            }
        };
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // requestMethod is inherited, and it is compared with the two endpoint strings that this
        // class passes to addToRequestQueue.
        if (requestMethod.equals("https://m.paysvc.example/app//os/qoil")) {
            Log.i("lyy", "加油卡充值记录查询" + response.getData());
            JSONArray list = (JSONArray) response.getData();
            oscarBeanList = (ArrayList<PaymentRecord>) JSONArray.parseArray(list.toJSONString(), PaymentRecord.class);

            // For example, an empty reply for page 1 hides the list and shows the no-data text. An
            // empty reply for page 3 only shows a toast and stops the loading bar, and it leaves
            // isComplete false, so further load-more is ignored until a refresh.
            if (pageNum == 1 && oscarBeanList.size() == 0) {
                noneData_tv.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
            } else if (oscarBeanList.size() == 0 && pageNum != 1) {
                Toast.makeText(OOileReferInfoActivity.this, "数据已加载完", Toast.LENGTH_SHORT).show();
                mRefreshLayout.setLoading(false);
                isComplete = false;
            } else {
                //给页面控件赋值
                mRefreshLayout.setVisibility(View.VISIBLE);
                noneData_tv.setVisibility(View.GONE);
                // Page 1 always builds a fresh adapter over oscarBeanListAll, so rows from an
                // earlier refresh are dropped.
                if (pageNum == 1) {
                    oscarBeanListAll.clear();
                    oscarBeanListAll.addAll(oscarBeanList);
                    // Keys and view ids pair up by position. For example, "orderStatus" goes to
                    // statusNone_Bt and "orderRef" goes to status_Bt.
                    mAdapter = new EBaseAdapter(OOileReferInfoActivity.this, oscarBeanListAll, R.layout.list_oilerefer_info_item,
                            new String[]{"orderNo", "mobile", "paymentAmount", "chargeAmount", "statusText", "orderStatus", "orderRef"},
                            new int[]{R.id.orderNo, R.id.phoneNum_tv, R.id.money_tv, R.id.pdMoney_tv, R.id.exchange_tv, R.id.statusNone_Bt, R.id.status_Bt});
                    mAdapter.setViewBinder(new EBaseAdapter.ViewBinder() {
                        @Override
                        public boolean setViewValue(View view, Object data, String textRepresentation) {
                            boolean isBind = false;
                            // Status values arrive as Integer. Status 8 gets the resend label and
                            // colour, and any other value gets the other label.
                            if (view instanceof Button && data instanceof Integer) {
                                Button bt = (Button) view;
                                if (data.toString().equals("8")) {
                                    bt.setText(getString(R.string.button_o_oileRefer_retryInfo));
                                    bt.setTextColor(getResources().getColor(R.color.p_count_color));
                                    orderStatus = 8;
                                } else {
                                    bt.setText(getString(R.string.button_o_oileRefer_retry_None_Info));
                                    bt.setTextColor(getResources().getColor(R.color.p_date_black_color));
                                    orderStatus = 9;
                                }
                                isBind = true;
                            } else if (view instanceof Button && data instanceof String) {
                                Button bt = (Button) view;
                                bt.setText("");
                                if (orderStatus == 8) {
                                    bt.setClickable(true);
                                    // Copied into a final local, so each row's listener keeps its
                                    // own reference rather than the shared field.
                                    final String orderRef = data.toString();
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //重新兑换时使用被点击行的订单参考号
                                            selectOrderNo = orderRef;
                                            Log.i("lyy", "发送的订单参考号" + selectOrderNo + "手机号" + cardNum);
                                            addToRequestQueue(mRetryRequest, "https://m.paysvc.example/app/os/reoil", true);
                                        }
                                    });
                                } else {
                                    bt.setClickable(false);
                                }
                                isBind = true;
                            }
                            return isBind;
                        }
                    });
                    oscarList.setAdapter(mAdapter);
                    isComplete = true;
                } else {
                    // Later pages are appended, and the existing adapter is told to redraw, so
                    // scroll position and the view binder are kept.
                    oscarBeanListAll.addAll(oscarBeanList);
                    mAdapter.setmData(oscarBeanListAll);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.setLoading(false);
                    isComplete = true;
                }
            }
        } else if (requestMethod.equals("https://m.paysvc.example/app/os/reoil")) {
            Log.i("lyy", "点击重新兑换的shuju" + response.getData());
        }
    }

    @Override
    public void onLoadMore() {
        if (isComplete) {
            mRefreshLayout.setLoadingContext("正在加载");
            // pageNum is advanced before the request is sent. doResponse then sees a value other
            // than 1 and appends.
            pageNum++;
            initHandler(pageNum);
        }
    }

    @Override
    public void onRefresh() {
        //停止刷新动画，重新加载第一页；仍在加载的下一页连同加载栏一起丢弃，以免它的返回被当作第一页
        mRefreshLayout.setRefreshing(false);
        mStringRequest.cancel();
        mRefreshLayout.setLoading(false);
        pageNum = 1;
        initHandler(1);
    }

}
