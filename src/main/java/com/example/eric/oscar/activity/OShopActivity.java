/*
 * Lists the merchants of one category in pages of ten, with pull-to-refresh, scroll-to-load-more
 * and a keyword search that switches to a second endpoint. initView reads the title and category
 * tag from the intent and requests page 1. Every request goes through initData, which posts a
 * Volley form request whose parameters depend on the endpoint. doResponse parses each page into
 * TotalShopInfo objects, rebuilding the adapter for page 1 and appending later pages. isSearchSta
 * decides which endpoint refresh and load-more use, isComplete blocks load-more until the previous
 * page has been applied, and tapping a row opens OBranchShopActivity for that merchant.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.TotalShopInfo;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.views.SwipeRefreshAndMoreLoadLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;
import common.eric.com.ebaselibrary.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OShopActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener,AdapterView.OnItemClickListener {
    /**
     * Category id from the "shop" extra; it is posted as sortId and forwarded to the branch
     * screen.
     */
    private String SHOPTAG;
    private EditText search_shop;// 商家搜索框
    private LinearLayout shop_ll;// 商家提示语句
    private ImageView search_bt;// 搜索按钮
    private String title;
    private ListView search_list;// 商家list
    /**
     * mShopInfoList holds only the latest parsed page, while mShopInfoListAll collects every page
     * shown and is the list the adapter is built with.
     */
    private List<TotalShopInfo> mShopInfoList;//商家列表
    private List<TotalShopInfo> mShopInfoListAll;//商家列表
    private StringRequest mStringRequest;//商家列表网络请求
    private EBaseAdapter shopAdapter;// 商家适配器
    private View moreView;
    private SwipeRefreshAndMoreLoadLayout mRefreshLayout;
    /**
     * Page counters for the category list and the search list; initData sets both to the page it
     * requests, so they are equal after every request is issued.
     */
    private int currentPageIndex = 1;
    private int pageSize = 10;
    private String searchText;// 搜索文字
    private boolean isSearchSta = false;// 当前搜索状态
    private int searchCurrentNum = 1;// 搜索的页数
    private ProgressBar pg;
    /**
     * Set false when a request starts and true only once doResponse has applied a page; an empty
     * later page or a null data array leaves it false, so load-more does nothing until a refresh
     * or new search succeeds.
     */
    private boolean isComplete = false;// 加载状态
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
    }
    @Override
    protected void initView() {
        title = getIntent().getStringExtra("shopName");
        initTitleText(title,1);
        initializa();
        mShopInfoListAll = new ArrayList<TotalShopInfo>();
        SHOPTAG = getIntent().getStringExtra("shop");
        initData(1,"https://m.mall.example/app/mc/blist",null);
    }
    /**
     * Resetting isComplete and both counters before each request keeps load-more blocked and lets
     * doResponse tell page 1 from later pages.
     */
    private void initData(final int pageIndex,final String url,final String searchText){
        isComplete = false;
        currentPageIndex = pageIndex;
        searchCurrentNum = pageIndex;
        mStringRequest = new StringRequest(Request.Method.POST,url,this,this) {
            // Volley calls getParams to build the POST body. The category list sends sortId,
            // pageIndex, version 3 and pageSize; the search sends keyword, pageIndex and pageSize;
            // any other url sends an empty map. For example, load-more after page 2 of the
            // category list posts pageIndex=3 and pageSize=10.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                if (url.equals("https://m.mall.example/app/mc/blist")){
                    map.put("sortId",SHOPTAG);// 菜单id
                    map.put("pageIndex", ""+pageIndex + "");// 当前页数
                    map.put("version",3+"");
                    map.put("pageSize",""+pageSize);// 每页条数
                }else if(url.equals("https://m.mall.example/app/mc/bsearch")){
                    map.put("keyword",searchText);// 搜索的文字
                    map.put("pageIndex", ""+pageIndex + "");// 当前页数
                    map.put("pageSize",""+pageSize);// 每页条数
                }


                return map;
            }

        };
        addToRequestQueue(mStringRequest,url,true);

    }
    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // Responses are matched by comparing requestMethod with the two list endpoints, so any
        // other response is ignored here.
        if (requestMethod.equals("https://m.mall.example/app/mc/blist") || requestMethod.equals("https://m.mall.example/app/mc/bsearch")){
            JSONArray dataArray = (JSONArray) response.getData();
            // A null data array leaves the rows, the loading footer and isComplete as they were.
            if (dataArray != null) {
                mShopInfoList = JSONArray.parseArray(dataArray.toJSONString(), TotalShopInfo.class);
                // An empty page marks the end only beyond page 1; an empty page 1 falls through
                // and shows an empty list.
                if (mShopInfoList.size() == 0 && currentPageIndex!=1){
                    Toast.makeText(OShopActivity.this,"数据已加载完",Toast.LENGTH_SHORT).show();
                    mRefreshLayout.setLoading(false);// 停止加载
                    isComplete = false;
                }else {

                    // 非搜索状态

                    if (currentPageIndex == 1 || searchCurrentNum == 1){// 如果对应页数为第一页，清空原来数据，重新初始化
                        // 清空原来数据
                        mShopInfoListAll.clear();
                        // Because initData sets both counters to the requested page, this branch
                        // runs exactly when page 1 was requested; for example, a refresh after
                        // three pages drops back to ten rows.
                        mShopInfoListAll.addAll(mShopInfoList);
                        // The five keys are matched in order to the five view ids: merchLogo to
                        // the image, merchName to the title, merchTel to the phone, merchAddress
                        // to the address and count to the count text.
                        shopAdapter = new EBaseAdapter(this, mShopInfoListAll,
                                R.layout.activity_shoplist_item,
                                new String[]{"merchLogo", "merchName", "merchTel","merchAddress","count"},
                                new int[]{R.id.sdv, R.id.shop_titleTv, R.id.shop_phone_tv,R.id.shopAddress_tv, R.id.count_tv});
                        shopAdapter.setViewBinder(new EBaseAdapter.ViewBinder() {
                            @Override
                            public boolean setViewValue(View view, Object data, String textRepresentation) {// 重写该方法将图片用setImageURI方法转换
                                // A string bound to a drawee view is treated as a relative logo
                                // path and loaded from the server base address.
                                if ((view instanceof SimpleDraweeView) && (data instanceof String)) {
                                    SimpleDraweeView iv = (SimpleDraweeView) view;
                                    String logo = (String) data;
                                    Uri uri = Uri.parse("https://m.mall.example/app/"+logo);
                                    iv.setImageURI(uri);
                                    iv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                    return true;
                                }else if(view.getId() == R.id.count_tv){
                                    // The count gets 家 appended, so 5 shows as 5家; returning true
                                    // stops the default binding from overwriting it.
                                    TextView tv = (TextView) view;
                                    tv.setText(data.toString()+"家");
                                    return true;
                                }else if (view.getId() == R.id.shop_phone_tv){
                                    // Only a click listener is added here, so falling through to
                                    // return false still lets the default binding write the number
                                    // as text.
                                    TextView tv = (TextView) view;
                                    // 点击电话号码跳转拨号，文字仍由默认方式绑定
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in but does not place the call.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                        // The new adapter replaces whatever rows were shown, and load-more is
                        // allowed again only after this.
                        mRefreshLayout.setAdapte(search_list,shopAdapter);
                        isComplete = true;
                    }else {
                        // Later pages are appended to mShopInfoListAll, the list the current
                        // adapter was built with, and the loading footer is stopped.
                        mShopInfoListAll.addAll(mShopInfoList);
                        shopAdapter.notifyDataSetChanged();
                        mRefreshLayout.setLoading(false);// 停止加载
                        isComplete = true;
                    }
                    // Row clicks are enabled only once at least one merchant is listed.
                    if (mShopInfoListAll.size() != 0){
                        search_list.setOnItemClickListener(this);
                    }
                }
            }

        }

    }


    private void initializa() {
        search_shop = (EditText) findViewById(R.id.search_shop);// 商家搜索框
        search_bt = (ImageView) findViewById(R.id.search_bt);// 搜索按钮
        search_list = (ListView) findViewById(R.id.search_list);// 商家列表
        shop_ll = (LinearLayout) findViewById(R.id.shop_ll);// " 商家 "
        shop_ll.setVisibility(View.GONE);
        mRefreshLayout = (SwipeRefreshAndMoreLoadLayout) findViewById(R.id.refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        search_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == search_bt){// 搜索按钮
            searchText = search_shop.getText().toString();
            // Empty text only clears the search flag and does not reload, so the rows on screen
            // stay until the next pull-to-refresh, which then requests the category list.
            if (StringUtils.isEmpty(searchText)){
                isSearchSta = false;

            }else {// 当搜索商家不为空时，--》 关键词搜索
                isSearchSta = true;
                // A new empty list and a null adapter clear the old rows before search page 1 is
                // requested; the results adapter is built when that page arrives.
                mShopInfoListAll = new ArrayList<TotalShopInfo>();
                mRefreshLayout.setAdapte(search_list, null);// 旧列表连同其适配器一起清除
                initData(1,"https://m.mall.example/app/mc/bsearch",searchText);
            }

        }
    }
    @Override
    public void onRefresh() {
        // The spinner is hidden at once, and the rows are replaced when the new page 1 arrives.
        mRefreshLayout.setRefreshing(false);
        mStringRequest.cancel();// 丢弃仍在加载的下一页，以免它的返回被当作第一页
        mRefreshLayout.setLoading(false);
        // The refresh repeats whichever mode is active, so after a search it reloads page 1 of the
        // same keyword.
        if (!isSearchSta){// 若搜索状态为否，表示正常搜索
            initData(1,"https://m.mall.example/app/mc/blist",null);
            // 若搜索状态为是，表示关键词搜索
        }else {
            initData(1,"https://m.mall.example/app/mc/bsearch",searchText);
        }

    }

    @Override
    public void onLoadMore() {
        // Ignored while a page is still loading or after the last page has been reached, so a fast
        // scroll cannot request the same page twice.
        if (isComplete){
            mRefreshLayout.setLoadingContext("正在加载");
            if (!isSearchSta){
                // 滚动加载正常列表
                currentPageIndex ++;
                Log.i("lyy","第几页"+currentPageIndex);
                initData(currentPageIndex,"https://m.mall.example/app/mc/blist",null);
                // 滚动加载关键词搜索列表
            }else {
                searchCurrentNum ++;
                initData(searchCurrentNum,"https://m.mall.example/app/mc/bsearch",searchText);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent mIntent = new Intent(this,OBranchShopActivity.class);
        // position indexes mShopInfoListAll directly, the same list the rows were built from.
        mIntent.putExtra("merchId", mShopInfoListAll.get(position).getMerchId());
        mIntent.putExtra("merchName", mShopInfoListAll.get(position).getMerchName());
        mIntent.putExtra("shop", SHOPTAG);
        startActivity(mIntent);
    }
}
