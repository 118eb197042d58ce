/*
 * Collects four card photos and a recipient's name, phone and address, then hands them to
 * OChaneCardFillDetailActivity. Tapping a photo slot records its number from 1 to 4 and asks for
 * storage and camera permission. It then opens the gallery or the camera and passes the chosen
 * image through a square crop. The cropped bitmap is uploaded as Base64 in a POST request, and
 * doResponse routes the reply to the slot named by its img_id. Earlier data arrives as JSON in the
 * "changingCardAll" extra and prefills the fields and slots, while the slot number is kept in a
 * static field, in preferences under KEY and in saved instance state.
 */
package com.example.eric.oscar.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.ChangingCardAll;
import com.example.eric.oscar.bean.ChangingCardImg;
import com.example.eric.oscar.bean.ChangingCardRsp;
import com.example.eric.oscar.common.BaseActivity;
import com.example.eric.oscar.common.ResponseResult;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.utils.IsPhone;
import com.example.eric.oscar.utils.PicUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import common.eric.com.ebaselibrary.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OChangeCardFillInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView oldPhone_iv, oldPhone_iv2, oldPhone_iv3, oldPhone_iv4;
    private EditText shouhuo_name, shouhuo_phone, shouhuo_address;
    private Button subInfo_bt;
    private StringRequest mImageStringRequest;
    private Bitmap bitmap;
    /**
     * Value of the "allscoreNum" extra, sent as groupId with every upload.
     */
    private String allscoreNum;
    /**
     * foreignId from the most recent upload reply; forwarded as submitId and stays null if nothing
     * was uploaded by this instance.
     */
    private String imagIdReturn;
    /**
     * File name, under the external storage root, that the camera writes to and that the crop
     * result is compressed into.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Camera output file; onActivityResult rebuilds it from the same fixed path if it is null when
     * the camera returns.
     */
    private File tempFile;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to run camera or
     * gallery, then crop, then upload.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1; //拍照
    private static final int PHOTO_REQUEST_GALLERY = 2; //从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3; //结果
    private boolean isLoader = false;
    /**
     * Slot being edited, 1 to 4, or 0 before any tap; static, so it is shared by every instance of
     * this activity.
     */
    private static int imagId = 0;
    /**
     * Server paths of the four slot images, set by the prefill in initView or by upload replies,
     * and passed on as bitmap1 to bitmap4.
     */
    private String imageUrl1, imageUrl2, imageUrl3, imageUrl4;
    /**
     * Preference key under which changeHeadIcon stores the slot number that initData later sends
     * as imgId.
     */
    private final String KEY = "KEY";
    private ChangingCardAll mChangingCardAll;
    private List<ChangingCardImg> mChangingCardImgList;
    private ChangingCardRsp mChangingCardRsp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("lyy", "oncreate");
        setContentView(R.layout.activity_changecard_fillinfo);
    }

    @Override
    protected void initView() {
        initiliaze();
        initTitleText(getString(R.string.title_o_chageCard), 1);
        allscoreNum = getIntent().getStringExtra("allscoreNum");
        String returnData = getIntent().getStringExtra("changingCardAll");
        // An empty JSON object means there is no earlier data, so the form starts blank.
        if (!returnData.equals("{}")) {
            mChangingCardAll = JSON.parseObject(returnData, ChangingCardAll.class);
            if (mChangingCardAll != null) {
                // Concatenating with "" gives setText a String; a null getter value shows up as
                // the text null.
                shouhuo_name.setText(mChangingCardAll.getName() + "");
                shouhuo_phone.setText(mChangingCardAll.getTel() + "");
                shouhuo_address.setText(mChangingCardAll.getAddress() + "");
                mChangingCardImgList = mChangingCardAll.getChangingCardImgs();
                if (mChangingCardImgList != null) {
                    // Each saved image is matched to its slot by img_id "1" to "4"; other ids are
                    // ignored, and a later entry with the same id replaces the earlier one.
                    for (int i = 0; i < mChangingCardImgList.size(); i++) {
                        String reImagId = mChangingCardImgList.get(i).getImg_id();
                        String reImageUrl = mChangingCardImgList.get(i).getPath();
                        Log.i("lyy", "回显ede 图盘地址" + reImageUrl);
                        if (reImagId.equals("1")) {
                            // Glide shows the placeholder at once, so the slot already has a
                            // drawable and passes checkData even if this load fails.
                            Glide.with(this).load(reImageUrl).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv);
                            imageUrl1 = reImageUrl;
                        }
                        if (reImagId.equals("2")) {
                            Glide.with(this).load(reImageUrl).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv2);
                            imageUrl2 = reImageUrl;
                        }
                        if (reImagId.equals("3")) {
                            Glide.with(this).load(reImageUrl).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv3);
                            imageUrl3 = reImageUrl;
                        }
                        if (reImagId.equals("4")) {
                            Glide.with(this).load(reImageUrl).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(oldPhone_iv4);
                            imageUrl4 = reImageUrl;
                        }
                    }
                }

            }

        }

        // Listeners are attached only after prefill, so a tap cannot start an upload before the
        // slots and paths are set.
        setListner();
    }

    /**
     * Binds the views; it must run before prefill and setListner because both use these fields.
     */
    public void initiliaze() {
        oldPhone_iv = (ImageView) findViewById(R.id.oldPhone_iv);
        oldPhone_iv2 = (ImageView) findViewById(R.id.oldPhone_iv2);
        oldPhone_iv3 = (ImageView) findViewById(R.id.oldPhone_iv3);
        oldPhone_iv4 = (ImageView) findViewById(R.id.oldPhone_iv4);

        shouhuo_name = (EditText) findViewById(R.id.shouhuo_name);
        shouhuo_phone = (EditText) findViewById(R.id.shouhuo_phone);
        shouhuo_address = (EditText) findViewById(R.id.shouhuo_address);
        subInfo_bt = (Button) findViewById(R.id.subInfo_bt);
    }

    private void setListner() {
        oldPhone_iv.setOnClickListener(this);
        oldPhone_iv2.setOnClickListener(this);
        oldPhone_iv3.setOnClickListener(this);
        oldPhone_iv4.setOnClickListener(this);

        subInfo_bt.setOnClickListener(this);
    }


    /**
     * Builds and queues the upload of one cropped image. The POST body is built in getParams when
     * Volley sends the request, so the slot number is read from preferences at send time.
     */
    public void initData(final byte[] byteImage) {
        mImageStringRequest = new StringRequest(Request.Method.POST, "https://m.cardservice.example/app//image/upiamge.htm", this, this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("groupId", allscoreNum);
                // The slot comes from preferences as stored by changeHeadIcon, not from the static
                // imagId; it defaults to 0 if nothing was stored.
                map.put("imgId", SPUtils.getInt(OChangeCardFillInfoActivity.this, KEY, 0) + "");
                // DEFAULT mode wraps the Base64 text with newlines, and each '+' becomes the
                // literal text %2B before Volley form-encodes the body.
                map.put("imgeBase64", Base64.encodeToString(byteImage, Base64.DEFAULT).replace("+", "%2B"));
                map.put("extension", "jpg");
                map.put("os", "android");
                map.put("sign", SPUtils.getString(OChangeCardFillInfoActivity.this, "sign"));

                return map;
            }
        };
        // Tagged with the same address string that doResponse compares against requestMethod to
        // recognize this reply.
        addToRequestQueue(mImageStringRequest, "https://m.cardservice.example/app//image/upiamge.htm", true);
    }

    @Override
    public void onClick(View v) {
        // Photo slots set the slot number before opening the chooser; the submit button only
        // validates and navigates.
        switch (v.getId()) {
            case R.id.oldPhone_iv:
                imagId = 1;
                changeHeadIcon();
                break;
            case R.id.oldPhone_iv2:
                imagId = 2;
                changeHeadIcon();
                break;
            case R.id.oldPhone_iv3:
                imagId = 3;
                changeHeadIcon();
                break;
            case R.id.oldPhone_iv4:
                imagId = 4;
                changeHeadIcon();
                break;
            case R.id.subInfo_bt:
                checkData();
                break;
            default:
                break;
        }
    }

    /**
     * Checks rules in a fixed order and shows a toast for only the first failing one. For example,
     * with all four images set and both name and phone empty, only the name message appears.
     */
    private void checkData() {
        if (oldPhone_iv.getDrawable() == null) {
            Toast.makeText(this, "身份证正面不能为空", Toast.LENGTH_SHORT).show();
        } else if (oldPhone_iv2.getDrawable() == null) {
            Toast.makeText(this, "身份证反面不能为空", Toast.LENGTH_SHORT).show();
        } else if (oldPhone_iv3.getDrawable() == null) {
            Toast.makeText(this, "奥斯卡正面不能为空", Toast.LENGTH_SHORT).show();
        } else if (oldPhone_iv4.getDrawable() == null) {
            Toast.makeText(this, "奥斯卡沿磁条从中间剪断照片不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(shouhuo_name.getText().toString())) {
            Toast.makeText(this, "收件人姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(shouhuo_phone.getText().toString())) {
            Toast.makeText(this, "收件人电话不能为空", Toast.LENGTH_SHORT).show();
        } else if (!IsPhone.isPhoneNum(shouhuo_phone.getText().toString())) {
            showToastShort("请输入正确的手机号码");
        } else if (StringUtils.isEmpty(shouhuo_address.getText().toString())) {
            Toast.makeText(this, "收件人地址不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // All checks passed: this opens the detail screen with the text fields, the last
            // foreignId and the four server paths, and sends no request from here.
            Intent intent = new Intent(this, OChaneCardFillDetailActivity.class);
            intent.putExtra("name", shouhuo_name.getText().toString());
            intent.putExtra("address", shouhuo_address.getText().toString());
            intent.putExtra("tel", shouhuo_phone.getText().toString());
            intent.putExtra("submitId", imagIdReturn);
            intent.putExtra("bitmap1", imageUrl1);
            intent.putExtra("bitmap2", imageUrl2);
            intent.putExtra("bitmap3", imageUrl3);
            intent.putExtra("bitmap4", imageUrl4);
            intent.putExtra("clickTag", 222);
            startActivity(intent);

        }
    }


    /**
     * 弹出更换头像对话框
     */
    private void changeHeadIcon() {
        // Stored before the dialog so that initData can still read it after the gallery, camera
        // and crop screens have come and gone.
        SPUtils.setInt(this, KEY, imagId);
        final CharSequence[] items = new CharSequence[]{"从相册选择", "拍照"};
        final AlertDialog dlg = new AlertDialog.Builder(this).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                //从相册选取照片
                if (item == 0) {
                    // Both choices request the same two permissions; only the request code, 100
                    // for gallery and 200 for camera, tells the listener which action to launch.
                    AndPermission.with(OChangeCardFillInfoActivity.this)
                            .requestCode(100)
                            .permission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA)
                            .callback(listener)
                            .start();

                } else {
                    //拍照
                    AndPermission.with(OChangeCardFillInfoActivity.this)
                            .requestCode(200)
                            .permission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA)
                            .callback(listener)
                            .start();


                }
            }
        }).create();
        dlg.show();
    }

    /**
     * Maps an AndPermission request code back to its action; codes other than 100 and 200 do
     * nothing on success or failure.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            if (requestCode == 100) {
                choosePhoto();
                return;
            }
            if (requestCode == 200) {
                takePhoto();
                return;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 100) {
                Toast.makeText(OChangeCardFillInfoActivity.this, "使用查看相册权限被禁止，您可以手动在“手机管家”->“权限管理”中配置权限", Toast.LENGTH_SHORT).show();
            }
            if (requestCode == 200) {
                Toast.makeText(OChangeCardFillInfoActivity.this, "使用相机权限被禁止，您可以手动在“手机管家”->“权限管理”中配置权限", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    private boolean hasSdcard() {
        // True only when the state is MEDIA_MOUNTED; a read-only mount or missing storage gives
        // false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }

    /**
     * 拍照获取图片
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断SD卡是否存在，并将其设置为保存路径
        if (hasSdcard()) {
            // With storage present, the camera writes its full image to this file. Without it, no
            // EXTRA_OUTPUT is set, and onActivityResult shows the no-storage toast instead of
            // cropping.
            tempFile = new File(Environment.getExternalStorageDirectory(),
                    PHOTO_FILE_NAME);
            // 把文件地址转换成Uri格式
            Uri uri = Uri.fromFile(tempFile);
            // 设置系统相机拍摄照片完成后图片文件的存放地址
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    /**
     * 从相册中取图片
     */
    private void choosePhoto() {
        // The result comes back under PHOTO_REQUEST_GALLERY with the picked image Uri in the
        // result intent.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 裁剪图片
     */
    private void crop(Uri uri) {
        // Asks the crop activity for a 1:1 crop scaled to 250 by 250. With return-data true, the
        // bitmap comes back in the "data" extra, which is read under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    protected void doResponse(ResponseResult response) {
        super.doResponse(response);
        // Only upload replies are handled. The reply's img_id, not the local imagId, chooses the
        // slot, and that slot shows the latest cropped bitmap.
        if (requestMethod.equals("https://m.cardservice.example/app//image/upiamge.htm")) {
            // foreignId, img_id and path are all read from the JSONObject carried as the reply
            // data.
            imagIdReturn = ((JSONObject) response.getData()).getString("foreignId");
            String reImagId = ((JSONObject) response.getData()).getString("img_id");
            if (reImagId.equals("1")) {
                imageUrl1 = ((JSONObject) response.getData()).getString("path");
                oldPhone_iv.setImageBitmap(bitmap);
                // An alpha of 00 makes the background fully transparent, so only the image shows.
                oldPhone_iv.setBackgroundColor(Color.parseColor("#00ffffff"));
            }
            if (reImagId.equals("2")) {
                imageUrl2 = ((JSONObject) response.getData()).getString("path");
                oldPhone_iv2.setImageBitmap(bitmap);
                oldPhone_iv2.setBackgroundColor(Color.parseColor("#00ffffff"));
            }
            if (reImagId.equals("3")) {
                imageUrl3 = ((JSONObject) response.getData()).getString("path");
                oldPhone_iv3.setImageBitmap(bitmap);
                oldPhone_iv3.setBackgroundColor(Color.parseColor("#00ffffff"));
            }
            if (reImagId.equals("4")) {
                imageUrl4 = ((JSONObject) response.getData()).getString("path");
                oldPhone_iv4.setImageBitmap(bitmap);
                oldPhone_iv4.setBackgroundColor(Color.parseColor("#00ffffff"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // resultCode is not checked for the gallery; only a non-null result intent leads to
            // cropping.
            if (data != null) {
                // 得到图片的Uri
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
            if (hasSdcard()) {
                // The field can be null if the activity was recreated while the camera was open;
                // because the path is fixed, rebuilding it points at the same file.
                if (tempFile == null) {
                    tempFile = new File(
                            Environment.getExternalStorageDirectory(),
                            PHOTO_FILE_NAME);
                }
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
                        .show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {
                // 返回有缩略图
                isLoader = true;
                // The small cropped bitmap returned through return-data; it is kept in the field
                // so doResponse can show it once the upload reply arrives.
                bitmap = (Bitmap) data.getParcelableExtra("data");
                Log.i("lyy", "再次启动的数据" + imagId);

                //图片压缩
                try {
                    FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                    out.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The upload bytes are produced from the in-memory bitmap by PicUtils.
                byte[] byteImage = PicUtils.bitmap2Bytes(bitmap);

                // Upload happens right after each crop; the slot updates only when the reply
                // arrives.
                initData(byteImage);
            }
            // Runs whether or not the crop returned data, removing the camera's temporary file.
            try {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Handles codes 6 and 7 from the platform permission API; only the first entry of
        // grantResults decides between launching the action and showing a toast.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        if (requestCode == REQUEST_GALLERY_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static final int REQUEST_CAMERA_PERMISSION = 6;
    private static final int REQUEST_GALLERY_PERMISSION = 7;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The slot number is stored as a string, and onRestoreInstanceState parses it back with
        // Integer.parseInt.
        outState.putString("imageId", (imagId + ""));
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the slot chosen before leaving for the picker, camera or crop screen, in case
        // the activity was recreated meanwhile.
        imagId = Integer.parseInt(savedInstanceState.getString("imageId"));
        Log.i("lyy", imagId + "保存图片的数据");

        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass; no views are reloaded here.
        super.onConfigurationChanged(newConfig);
    }
}
