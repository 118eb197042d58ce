/*
 * Base fragment that sends Volley requests through the application's shared queue and listens for
 * both outcomes. addToRequestQueue tags the request, remembers the tag and can show one reusable
 * progress dialog. The success path dismisses the dialog, parses the body into ResponseResult and
 * passes it to doResponse, which subclasses override. The failure path dismisses the dialog and
 * shows a toast. onDestroy also dismisses the dialog so it does not outlive the fragment.
 */
package com.example.eric.oscar.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.eric.oscar.common.BaseApplication;
import com.example.eric.oscar.common.ProgressUtil;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.VolleyErrorHelper;
import com.example.eric.oscar.views.CustomProgressDialog;

public class BaseFragment extends Fragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * 最后一次请求的标记(一般为请求地址)
     */
    protected String requestMethod;
    private CustomProgressDialog progressDialog;

    public void addToRequestQueue(Request request, String tag, boolean showDialog) {
        // Overwritten on each call, so if requests overlap, the tag logged in onResponse is the
        // latest request's, not necessarily the one answering.
        requestMethod = tag;
        request.setTag(tag);
        if (showDialog) {
            if (progressDialog == null) {
                // Built once per fragment and reused for every later request.
                progressDialog = ProgressUtil.getProgressDialog(getActivity());
            }
            progressDialog.show();
        }
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(String response) {
        dismissProgressDialog();
        Log.i("lyy", requestMethod + " 返回: " + response);
        // The body must be a JSON object; fastjson maps code, msg and data through the bean's
        // setters.
        doResponse(JSON.parseObject(response, ResponseResult.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
    }

    protected void doResponse(ResponseResult response) {
    }

    /**
     * 按钮的监听为空时只关闭对话框
     */
    public void alertDialog(String msg, final View.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity()).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (okListener != null) {
                            // The positive button is passed as the clicked view, so the listener
                            // receives that button.
                            okListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                }).show();
    }

    @Override
    public void onDestroy() {
        // Dismissed before the fragment is destroyed so the dialog window is not left on a closing
        // activity.
        dismissProgressDialog();
        super.onDestroy();
    }
}
