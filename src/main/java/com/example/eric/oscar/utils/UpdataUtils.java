/*
 * Update helpers that read the installed version name and show an upgrade prompt. When the user
 * confirms, the prompt asks DownLoadUtils whether the system download manager is enabled. If so,
 * it starts DownloadApk.downloadApk with the given url; otherwise it shows a failure toast and
 * opens the download manager's settings page. Installation after the download only happens if
 * DownloadApk.registerBroadcast has been called.
 */
package com.example.eric.oscar.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseApplication;

/**
 * 版本更新
 */
public class UpdataUtils {

    private Context mContext;
    private ProgressDialog mProgressDialog;

    public UpdataUtils(Context context, ProgressDialog progressDialog) {
        this.mContext = context;
        this.mProgressDialog = progressDialog;
    }

    /**
     * 获取当前安装的版本名
     */
    public static String getVersionName() throws Exception {
        // Uses the application singleton, so no Context is needed, but only after the
        // application's onCreate has run.
        Context context = BaseApplication.getInstance();
        PackageManager packageManager = context.getPackageManager();
        // Any PackageManager exception reaches the caller through throws Exception.
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * 提示升级，确定后下载新版本
     */
    public void showDialogUpdate(final String url) {
        Log.i("lyy", "下载地址是：" + url);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("版本升级").setIcon(R.mipmap.ic_launcher1)
                .setMessage("发现新版本！请及时更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context is passed so the singletons and the download do
                        // not hold on to the dialog's activity.
                        if (DownLoadUtils.getInstance(mContext.getApplicationContext()).canDownload()) {
                            Toast.makeText(mContext, "后台下载中...", Toast.LENGTH_LONG).show();
                            // The title appears in the download notification, and the file is
                            // saved as shopservice.apk.
                            DownloadApk.downloadApk(mContext.getApplicationContext(), url, "奥斯卡更新", "shopservice");
                        } else {
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
                            // The settings page lets the user re-enable the download manager; the
                            // download is not retried afterwards.
                            DownLoadUtils.getInstance(mContext.getApplicationContext()).skipToDownloadManager();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
