/*
 * Downloads and installs an update through the system DownloadManager. downloadApk queues the file
 * into the app's external Downloads folder. A receiver registered by registerBroadcast waits for
 * the completion broadcast, looks up the finished file's URI and starts the installer. One static
 * receiver is shared, so registerBroadcast and unregisterBroadcast should be paired on the same
 * context. removeFile deletes the apks left in that folder.
 */
package com.example.eric.oscar.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 用系统DownloadManager下载新版本apk，下载完成后交给安装程序
 */
public class DownloadApk {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * 下载完成的广播接收者，静态保存：没有注册过时注销什么也不做
     */
    private static ApkInstallReceiver mReceiver;

    /**
     * 下载apk到应用的下载目录
     */
    public static void downloadApk(Context context, String url, String title, String appName) {
        // url must use http or https, or the Request constructor throws IllegalArgumentException.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription("正在下载" + title);
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes into the app's own external files folder and is named after appName, e.g.
        // shopservice.apk when called from UpdataUtils.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is only logged and not stored, so the receiver does not compare it with the
        // finished download.
        long downloadId = downloadManager.enqueue(request);
        Log.i("lyy", "下载任务id：" + downloadId);
    }

    public static void registerBroadcast(Context context) {
        // Registration is skipped while a receiver already exists, so repeated calls do not stack
        // receivers.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new ApkInstallReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13, dynamically registered receivers must state whether they are exported,
        // so the flag is passed on those versions only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
    }

    public static void unregisterBroadcast(Context context) {
        if (mReceiver == null) {
            return;
        }
        try {
            // mReceiver is cleared only after a successful unregister, so a call from the wrong
            // context leaves it set for a later attempt.
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        } catch (IllegalArgumentException e) {
            // 该广播不是在这个context上注册的
            Log.i("lyy", "广播未在此注册：" + e.getMessage());
        }
    }

    /**
     * 删除下载目录里已下载的apk
     */
    public static void removeFile(Context context) {
        // Null when external storage is not available.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only regular files ending in .apk are deleted; other files and folders are left in
            // place.
            if (file.isFile() && file.getName().endsWith(".apk")) {
                Log.i("lyy", "删除更新文件：" + file.getName() + " " + file.delete());
            }
        }
    }

    private static class ApkInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                return;
            }
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Null when the download failed or the id is unknown, which ends the method below.
            Uri apkUri = downloadManager.getUriForDownloadedFile(downloadId);
            Log.i("lyy", "下载完成：" + apkUri);
            if (apkUri == null) {
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkUri, APK_MIME_TYPE);
            // NEW_TASK is needed because a receiver's context is not an activity, and the read
            // grant lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
