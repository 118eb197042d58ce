/*
 * Lets the user check for a newer app version on the About screen and, if one exists, passes the
 * download URL to UpdataUtils. initView wires the button and prepares the update helper, its
 * progress dialog and the DownloadApk broadcast receiver. A click posts the current version name,
 * and doResponse reads the reply. The receiver registered in initView is unregistered in
 * onDestroy.
 */
package com.example.eric.oscar.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.utils.DownloadApk;
import com.example.eric.oscar.utils.UpdataUtils;

import java.util.HashMap;
import java.util.Map;

public class OAboutActivity extends BaseActivity implements View.OnClickListener {

    private Button updata_bt;
    private StringRequest request;
    private UpdataUtils mUpdataUtils;
    private ProgressDialog mProgressDialog;

    @Override
    protected void initView() {
        initializa();
        initTitleText(getString(R.string.title_about_allscore),1);
        //版本更新
        mProgressDialog = new ProgressDialog(this);
        // The helper shares this progress dialog and supplies the version name sent in the check
        // request.
        mUpdataUtils = new UpdataUtils(this,mProgressDialog);
        DownloadApk.registerBroadcast(this);//检查更新前最为关键的
        DownloadApk.removeFile(this);//删除应用更新文件
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    private void initializa() {
        updata_bt= (Button) findViewById(R.id.updata_bt);
        updata_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        isUpdata();
    }

    /**
     * 检查是否有版本更新
     */
    private void isUpdata(){
        // The request is rebuilt on every click, and getParams reads the version name when the
        // request is sent.
        request = new StringRequest(Request.Method.POST,
                "https://m.card-service.example/app/ac/version",OAboutActivity.this,this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                // A failure to read the version name is only logged, and the POST then goes out
                // with an empty parameter map.
                try {
                    map.put("version",mUpdataUtils.getVersionName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        addToRequestQueue(request,"https://m.card-service.example/app/ac/version",true);
    }

    @Override
    protected void doResponse(ResponseResult result) {
        super.doResponse(result);
        // Only the version-check reply is handled here; its data object must hold a url string and
        // a boolean named same.
        if (requestMethod.equals("https://m.card-service.example/app/ac/version")){
            Log.i("lyy","在线升级"+result.getData());
            final String url=((JSONObject)result.getData()).getString("url");
            boolean same =((JSONObject)result.getData()).getBoolean("same");
            if (!same) {
                mUpdataUtils.showDialogUpdate(url);
            }else {
                Toast.makeText(this, "这已经是最新版本", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initView before the activity is torn down.
        DownloadApk.unregisterBroadcast(this);
        super.onDestroy();
    }
}
