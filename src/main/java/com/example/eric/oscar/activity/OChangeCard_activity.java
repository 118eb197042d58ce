/*
 * Shows the signed-in user's card-exchange records as a paged list and lets the user confirm
 * receipt of a card, view an exchange's progress, or start a new exchange from an entered card
 * number. Each action builds a POST request with its own URL and a shared "sign" value, and puts
 * it in the queue. doResponse then picks the branch whose URL matches requestMethod. Paging state
 * is kept in page and isComplete: initData sets the page, the response either rebuilds, extends or
 * closes the list, and onLoadMore only asks for the next page while isComplete is true.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.ChangedCarInfo;
import com.example.eric.oscar.bean.ChangingCardAll;
import com.example.eric.oscar.bean.ChangingCardImg;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.views.SwipeRefreshAndMoreLoadLayout;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;
import common.eric.com.ebaselibrary.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//换卡中心
public class OChangeCard_activity extends BaseActivity implements View.OnClickListener,SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener {
    private Button  chageCard_Btn;
    /**
     * Holds only the most recently built request, whichever endpoint it targets; onRefresh cancels
     * whatever this points to.
     */
    private StringRequest mStringRequest;
    private ChangingCardAll mChangingCardAll;
    private List<ChangingCardImg> mChangingCardImgList;
    private List<ChangedCarInfo> mChangedCarInfoList;
    /**
     * Every record loaded so far across all pages, in page order; the adapter reads this list, so
     * it is cleared and refilled in place, never replaced.
     */
    private List<ChangedCarInfo> mChangedCarInfoListAll;
    private int pageSize=10;
    private int page=1;
    private String status;
    private String shouhuo_card;
    private ListView changeCard_list;
    private EBaseAdapter mAdapter;
    private SwipeRefreshAndMoreLoadLayout mRefreshLayout;
    private EditText allscore_et;//奥斯卡卡号
    /**
     * True only after a non-empty page has been shown; false while a list request is pending or
     * after an empty later page, so onLoadMore does nothing then.
     */
    private boolean isComplete=false;
    private int clickTag=0;
    private String carId;
    private int position=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changecard_center);
    }

    @Override
    protected void initView() {
        initiliaze();
        initTitleText(getString(R.string.title_o_chageCard),1);
        setListner();
        // Must exist before initData(1), because the first page-1 response clears and fills this
        // list.
        mChangedCarInfoListAll=new ArrayList<ChangedCarInfo>();
        /*进入换卡中心时初始化数据*/
        initData(1);
    }

    public void initiliaze(){
        chageCard_Btn = (Button) findViewById(R.id.chageCard_Btn);
        changeCard_list = (ListView) findViewById(R.id.changeCard_list);
        allscore_et = (EditText) findViewById(R.id.allscore_et);
    }

    private void setListner(){
        chageCard_Btn.setOnClickListener(this);
        mRefreshLayout = (SwipeRefreshAndMoreLoadLayout) findViewById(R.id.refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
    }
    private void initData(final int pageIndex) {
        // doResponse reads page to decide between rebuilding the list (page 1) and appending to
        // it.
        page = pageIndex;
        // getParams sends this request's pageIndex, even if page changes before the request is
        // sent.
        // Blocks onLoadMore while this request is in flight; the response sets it back to true
        // when more pages can be loaded.
        isComplete=false;
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.cardservice.example/app/image/qMain", this, this){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("page",pageIndex+"");
                map.put("pageSize",pageSize+"");
                map.put("sign", SPUtils.getString(OChangeCard_activity.this,"sign"));
                return map;
            }
        };

        addToRequestQueue(mStringRequest,"https://m.cardservice.example/app/image/qMain",true);
    }
    private void initConfirmData(final String mComfirmId) {
        // Kept so the confirm response, which carries no id of its own here, can find the row
        // whose status to update.
        carId=mComfirmId;
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.cardservice.example/app//image/confirm", this, this){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("id",mComfirmId+"");
                map.put("sign", SPUtils.getString(OChangeCard_activity.this,"sign"));
                return map;
            }
        };
        addToRequestQueue(mStringRequest,"https://m.cardservice.example/app//image/confirm",true);
    }
    /**
     * Looks up the exchange data for a card number that onClick has already validated; the reply
     * opens the fill-in screen.
     */
    private void initCallBackData(final String cardNum) {
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.cardservice.example/app//image/show", this, this){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("group_id",cardNum);
                map.put("sign", SPUtils.getString(OChangeCard_activity.this,"sign"));
                return map;
            }
        };
        addToRequestQueue(mStringRequest,"https://m.cardservice.example/app//image/show",true);
    }
    /**
     * Called from a row's view button with that row's group_id; the reply opens the progress
     * screen.
     */
    private void initDetailData(final String cardNum) {
        mStringRequest = new StringRequest(Request.Method.POST, "https://m.cardservice.example/app//image/progress", this, this){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("group_id",cardNum);
                map.put("sign", SPUtils.getString(OChangeCard_activity.this,"sign"));
                return map;
            }
        };
        addToRequestQueue(mStringRequest,"https://m.cardservice.example/app//image/progress",true);
    }
    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
         // Branches on requestMethod, compared with the same URL strings the request methods pass
         // to addToRequestQueue, so a URL changed in one place must be changed in the other.
         if(requestMethod.equals("https://m.cardservice.example/app/image/qMain")){
             Log.i("lyy",response.getData().toString()+"返回的数据");
             JSONArray jsonArray = (JSONArray) response.getData();/*返回的JSONArray*/
             mChangedCarInfoList= JSONArray.parseArray(jsonArray.toJSONString(),ChangedCarInfo.class);
             // An empty page after the first means the end was reached; isComplete stays false, so
             // scrolling down sends nothing more until a refresh reloads page 1. For example, with
             // pageSize 10, pages 1 and 2 full and page 3 empty, the list keeps 20 rows and shows
             // the "all loaded" toast.
             if (mChangedCarInfoList.size()==0&& page!=1){/*加载更多时没有新数据*/
                 Toast.makeText(this,"数据已加载完",Toast.LENGTH_SHORT).show();
                 mRefreshLayout.setLoading(false);/*滚动到底部复位加载栏*/
                 isComplete=false;
             }else if (page==1){
                 mChangedCarInfoListAll.clear();
                 mChangedCarInfoListAll.addAll(mChangedCarInfoList);
                 // Keys and view ids pair by position: group_id fills the card text and the view
                 // button, id goes to the confirm button, and status drives the status text and
                 // both button areas.
                 mAdapter = new EBaseAdapter(this, mChangedCarInfoListAll, R.layout.list_chagecard_centeritem, new String[]{"group_id", "name","address","tel","status","id","remark","status","status","group_id"}, new int[]{R.id.shouhuo_card,R.id.shouhuo_name,R.id.shouhuo_address,R.id.shouhuo_phone,R.id.shouhuo_status,R.id.comfirm_bt,R.id.beizhu_tv,R.id.comfirm_rl,R.id.look_rl,R.id.look_bt});
                 mAdapter.setViewBinder(new EBaseAdapter.ViewBinder() {
                     @Override
                     public boolean setViewValue(View view, final Object value, String s) {
                         boolean valueSet = false;
                         if (view.getId()==R.id.shouhuo_status){
                             TextView statusTv=(TextView)view;
                             // Maps status codes 0 to 4 to their labels; 4 is also what a
                             // successful confirmation writes back locally.
                             if (value.toString().equals("0")){
                                 statusTv.setText("未审核");
                             }
                             if (value.equals("1")){
                                 statusTv.setText("审核通过");
                             }
                             if (value.equals("2")){
                                 statusTv.setText("审核未通过");
                             }
                             if (value.equals("3")){
                                 statusTv.setText("已发卡");
                             }
                             if (value.equals("4")){
                                 statusTv.setText("已收货");
                             }
                             valueSet=true;
                         }
                         else if (view.getId()==R.id.comfirm_rl){
                             // The confirm area is shown only for status 3; the view area below
                             // uses the opposite test, so each row shows exactly one of the two.
                             if (value.toString().equals("3")){
                                 view.setVisibility(View.VISIBLE);
                             }else {
                                 view.setVisibility(View.GONE);
                             }
                             valueSet=true;
                         }
                         else if (view.getId()==R.id.look_rl){
                             if (value.toString().equals("3")){
                                 view.setVisibility(View.GONE);
                             }else {
                                 view.setVisibility(View.VISIBLE);
                             }
                             valueSet=true;
                         }
                         else if (view.getId()==R.id.look_bt) {
                             // The listener is set again each time the row is bound, so it always
                             // carries this row's group_id rather than one from a recycled view.
                             view.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     clickTag=3;
                                     Log.i("lyy","收获卡号："+value.toString()+"mmm");
                                     initDetailData(value.toString());
                                 }
                             });
                             valueSet=true;
                         }
                         else if (view.getId()==R.id.comfirm_bt) {
                             // value here is the row's id, which initConfirmData stores in carId
                             // for the response.
                             view.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     Log.i("lyy","请求的id"+value.toString()+"mmm"+position+"size");
                                     initConfirmData(value.toString());
                                 }
                             });
                             valueSet=true;
                         }
                         return valueSet;
                     }
                 });
                 mRefreshLayout.setAdapte(changeCard_list,mAdapter);
                 // Allows load-more only once the adapter is attached.
                 isComplete=true;
             }else {
             // Resets the footer, adds the new page after the existing rows, and redraws; for
             // example, 10 rows plus a page of 4 gives 14.
             mRefreshLayout.setLoading(false);
              mChangedCarInfoListAll.addAll(mChangedCarInfoList);
               mAdapter.notifyDataSetChanged();
               isComplete=true;
             }
         }
        if (requestMethod.equals("https://m.cardservice.example/app//image/confirm")){
            Toast.makeText(this,"确认收货成功",Toast.LENGTH_LONG).show();
            Log.i("lyy","点击的carid"+carId);
            /*确认收货成功，将收货成功的状态改为4*/
            for (int i=0;i<mChangedCarInfoListAll.size();i++){
                // Only the local copy changes to status 4, with no reload; the next bind shows the
                // received label and swaps the confirm area for the view area.
                if (carId.equals(mChangedCarInfoListAll.get(i).getId())){
                      mChangedCarInfoListAll.get(i).setStatus("4");
                      mAdapter.notifyDataSetChanged();
                }
            }
        }
        if(requestMethod.equals("https://m.cardservice.example/app//image/show")){
            /*通过group_id查询，跳转填写信息页*/
            mChangingCardAll = JSON.parseObject(response.getData().toString(), ChangingCardAll.class);
             Intent intent=new Intent(OChangeCard_activity.this, OChangeCardFillInfoActivity.class);
             // Passes along the card number still in the field, the one initCallBackData was
             // called with unless the user edited it since.
             intent.putExtra("allscoreNum",allscore_et.getText().toString());
             intent.putExtra("changingCardAll",response.getData().toString()+"");
             startActivity(intent);
        }
        if (requestMethod.equals("https://m.cardservice.example/app//image/progress")){
            /*返回换卡进展数据*/
            Intent intent=new Intent(OChangeCard_activity.this,OChaneCardFillDetailActivity.class);
            // Always sends 3, the only value this screen uses for this extra.
            intent.putExtra("clickTag",3);

            intent.putExtra("changingCardAll", response.getData().toString()+"");
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page only when the last page is fully shown; page is raised before the
        // request, and an empty reply does not lower it again.
        if (isComplete){
            page++;
            mRefreshLayout.setLoadingContext("正在加载");
            initData(page);
        }
    }
    @Override
    public void onRefresh() {
        // The spinner is hidden at once; progress is shown by the request itself, and page 1 is
        // reloaded from scratch. A page still loading is dropped with its footer, so its late
        // reply is not taken for page 1.
        mRefreshLayout.setRefreshing(false);
        mStringRequest.cancel();
        mRefreshLayout.setLoading(false);
        initData(1);
    }
    @Override
    public void onClick(View view) {
        if (view==chageCard_Btn){
            clickTag=2;
            // The number must be non-empty, exactly 19 characters, and begin with the fixed prefix
            // below; only then is the lookup sent.
            String allscore_etData = allscore_et.getText().toString();
            if (StringUtils.isEmpty(allscore_etData)) {
                Toast.makeText(this, "请填写奥斯卡卡号",Toast.LENGTH_SHORT).show();
            }else if (allscore_etData.length()!=19) {
                Toast.makeText(this, "奥斯卡卡号必须是19位",Toast.LENGTH_SHORT).show();
            }else if (!allscore_etData.startsWith("888016")){
                Toast.makeText(this, "奥斯卡卡号不正确",Toast.LENGTH_SHORT).show();
            }else {
                initCallBackData(allscore_etData);
            }
        }
    }
}
