/*
 * Shows a bill list for one card, starting from the rows, card number and date range passed in the
 * intent. It fetches further pages of ten from the server on load-more or swipe-refresh.
 * getBillInfoListTotal is the list the adapter shows, and each reply either replaces it (page 1)
 * or appends to it. currentPage tracks the last page asked for. isComplete gates load-more so that
 * it never starts a page while another is outstanding or after an empty page.
 */
package com.example.eric.oscar.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.OscarBillInfo;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.views.SwipeRefreshAndMoreLoadLayout;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 展示奥斯卡账单明细
 */
public class OAllscoreBillDetialActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener {
    /**
     * Rows passed in the intent; they are copied into getBillInfoListTotal once and not used
     * afterwards.
     */
    private ArrayList<OscarBillInfo> getBillInfoList = new ArrayList<>();
    private ArrayList<OscarBillInfo> getBillInfoListTotal=new ArrayList<>();
    private ListView oscarBill_List;
    private String detialBillJson;
    private String getAllscoreNum;
    private TextView allscore_num;
    private SwipeRefreshAndMoreLoadLayout spRefresh_layout;
    private String enddate_et;
    private String startdate_et;
    private StringRequest mStringRequest;
    /**
     * The intent's rows count as page 1, so the first load-more asks for page 2.
     */
    private int currentPage = 1;//账单列表当前页数
    /**
     * True only while no page request is outstanding and more pages may exist; onLoadMore does
     * nothing while it is false.
     */
    private boolean isComplete = false;
    private EBaseAdapter adapter;
    private String dateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oallscore_bill_detail);
    }

    @Override
    protected void initView() {
        initializa();
        initTitleText(getString(R.string.title_activity_bill), 1);
        //接收传过来的数据
        Bundle bundle = this.getIntent().getExtras();
        getBillInfoList = bundle.getParcelableArrayList("billInfoList");
        getAllscoreNum = bundle.getString("allscoreNum");
        enddate_et = bundle.getString("enddate_et");
        startdate_et =  bundle.getString("startdate_et");
        dateType = bundle.getString("dateType");

        //数据绑定
        allscore_num.setText(getAllscoreNum);
        getBillInfoListTotal.addAll(getBillInfoList);

        adapter = new EBaseAdapter(this, getBillInfoListTotal, R.layout.activity_oallscore_bill_detail_listitem, new String[]{
                "id", "payTime", "tranType", "trader", "payAmount"}, new int[]{
                R.id.cardNo, R.id.date, R.id.type,R.id.merchant,R.id.money_tv});
        oscarBill_List.setAdapter(adapter);
        // Load-more is allowed only after the intent rows are bound.
        isComplete = true;
    }

    private void initializa() {
        oscarBill_List = (ListView) findViewById(R.id.oscarBill_List);
        allscore_num = (TextView) findViewById(R.id.allscore_num);
        spRefresh_layout = (SwipeRefreshAndMoreLoadLayout) findViewById(R.id.spRefresh_layout);
        spRefresh_layout.setOnLoadMoreListener(this);
        spRefresh_layout.setOnRefreshListener(this);

    }

    private void initData(final int pageIndex) {
        // Cleared until the reply arrives, so repeated load-more events during a request do not
        // skip pages.
        isComplete = false;
        mStringRequest = new StringRequest(Request.Method.POST,
                "https://m.card-service.example/app/os/translist", OAllscoreBillDetialActivity.this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The card number is read back from the header text, which holds the allscoreNum
                // extra.
                map.put("card", allscore_num.getText().toString());
                map.put("sdate", startdate_et);
                map.put("edate", enddate_et);
                map.put("page", pageIndex + "");
                map.put("size", 10 + "");
                // Concatenation turns a null dateType into the text null rather than leaving the
                // parameter out.
                map.put("dateType", dateType + "");
                map.put("sign", SPUtils.getString(OAllscoreBillDetialActivity.this, "sign"));
                return map;
            }
        };
        addToRequestQueue(mStringRequest, "https://m.card-service.example/app/os/translist", true);
    }

    @Override
    protected void doResponse(ResponseResult result) {
        super.doResponse(result);
        if (requestMethod.equals("https://m.card-service.example/app/os/translist")) {
            JSONArray array = (JSONArray)result.getData();
            final ArrayList<OscarBillInfo> newBillInfoList = (ArrayList<OscarBillInfo>) JSONArray.parseArray(array.toJSONString(),
                    OscarBillInfo.class);
            // An empty page past page 1 means the end: isComplete stays false, so load-more stops
            // until a refresh. Example: after pages 1 and 2, load-more raises currentPage to 3; an
            // empty reply shows the toast and leaves currentPage at 3.
            if (newBillInfoList.size() == 0 && currentPage != 1) {
                Toast.makeText(OAllscoreBillDetialActivity.this, "数据已加载完", Toast.LENGTH_SHORT).show();
                spRefresh_layout.setLoading(false);
                isComplete = false;
            } else if (currentPage == 1) {
                getBillInfoListTotal.clear();
                getBillInfoListTotal.addAll(newBillInfoList);
                spRefresh_layout.setLoading(false);
                adapter.setmData(getBillInfoListTotal);
                adapter.notifyDataSetChanged();
                isComplete = true;
            } else {
                // Later pages are appended; with ten rows per page, page 3 takes the list from 20
                // rows to at most 30.
                getBillInfoListTotal.addAll(newBillInfoList);
                spRefresh_layout.setLoading(false);
                adapter.setmData(getBillInfoListTotal);
                adapter.notifyDataSetChanged();
                isComplete = true;
            }
        }
    }

    @Override
    public void onLoadMore() {
        if(isComplete){
            spRefresh_layout.setLoadingContext("正在加载");
            currentPage++;
            initData(currentPage);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is hidden at once while the page 1 request runs. A page still
        // loading is dropped, so its late reply is not taken for page 1.
        spRefresh_layout.setRefreshing(false);
        if (mStringRequest != null) {
            mStringRequest.cancel();
        }
        // Resets paging so the reply takes the replace branch in doResponse.
        currentPage = 1;
        initData(1);
    }

}
