/*
 * Base for the app's screens: it ties layout inflation to view setup, sends Volley requests and
 * turns replies into ResponseResult objects. A subclass calls setContentView, which calls its
 * initView, and queues requests with addToRequestQueue, passing itself as both listeners. The tag
 * recorded there lets doResponse match the reply. Replies close the progress dialog and reach
 * doResponse; errors close it and show a toast.
 */
package com.example.eric.oscar.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.eric.oscar.R;
import com.example.eric.oscar.views.CustomProgressDialog;

/**
 * Implements both Volley listeners so subclasses can pass this for success and error when they
 * build a request.
 */
public abstract class BaseActivity extends AppCompatActivity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * 最后一次请求的标记(一般为请求地址)
     */
    protected String requestMethod;
    /**
     * Created on first use and reused for every later request from this screen.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Calling initView right after inflation lets subclasses look up views there; a subclass that
     * never calls setContentView never runs initView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    protected abstract void initView();

    /**
     * Records the tag in requestMethod before queuing so the reply handler sees it. When
     * showDialog is true the single progress dialog is shown and stays up until onResponse or
     * onErrorResponse dismisses it.
     */
    public void addToRequestQueue(Request request, String tag, boolean showDialog) {
        requestMethod = tag;
        request.setTag(tag);
        if (showDialog) {
            if (progressDialog == null) {
                progressDialog = ProgressUtil.getProgressDialog(this);
            }
            progressDialog.show();
        }
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    public void addToRequestQueue(Request request, boolean showDialog) {
        addToRequestQueue(request, request.getUrl(), showDialog);
    }

    private void dismissProgressDialog() {
        // Guarded so dismissing does nothing when no dialog was made or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(String response) {
        dismissProgressDialog();
        Log.i("lyy", requestMethod + " 返回: " + response);
        // Each reply body is parsed into a ResponseResult first, so subclasses read the code,
        // message and data from that object.
        doResponse(JSON.parseObject(response, ResponseResult.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgressDialog();
        // Errors never reach doResponse; the user only sees a short toast.
        showToastShort(VolleyErrorHelper.getMessage(error, this));
    }

    /**
     * Does nothing by default; subclasses override it and check requestMethod.
     */
    protected void doResponse(ResponseResult response) {
    }

    /**
     * @param type 1: 带返回键
     */
    public void initTitleText(String title, int type) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title_tv)).setText(title);
        // The toolbar's own title is blanked so only the custom title TextView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Only type 1 adds the back arrow, which finishes the screen; any other value leaves the
        // toolbar without one.
        if (type == 1) {
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void initTitleText(String title, int type, int colorRes) {
        initTitleText(title, type);
        ((TextView) findViewById(R.id.toolbar_title_tv)).setTextColor(getResources().getColor(colorRes));
    }

    public void initTitleGone() {
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    public void toActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 按钮的监听为空时只关闭对话框
     */
    private DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    // Passes the pressed button, looked up by which, so View listeners can be
                    // reused for dialog buttons.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    public void alertDialog(String msg, View.OnClickListener okListener) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton("确定", toDialogListener(okListener)).show();
    }

    public void alertDialogNoCancel(String msg, View.OnClickListener okListener) {
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", toDialogListener(okListener)).show();
    }

    public void alertConfirmDialog(String msg, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Cancel goes on the left as the negative button and OK on the right as the positive
        // button.
        alertConfirmDialogWithTag(msg, "取消", "确定", cancelListener, okListener);
    }

    public void alertConfirmDialogWithTag(String msg, String leftText, String rightText,
                                          View.OnClickListener leftListener, View.OnClickListener rightListener) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setNegativeButton(leftText, toDialogListener(leftListener))
                .setPositiveButton(rightText, toDialogListener(rightListener)).show();
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still showing before the activity goes away.
        dismissProgressDialog();
        super.onDestroy();
    }
}
