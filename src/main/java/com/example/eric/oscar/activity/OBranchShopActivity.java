/*
 * Shows a merchant's branch shops as a paged list that can switch to keyword search, with
 * pull-to-refresh to reload and scroll-to-end to load the next page. initData queues a page
 * request in either mode. doResponse either replaces the shared mShopInfoListAll and binds a new
 * adapter, or appends to it. Two counters decide which: a reply counts as a first page when either
 * currentPageIndex or searchCurrentNum is 1, so callers zero the other mode's counter. isComplete
 * lets onLoadMore ask for more only after a page arrived with rows. Tapping a row opens a map at
 * the shop's coordinates.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.ShopInfo;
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

public class OBranchShopActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener ,
        SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener,AdapterView.OnItemClickListener {

    private EBaseAdapter shopAdapter;//汇集了商家列表的界面的排版效果
    private EditText search_shop;//搜索店铺的关键字
    private ImageView search_bt;//商家搜索的按钮
    private StringRequest mStringRequest;//volley中封装的string的请求方法
    private SwipeRefreshAndMoreLoadLayout mRefreshLayout;
    private ProgressBar pg;
    private ListView search_list;
    private View moreView;
    private List<ShopInfo> mShopInfoList;
    private String title;
    private List<ShopInfo> mShopInfoListAll;
    /**
     * Page counter for the plain list. It starts at 1 for the load queued by initView.
     */
    private int currentPageIndex = 1;
    private int pageSize = 10;
    /**
     * True while the list shows search results. onRefresh and onLoadMore use it to choose the
     * search or list request.
     */
    private boolean isSearchSta = false;
    private String searchText;
    /**
     * Page counter for search. It is 0 while the plain list is showing, so it cannot make a list
     * reply look like a first page.
     */
    private int searchCurrentNum = 0;
    private String SHOPTAG;
    private String getMerchId;
    private String getMerchName;
    //表示判断现在查询结果的数据产生完毕了没有
    private boolean isComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branchshop);


    }

    @Override
    protected void initView() {
        title = getIntent().getStringExtra("shopName");
        // The shop extra is sent as sortId and merchId filters the plain list. merchName becomes
        // the screen title.
        SHOPTAG = getIntent().getStringExtra("shop");
        getMerchId = getIntent().getStringExtra("merchId");
        getMerchName = getIntent().getStringExtra("merchName");
        initTitleText(getMerchName,1);

        initializa();
        // Created before the first request so doResponse can clear and refill it.
        mShopInfoListAll = new ArrayList<ShopInfo>();
        initData(1, "https://m.payservice.example/app/mc/mlist", null);
    }


    /**
     * @param pageIndex  要请求的页码
     * @param url        请求地址
     * @param searchText 搜索关键字，为null时表示普通列表
     */
    private void initData(final int pageIndex, final String url, final String searchText) {
        // Stays false while a request is in flight, so onLoadMore does nothing until a reply with
        // rows sets it again.
        isComplete = false;
        // Only the requested mode's counter is set here. The other keeps whatever the caller left,
        // and callers set it to 0 when the reply should append.
        if (searchText == null) {
            currentPageIndex = pageIndex;
        } else {
            searchCurrentNum = pageIndex;
        }
        mStringRequest = new StringRequest(Request.Method.POST, url, this, this) {

            /**
             * 获取测参数列表 所有需要用到到的参数都需要放在这个变量中
             *
             * @return
             * @throws AuthFailureError
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                // Parameters depend on the URL. The plain list sends sortId, merchId, page and
                // size; search sends the keyword, page and size; any other URL gets an empty map.
                if (url.equals("https://m.payservice.example/app/mc/mlist")) {
                    map.put("sortId", SHOPTAG + "");
                    map.put("pageIndex", pageIndex + "");
                    map.put("merchId", getMerchId + "");
                    map.put("pageSize", pageSize + "");
                } else if (url.equals("https://m.payservice.example/app/mc/bsearch")) {

                    map.put("keyword", searchText);
                    map.put("pageIndex", pageIndex + "");
                    map.put("pageSize", pageSize + "");

                }

                return map;
            }
        };

        addToRequestQueue(mStringRequest, url, true);
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // List and search replies share this handling and differ only in which counter initData
        // set.
        if (requestMethod.equals("https://m.payservice.example/app/mc/mlist") || requestMethod.equals("https://m.payservice.example/app/mc/bsearch")) {
            JSONArray array = (JSONArray) response.getData();

            if (array != null) {
                mShopInfoList = JSONArray.parseArray(array.toJSONString(), ShopInfo.class);
                Log.i("oscar_debug", "展示出来的列表的大小" + mShopInfoList.size());

                // Stops the load-more footer whatever the page holds.
                mRefreshLayout.setLoading(false);

                if (mShopInfoList.size() == 0) {
                    // A reply is a later page only if neither counter is 1. List page 2 has
                    // currentPageIndex 2 and searchCurrentNum 0, so it appends; search page 1 has
                    // 0 and 1, so it replaces. An empty later page means the end was reached, and
                    // an empty first page means no shops. Both block load-more.
                    if (currentPageIndex != 1 && searchCurrentNum != 1) {
                        Toast.makeText(this, "数据已加载完", Toast.LENGTH_SHORT).show();
                        isComplete = false;

                    } else {
                        Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
                        isComplete = false;

                    }

                } else {
                    if (currentPageIndex!=1&&searchCurrentNum!=1){
                        mShopInfoListAll.addAll(mShopInfoList);
                        shopAdapter.notifyDataSetChanged();
                        isComplete = true;

                    }else{
                        // First page: the shared list is refilled in place and a fresh adapter is
                        // built over it, so later pages need only addAll and notifyDataSetChanged.
                        mShopInfoListAll.clear();
                        mShopInfoListAll.addAll(mShopInfoList);
                        // Field names map in order to the five views, and the empty name pairs
                        // with count_tv.
                        shopAdapter = new EBaseAdapter(this, mShopInfoListAll, R.layout.activity_shoplist_item, new String[]{"merchLogo", "submerchName", "telephone", "address", ""}, new int[]{R.id.sdv, R.id.shop_titleTv, R.id.shop_phone_tv, R.id.shopAddress_tv, R.id.count_tv});
                        shopAdapter.setViewBinder(new EBaseAdapter.ViewBinder() {
                            @Override
                            public boolean setViewValue(View view, final Object data, String textRepresentation) {
                                boolean result = false;

                                //绑定头像显示uri
                                if (view instanceof SimpleDraweeView && data instanceof String) {

                                    // Logos are stored as paths and are loaded relative to the
                                    // server's app base address.
                                    SimpleDraweeView iv = (SimpleDraweeView) view;
                                    String logo = (String) data;
                                    Uri uri = Uri.parse("https://m.payservice.example/app/" + logo);
                                    iv.setImageURI(uri);
                                    result = true;
                                }

                                //绑定电话点击事件，点击后拨号
                                else if (view.getId() == R.id.shop_phone_tv) {
                                    // The listener is attached each time the row is bound. It
                                    // opens the dialer with the bound phone text, and the user
                                    // still places the call. result stays false here, so only the
                                    // logo case reports its view as handled.
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent phoneIntent = new Intent(
                                                    Intent.ACTION_DIAL, Uri.parse("tel:"
                                                    + data));

                                            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(phoneIntent);
                                        }
                                    });
                                }
                                return result;
                            }
                        });
                        mRefreshLayout.setAdapte(search_list,shopAdapter);
                        isComplete = true;


                    }

                    //设置listview的单击的点击事件的监听
                    if (mShopInfoListAll.size()!=0){
                        // Row taps are enabled only once the list has rows.
                        search_list.setOnItemClickListener(this);
                    }
                }
            } else {
                // A reply without an array ends loading and blocks load-more, the same as an empty
                // page.
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
                mRefreshLayout.setLoading(false);
                isComplete = false;
            }
        }

    }


    private void initializa() {
        search_shop = (EditText) findViewById(R.id.search_shop);
        search_bt = (ImageView) findViewById(R.id.search_bt);
        search_list = (ListView) findViewById(R.id.search_list);
        mRefreshLayout = (SwipeRefreshAndMoreLoadLayout) findViewById(R.id.refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        search_bt.setOnClickListener(this);

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == search_bt) {
            // A search zeroes the list counter. An empty keyword only leaves search mode and does
            // not reload.
            searchText = search_shop.getText().toString();

            if (StringUtils.isEmpty(searchText)) {
                isSearchSta = false;

            } else {
                currentPageIndex = 0;
                isSearchSta =true;
                // Rows collected so far are dropped, and their adapter with them. The first search
                // page binds a new adapter to this list.
                mShopInfoListAll = new ArrayList<ShopInfo>();
                mRefreshLayout.setAdapte(search_list, null);
                initData(1, "https://m.payservice.example/app/mc/bsearch", searchText);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden immediately. The reload restarts the current mode at page 1, and
        // a page still loading is dropped so its late reply is not taken for page 1.
        mRefreshLayout.setRefreshing(false);
        mStringRequest.cancel();
        if (!isSearchSta) {
            initData(1, "https://m.payservice.example/app/mc/mlist", null);
        } else {
            initData(1, "https://m.payservice.example/app/mc/bsearch", searchText);
        }
    }

    @Override
    public void onLoadMore() {
        // isComplete is true only after a page came back with rows and no request has been queued
        // since. Scrolling to the end again while a page loads therefore queues nothing.
        if (isComplete) {
            mRefreshLayout.setLoadingContext("正在加载");
            if (!isSearchSta) {
                // Zeroing the search counter keeps the reply from looking like a first page. For
                // example, list page 3 goes out with currentPageIndex 3 and searchCurrentNum 0.
                searchCurrentNum = 0;
                currentPageIndex++;
                Log.i("oscar_debug", "第几页" + currentPageIndex);
                initData(currentPageIndex, "https://m.payservice.example/app/mc/mlist", null);

            } else {
                // The same holds for search: the list counter is zeroed and the search counter
                // advances from its last page.
                currentPageIndex = 0;
                searchCurrentNum++;
                initData(searchCurrentNum, "https://m.payservice.example/app/mc/bsearch", searchText);

            }
        }


    }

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
        // Positions index mShopInfoListAll, the list the current adapter shows.
        String point = mShopInfoListAll.get(position).getPoint();
        String addressInfo = mShopInfoListAll.get(position).getAddress();
        String title = mShopInfoListAll.get(position).getSubmerchName();


        if (!StringUtils.isEmpty(point)){
            // point holds latitude then longitude separated by a comma. "12.3,45.6" splits into
            // two parts and opens the map; a value without a comma gives one part, and the tap
            // does nothing.
            String[] latLng = point.split(",");
            // 需要同时有纬度和经度
            if (latLng.length > 1){
                Intent intent = new Intent(this,OBaiduMapActivity.class);
                intent.putExtra("Latitude",latLng[0]);
                intent.putExtra("Longitude",latLng[1]);
                intent.putExtra("addressInfo",addressInfo);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        }
    }
}
