/*
 * Builds a home screen of two tile grids and two header buttons, and turns taps into navigation. A
 * top-grid tap stores a numeric choice in setPayType and then posts the user's stored token to an
 * account-status endpoint. doResponse reads the code in the reply and sends the user to
 * payment-password setup, to name authentication, or, on success, to the screen that setPayType
 * selects. Lower-grid tiles open OShopActivity with a category id and title, except the last,
 * which posts a FirstEvent on the default EventBus. initialize must run before both grid setups,
 * since they use the views it looks up.
 */
package com.example.eric.oscar.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.activity.OExchangeGiftCardActivity;
import com.example.eric.oscar.activity.OMessageActivity;
import com.example.eric.oscar.activity.ONameAuthenActivity;
import com.example.eric.oscar.activity.OOileTransActivity;
import com.example.eric.oscar.activity.OOscarHelpActivity;
import com.example.eric.oscar.activity.ORechargeActivity;
import com.example.eric.oscar.activity.OSetPayPwdActivity;
import com.example.eric.oscar.activity.OShop365Activity;
import com.example.eric.oscar.activity.OShopActivity;
import com.example.eric.oscar.activity.OShopJDActivity;
import com.example.eric.oscar.activity.OscoreModuleActivity;
import com.example.eric.oscar.bean.FirstEvent;
import com.example.eric.oscar.bean.OscarServiceBean;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.views.Mygradview;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as click listener for the two header image buttons, and receives network replies
 * through its doResponse override of BaseFragment.
 */
