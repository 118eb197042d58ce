/*
 * Opens the shop page in a WebView, with two extra steps in initView before the page loads. First
 * it shows a confirm dialog saying this shop's products cannot be paid with Oscar payment, and the
 * dialog's click listener opens OscoreModuleActivity. Second, when the activity was started with a
 * data URI, it starts OMainActivity. The token stored under "sign" and the "ShopId" extra then go
 * into the loaded address, and links with schemes other than http and https are handed to an
 * installed app when one can handle them.
 */
package com.example.eric.oscar.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.toolbox.StringRequest;
import com.example.eric.oscar.R;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.BaseApplication;
import com.example.eric.oscar.common.SPUtils;

import java.util.List;

public class OShopJDActivity extends BaseActivity{
    private WebView shop_wb;// 商城页面
    private String getToken;
    private StringRequest request;
    private String getShopId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop365);
    }
    @Override
    protected void initView() {
        initialize();
        initTitleText(getString(R.string.title_activity_shopJD), 1);
        alertConfirmDialogWithTag("此商城内产品不可使用奥斯卡支付,奥斯卡用户请到奥斯卡专区消费","取消","奥斯卡专区",null,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(OscoreModuleActivity.class);
            }
        });
        Uri uridata = getIntent().getData();

        // Starting from a link only starts OMainActivity; this activity is not finished and still
        // goes on to load the shop page.
        if (uridata != null){
            uridata.getQueryParameter("param");
            Intent i = new Intent(this,OMainActivity.class);
            startActivity(i);
        }
        getToken = SPUtils.getString(this, "sign");
        getShopId = getIntent().getStringExtra("ShopId");
        init();
    }
    private void initialize() {
        shop_wb = (WebView) findViewById(R.id.shop_wb);
    }
    private void init() {
        WebSettings settings = shop_wb.getSettings();
        //支持JS
        settings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用DOM存储
        settings.setDomStorageEnabled(true);
        //设置可以访问文件
        settings.setAllowFileAccess(true);
        //启用应用缓存
        settings.setAppCacheEnabled(true);
        //支持混合加载HTTP/HTTPS（HTTP仅限图片等被动内容）
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The token and shop id are joined without encoding, so a missing extra gives shopid=null.
        shop_wb.loadUrl("https://m.mall.example/app//os/getShopAddr" + "?" + "token=" + getToken + "&shopid=" + getShopId);
        Log.i("lyy", "地址是" + "https://m.mall.example/app//os/getShopAddr" + "?" + "shopid=" + getShopId);
        shop_wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非http(s)链接交给已安装的应用处理
                if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (isInstall(intent)) {
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                handler.cancel();//证书错误时停止加载页面内容
            }

        });

    }
    /**
     * Counts only activities that accept the intent with the default category, which is how
     * startActivity resolves an implicit intent.
     */
    private boolean isInstall(Intent intent) {
        List<ResolveInfo> list = BaseApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    //监听键盘的回退按钮
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; with none left it finishes the activity and still
        // hands the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //有访问历史时返回上一页
            if (shop_wb.canGoBack()) {
                shop_wb.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            } else {
                finish();// 没有可返回的页面时关闭此页面
            }
        }
        return super.onKeyDown(keyCode, event);
    }



}
