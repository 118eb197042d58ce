/*
 * Lets the user pick a card's bill period, either a preset week, month or quarter or custom start
 * and end dates, then requests the first page of bills and, when rows come back, opens the detail
 * screen with them. onClick records the choice in dateType and in the button selection. setData
 * fills the custom date fields through a date dialog. doResponse passes the parsed list and the
 * same period values onward. The query reads the fields only when Volley builds its body, so the
 * period in force at that moment is the one sent.
 */
package com.example.eric.oscar.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.OscarBillInfo;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;

import common.eric.com.ebaselibrary.adapter.EBaseAdapter;
import common.eric.com.ebaselibrary.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OBillListActivity extends BaseActivity implements View.OnClickListener {
    private TextView allscore_num;
    private TextView startdate_et, enddate_et;
    private Button refreshbill_Btn;
    private Button week_bt1, month_bt1, month_bt3;
    private ListView oscarBillList;

    private RelativeLayout startRl;
    private RelativeLayout endRl;
    private LinearLayout topArea;

    private StringRequest request;
    private String carNo;
    /**
     * Dates are written as eight digits, year then month then day with no separators. The same
     * format fills the custom date fields and curentTime.
     */
    DateFormat fmtDate = new SimpleDateFormat("yyyyMMdd");
    /**
     * One calendar serves both date pickers, so the date picked for the start field is where the
     * end picker opens, and the reverse.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

    private EBaseAdapter adapter;
    private String timeLimit;
    private Button zidingyi_bt;
    private String curentTime;
    private TextView oscarNo;

    // 0:自定义 1:周 2:月 3:季
    private int dateType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ascorebill_refresh);
    }

    @Override
    protected void initView() {
        initialize();
        initTitleText(getString(R.string.title_activity_obill_list), 1, android.R.color.white);
        // The card number comes from the starting intent under CardNo. When StringUtils.isEmpty
        // rejects it, the card field keeps its layout text, and that text is what the query later
        // sends.
        carNo = getIntent().getStringExtra("CardNo");
        if (!StringUtils.isEmpty(carNo))
            allscore_num.setText(carNo);

        // Taken once when the screen is set up, so presets send this same day as their end date
        // for as long as the screen stays open.
        curentTime = fmtDate.format(new Date());

    }

    private void initialize() {
        allscore_num = (TextView) findViewById(R.id.allscore_num);
        startdate_et = (TextView) findViewById(R.id.startdate_et);
        enddate_et = (TextView) findViewById(R.id.enddate_et);
        refreshbill_Btn = (Button) findViewById(R.id.refreshbill_Btn);
        week_bt1 = (Button) findViewById(R.id.week_bt1);
        month_bt1 = (Button) findViewById(R.id.month_bt1);
        month_bt3 = (Button) findViewById(R.id.month_bt3);

        startRl = (RelativeLayout) findViewById(R.id.startRl);
        endRl = (RelativeLayout) findViewById(R.id.endRl);
        zidingyi_bt = (Button) findViewById(R.id.zidingyi_bt);
        // Custom starts out selected to match dateType's initial value 0.
        zidingyi_bt.setSelected(true);
        refreshbill_Btn.setOnClickListener(this);
        week_bt1.setOnClickListener(this);
        month_bt1.setOnClickListener(this);
        month_bt3.setOnClickListener(this);
        startdate_et.setOnClickListener(this);
        enddate_et.setOnClickListener(this);
        startRl.setOnClickListener(this);
        endRl.setOnClickListener(this);
        zidingyi_bt.setOnClickListener(this);
    }


    @Override
    protected void doResponse(ResponseResult response) {
        // Only replies to the transaction-list request are handled here, matched against the URL
        // the request was queued under.
        if (requestMethod.equals("https://m.payservice.example/app/os/translist")) {

            JSONArray array = (JSONArray) response.getData();

            // The reply array is re-serialised and parsed into bill beans. The cast to ArrayList
            // lets the list go into the bundle as a parcelable array list.
            ArrayList<OscarBillInfo> billInfoList = (ArrayList<OscarBillInfo>) JSONArray.parseArray(array.toJSONString(), OscarBillInfo.class);
            if (billInfoList.size() == 0) {
                showToastShort("没有数据");
            } else {
                Intent intent = new Intent(this, OAllscoreBillDetialActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("billInfoList", billInfoList);
                bundle.putString("allscoreNum", allscore_num.getText().toString());
                // The detail screen receives the same period values the query sent: start 0 and
                // curentTime for a preset, the two field texts for custom.
                bundle.putString("dateType", dateType + "");
                if (dateType == 0) {
                    bundle.putString("startdate_et", startdate_et.getText().toString());
                    bundle.putString("enddate_et", enddate_et.getText().toString());
                } else {
                    bundle.putString("startdate_et", "0");
                    bundle.putString("enddate_et", curentTime + "");

                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refreshbill_Btn) {
            // Posts the card, period type and dates for page 1 with at most 10 rows, plus the
            // stored sign. This screen requests only that first page.
            request = new StringRequest(Request.Method.POST, "https://m.payservice.example/app/os/translist", this, this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("card", allscore_num.getText().toString());
                    map.put("dateType", dateType + "");

                    // Custom sends the field texts as shown, which are empty if no date was ever
                    // picked. Every preset sends 0 as start and the day captured at setup as end.
                    if (dateType == 0) {
                        map.put("sdate", startdate_et.getText().toString());
                        map.put("edate", enddate_et.getText().toString());
                    } else {
                        map.put("sdate", "0");
                        map.put("edate", curentTime + "");

                    }
                    map.put("page", "1");
                    map.put("size", "10");
                    map.put("sign", SPUtils.getString(OBillListActivity.this, "sign"));
                    return map;
                }
            };
            addToRequestQueue(request, "https://m.payservice.example/app/os/translist", true);

        } else if (v == week_bt1) {
            // Each preset hides the custom date rows and marks only its own button selected among
            // the four period buttons.
            startRl.setVisibility(View.GONE);
            endRl.setVisibility(View.GONE);
            week_bt1.setSelected(true);
            month_bt1.setSelected(false);
            month_bt3.setSelected(false);
            zidingyi_bt.setSelected(false);

            dateType = 1;
        } else if (v == month_bt1) {
            startRl.setVisibility(View.GONE);
            endRl.setVisibility(View.GONE);
            week_bt1.setSelected(false);
            month_bt1.setSelected(true);
            month_bt3.setSelected(false);
            zidingyi_bt.setSelected(false);
            dateType = 2;
        } else if (v == month_bt3) {
            startRl.setVisibility(View.GONE);
            endRl.setVisibility(View.GONE);
            week_bt1.setSelected(false);
            month_bt1.setSelected(false);
            month_bt3.setSelected(true);
            zidingyi_bt.setSelected(false);
            dateType = 3;
        } else if (v == zidingyi_bt) {
            // Back to custom: the date rows reappear, and dateType 0 makes the next query send
            // their texts.
            startRl.setVisibility(View.VISIBLE);
            endRl.setVisibility(View.VISIBLE);
            zidingyi_bt.setSelected(true);
            week_bt1.setSelected(false);
            month_bt1.setSelected(false);
            month_bt3.setSelected(false);
            dateType = 0;
        } else if (v == startRl || v == startdate_et) {
            setData(startdate_et);

        } else if (v == endRl || v == enddate_et) {
            setData(enddate_et);
        }

    }

    private void setData(final TextView et) {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so monthOfYear goes in
                // unchanged. Picking the third month gives 2 here, and the formatter prints 03.
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.i("oscar_debug", "显示的时间是多少" + fmtDate.format(dateAndTime.getTime()));
                et.setText(fmtDate.format(dateAndTime.getTime()));
            }
        };
        DatePickerDialog dateDlg = new DatePickerDialog(this, dateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH));
        dateDlg.show();
        // Runs as soon as the dialog opens, so the field shows the calendar's current date even if
        // the dialog is dismissed. A pick then overwrites it.
        et.setText(fmtDate.format(dateAndTime.getTime()));

    }
}