public class OOscarFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them;
     * renaming only one side leaves mParam1 and mParam2 null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private ImageView messageBtn,messageBtn2;
    private RelativeLayout topBar;
    private Mygradview oscar_gradview,oscar_gradview_top;
    /**
     * Both grid setups write this field, so after onViewCreated it holds the lower grid's adapter;
     * the top grid keeps its own adapter through setAdapter.
     */
    private EBaseAdapter baseAdapter;
    private List<OscarServiceBean> oscarServiceBeans,oscarServiceBeanTops;

    private StringRequest request;
    /**
     * Payload of the FirstEvent posted when the lower grid's last tile is tapped.
     */
    public final String EVENTBUS = "chage fragment";


    /**
     * The system recreates fragments through this no-argument constructor, so arguments must
     * travel in the Bundle that newInstance sets, not in constructor parameters.
     */
    public OOscarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OOscarFragment.
     */
    public static OOscarFragment newInstance(String param1, String param2) {
        OOscarFragment fragment = new OOscarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments kept in the Bundle survive fragment recreation, unlike values assigned to
        // fields of the new instance.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor; both fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself available; with no active
     * network getActiveNetworkInfo returns null and the result stays false.
     */
    public static boolean isConn(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
        }
        return bisConnFlag;
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ooscar, container, false);
    }

    /**
     * initialize must come first: both grid setups and the listener calls dereference the views it
     * looks up, and would throw on null fields if run earlier.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);

        setOscar_gradview_top();
        setOscar_gradview();
        messageBtn.setOnClickListener(this);
        messageBtn2.setOnClickListener(this);
    }

    /**
     * Fills the top grid with six tiles; the click listener dispatches on each bean's icon
     * resource id, not on its position, so reordering tiles keeps their behaviour while changing
     * an icon changes the branch. For example, tapping the tile with icon_home03 sets setPayType
     * to 2 and sends the status request, and a "0000" reply then opens OOileTransActivity.
     */
    private void setOscar_gradview_top() {
        oscarServiceBeanTops = new ArrayList<OscarServiceBean>();

        oscarServiceBeanTops.add(new OscarServiceBean(R.mipmap.icon_home01,"充手机"));
        oscarServiceBeanTops.add(new OscarServiceBean(R.mipmap.icon_home03,"加油卡"));
        oscarServiceBeanTops.add(new OscarServiceBean(R.mipmap.icon_home04,"交固话"));

        oscarServiceBeanTops.add(new OscarServiceBean(R.mipmap.giftexcg1,"礼品卡"));
        oscarServiceBeanTops.add(new OscarServiceBean(R.mipmap.jingdong_icon,"京东商城"));

        oscarServiceBeanTops.add(new OscarServiceBean(R.mipmap.allscore,"奥斯卡专区"));

        // The two key names are paired in order with the two view ids, serviceIcon with recycle_iv
        // and serviceName with recycle_tv, for each bean in the list.
        baseAdapter = new EBaseAdapter(getActivity(),
                oscarServiceBeanTops,
                R.layout.oscar_recyleview_item,
                new String[]{"serviceIcon","serviceName"},
                new int[]{R.id.recycle_iv,R.id.recycle_tv});
        oscar_gradview_top.setAdapter(baseAdapter);


        oscar_gradview_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The bean is taken from the adapter at the tapped position, so the switch sees
                // the exact item that was drawn there.
                OscarServiceBean oscarServiceBean = (OscarServiceBean) adapterView.getAdapter().getItem(i);
                switch (oscarServiceBean.getServiceIcon()){
                    case R.mipmap.icon_home01:
                        setPayType = 1;
                        isSetPayPwd();
                        break;
                    case R.mipmap.icon_home02:
                        Toast.makeText(getActivity(),"开发中敬请期待",Toast.LENGTH_SHORT).show();
                        break;
                    case R.mipmap.icon_home03:
                        setPayType = 2;
                        isSetPayPwd();
                        break;
                    // This tile records 3 but shows a suspension notice through alertDialog
                    // instead of sending the request, so no navigation follows the tap.
                    case R.mipmap.icon_home04:
                        setPayType = 3;
                        alertDialog("该功能暂停使用！恢复时间另行通知，给您带来的不便敬请谅解！",null);
                        break;
                    case R.mipmap.giftexcg1:
                        setPayType = 4;
                        isSetPayPwd();
                        break;
                    case R.mipmap.jingdong_icon:
                        setPayType = 5;
                        isSetPayPwd();
                        break;
                    case R.mipmap.suning_icon:
                        setPayType = 6;
                        isSetPayPwd();
                        break;
                    case R.mipmap.wangyi_icon:
                        setPayType = 7;
                        isSetPayPwd();
                        break;
                    case R.mipmap.allscore:
                        setPayType = 8;
                        isSetPayPwd();
                        break;
                }
            }
        });
    }

    /**
     * Fills the lower grid with eleven tiles; each category tile opens OShopActivity with a "shop"
     * category id and a "shopName" title. The id is not the tile's position: the fourth tile,
     * icon_home08, sends shop "6" and shopName "酒店".
     */
    private void setOscar_gradview() {
        oscarServiceBeans = new ArrayList<OscarServiceBean>();

        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home05,"商场"));
        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home06,"超市"));
        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home07,"餐饮"));

        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home08,"酒店"));
        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home09,"家电"));
        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home10,"体检"));

        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home11,"美容"));
        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home13,"汽车服务"));
        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home15,"娱乐"));

        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home17,"网上购物"));
        oscarServiceBeans.add(new OscarServiceBean(R.mipmap.icon_home,"更多"));

        baseAdapter = new EBaseAdapter(getActivity(),
                oscarServiceBeans,
                R.layout.oscar_recyleview_item,
                new String[]{"serviceIcon","serviceName"},
                new int[]{R.id.recycle_iv,R.id.recycle_tv});
        oscar_gradview.setAdapter(baseAdapter);
        oscar_gradview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OscarServiceBean oscarServiceBean = (OscarServiceBean) adapterView.getAdapter().getItem(i);
                // Each branch builds its own intent; the last tile's branch needs none.
                Intent intent = null;
                switch (oscarServiceBean.getServiceIcon()){
                    case R.mipmap.icon_home05:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","1");
                        intent.putExtra("shopName","商场");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home06:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","2");
                        intent.putExtra("shopName","超市");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home07:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","3");
                        intent.putExtra("shopName","餐饮");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home08:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","6");
                        intent.putExtra("shopName","酒店");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home09:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","26");
                        intent.putExtra("shopName","家电");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home10:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","9");
                        intent.putExtra("shopName","体检");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home11:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","10");
                        intent.putExtra("shopName","美容");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home12:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","7");
                        intent.putExtra("shopName","休闲");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home13:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","4");
                        intent.putExtra("shopName","汽车服务");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home15:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","5");
                        intent.putExtra("shopName","娱乐");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home16:
                        intent = new Intent(getActivity(),OShopActivity.class);
                        intent.putExtra("shop","11");
                        intent.putExtra("shopName","健身");
                        startActivity(intent);
                        break;
                    case R.mipmap.icon_home17:
                        intent = new Intent(getActivity(), OShopActivity.class);
                        intent.putExtra("shop","8");
                        intent.putExtra("shopName","网上购物");
                        startActivity(intent);
                        break;
                    // Instead of opening a screen, this tile posts a FirstEvent carrying EVENTBUS
                    // on the default bus and leaves the reaction to its subscribers.
                    case R.mipmap.icon_home:
                        EventBus.getDefault().post(new FirstEvent(EVENTBUS));
                        break;
                }

            }
        });

    }
    //是否设置支付密码
    private void isSetPayPwd() {
        // POST request with the fragment passed as both the response and the error listener;
        // getParams supplies the form body, a single "token" read from SPUtils under "sign" when
        // the request is sent. The endpoint string here, in addToRequestQueue and in doResponse
        // must stay identical, because doResponse picks this reply by comparing it.
        request = new StringRequest(Request.Method.POST,"https://m.payapp.example/app/ac/getAcctStatus",this,this){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token", SPUtils.getString(getActivity(),"sign"));
                return map;
            }
        };
        // The second argument is the same endpoint string that doResponse compares against
        // requestMethod.
        addToRequestQueue(request, "https://m.payapp.example/app/ac/getAcctStatus",true);
    }
    /**
     * Written by top-grid taps just before the request goes out and read in doResponse when the
     * reply arrives. Values 1 to 8 pick the destination; 0, the starting value, matches no branch,
     * so a "0000" reply then opens nothing.
     */
    private int setPayType = 0;
    /**
     * Both branches cast the host activity to BaseActivity, so this fragment must be hosted by one
     * or the cast throws ClassCastException.
     */
    @Override
    public void onClick(View view) {
        if(view==messageBtn)
            ((BaseActivity)getActivity()).toActivity(OOscarHelpActivity.class);
        else if(view==messageBtn2)
            ((BaseActivity)getActivity()).toActivity(OMessageActivity.class);
    }

    /**
     * Each id must exist in fragment_ooscar; a missing one leaves its field null, and the later
     * setAdapter or setOnClickListener call throws NullPointerException.
     */
    private void initialize(View view) {
        messageBtn = (ImageView) view.findViewById(R.id.messageBtn);
        messageBtn2 = (ImageView) view.findViewById(R.id.messageBtn2);
        topBar = (RelativeLayout)view.findViewById(R.id.topBar);
        oscar_gradview = (Mygradview) view.findViewById(R.id.oscar_gradview);
        oscar_gradview_top = (Mygradview) view.findViewById(R.id.oscar_gradview_top);

    }

    /**
     * super.doResponse runs first for every reply; only the account-status reply is handled
     * further here.
     */
    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // Replies to any other request pass through this method without action.
        if(requestMethod.equals("https://m.payapp.example/app/ac/getAcctStatus")){
            Log.i("lyy","是否设置支付密码"+response.getData());
            // A reply with no data is dropped without a message to the user.
            if(response.getData()==null) return;
            String getCode = ((JSONObject) response.getData()).getString("code");
            String phoneNum = ((JSONObject) response.getData()).getString("phoneNo");
            String getMsg = ((JSONObject) response.getData()).getString("msg");

            // "10003" opens payment-password setup; "10002" opens name authentication with the
            // phone number from the reply and payType "1111"; "0000" continues to the service
            // chosen by setPayType; any other code shows the reply's msg as a toast.
            if(getCode.equals("10003")){
                Intent intent = new Intent(getActivity(),OSetPayPwdActivity.class);
                startActivity(intent);
            }else if(getCode.equals("10002")){
                Intent intent = new Intent(getActivity(),ONameAuthenActivity.class);
                intent.putExtra("phoneNum",phoneNum);
                intent.putExtra("payType","1111");
                startActivity(intent);
            }else if(getCode.equals("0000")){
                // On success, setPayType picks the screen: 6 and 7 both open OShop365Activity,
                // with ShopId "72" and "76"; 3 reuses ORechargeActivity with phoneType 1; 5 opens
                // OShopJDActivity with ShopId "JD".
                if(setPayType==1){
                    ((BaseActivity)getActivity()).toActivity(ORechargeActivity.class);
                }else if(setPayType==2){
                    ((BaseActivity)getActivity()).toActivity(OOileTransActivity.class);
                }else if(setPayType==3){
                    Intent intent = new Intent(getActivity(),ORechargeActivity.class);
                    intent.putExtra("phoneType",1);
                    getActivity().startActivity(intent);
                }else if(setPayType==4){
                    ((BaseActivity)getActivity()).toActivity(OExchangeGiftCardActivity.class);
                }else if(setPayType==5){
                    Intent intent = new Intent(getActivity(),OShopJDActivity.class);
                    intent.putExtra("ShopId","JD");
                    getActivity().startActivity(intent);
                }else if(setPayType==6){
                    Intent intent = new Intent(getActivity(),OShop365Activity.class);
                    intent.putExtra("ShopId","72");
                    getActivity().startActivity(intent);
                }else if(setPayType==7){
                    Intent intent = new Intent(getActivity(),OShop365Activity.class);
                    intent.putExtra("ShopId","76");
                    getActivity().startActivity(intent);
                }else if(setPayType==8){
                    Intent intent=new Intent(getActivity(),OscoreModuleActivity.class);
                    getActivity().startActivity(intent);
                }
            }else {
                Toast.makeText(getActivity(),getMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
