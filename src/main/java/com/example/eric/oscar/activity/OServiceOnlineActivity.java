/*
 * Shows a paged list of questions and answers fetched from the question endpoint, with
 * pull-to-refresh and load-more at the bottom. initHandler posts a request for one page.
 * doResponse parses the JSON array into Question beans and either replaces the accumulated list
 * (page 1) or appends to it (later pages). isComplete gates onLoadMore so that a new page is
 * requested only after the previous reply has been applied. Tapping an item opens
 * OServiceMsgContentActivity with that question and answer, and the button opens the leave-message
 * screen.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.Question;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.views.SwipeRefreshAndMoreLoadLayout;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OServiceOnlineActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener {
    private ListView changeCard_list;
    private Button service_Btn;
    private SwipeRefreshAndMoreLoadLayout mRefreshLayout;
    /**
     * Holds only the most recent page parsed in doResponse.
     */
    private List<Question> mQuestionsList;
    /**
     * Accumulates every page since the last page-1 reply. It backs the adapter and the item-click
     * lookup, so list positions index into it.
     */
    private List<Question> mQuestionsListAll = new ArrayList<>();
    private EBaseAdapter mAdapter;
    private int currentPage = 1;
    private int pageSize = 10;
    private StringRequest mStringRequest;
    /**
     * False while a page request is in flight and after an empty later page, which stops further
     * load-more. It is true once a reply has been applied to the list.
     */
    private Boolean isComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
    }

    @Override
    protected void initView() {
        initiliaze();
        initTitleText(getString(R.string.title_o_onlineService), 1);
        setListner();
        initHandler(1);
    }

    private void initHandler(final int currentPageNum) {
        // Cleared before each request so that a second load-more cannot fire until doResponse has
        // applied this one.
        isComplete = false;
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.oscar.example/app//qs/qQuestion", this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Example: the second load-more after the first page sends page=3 and pageSize=10.
                params.put("page", "" + currentPageNum);
                params.put("pageSize", "" + pageSize);
                params.put("sign", SPUtils.getString(OServiceOnlineActivity.this, "sign"));
                return params;
            }
        };
        addToRequestQueue(mStringRequest, "https://m.oscar.example/app//qs/qQuestion", true);
    }

    public void initiliaze() {
        service_Btn = (Button) findViewById(R.id.service_Btn);
        changeCard_list = (ListView) findViewById(R.id.changeCard_list);
        mRefreshLayout = (SwipeRefreshAndMoreLoadLayout) findViewById(R.id.refresh);
        changeCard_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OServiceOnlineActivity.this, OServiceMsgContentActivity.class);
                // position indexes mQuestionsListAll, so the adapter must be built over that same
                // list. The question goes in as the title extra and the answer as the content
                // extra.
                intent.putExtra("title", mQuestionsListAll.get(position).getQuestion());
                intent.putExtra("content", mQuestionsListAll.get(position).getAnswer());
                startActivity(intent);
            }
        });
    }

    private void setListner() {
        service_Btn.setOnClickListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == service_Btn) {
            toActivity(OServiceLeaveMsgActivity.class);
        }
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        if (requestMethod.equals("https://m.oscar.example/app//qs/qQuestion")) {
            // The cast assumes the reply's data is a JSON array. It is serialized and parsed again
            // to obtain typed Question objects.
            JSONArray arry = (JSONArray) response.getData();
            mQuestionsList = JSON.parseArray(arry.toJSONString(), Question.class);
            Log.i("lyy", "在线客服请求的数据" + mQuestionsList.size());
            // An empty page beyond the first marks the end: isComplete stays false so load-more
            // stops, and the footer is hidden. An empty first page falls to the next branch and
            // shows an empty list.
            if (mQuestionsList.size() == 0 && currentPage != 1) {
                isComplete = false;
                Toast.makeText(OServiceOnlineActivity.this, "数据已加载完", Toast.LENGTH_SHORT).show();
                mRefreshLayout.setLoading(false);
            } else if (currentPage == 1) {
                mQuestionsListAll.clear();
                mQuestionsListAll.addAll(mQuestionsList);
                // A fresh adapter is built over mQuestionsListAll, mapping each row's title field
                // to title_tv.
                mAdapter = new EBaseAdapter(this, mQuestionsListAll, R.layout.list_service_item, new String[]{"title"}, new int[]{R.id.title_tv});
                changeCard_list.setAdapter(mAdapter);
                isComplete = true;
            } else {
                // Later pages append. For example, after pages 1 and 2 with 10 items each, the
                // list holds 20, and position 14 is the fifth item of page 2.
                mQuestionsListAll.addAll(mQuestionsList);
                mAdapter.setmData(mQuestionsListAll);
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.setLoading(false);
                isComplete = true;
            }
        }
    }

    @Override
    public void onLoadMore() {
        if(isComplete) {
            mRefreshLayout.setLoadingContext("正在加载");
            // currentPage is raised before the request, so doResponse sees a page number above 1
            // and takes the append or end-of-data branch.
            currentPage++;
            initHandler(currentPage);
        }
    }

    @Override
    public void onRefresh() {
        Log.i("lyy", "上拉");
        // The spinner is hidden at once. Setting the page to 1 makes doResponse replace the list
        // instead of appending to it. A page still loading is dropped with its footer, so its late
        // reply is not taken for page 1.
        mRefreshLayout.setRefreshing(false);
        mStringRequest.cancel();
        mRefreshLayout.setLoading(false);
        currentPage = 1;
        initHandler(1);
    }
}
