/*
 * Shows a card-change request in one of two modes, chosen by the "clickTag" intent extra. With tag
 * 3 it is read-only: it parses a JSON extra into a ChangingCardAll and fills in the recipient,
 * group id, status label, remark and up to four photos. It also hides the submit button. Any other
 * tag fills the recipient fields and four photo URLs straight from intent extras and hides the
 * status, score and remark rows. In that mode the user can POST the shipping details; when the
 * submit response comes back through doResponse, the screen closes. Tapping any photo opens a
 * dialog with that view's current image.
 */
package com.example.eric.oscar.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dou361.dialogui.DialogUIUtils;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.ChangingCardAll;
import com.example.eric.oscar.bean.ChangingCardImg;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OChaneCardFillDetailActivity extends BaseActivity implements View.OnClickListener {

    private int clickTag;
    private TextView status_tv, allscore_num, beizhu_tv, shouhuo_name, shouhuo_phone, shouhuo_address;
    private Button subInfo_bt;
    private List<ChangingCardImg> mChangingCardImgList;
    private ChangingCardAll mChangingCardAll;
    private String imageUrl1, imageUrl2, imageUrl3, imageUrl4, submitIdNum, allscoreNum;
    private StringRequest mImageStringRequest;
    private ImageView oldPhone_iv, oldPhone_iv2, oldPhone_iv3, oldPhone_iv4;
    private LinearLayout allscore_num_ll, status_ll, beizhu_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups in initiliaze need this layout to be set first, or every findViewById would
        // return null.
        setContentView(R.layout.activity_changecard_detail);
    }

    @Override
    protected void initView() {
        initTitleText("换卡中心", 1);
        // Views must be bound before either mode branch below touches them.
        initiliaze();
        // A missing extra defaults to 0, so launches without a tag fall into the editable branch.
        clickTag = getIntent().getIntExtra("clickTag", 0);
        Log.i("lyy", "点击进来的tag标志" + clickTag);
        if (clickTag == 3) {
            // The permission request runs asynchronously, so getIntentData proceeds without
            // waiting for the user's answer.
            verifyStoragePermissions(this);
            getIntentData();
            // INVISIBLE keeps the button's space in the layout, whereas the rows hidden in the
            // other branch use GONE and collapse.
            subInfo_bt.setVisibility(View.INVISIBLE);
            allscore_num.setVisibility(View.VISIBLE);
            status_tv.setVisibility(View.VISIBLE);
            beizhu_tv.setVisibility(View.VISIBLE);
        } else {
            subInfo_bt.setVisibility(View.VISIBLE);
            allscore_num_ll.setVisibility(View.GONE);
            status_ll.setVisibility(View.GONE);
            beizhu_ll.setVisibility(View.GONE);
            // Concatenating with an empty string makes a missing extra display as the text "null"
            // instead of throwing.
            shouhuo_name.setText("" + getIntent().getStringExtra("name"));
            shouhuo_address.setText("" + getIntent().getStringExtra("address"));
            shouhuo_phone.setText("" + getIntent().getStringExtra("tel"));
            // Kept for initSubmitData, which sends it as the submitId parameter.
            submitIdNum = getIntent().getStringExtra("submitId");

            // These locals share names with the fields, so the imageUrl fields stay unset in this
            // branch.
            String imageUrl1 = getIntent().getStringExtra("bitmap1");
            String imageUrl2 = getIntent().getStringExtra("bitmap2");
            String imageUrl3 = getIntent().getStringExtra("bitmap3");
            String imageUrl4 = getIntent().getStringExtra("bitmap4");
            Log.i("lyy", "返回的图片" + imageUrl1);
            // The same default image is shown while loading and when the load fails.
            Glide.with(OChaneCardFillDetailActivity.this).load(imageUrl1).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv);
            Glide.with(OChaneCardFillDetailActivity.this).load(imageUrl2).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv2);
            Glide.with(OChaneCardFillDetailActivity.this).load(imageUrl3).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv3);
            Glide.with(OChaneCardFillDetailActivity.this).load(imageUrl4).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv4);
        }
    }

    //获取intent内容，赋值界面数据
    private void getIntentData() {
        //获取返回的json串
        String returnData = getIntent().getStringExtra("changingCardAll");
        // Only the exact string "{}" is treated as empty; in that case every view keeps its layout
        // defaults.
        if (!returnData.equals("{}")) {
            //将返回的json串解析为bean
            mChangingCardAll = JSON.parseObject(returnData, ChangingCardAll.class);
            //赋值界面 联系人地址手机 已开通数 状态 备注
            if (mChangingCardAll != null) {
                shouhuo_name.setText("" + mChangingCardAll.getName());
                shouhuo_phone.setText("" + mChangingCardAll.getTel());
                shouhuo_address.setText("" + mChangingCardAll.getAddress());
                // The group id is shown in the allscore_num view.
                allscore_num.setText("" + mChangingCardAll.getGroup_id());
                // Status codes "0" to "4" map to labels; any other value leaves status_tv's text
                // unchanged.
                if (mChangingCardAll.getStatus().equals("0")) {
                    status_tv.setText("未审核");
                } else if (mChangingCardAll.getStatus().equals("1")) {
                    status_tv.setText("审核通过");
                } else if (mChangingCardAll.getStatus().equals("2")) {
                    status_tv.setText("审核未通过");
                } else if (mChangingCardAll.getStatus().equals("3")) {
                    status_tv.setText("已发卡");
                } else if (mChangingCardAll.getStatus().equals("4")) {
                    status_tv.setText("已收货");
                }
                beizhu_tv.setText("" + mChangingCardAll.getRemark());

                //获取的图片是一个集合
                mChangingCardImgList = mChangingCardAll.getChangingCardImgs();
                // With no image list, all four photo views keep whatever the layout gives them.
                if (mChangingCardImgList != null) {
                    //按图片标号1-4分别赋值到对应的图片控件
                    for (int i = 0; i < mChangingCardImgList.size(); i++) {
                        // Ids are matched as strings, and an id outside "1" to "4" is ignored. If
                        // an id repeats, the later entry overwrites the stored URL and loads into
                        // the same view again.
                        String reImagId = mChangingCardImgList.get(i).getImg_id();
                        String reImageUrl = mChangingCardImgList.get(i).getPath();
                        Log.i("lyy", "回显ede 图盘地址" + reImageUrl);
                        if (reImagId.equals("1")) {
                            Glide.with(OChaneCardFillDetailActivity.this).load(reImageUrl).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv);
                            imageUrl1 = reImageUrl;
                        }
                        if (reImagId.equals("2")) {
                            Glide.with(OChaneCardFillDetailActivity.this).load(reImageUrl).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv2);
                            imageUrl2 = reImageUrl;
                        }

                        if (reImagId.equals("3")) {
                            Glide.with(OChaneCardFillDetailActivity.this).load(reImageUrl).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv3);
                            imageUrl3 = reImageUrl;
                        }
                        if (reImagId.equals("4")) {
                            Glide.with(OChaneCardFillDetailActivity.this).load(reImageUrl).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv4);
                            imageUrl4 = reImageUrl;
                        }
                    }
                }
            }
        }
    }


    //初始化控件
    private void initiliaze() {
        //收件人相关信息
        shouhuo_name = (TextView) findViewById(R.id.shouhuo_name);
        shouhuo_phone = (TextView) findViewById(R.id.shouhuo_phone);
        shouhuo_address = (TextView) findViewById(R.id.shouhuo_address);
        oldPhone_iv = (ImageView) findViewById(R.id.oldPhone_iv);
        oldPhone_iv2 = (ImageView) findViewById(R.id.oldPhone_iv2);
        oldPhone_iv3 = (ImageView) findViewById(R.id.oldPhone_iv3);
        oldPhone_iv4 = (ImageView) findViewById(R.id.oldPhone_iv4);

        subInfo_bt = (Button) findViewById(R.id.subInfo_bt);
        allscore_num = (TextView) findViewById(R.id.allscore_num);
        status_tv = (TextView) findViewById(R.id.status_tv);
        beizhu_tv = (TextView) findViewById(R.id.beizhu_tv);
        //线性布局 设置是否可见
        allscore_num_ll = (LinearLayout) findViewById(R.id.allscore_num_ll);
        status_ll = (LinearLayout) findViewById(R.id.status_ll);
        beizhu_ll = (LinearLayout) findViewById(R.id.beizhu_ll);

        // One listener serves the button and all four photos; onClick tells them apart by view
        // identity.
        subInfo_bt.setOnClickListener(OChaneCardFillDetailActivity.this);
        oldPhone_iv.setOnClickListener(OChaneCardFillDetailActivity.this);
        oldPhone_iv2.setOnClickListener(OChaneCardFillDetailActivity.this);
        oldPhone_iv3.setOnClickListener(OChaneCardFillDetailActivity.this);
        oldPhone_iv4.setOnClickListener(OChaneCardFillDetailActivity.this);

    }

    //提交收货信息接口
    public void initSubmitData() {
        // The activity is passed as both the success and the error listener. getParams reads the
        // text views when Volley builds the form body, so it sends the values on screen at that
        // moment.
        mImageStringRequest = new StringRequest(Request.Method.POST, "https://m.cardapp.example/app//image/submit", OChaneCardFillDetailActivity.this, OChaneCardFillDetailActivity.this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("name", shouhuo_name.getText().toString());
                map.put("address", shouhuo_address.getText().toString());
                map.put("tel", shouhuo_phone.getText().toString());
                map.put("submitId", submitIdNum);
                // The sign value is read from stored preferences on every request.
                map.put("sign", SPUtils.getString(OChaneCardFillDetailActivity.this, "sign"));
                return map;

            }
        };
        // The URL doubles as the request tag. doResponse compares requestMethod against the same
        // string, so the two literals must stay identical.
        addToRequestQueue(mImageStringRequest, "https://m.cardapp.example/app//image/submit", true);
    }

    @Override
    public void onClick(View view) {
        // Each check is a separate if, but since the views are distinct objects at most one
        // matches per click.
        if (view == subInfo_bt) {
            initSubmitData();
        }

        if (view == oldPhone_iv) {
            dialogShow(oldPhone_iv);
        }
        if (view == oldPhone_iv2) {
            dialogShow(oldPhone_iv2);
        }
        if (view == oldPhone_iv3) {
            dialogShow(oldPhone_iv3);
        }
        if (view == oldPhone_iv4) {
            dialogShow(oldPhone_iv4);
        }
    }

    //dialog 展示
    private void dialogShow(ImageView iv) {
        View v = View.inflate(OChaneCardFillDetailActivity.this, R.layout.dialog_changecard, null);
        // The dialog is shown as soon as it is created; the drawable is set on the already-visible
        // view right after.
        final Dialog dialog = DialogUIUtils.showCustomAlert(OChaneCardFillDetailActivity.this, v, Gravity.CENTER, true, false).show();
        ImageView dialog_iv = (ImageView) v.findViewById(R.id.dialog_iv);
        // This shows whatever drawable the tapped view holds at that moment. If loading has not
        // finished or has failed, that is the placeholder.
        dialog_iv.setImageDrawable(iv.getDrawable());
        // A tap anywhere on the inflated content, not just the image, dismisses the dialog.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUIUtils.dismiss(dialog);
            }
        });
    }

    @Override
    protected void doResponse(ResponseResult response) {
        // The base handling runs first; this override then adds behaviour only for the submit
        // request.
        super.doResponse(response);
        // Any other response is left to the base class, and the screen stays open.
        if (requestMethod.equals("https://m.cardapp.example/app//image/submit")) {
            //返回成功提交的信息，回到上一页
            Toast.makeText(OChaneCardFillDetailActivity.this, "提交成功", Toast.LENGTH_LONG).show();
            // After a successful submit the user returns to the previous screen and cannot submit
            // the same details twice from here.
            finish();
        }
    }


    //读取sd卡需要动态申请权限
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write are requested together, although the check below only looks at write.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     * <p/>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    //验证是否有读取sd的权限
    public static void verifyStoragePermissions(Activity activity) {
        // Any exception is only printed, so a failure here leaves the screen running without the
        // permission.
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // On releases without runtime permissions this check reports granted, so no prompt
            // appears.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
