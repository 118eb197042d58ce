/*
 * Runs the start-up screen: a GET for a remote config decides whether the app may run at all, and
 * if it may, a POST with the installed version name asks the server whether a newer build exists.
 * initView builds and queues the first request. That request's success handler replaces the
 * request field with the version request, whose reply is handled in doResponse. Each path ends in
 * OMainActivity, in a dialog that exits the app, or in an update dialog that also opens
 * OMainActivity while the APK download starts. onDestroy dismisses the progress dialog created in
 * initView.
 */
package com.example.eric.oscar.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.BaseApplication;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.utils.DownLoadUtils;
import com.example.eric.oscar.utils.DownloadApk;
import com.example.eric.oscar.utils.UpdataUtils;

import java.util.HashMap;
import java.util.Map;

public class OStartActivity extends BaseActivity {
    /*
    请求服务器获取最新版本号等
     */
    private StringRequest request;
    /**
     * Created in initView and handed to UpdataUtils, then dismissed in onDestroy, so initView has
     * to have run before the activity is destroyed.
     */
    private ProgressDialog mProgressDialog;
    /**
     * These three fields hold the latest version reply and are set in doResponse.
     */
    private boolean same;
    private String onVersion;
    private String url;
    UpdataUtils mUpdataUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before any content view is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pstart);
    }


    @Override
    protected void initView() {
        initTitleGone();
        // 初始化dialog
        mProgressDialog = new ProgressDialog(this);
        mUpdataUtils = new UpdataUtils(OStartActivity.this, mProgressDialog);
        // initHandler only builds the request into the field, and the next line queues it, so
        // these two calls must stay in this order.
        initHandler();
        addToRequestQueue(request, false);
    }


    private void initHandler() {
        // The current time in milliseconds is appended as a query value, so each start asks for a
        // distinct URL.
        String url = "http://config-bucket.example/config_ask.json?time="+System.currentTimeMillis();
        request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsObject = JSONObject.parseObject(response);
                // Only the string "0" under "available" lets start-up continue. Any other value,
                // including a missing key, shows the server's message, and clicking the dialog
                // exits the app.
                if ("0".equals(jsObject.getString("available"))) {
                    isUpdata();
                } else {
                    alertDialog(jsObject.getString("message"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseApplication.getInstance().AppExit(OStartActivity.this);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed config request does not block the user, who goes straight to the main
                // screen.
                toActivity(OMainActivity.class);
            }
        });

    }

    private void isUpdata() {
        // 要请求的地址
        String url = "https://m.shopservice.example/app/ac/version";
        // The activity itself is passed as both listener and error listener, so this reply is not
        // handled by an inline callback like the config request.
        request = new StringRequest(Request.Method.POST, url, this, this) {
            // 重写获取参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                try {
                    // If reading the version name throws, the exception is only printed and an
                    // empty map is sent.
                    map.put("version",UpdataUtils.getVersionName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        // The URL is queued along with the request so that doResponse can recognise this reply by
        // comparing against the same string.
        addToRequestQueue(request, url, true);
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // Replies to any other request get only the base handling.
        if (requestMethod.equals("https://m.shopservice.example/app/ac/version")) {
            Log.i("lyy","在线升级"+response.getData());
            onVersion = ((JSONObject) response.getData()).getString("userName");
            url = ((JSONObject) response.getData()).getString("url");
            same = ((JSONObject) response.getData()).getBoolean("same");
            // When "same" is false, the server has reported a different version, and the update
            // dialog is shown instead of moving on to the main screen.
            if (!same) {
                //提示升级
                showDialogUpdate(url);
            } else {
                toActivity(OMainActivity.class);
            }
        }

    }

    public void showDialogUpdate(final String url) {
        Log.i("lyy", "下载地址是：" + url);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级").setIcon(R.mipmap.ic_launcher1)
                .setMessage("发现新版本！请及时更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /*
                        下载升级包
                        url为下载地址
                         */
                        toActivity(OMainActivity.class);
                        // The main screen is opened before the download starts, and the download
                        // uses the application context rather than this activity. When canDownload
                        // is false, a failure toast is shown and skipToDownloadManager is called
                        // instead.
                        if (DownLoadUtils.getInstance(getApplicationContext()).canDownload()) {
                            Toast.makeText(OStartActivity.this, "后台下载中...", Toast.LENGTH_LONG).show();
                            DownloadApk.downloadApk(getApplicationContext(), url, "奥斯卡更新", "shopservice");
                        } else {
                            Toast.makeText(OStartActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                            DownLoadUtils.getInstance(getApplicationContext()).skipToDownloadManager();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toActivity(OMainActivity.class);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        DownloadApk.unregisterBroadcast(this);
        super.onDestroy();
        // dialog消失
        mProgressDialog.dismiss();
    }
}
